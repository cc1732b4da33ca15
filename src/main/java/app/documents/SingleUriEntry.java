/*
 * Wraps one document URI that sits outside any granted tree. Name, type and size are looked up
 * through DocumentsHelper, and deletion goes through DocumentsContract.
 */
package app.documents;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

class SingleUriEntry extends DocumentEntry {
    private Context mContext;
    private Uri mUri;

    SingleUriEntry(DocumentEntry parent, Context c, Uri uri) {
        super(parent);
        mContext = c;
        mUri = uri;
    }

    @Override
    public boolean delete() {
        try {
            // Any exception from the provider is swallowed and reported as false.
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
        // A lone document URI has no tree to query children from, so listing always throws, and so
        // does findChild.
        throw new UnsupportedOperationException();
    }

}
