/*
 * Rebuilds a ServiceResponse from a safe parcel. It reads the header for the end position,
 * collects fields 1 to 5 up to that point and passes them to the package-private constructor.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;

import connection.ConnectionResult;
import parcel.SafeParcelReader;

public final class ServiceResponseCreator
    implements android.os.Parcelable.Creator
{

    public ServiceResponseCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int end = SafeParcelReader.readHeader(parcel);
        int version = 0;
        IBinder binder = null;
        ConnectionResult connectionResult = null;
        boolean autoResolve = false;
        boolean showDialog = false;
        // Fields are matched by id, so their order does not matter. An absent field stays 0, null
        // or false, and unknown ids are skipped by size.
        do
        {
            if(parcel.dataPosition() >= end)
                break;
            int header = SafeParcelReader.readFieldHeader(parcel);
            switch(SafeParcelReader.getFieldId(header))
            {
            default:
                SafeParcelReader.skipUnknownField(parcel, header);
                break;

            case 1: // '\001'
                version = SafeParcelReader.readInt(parcel, header);
                break;

            case 2: // '\002'
                binder = SafeParcelReader.readBinder(parcel, header);
                break;

            case 3: // '\003'
                // The nested result is read with ConnectionResult.CREATOR, matching the
                // writeParcelable call in ServiceResponse.
                connectionResult = (ConnectionResult)SafeParcelReader.readParcelable(parcel, header, ConnectionResult.CREATOR);
                break;

            case 4: // '\004'
                autoResolve = SafeParcelReader.readBoolean(parcel, header);
                break;

            case 5: // '\005'
                showDialog = SafeParcelReader.readBoolean(parcel, header);
                break;
            }
        } while(true);
        // Checks that reading stopped exactly at the end position from readHeader.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ServiceResponse(version, binder, connectionResult, autoResolve, showDialog);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new ServiceResponse[size];
    }
}
