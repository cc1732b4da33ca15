package app.gms;

import android.os.IBinder;
import android.os.Parcel;

import connection.ConnectionResult;
import parcel.SafeParcelReader;

/**
 * Reads the layout written by ServiceResponse.writeToParcel. Fields that are absent stay 0, null
 * or false.
 */
public final class ServiceResponseCreator
    implements android.os.Parcelable.Creator
{

    public ServiceResponseCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.readHeader(parcel);
        int j = 0;
        IBinder ibinder = null;
        ConnectionResult connectionResult = null;
        boolean flag = false;
        boolean flag1 = false;
        do
        {
            if(parcel.dataPosition() >= i)
                break;
            int k = SafeParcelReader.readFieldHeader(parcel);
            switch(SafeParcelReader.getFieldId(k))
            {
            default:
                // Unknown field ids are skipped rather than rejected.
                SafeParcelReader.skipUnknownField(parcel, k);
                break;

            case 1: // '\001'
                j = SafeParcelReader.readInt(parcel, k);
                break;

            case 2: // '\002'
                ibinder = SafeParcelReader.readBinder(parcel, k);
                break;

            case 3: // '\003'
                connectionResult = (ConnectionResult)SafeParcelReader.readParcelable(parcel, k, ConnectionResult.CREATOR);
                break;

            case 4: // '\004'
                flag = SafeParcelReader.readBoolean(parcel, k);
                break;

            case 5: // '\005'
                flag1 = SafeParcelReader.readBoolean(parcel, k);
                break;
            }
        } while(true);
        // Reading must end exactly at the offset from readHeader.
        SafeParcelReader.ensureAtEnd(parcel, i);
        // flag is autoResolve (field 4) and flag1 is showDialog (field 5).
        return new ServiceResponse(j, ibinder, connectionResult, flag, flag1);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new ServiceResponse[i];
    }
}
