/*
 * Builds a text page about the current car from the CarObject held by the Bluetooth manager and
 * shows it in one TextView. onCreate styles the views, onResume registers this activity as a
 * connection callback and draws the page once, and onPause unregisters it again. Between those two
 * calls onCarChanged rebuilds the page. The other connection events leave the text as it is.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.fahrzeuginfo;

import android.os.Bundle;
import android.widget.TextView;

import com.valdatia.bmw.R;

import app.application.BaseApplication;
import app.bluetooth.ConnectionCallback;
import app.car.CarObject;
import app.car.GearRatios;
import app.car.PidSupport;
import app.car.Protocol;
import app.ui.BaseActivity;
import app.ui.Typography;

/**
 * Shows the current car as the link knows it: name, VIN, protocol, engine, supported values and
 * gears. Follows the link while open.
 */
public class FahrzeugInformation extends BaseActivity implements ConnectionCallback {

	/**
	 * Set in onCreate; show writes into it, so show must not run before onCreate.
	 */
	TextView infoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fahrzeug_information);
		Typography.applyTextStyle(findViewById(R.id.fz_info_title), 0.06f, true);
		infoText = (TextView) findViewById(R.id.fz_info_text);
		Typography.applyRegularText(infoText, 0.04f);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering before the first draw means a car change reported right after it still
		// reaches onCarChanged.
		BaseApplication.getBluetoothManager().addConnectionCallback(this);
		show(BaseApplication.getBluetoothManager().getCurrentPage());
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause, so a paused page gets no more redraw calls.
		BaseApplication.getBluetoothManager().removeConnectionCallback(this);
		super.onPause();
	}

	/**
	 * Rebuilds the whole text on every call, in this order: name, VIN (taken from getName),
	 * protocol, engine, gears and the supported value lists.
	 */
	void show(CarObject car) {
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.fz_info_name)).append(": ").append(car.getDisplayName()).append('\n');
		sb.append(getString(R.string.fz_info_vin)).append(": ").append(car.getName()).append('\n');
		sb.append(getString(R.string.fz_info_protocol)).append(": ").append(Protocol.protocolName(car.getState())).append('\n');
		// Example: a petrol car with 1995, 150, 6000 and 250 gives "petrol, 1995 ccm, 150 PS @
		// 6000, 250 Nm", with the fuel word taken from the string resources.
		sb.append(getString(R.string.fz_info_engine)).append(": ")
				.append(getString(car.isPetrol() ? R.string.link_petrol : R.string.link_diesel)).append(", ")
				.append(car.getDisplacement()).append(" ccm, ").append(car.getPower()).append(" PS @ ")
				.append(car.getPeakRpm()).append(", ").append(car.getTorque()).append(" Nm");
		// The motor id is shown only when it is positive, e.g. " (42)"; 0 or less adds nothing.
		if (car.getMotorId() > 0)
			sb.append(" (").append(car.getMotorId()).append(')');
		sb.append('\n');

		GearRatios gears = car.getGearRatios();
		sb.append(getString(R.string.fz_info_gears)).append(": ");
		// No ratios object or zero gears both show "-".
		if (gears == null || gears.getGearCount() == 0) {
			sb.append('-');
		} else {
			sb.append(gears.getGearCount()).append(' ')
					.append(getString(gears.isManual() ? R.string.link_manual_gearbox : R.string.link_automatic));
		}
		sb.append("\n\n").append(getString(R.string.fz_info_pids)).append(":\n");
		PidSupport pids = car.getPidSupport();
		// Each list is an Integer array: the first entry is printed as two hex digits, the rest as
		// 8-digit hex words, e.g. {1, 305419896} gives "[01] 12345678". No lists at all shows "-".
		if (pids.pidLists.isEmpty()) {
			sb.append('-');
		} else {
			for (Object list : pids.pidLists) {
				Integer[] l = (Integer[]) list;
				sb.append(String.format("[%02X]", l[0]));
				for (int i = 1; i < l.length; i++)
					sb.append(String.format(" %08X", l[i]));
				sb.append('\n');
			}
		}
		infoText.setText(sb.toString());
	}

	@Override
	public void onCarChanged(CarObject currentCar) {
		show(currentCar);
	}

	/**
	 * Connection events do not change the page; only a car change redraws it.
	 */
	@Override
	public void onConnecting() {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onReconnecting() {
	}

	@Override
	public void onConnectionStateChanged(ConnectionState state) {
	}
}
