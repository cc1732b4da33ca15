/*
 * Connects the phone to the HUD's Wi-Fi network while a progress dialog that cannot be cancelled
 * stays on screen. The constructor turns Wi-Fi on if needed. If Prefs.HUD.HUD_NetworkID holds a
 * network id, it connects to that network; otherwise it scans and lists the results in
 * WifiSelectDialog. Picking a row saves that id and starts a ConnectThread, which reports to
 * statusHandler. A success with a live thread is forwarded to returnhandler; any other result
 * shows an error toast and opens a new selection dialog. The fields con, selectDialog and receiver
 * are shared by these callbacks.
 */
package com.valdatia.commons.hud;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valdatia.basic.DDToast;
import com.valdatia.basic.Sound;
import com.valdatia.basic.Typo;
import com.valdatia.basic.dialog.CustomDialog;
import com.valdatia.commons.R;
import com.valdatia.commons.prefs.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiConnectionLogik {
	static final String TAG = "BMWHUD";
	Context context;
	BroadcastReceiver receiver;
	WifiManager mWifiManager;
	WifiConfiguration device = null;
	ProgressDialog progressDialog;
	WifiSelectDialog selectDialog;
	Handler returnhandler;

	/**
	 * Takes the ConnectThread result. What 1 sends con to returnhandler as message 100, dismisses
	 * the progress dialog and clears con. Every other case leaves the progress dialog up, shows
	 * the error toast and offers the last scan results again.
	 */
	Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 = fail/retry 1= successful connect
			switch (msg.what) {
			// The break sits inside the if, so a success message that arrives while con is null
			// falls through into the error branch.
			case 1:
				if (con != null) {
					Message.obtain(returnhandler, 100, con).sendToTarget();
					progressDialog.dismiss();
					con = null;
					break;
				}
			default:
				DDToast.smallT(context, R.string.hud_verbinde_error);
				WifiManager mWifiManager = (WifiManager) context .getSystemService(Context.WIFI_SERVICE);
				selectDialog = new WifiSelectDialog(context, mWifiManager.getScanResults());
				con = null;

				break;
			}
		}
	};

	/**
	 * Set by connectWLANtoDevice and set back to null by statusHandler once it has handled a
	 * result.
	 */
	ConnectThread con = null;

	/**
	 * All the work happens here, so creating the object starts the whole flow. The results arrive
	 * later through statusHandler, the scan receiver or the selection dialog.
	 */
	public WifiConnectionLogik(Context context, Handler returnhandler) {
		this.context = context;
		this.returnhandler = returnhandler;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(R.string.hud_menu);
		progressDialog.setMessage(context.getString(R.string.hud_verbinde));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		Typo.setTextSize(progressDialog.findViewById(android.R.id.message), 0.05f);
		// The dialog title view has no public id constant, so it is looked up by name in the
		// android package.
		Typo.setTextSize(progressDialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android")), 0.05f);

		// A negative id means no HUD network has been chosen yet, so the code scans instead of
		// connecting.
		int HUDNetID = Prefs.HUD.HUD_NetworkID.get();

		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
			// Polls every 30 ms on the calling thread, as Wi-Fi takes seconds to come on; after
			// 100 polls (about 3 s) without WIFI_STATE_ENABLED it reports an error and neither
			// scans nor connects. Interrupts are ignored.
			int retry = 100;
			do {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
				}
				if (--retry == 0) {
					// Con is still null here, so statusHandler takes its error path and offers the
					// networks from the current scan results.
					statusHandler.sendEmptyMessage(0); // Error
					return;
				}
			} while (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED);
		}

		if (HUDNetID < 0)
			startScan();
		else
			connectWLANtoDevice(HUDNetID);
	}

	/**
	 * Each call replaces con with a new thread that reports to statusHandler.
	 */
	void connectWLANtoDevice(int deviceID) {
		con = new ConnectThread(context, statusHandler, deviceID);
		con.start();
	}

	/**
	 * Stores scanner in receiver and waits for the next scan-results broadcast.
	 */
	void startScan() {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiManager.startScan();
		receiver = scanner;
		context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	/**
	 * Unregisters itself on the first broadcast, so each startScan opens at most one selection
	 * dialog.
	 */
	final BroadcastReceiver scanner = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			context.unregisterReceiver(this);
			receiver = null;
			WifiManager mWifiManager = (WifiManager) context .getSystemService(Context.WIFI_SERVICE);
			selectDialog = new WifiSelectDialog(context, mWifiManager.getScanResults());
		}
	};

	/**
	 * A dialog listing the saved networks that were seen in a scan. It can rescan, cancel the
	 * whole connect attempt, or connect to the row the user taps.
	 */
	public class WifiSelectDialog implements AdapterView.OnItemClickListener {
		final Context context;
		final CustomDialog auswahlDialog;
		final ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
		final SimpleAdapter adapter;
		static final String LIST_KEY = "SSID"; // Der Map-Key welcher als Text
		ListView lv;
		static final String LIST_KEY2 = "NETID"; // Der Map-Key welcher als eindeutige
												 // NetworkID des Gerätes hinterlegt
												 // ist
		BroadcastReceiver receiver;

		protected WifiSelectDialog(Context context, List<ScanResult> initscans) {
			this.context = context;

			// Only the SSID is shown, in text1; the NETID value stays in the row map for
			// onItemClick.
			adapter = new SimpleAdapter(context, arraylist, android.R.layout.simple_list_item_2,
					new String[] { LIST_KEY }, new int[] { android.R.id.text1 });

			lv = new ListView(context);
			lv.setBackgroundColor(Color.BLACK);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
			CustomDialog.Builder b = new CustomDialog.Builder(context);
			b.setTitle(R.string.hud_meldung_hud_auswaehlen);
			b.setContentView(lv);
			// Unregisters a scan receiver still pending from refresh, so addResults is not called
			// after the dialog is gone. It also dismisses the progress dialog, which ends the
			// attempt without any message to returnhandler.
			b.setButtonRight(R.string.abbrechen, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (receiver != null) {
						WifiSelectDialog.this.context.unregisterReceiver(receiver);
						receiver = null;
					}
					dialog.dismiss();
					progressDialog.dismiss();
				}
			});
			b.setButtonLeft(R.string.hud_suchen , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					refresh();
				}
			} ,false);

			auswahlDialog = b.create();

			auswahlDialog.show();
			addResults(initscans);
		}

		/**
		 * Appends rows without clearing the list first. Saved networks store their SSID in quotes,
		 * so a scan SSID HUD_1 is compared as "HUD_1". Empty SSIDs and networks with no saved
		 * configuration are skipped. Two access points with the same SSID give two rows.
		 */
		void addResults(List<ScanResult> scans) {
			List<WifiConfiguration> paired = mWifiManager.getConfiguredNetworks();

			for (ScanResult scanResult : scans) {
				if (!scanResult.SSID.equals("")) {
					int netid = -1;
					String compare = '\"' + scanResult.SSID + '\"';
					// getConfiguredNetworks can return null; in that case no network matches and
					// only the placeholder row is shown.
					if (paired != null)
					for (WifiConfiguration i : paired) {
						if (compare.equals(i.SSID)) {
							netid = i.networkId;
							break;
						}
					}
					if (netid != -1 ) {
						HashMap<String, String> h = new HashMap<String, String>();
						h.put(LIST_KEY, scanResult.SSID);
						h.put(LIST_KEY2, Integer.toString(netid));
						arraylist.add(h);
					}
				}
			}
			if (arraylist.size() == 0) {
				HashMap<String, String> h = new HashMap<String, String>();
				h.put(LIST_KEY, context.getString(R.string.hud_meldung_keine_netzwerke));
				// The list is disabled and onItemClick ignores id 1000, so this placeholder row
				// can never start a connection.
				h.put(LIST_KEY2, "1000");
				arraylist.add(h);
				lv.setEnabled(false);
			} else
				lv.setEnabled(true);
			adapter.notifyDataSetChanged();
		}

		/**
		 * Clears the list and disables the search button, showing the searching text until results
		 * arrive. The anonymous receiver goes into this dialog's own receiver field, so the cancel
		 * button can unregister it.
		 */
		void refresh() {
			arraylist.clear();
			adapter.notifyDataSetChanged();
			final WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			mWifiManager.startScan();
			Button neut = (Button) auswahlDialog.findViewById(R.id.dialog_leftButton);
			neut.setEnabled(false);
			neut.setText(R.string.hud_suche);
			context.registerReceiver(receiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					receiver = null;
					WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					List<ScanResult> scans = mWifiManager.getScanResults();
					addResults(scans);
					// Unregisters after addResults has filled the list, so each refresh handles
					// exactly one broadcast.
					context.unregisterReceiver(this);
					Button neut = (Button) auswahlDialog.findViewById(R.id.dialog_leftButton);
					neut.setEnabled(true);
					neut.setText(R.string.hud_suchen);
				}
			}, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		}

		
		/**
		 * Reads the NETID string of the tapped row. A real id is saved as the preferred network,
		 * so the next run connects directly. The progress dialog stays up until statusHandler
		 * handles the result.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			int id = Integer.parseInt((String) ((HashMap) adapter.getItem(position)).get(WifiSelectDialog.LIST_KEY2));
			if ( id != 1000) {
				Sound.click();
				Prefs.HUD.HUD_NetworkID.set(id);
				connectWLANtoDevice( id) ;
				auswahlDialog.dismiss();
				selectDialog = null;
			}
		}
	}
}
