/*
 * Looks up single columns of a document Uri through the ContentResolver and turns them into a
 * name, a directory flag and a size.
 */
package app.documents;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Reads one column of a document through the content resolver.
 */
final class DocumentsHelper {

    private DocumentsHelper() {
    }

    /**
     * Asks for just the one column and reads the first row; a null cursor, no row or a SQL NULL
     * all give null, and try-with-resources closes the cursor on every path.
     */
    private static String queryString(Context context, Uri uri, String column) {
        try (Cursor c = context.getContentResolver().query(uri, new String[] { column }, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0))
                return c.getString(0);
        }
        return null;
    }

    static String getName(Context context, Uri uri) {
        return queryString(context, uri, DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    }

    static boolean isDirectory(Context context, Uri uri) {
        // equals is called on the constant, so a null MIME type gives false instead of throwing.
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(
                queryString(context, uri, DocumentsContract.Document.COLUMN_MIME_TYPE));
    }

    /** Size in bytes, or 0 when unknown. */
    static long length(Context context, Uri uri) {
        String size = queryString(context, uri, DocumentsContract.Document.COLUMN_SIZE);
        // Long.parseLong throws NumberFormatException if the provider's value is not a whole
        // number.
        return size != null ? Long.parseLong(size) : 0L;
    }
}
