/*
 * Represents a document inside a tree the user granted, holding a document URI built on that tree.
 * listFiles asks the provider for child document IDs and turns each one into a new TreeUriEntry
 * under the same tree. That lets the whole hierarchy be walked down from the root that
 * DocumentEntry.fromTreeUri creates. Name, type and size are read through DocumentsHelper.
 */
package app.documents;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import java.util.ArrayList;

class TreeUriEntry extends DocumentEntry {
    private Context mContext;
    private Uri mUri;

    TreeUriEntry(DocumentEntry parent, Context c, Uri uri) {
        super(parent);
        mContext = c;
        mUri = uri;
    }

    /**
     * Closes the cursor, letting runtime exceptions propagate and dropping checked ones raised by
     * close.
     */
    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(mContext.getContentResolver(), mUri);
        } catch (Exception e) {
        }
        return false;
    }

    public String getName() {
        return DocumentsHelper.getName(mContext, mUri);
    }

    public Uri getUri() {
        return mUri;
    }

    public boolean isDirectory() {
        return DocumentsHelper.isDirectory(mContext, mUri);
    }

    public long length() {
        return DocumentsHelper.length(mContext, mUri);
    }

    public DocumentEntry[] listFiles() {
        final ContentResolver resolver = mContext.getContentResolver();
        // Children are addressed through the tree URI plus this entry's own document ID, which is
        // why mUri must be a tree-based document URI.
        final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(mUri,
                DocumentsContract.getDocumentId(mUri));
        final ArrayList<Uri> results = new ArrayList<Uri>();
        Cursor c = null;
        try {
            // Only the ID column is requested; each child reads its own name and type later.
            c = resolver.query(childrenUri, new String[] { DocumentsContract.Document.COLUMN_DOCUMENT_ID }, null, null, null);
            // A null cursor or a provider error lands in the catch below, so the method returns
            // whatever children it had collected, possibly none, instead of failing.
            while (c.moveToNext()) {
                final String documentId = c.getString(0);
                // Building the child URI on mUri keeps each child inside the same granted tree, so
                // it can list its own children in turn.
                final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(mUri, documentId);
                results.add(documentUri);
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            closeQuietly(c);
        }

        Uri[] result = results.toArray(new Uri[results.size()]);
        DocumentEntry[] resultEntries = new DocumentEntry[result.length];
        for (int i = 0; i < result.length; i++) {
            resultEntries[i] = new TreeUriEntry(this, mContext, result[i]);
        }

        return resultEntries;
    }
}
