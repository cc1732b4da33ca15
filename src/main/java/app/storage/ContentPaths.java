package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File-system paths for Uris, for APIs that take a path (MediaExtractor, MediaMuxer).
 */
public final class ContentPaths {
	private ContentPaths() {
	}

	/** Path of the file behind uri: a file Uri's own path, else the provider's data column; null when there is none. */
	public static String getFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Path to write a (pending) MediaStore entry's content to. */
	public static String getOutputPath(Context context, Uri uri) {
		return getFilePath(context, uri);
	}
}
