/*
 * Posts a detected vehicle's data as form parameters to a remote endpoint on a background thread,
 * together with phone, app and dongle details, and logs the reply on completion. Only the first
 * DetectionState passed to execute is read. Any exception while building or sending is logged and
 * turns the result into null, which onPostExecute logs like any other reply.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu;

import app.application.BaseApplication;
import app.car.Protocol;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung.DetectionState;
import net.HttpHelper;
import app.prefs.PrefRegistry;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class VehicleUploadTask extends AsyncTask<DetectionState, Void, String> {
	private Context context;

	public VehicleUploadTask(Context c) {
		context = c;
	}

	@Override
	protected String doInBackground(DetectionState... args) {
		return postVehicleInfo(args);
	}

	protected String postVehicleInfo(DetectionState... args) {
		try {
			DetectionState st = args[0];
			// post data
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("fzName", st.infoText);
			params.put("modelId", Integer.toString(st.modelId));
			// Sent as an empty value when no engine was chosen.
			params.put("motorId", st.engine!=null ? Integer.toString(st.engine.carId) : "");
			params.put("fin", st.fin);
			params.put("aktivierungscode", PrefRegistry.GeneralPrefs.dongleMac.getValue());
			params.put("handyTyp", android.os.Build.MODEL);
			params.put("handyOs", Build.VERSION.RELEASE);
			params.put("fzProtokoll", Protocol.protocolName(st.protocol));
			String vn;
			// The app's version name, or "-" when the package lookup fails.
			try{
				vn = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			}catch(PackageManager.NameNotFoundException e){
				vn = "-";
			}

			params.put("ddVersion", vn);
			params.put("dongleFirmware", PrefRegistry.GeneralPrefs.ddDongleVersion.getValue());

			ArrayList<Integer[]> supps = (ArrayList<Integer[]>) st.pids.pidLists;

			// Each non-empty PID list becomes one parameter z1, z2, and so on. Empty lists are
			// skipped without advancing the counter, so the numbering has no gaps. The first
			// element is written as two hex digits and each further one as a semicolon plus eight
			// hex digits, e.g. {1, 0xBE1FA813} gives "01;BE1FA813".
			int z = 0;
			StringBuilder sb = new StringBuilder();
			for (Integer[] s : supps) {
				if (s.length ==0) continue;
				sb.setLength(0);
				// mode
				z++;
				sb.append(String.format("%02X", s[0]));
				for (int j=1;j<s.length;j++) {
					sb.append(String.format(";%08X",s[j]));
				}

				params.put("z"+z, sb.toString());
			}

			params.put("isBmw", PrefRegistry.GeneralPrefs.bmwEnabled.getValue() ? "1" : "0");

			Date now = new Date(System.currentTimeMillis());
			// Date only, in the device's locale date format.
			params.put("timestamp", DateFormat.getDateFormat(BaseApplication.getAppContext()).format(now));

			return HttpHelper.fetchText("http://download.vendor.example/newfz2.php", params);

		} catch (Exception e) {
			Log.e("test", "", e);
			return null;
		}

	}

	protected void logResult(String result) {
		Log.i("test", "" + result);
	}

	@Override
	protected void onPostExecute(String result) {
		logResult(result);
	}
}
