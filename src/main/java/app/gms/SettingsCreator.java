package app.gms;

import android.os.Parcel;

import parcel.SafeParcelReader;

/**
 * Builds Settings from a parcel with fields 1-5. Missing fields stay 0 or false.
 */
public final class SettingsCreator implements android.os.Parcelable.Creator {

	public SettingsCreator() {
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int i = SafeParcelReader.readHeader(parcel);
		int j = 0;
		boolean flag = false;
		boolean flag1 = false;
		int k = 0;
		int l = 0;
		do {
			if (parcel.dataPosition() >= i)
				break;
			int i1 = SafeParcelReader.readFieldHeader(parcel);
			switch (SafeParcelReader.getFieldId(i1)) {
			case 1:
				j = SafeParcelReader.readInt(parcel, i1);
				break;

			case 2:
				flag = SafeParcelReader.readBoolean(parcel, i1);
				break;

			case 3:
				flag1 = SafeParcelReader.readBoolean(parcel, i1);
				break;

			case 4:
				k = SafeParcelReader.readInt(parcel, i1);
				break;

			case 5:
				l = SafeParcelReader.readInt(parcel, i1);
				break;

			default:
				// Unknown fields are skipped.
				SafeParcelReader.skipUnknownField(parcel, i1);
			}
		} while (true);
		// The parcel must stop exactly at the header's end offset.
		SafeParcelReader.ensureAtEnd(parcel, i);
		return new Settings(j, flag, flag1, k, l);
	}

	@Override
	public final Object[] newArray(int i) {
		return new Settings[i];
	}
}
