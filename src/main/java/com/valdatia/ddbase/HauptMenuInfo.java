/*
 * Builds a plain-text info screen. It shows an intro chosen by the BMW preference, the app version
 * (with " (x)" when the license is locked), the dongle address, the stored dongle firmware version
 * when present, the Android release and the OBD protocol name. It then lists the vehicle's
 * supported-PID lists unless they are suppressed, and ends with the local firmware and
 * vehicle-database versions. Everything is collected once in onCreate and written into the text
 * view; nothing is refreshed afterwards.
 */
package com.valdatia.ddbase;

import app.car.PidSupport;
import app.car.Protocol;

import app.prefs.PrefRegistry;
import app.prefs.PrefValue;

import base.LayoutIds;
import base.StringIds;
import app.base.ViewIds;

import app.application.BaseApplication;

import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Typography;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdatia.commons.database.FirmwareDownloader;

import connection.BluetoothConfig;

public class HauptMenuInfo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(LayoutIds.info);

		TextView titleTextView = (TextView) findViewById(ViewIds.title);
		titleTextView.setText(StringIds.infoTitle);
		Typography.applyDefaultTextStyle(titleTextView);
		
		TextView infoTextView = (TextView) findViewById(ViewIds.infoText);
		Typography.applyTextStyle(infoTextView, 0.05f, false);

		// Knopf zum zurück gehen
		Button backButton = (Button) findViewById(ViewIds.backButton);
		backButton.setTextColor(Color.WHITE);
		Typography.styleButton(backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundPlayer.playClick();
				finish();
			}
		});

		// Stays empty if the package lookup fails.
		String appver = "";

		boolean isBMW = PrefRegistry.GeneralPrefs.bmwEnabled.getValue();

		try {
			// version name
			if (BaseApplication.getLicenseLevel() == BaseApplication.LicenseLevel.LOCKED) {
				appver = getPackageManager().getPackageInfo(this.getPackageName(),
						0).versionName + " (x)";
			} else {
				appver = getPackageManager().getPackageInfo(this.getPackageName(),
						0).versionName;
			}
		} catch (PackageManager.NameNotFoundException ignore) {
		}

		String fwver = PrefRegistry.GeneralPrefs.ddDongleVersion.getValue();
		String asver = Build.VERSION.RELEASE;

		// Relies on the Bluetooth manager being present; it is also used again for the PID
		// section.
		int prot = BaseApplication.getBluetoothManager().getCarInfo().getProtocol();
		String p = Protocol.protocolName(prot);

		// The stored MAC address is uppercased before the dongle type is derived from it.
		BluetoothConfig dev = new BluetoothConfig(PrefRegistry.GeneralPrefs.dongleMac.getValue().toUpperCase());

		String fwversion;
		// The local firmware version comes from a different downloader for each dongle type:
		// Cypress Bluetooth LE, other Bluetooth LE, or classic.
		if (dev.isBluetoothLe()) {
			if (dev.isCypress()) {
				PrefValue.BooleanPref cyp = PrefRegistry.GeneralPrefs.bmwEnabled;
				// Version 12 gives "12 (cyp)" when the BMW preference is set and "12 (cypdd)" when
				// it is not.
				fwversion = String.format("%d (cyp%s)",
						FirmwareDownloader.forCypress(this, cyp.getValue()).getLocalVersion(),
						cyp.getValue() ? "" : "dd");
			} else {
				fwversion = Integer.toString(FirmwareDownloader.forBtle(this)
						.getLocalVersion()) + " (btle)";
			}
		} else {
			fwversion = Integer.toString(FirmwareDownloader.forClassic(this).getLocalVersion());
		}

		String fzversion = Integer.toString(FirmwareDownloader.forDatabase(this).getLocalVersion());

		StringBuilder info = new StringBuilder();

		if (isBMW) {
			info.append(getString(StringIds.bmwInfo)).append("\n\n");
		} else {
			info.append(getString(StringIds.standardInfo)).append("\n\n");
		}

		info.append(getText(StringIds.appVersionLabel)).append(" ").append(appver).append("\n\n");
		info.append(getText(StringIds.dongleLabel)).append(" ").append(dev.getAddress()).append("\n\n");

		// The firmware line appears only when a dongle firmware version is stored.
		if (fwver != null && !fwver.equals("")) {
			info.append(getText(StringIds.firmwareLabel)).append(" ").append(fwver)
					.append("\n\n");
		}
		if (asver != null) {
			info.append(getText(StringIds.androidVersionLabel)).append(" ").append(asver)
					.append("\n\n");
		}

		info.append("OBD: ").append(p).append("\n\n");

		// PIDs
		if (!BaseApplication.getBluetoothManager().getCarInfo().isPidInfoSuppressed()) {
			PidSupport ps = BaseApplication.getBluetoothManager().getCarInfo().getPidSupport();
			if (ps != null) {
				// In each list, the first element is a header printed as two hex digits and the
				// rest as eight-digit hex words, so [0x20, 0x12345678] prints "PIDs [20]:
				// 12345678". Empty lists are skipped, and each element must be an Integer[] or the
				// cast fails.
				for (Object pidList : ps.pidLists) {
					Integer[] l = (Integer[]) pidList;
					if (l.length == 0) {
						continue;
					}
					info.append(String.format("PIDs [%02X]: ", l[0]));
					for (int i = 1; i < l.length; ++i) {
						info.append(String.format(" %08X", l[i]));
					}
					info.append("\n");
				}

			}
		}

		info.append("Firmware: ").append(fwversion).append("\n");
		info.append("FzDB: ").append(fzversion).append("\n");

		infoTextView.setText(info.toString());
	}
}
