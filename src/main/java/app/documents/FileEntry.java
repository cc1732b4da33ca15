/*
 * Backs a DocumentEntry with a java.io.File, so each operation maps straight onto a File call, and
 * the children it lists are new FileEntry objects whose parent is the entry that listed them.
 */
package app.documents;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

class FileEntry extends DocumentEntry {
    private File mFile;

    FileEntry(DocumentEntry parent, File file) {
        super(parent);
        mFile = file;
    }

    /**
     * Empties a directory from the bottom up, emptying each subdirectory before deleting it,
     * because File.delete fails on a non-empty directory. Returns false if any child failed. A
     * plain file or an unreadable path lists as null, so nothing is deleted and the result is
     * true.
     */
    private static boolean deleteRecursively(File dir) {
        boolean success = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    success &= deleteRecursively(file);
                }
                if (!file.delete()) {
                    Log.w("DocumentFile", "Failed to delete " + file);
                    success = false;
                }
            }
        }
        return success;
    }

    @Override
    public boolean delete() {
        // The recursive result is not kept, so the return value reports only whether the entry
        // itself was removed.
        deleteRecursively(mFile);
        return mFile.delete();
    }

    public String getName() {
        return mFile.getName();
    }

    public Uri getUri() {
        return Uri.fromFile(mFile);
    }

    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    public long length() {
        return mFile.length();
    }

    public DocumentEntry[] listFiles() {
        final ArrayList<DocumentEntry> results = new ArrayList<DocumentEntry>();
        // File.listFiles gives null for a plain file or an I/O error, and that case becomes an
        // empty array here.
        final File[] files = mFile.listFiles();
        if (files != null) {
            for (File file : files) {
                results.add(new FileEntry(this, file));
            }
        }
        return results.toArray(new DocumentEntry[results.size()]);
    }
}
