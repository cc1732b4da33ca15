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
        // i is the end offset. Reading stops there, and ensureAtEnd checks that the parcel stopped
        // on it.
        int i = SafeParcelReader.readHeader(parcel);
        // j holds the session id (field 3) and k the version (field 1), matching
        // AccountRequest.writeToParcel.
        int j = 0;
        Account account = null;
        int k = 0;
        GoogleSignInAccount googleSignInAccount = null;
        do
        {
            if(parcel.dataPosition() >= i)
                break;
            int l = SafeParcelReader.readFieldHeader(parcel);
            switch(SafeParcelReader.getFieldId(l))
            {
            default:
                // Unknown fields are skipped so that newer writers stay readable.
                SafeParcelReader.skipUnknownField(parcel, l);
                break;

            case 1: // '\001'
                k = SafeParcelReader.readInt(parcel, l);
                break;

            case 2: // '\002'
                account = (Account)SafeParcelReader.readParcelable(parcel, l, Account.CREATOR);
                break;

            case 3: // '\003'
                j = SafeParcelReader.readInt(parcel, l);
                break;

            case 4: // '\004'
                googleSignInAccount = (GoogleSignInAccount)SafeParcelReader.readParcelable(parcel, l, GoogleSignInAccount.CREATOR);
                break;
            }
        } while(true);
        SafeParcelReader.ensureAtEnd(parcel, i);
        // Argument order is version, account, session id, sign-in account. Missing fields stay 0
        // or null.
        return new AccountRequest(k, account, j, googleSignInAccount);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new AccountRequest[i];
    }
}
