/*
 * Rebuilds a Settings object from a safe parcel, reading ints at ids 1, 4 and 5 and booleans at
 * ids 2 and 3 up to the header's end position.
 */
package app.gms;

import android.os.Parcel;

import parcel.SafeParcelReader;

public final class SettingsCreator implements android.os.Parcelable.Creator {

	public SettingsCreator() {
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.readHeader(parcel);
		int j = 0;
		boolean flag = false;
		boolean flag1 = false;
		int k = 0;
		int l = 0;
		do {
			if (parcel.dataPosition() >= end)
				break;
			int header = SafeParcelReader.readFieldHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
			case 1:
				j = SafeParcelReader.readInt(parcel, header);
				break;

			case 2:
				flag = SafeParcelReader.readBoolean(parcel, header);
				break;

			case 3:
				flag1 = SafeParcelReader.readBoolean(parcel, header);
				break;

			case 4:
				k = SafeParcelReader.readInt(parcel, header);
				break;

			case 5:
				l = SafeParcelReader.readInt(parcel, header);
				break;

			default:
				// Unknown ids are skipped; as the last case, this one needs no break.
				SafeParcelReader.skipUnknownField(parcel, header);
			}
		} while (true);
		SafeParcelReader.ensureAtEnd(parcel, end);
		// Constructor arguments run in id order 1 to 5, with absent fields left at 0 or false.
		return new Settings(j, flag, flag1, k, l);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Settings[size];
	}
}
