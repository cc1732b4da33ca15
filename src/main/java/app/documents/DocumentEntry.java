/*
 * Gives one browsing interface over three kinds of storage: a plain File, a document tree granted
 * through a tree URI, and a single document URI. The static factories pick the subclass and create
 * a root entry with no parent. Entries that listFiles creates keep a link to the entry that listed
 * them, so getParent walks back up to that root.
 */
package app.documents;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;

public abstract class DocumentEntry {

    public static DocumentEntry fromFile(File file) {
        return new FileEntry(null, file);
    }

    public static DocumentEntry fromTreeUri(Context context, Uri treeUri) {
        // A tree URI names the grant, not a document, so it is first turned into the document URI
        // of the tree's root before any children can be listed.
        final String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
        return new TreeUriEntry(null, context, documentUri);
    }

    public static DocumentEntry fromSingleUri(Context context, Uri singleUri) {
        return new SingleUriEntry(null, context, singleUri);
    }

    private final DocumentEntry mParent;

    DocumentEntry(DocumentEntry parent) {
        mParent = parent;
    }

    public abstract String getName();

    public abstract Uri getUri();

    public abstract boolean isDirectory();

    public abstract long length();

    public abstract DocumentEntry[] listFiles();

    public abstract boolean delete();

    public DocumentEntry getParent() {
        return mParent;
    }

    /**
     * Scans listFiles for an exact, case-sensitive name match and returns null when nothing
     * matches; it throws wherever listFiles throws.
     */
    public DocumentEntry findChild(String name) {
        DocumentEntry[] files = listFiles();
        for (DocumentEntry entry : files) {
            if (name.equals(entry.getName())) {
                return entry;
            }
        }

        return null;
    }
}
