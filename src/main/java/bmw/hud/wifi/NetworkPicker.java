/*
 * Starts a connection attempt while a progress dialog is shown. With a saved network id it starts
 * a ConnectThread at once; otherwise it scans and lists the scan results that match configured
 * networks. resultHandler receives the thread's status: on success it passes the thread to the
 * caller's handler as message 100, and on any other code it shows a toast and the network list
 * again. Picking a network stores its id in preferences, so the next picker connects directly.
 */
package bmw.hud.wifi;

import app.obd.Ids;
import app.obd.StringIds;
import app.prefs.PrefRegistry;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;
import ui.dialog.CustomDialog;
import ui.dialog.ProgressDialogCompat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Connection-Starter
 */
public class NetworkPicker {
	BroadcastReceiver scanReceiver;
	WifiConfiguration configuration = null;
	Context context;
	WifiManager wifiManager;
	ProgressDialog progressDialog;
	Handler uiHandler;
	
	NetworkListDialog networkList;
	
	/**
	 * Lists in-range networks that have a saved configuration; each row holds the SSID and the
	 * configured network id as strings under "SSID" and "NETID".
	 */
	class NetworkListDialog implements AdapterView.OnItemClickListener {
		final ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>> ();
		final SimpleAdapter adapter;
		ListView listView;
		final CustomDialog dialog;
		/**
		 * A receiver field of its own, separate from the outer one, so that cancel can unregister
		 * a rescan that is still running.
		 */
		BroadcastReceiver scanReceiver;

		final Context context;
		
		protected NetworkListDialog(Context context, List<ScanResult> results) {
			
			this.context = context;
			
			adapter = new SimpleAdapter(context, items,
			android.R.layout.simple_list_item_2,
			new String[] {"SSID"}, new int[] {android.R.id.text1});

			listView = new ListView(context);
			listView.setBackgroundColor(0xff000000);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitleRes(StringIds.selectNetworkTitle);
			builder.setContentView(listView);
			builder.setNegativeButtonRes(StringIds.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (scanReceiver != null) {
						NetworkListDialog.this.context.unregisterReceiver(scanReceiver);
						scanReceiver = null;
					}
					dialog.dismiss();
					// Cancel also closes the outer progress dialog, which ends the picker without
					// a connection.
					progressDialog.dismiss();
				}
				
			});
			builder.setPositiveButtonResDismiss(StringIds.rescan,
			new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					rescan();
				}
			}, false);
			dialog = builder.create();
			dialog.show();
			
			populate(results);
		}
		
		/**
		 * Appends to items without clearing them, so rescan clears first. Configured SSIDs carry
		 * surrounding quotes, so the scan SSID is quoted before the comparison, and scan results
		 * with no matching configuration are left out.
		 */
		void populate(List<ScanResult> results) {
			List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
			if(configured == null) {
				configured = new ArrayList<WifiConfiguration> ();
			}
			
			for(ScanResult r : results) {
				if(r.SSID.equals(""))
					continue;
				
				String SSIDinQuotes = "\"" + r.SSID + "\"";

				int configuredId = -1;
				for(WifiConfiguration c : configured) {
					if(SSIDinQuotes.equals(c.SSID)) {
						configuredId = c.networkId;
						break;
					}
				}
				
				if(configuredId != -1) {
					HashMap<String,String> h = new HashMap<String,String> ();
					h.put("SSID", r.SSID);
					h.put("NETID", Integer.toString(configuredId));
					items.add(h);
				}
			}
			
			// When nothing matched, a placeholder row with NETID 1000 is shown and the list is
			// disabled; onItemClick also ignores 1000.
			if(items.size() == 0) {
				HashMap<String,String> h = new HashMap<String,String> ();
				h.put("SSID", context.getString(StringIds.noNetworksFound));
				h.put("NETID", "1000");
				
				items.add(h);
				listView.setEnabled(false);
			} else {
				listView.setEnabled(true);
			}
			
			adapter.notifyDataSetChanged();
		}
		
		
		/**
		 * Empties the list, starts a scan and disables the rescan button, showing the scanning
		 * text, until the results broadcast arrives and the receiver refills the list and restores
		 * the button.
		 */
		void rescan() {
			items.clear();
			adapter.notifyDataSetChanged();
			
			WifiManager wf = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wf.startScan();
			
			Button btn = (Button) dialog.findViewById(Ids.dialogPositiveButton);				
			btn.setEnabled(false);
			btn.setText(StringIds.scanning);
			
			scanReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Cleared first so that a later cancel does not unregister a receiver that
					// unregisters itself here.
					scanReceiver = null;
					WifiManager wf = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					List<ScanResult> networks = wf.getScanResults();
					populate(networks);
					context.unregisterReceiver(this);
					
					Button btn = (Button) dialog.findViewById(Ids.dialogPositiveButton);
					btn.setEnabled(true);
					btn.setText(StringIds.rescan);
				}
			};
			context.registerReceiver(scanReceiver,
			new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		}
		
		@Override
		public void onItemClick(AdapterView parent, View view, int index, long id) {
			HashMap<String, String> i = (HashMap<String,String>)adapter.getItem(index);
			
			// 1000 marks the placeholder row.
			int network = Integer.parseInt(i.get("NETID"));
			if(network == 1000) {
				return;
			}
			SoundPlayer.playClick();
			
			// Saved so the next NetworkPicker skips the scan and connects to this id.
			PrefRegistry.BmwHudPrefs.hudNetworkId.setValue(network);
							
			connect(network);
			
			dialog.dismiss();
			// The progress dialog stays up while the new ConnectThread runs; resultHandler either
			// closes it or shows this list again.
			networkList = null;
		}
	}
	
	/**
	 * One-shot receiver for the first scan: it unregisters itself and opens the network list from
	 * the results.
	 */
	BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			context.unregisterReceiver(this);
			scanReceiver = null;
			WifiManager wf = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> networks = wf.getScanResults();
			 
			networkList = new NetworkListDialog(context, networks);
		}
	};
	
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any code other than 1 counts as failure, including 0 from a closed stream.
			if(msg.what != 1 || connectThread == null) {
				Toasts.showShortResource(context, StringIds.hudConnectFailed);
				WifiManager wf = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				networkList = new NetworkListDialog(context, wf.getScanResults());
				connectThread = null;
			} else {
				// Message 100 with the thread as obj is the message ConnectionManager's
				// connectHandler waits for.
				Message m = Message.obtain(uiHandler, 100, connectThread);
				m.sendToTarget();
				
				progressDialog.dismiss();
				// Drops the reference; from here the caller's handler owns the thread.
				connectThread = null;
			}
		}
	};
	
	ConnectThread connectThread = null;
	
	public NetworkPicker(Context context, Handler uiHandler) {
		this.context = context;
		this.uiHandler = uiHandler;
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		progressDialog = new ProgressDialogCompat(context);
		progressDialog.setTitle(StringIds.hudConnectTitle);
		progressDialog.setMessage(context.getString(StringIds.hudConnectMessage));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		Typography.applyTextSize(progressDialog.findViewById(android.R.id.message), 0.05f);
		Typography.applyTextSize(progressDialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android")), 0.05f);
		
		// A negative id means no network has been chosen yet.
		int network = PrefRegistry.BmwHudPrefs.hudNetworkId.getValue();
		// Waits on the calling thread in 30 ms steps, about 3 s, as Wi-Fi takes seconds to come on.
		// On timeout it reports failure through resultHandler.
		if(!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			int timeout = 100;
			do {
				try { Thread.sleep(30); } catch (InterruptedException e) { 
					;
				}
				if(--timeout == 0) {
					resultHandler.sendEmptyMessage(0);
					return;
				}
			} while(wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED);
		}
		
		if(network < 0) {
			startScan();
		} else {
			connect(network);
		}
	}
	
	/**
	 * The thread reports to resultHandler, not to the caller, until the caller points it
	 * elsewhere.
	 */
	void connect(int network) {
		connectThread = new ConnectThread(context, resultHandler, network);
		connectThread.start();
	}

	void startScan() {
		WifiManager wf = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wf.startScan();
		// Kept in scanReceiver to mark that a receiver is registered; resultReceiver clears it
		// again.
		scanReceiver = resultReceiver;
		context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}
}
