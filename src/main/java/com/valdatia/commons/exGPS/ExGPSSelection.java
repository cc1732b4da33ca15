/*
 * Lets the user pick one of the phone's paired Bluetooth devices as the external GPS source and
 * stores its MAC address in the exGps preference, or clears that preference with the single extra
 * button. onResume refills the adapter with the current bonded devices and reads the stored
 * address, which getView uses to colour the matching row. Picking a row or removing the entry both
 * write the preference and close the screen.
 */
package com.valdatia.commons.exGPS;

import app.obd.Ids;
import app.obd.LayoutIds;
import app.obd.ResourceIds;
import app.obd.StringIds;

import app.bluetooth.BaseActivity;

import app.prefs.PrefRegistry;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.DisplayInfo;
import app.ui.Toasts;
import app.ui.Typography;

import java.util.Set;

public class ExGPSSelection extends BaseActivity {

	BluetoothDevice bondedDevices[];
	DeviceAdapter deviceAdapter;
	/**
	 * Read from the preference in onResume; an empty string means no device is chosen, which is
	 * what the remove button writes.
	 */
	String selectedAddress;

	public ExGPSSelection() {
		super(StringIds.exGpsTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateLayout(LayoutIds.exGpsSelection);

		// nur ein Button
		setLocked(true);
		createButton(StringIds.removeExGps, new View.OnClickListener() {
			// GPS Preferences löschen
			public void onClick(View v) {
				PrefRegistry.GeneralPrefs.exGps.setValue("");
				Toasts.showShortToast(getApplicationContext(), "externes GPS entfernt");
				finish();
			}
		});

		deviceAdapter = new DeviceAdapter(this);

		ListView expListview = (ListView) findViewById(Ids.deviceList);
		expListview.setSelector(ResourceIds.resourceId);
		expListview.setAdapter(deviceAdapter);
		expListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				BluetoothDevice gewaehltesBinding = (BluetoothDevice) deviceAdapter.getItem(position);

				// A device without an address is not stored, and the screen stays open so another
				// device can be picked.
				if (gewaehltesBinding.getAddress() == null || gewaehltesBinding.getAddress().equals("")) Toasts.showShortToast(getApplicationContext(), "Gerät hat keine gültige MAC-Adresse");
				else {
					PrefRegistry.GeneralPrefs.exGps.setValue(gewaehltesBinding.getAddress());
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list is rebuilt on every resume, so devices paired while this screen was in the
		// background show up when it returns; without an adapter this stops with a
		// NullPointerException.
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) throw new NullPointerException("Bluetooth not supported on this device");

		Set<BluetoothDevice> deviceSet = btAdapter.getBondedDevices();
		bondedDevices = deviceSet.toArray(new BluetoothDevice[deviceSet.size()]);

		deviceAdapter.clear();
		deviceAdapter.addAll(bondedDevices);

		selectedAddress = PrefRegistry.GeneralPrefs.exGps.getValue();
	}

	public class DeviceAdapter extends ArrayAdapter {

		public DeviceAdapter(Context context) {
			super(context, LayoutIds.deviceListItem);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("test", "getview");

			View itemView = super.getView(position, convertView, parent);
			// The left inset is 5% of the long screen side, and top and bottom are 1% of the short
			// side, truncated: on a 1280x720 display that is 64 px left and 7 px top and bottom.
			itemView.setPadding((int) (DisplayInfo.getLongSide() * 0.05), (int) (DisplayInfo.getShortSide() * 0.01), 0,
					(int) (DisplayInfo.getShortSide() * 0.01));
			TextView txt = (TextView) itemView.findViewById(android.R.id.text1);
			Typography.applyRegularText(txt, 0.055f);

			BluetoothDevice dev = (BluetoothDevice) getItem(position);
			txt.setText(dev.getName() + " [" + dev.getAddress() + "]");
			// Rows are recycled, so the original colours are saved in the tag on first use and
			// restored here before the highlight is decided; otherwise a reused row could keep the
			// highlight of a device it no longer shows.
			if (txt.getTag() == null) txt.setTag(txt.getTextColors());
			txt.setTextColor((ColorStateList) txt.getTag());

			if (!selectedAddress.equals("")) {
				String address = dev.getAddress();
				if (address.equals(selectedAddress)) txt.setTextColor(getResources().getColor(ResourceIds.resourceId));
			}

			return itemView;
		}
	}
}
