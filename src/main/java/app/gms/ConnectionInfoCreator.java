/*
 * Rebuilds a ConnectionInfo from a safe parcel. It reads the object header for the end position
 * and collects nine numbered fields (ints, two longs and two strings) up to that position. It then
 * passes them to the ConnectionInfo constructor in field id order.
 */
package app.gms;

import android.os.Parcel;

import parcel.SafeParcelReader;

public final class ConnectionInfoCreator
    implements android.os.Parcelable.Creator
{

    public ConnectionInfoCreator()
    {
    }

	@Override
	public final Object createFromParcel(Parcel parcel)
    {
        int end = SafeParcelReader.readHeader(parcel);
        long l = 0L;
        long l1 = 0L;
        String s = null;
        String s1 = null;
        // Field 9 is the only one whose absent value is -1; every other field falls back to 0, 0L
        // or null.
        int l1x = -1;
        int i1 = 0;
        int j1 = 0;
        int k1 = 0;
        int i2 = 0;
        // Fields are matched by id, not by position, so a writer may emit them in any order and
        // leave any of them out.
        do
        {
            if(parcel.dataPosition() >= end)
                break;
            int header = SafeParcelReader.readFieldHeader(parcel);
            switch(SafeParcelReader.getFieldId(header))
            {
            case 1: // '\001'
                i1 = SafeParcelReader.readInt(parcel, header);
                break;

            case 2: // '\002'
                j1 = SafeParcelReader.readInt(parcel, header);
                break;

            case 3: // '\003'
                k1 = SafeParcelReader.readInt(parcel, header);
                break;

            case 4: // '\004'
                l = SafeParcelReader.readLong(parcel, header);
                break;

            case 5: // '\005'
                l1 = SafeParcelReader.readLong(parcel, header);
                break;

            case 6: // '\006'
                s = SafeParcelReader.readString(parcel, header);
                break;

            case 7: // '\007'
                s1 = SafeParcelReader.readString(parcel, header);
                break;

            case 8: // '\b'
                i2 = SafeParcelReader.readInt(parcel, header);
                break;

            case 9: // '\t'
                l1x = SafeParcelReader.readInt(parcel, header);
                break;

            default:
                // Unknown ids are skipped by their recorded size, so extra fields from a newer
                // writer do not stop the read.
                SafeParcelReader.skipUnknownField(parcel, header);
                break;
            }
        } while(true);
        // end is the end position from readHeader, so the read must stop exactly there.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow the ids in order, from field 1 through field 9.
        return new ConnectionInfo(i1, j1, k1, l, l1, s, s1, i2, l1x);
    }

	@Override
	public final Object[] newArray(int size)
    {
        return new ConnectionInfo[size];
    }
}
