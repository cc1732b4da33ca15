package app.gms;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import parcel.AbstractSafeParcelable;
import parcel.SafeParcelWriter;

/**
 * Parcelable request holding an account, session id and sign-in account. Its field ids must match
 * AccountRequestCreator.
 */
public final class AccountRequest extends AbstractSafeParcelable {

    public static final Parcelable.Creator<AccountRequest> CREATOR = new AccountRequestCreator();
    private final Account account;
    private final int sessionId;
    private final GoogleSignInAccount signInAccount;
    final int version;

    AccountRequest(int i, Account account1, int j, GoogleSignInAccount googleSignInAccount) {
        version = i;
        account = account1;
        sessionId = j;
        signInAccount = googleSignInAccount;
    }

    /**
     * Public construction always uses version 2.
     */
    public AccountRequest(Account account1, int i, GoogleSignInAccount googleSignInAccount) {
        this(2, account1, i, googleSignInAccount);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field layout is 1 version, 2 account, 3 sessionId, 4 signInAccount. Changing an id
        // breaks reading by the creator.
        int j = version;
        // k marks the header position, and finishObjectHeader uses it to fill in the written size.
        int k = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, j);
        SafeParcelWriter.writeParcelable(parcel, 2, account, i, false);
        SafeParcelWriter.writeInt(parcel, 3, sessionId);
        SafeParcelWriter.writeParcelable(parcel, 4, signInAccount, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, k);
    }
}
