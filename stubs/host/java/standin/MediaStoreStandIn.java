/*
 * Stand-in for the device's media provider (not part of the app): the "media" authority with the
 * Downloads collection. insert makes an empty file in a folder of its own and answers a
 * content://media/external_primary/downloads/ID Uri; openFile, update (IS_PENDING), query
 * (display name, size, mime type) and delete work on that file.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;

public final class MediaStoreStandIn extends ContentProvider {

    /** Entry id -> its columns; the file is folder/ID. */
    public final Map<Long, ContentValues> entries = new LinkedHashMap<>();
    public File folder;
    private long nextId = 1;

    /** Registers the stand-in for the "media" authority; files go into folder. */
    public static MediaStoreStandIn install(File folder) {
        MediaStoreStandIn provider = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        provider.folder = folder;
        folder.mkdirs();
        return provider;
    }

    public File fileOf(long id) {
        return new File(folder, Long.toString(id));
    }

    /** The file whose display name is name, or null. */
    public File findFile(String name) {
        for (Map.Entry<Long, ContentValues> e : entries.entrySet())
            if (name.equals(e.getValue().getAsString(MediaStore.MediaColumns.DISPLAY_NAME)))
                return fileOf(e.getKey());
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        try {
            fileOf(id).createNewFile();
        } catch (IOException e) {
            return null;
        }
        entries.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (!entries.containsKey(id))
            throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(fileOf(id), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues entry = entries.get(ContentUris.parseId(uri));
        if (entry == null)
            return 0;
        entry.putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentValues entry = entries.get(ContentUris.parseId(uri));
        String[] columns = projection != null ? projection
                : new String[] { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE };
        MatrixCursor cursor = new MatrixCursor(columns);
        if (entry == null)
            return cursor;
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++)
            row[i] = MediaStore.MediaColumns.SIZE.equals(columns[i]) ? fileOf(ContentUris.parseId(uri)).length()
                    : entry.get(columns[i]);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        fileOf(id).delete();
        return entries.remove(id) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues entry = entries.get(ContentUris.parseId(uri));
        return entry != null ? entry.getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
    }
}
