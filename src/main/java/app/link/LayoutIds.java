package app.link;

import com.valdatia.bmw.R;

/** Layout resource ids of the detection pages and the gear learning. */
public final class LayoutIds {
	public static final int LICENSE_STATUS = R.layout.link_license_status;
	public static final int MANUAL_INPUT = R.layout.link_manual_input;
	public static final int VEHICLE_DATA = R.layout.link_vehicle_data;
	public static final int WHEEL_SELECTION = R.layout.link_wheel_selection;
	public static final int gangErkennung = R.layout.gang_erkennung;
}
