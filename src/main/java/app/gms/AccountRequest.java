/*
 * Carries an account, an integer session id and a sign-in account across a Parcel as numbered
 * safe-parcel fields, which AccountRequestCreator reads back using the same ids.
 */
package app.gms;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import parcel.AbstractSafeParcelable;
import parcel.SafeParcelWriter;

public final class AccountRequest extends AbstractSafeParcelable {

    /**
     * Parcel readers find this creator through the Parcelable contract; it turns the field layout
     * written below back into an AccountRequest.
     */
    public static final Parcelable.Creator<AccountRequest> CREATOR = new AccountRequestCreator();
    private final Account account;
    private final int sessionId;
    private final GoogleSignInAccount signInAccount;
    final int version;

    /**
     * Keeps whatever version the creator read, so a parcel round trip preserves it.
     */
    AccountRequest(int version, Account account, int sessionId, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.sessionId = sessionId;
        this.signInAccount = signInAccount;
    }

    /**
     * New requests built in code are always stamped with version 2.
     */
    public AccountRequest(Account account, int sessionId, GoogleSignInAccount signInAccount) {
        this(2, account, sessionId, signInAccount);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field layout is 1 version, 2 account, 3 sessionId, 4 signInAccount. Changing an id
        // breaks reading by the creator.
        // header marks the header position; finishObjectHeader uses it to fill in the written size.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeParcelable(parcel, 2, account, flags, false);
        SafeParcelWriter.writeInt(parcel, 3, sessionId);
        SafeParcelWriter.writeParcelable(parcel, 4, signInAccount, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
