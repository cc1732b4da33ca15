/*
 * Rebuilds an AccountRequest from a safe parcel. It reads the object header to learn where the
 * object ends and walks the numbered fields up to that point. It then hands the collected values
 * to the package-private constructor, so the written version survives.
 */
package app.gms;

import android.accounts.Account;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import parcel.SafeParcelReader;

public final class AccountRequestCreator implements android.os.Parcelable.Creator
{

    public AccountRequestCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // end is the end offset. Reading stops there, and ensureAtEnd checks that the parcel stopped
        // on it.
        int end = SafeParcelReader.readHeader(parcel);
        // sessionId is field 3 and version field 1, matching AccountRequest.writeToParcel.
        int sessionId = 0;
        Account account = null;
        int version = 0;
        GoogleSignInAccount googleSignInAccount = null;
        // Fields may arrive in any order, and each id overwrites its local. A field that never
        // appears keeps its 0 or null default, so a request written without field 4 comes back
        // with a null sign-in account.
        do
        {
            if(parcel.dataPosition() >= end)
                break;
            int header = SafeParcelReader.readFieldHeader(parcel);
            switch(SafeParcelReader.getFieldId(header))
            {
            default:
                // Unknown ids are skipped by their recorded size rather than failing, so parcels
                // carrying extra fields can still be read.
                SafeParcelReader.skipUnknownField(parcel, header);
                break;

            case 1: // '\001'
                version = SafeParcelReader.readInt(parcel, header);
                break;

            case 2: // '\002'
                account = (Account)SafeParcelReader.readParcelable(parcel, header, Account.CREATOR);
                break;

            case 3: // '\003'
                sessionId = SafeParcelReader.readInt(parcel, header);
                break;

            case 4: // '\004'
                googleSignInAccount = (GoogleSignInAccount)SafeParcelReader.readParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                break;
            }
        } while(true);
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AccountRequest(version, account, sessionId, googleSignInAccount);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new AccountRequest[size];
    }
}
