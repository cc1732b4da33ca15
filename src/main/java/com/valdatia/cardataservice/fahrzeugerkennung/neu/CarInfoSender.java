/*
 * Background task that posts the recognised vehicle's data as a URL-encoded form to a fixed server
 * address and returns the response body, or null. Only the first container passed in is used. It
 * adds phone model, OS release, app version, dongle MAC, dongle firmware, the BMW flag and the
 * current date. Every failure ends as null, and onPostExecute ignores the result, so callers get
 * no feedback.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateFormat;

import com.valdatia.commons.CarObject.Protokoll;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.prefs.Prefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CarInfoSender extends AsyncTask<Erkennung.FzInfoContainer, Void, String> {
	// url
	private static final String URL = "http://download.example/newfz.php";
	// timeout in milliseconds
	private static final int TIMEOUT_MILLISEC = 5000; // = 5 seconds
	// context
	private Context context;

	/**
	 * Private, so callers must supply the Context needed to look up the app version.
	 */
	private CarInfoSender() {
	}

	void bla(){
	}
	
	/**
	 * Konstruktor für die FZ Info Übermittlung
	 */
	public CarInfoSender(Context context) {
		this.context = context;
	}

	/**
	 * With no argument, fzinfos[0] throws, the outer catch takes it and the result is null. A null
	 * field such as cont.motor also ends as null.
	 */
	protected String doInBackground(Erkennung.FzInfoContainer... fzinfos) {

		String result = null;

		try {
			// **HTTP**
			// Setup the parameters
			HttpParams httpParameters = new BasicHttpParams();
			// The client is built with 12-second connection and socket timeouts.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 12000);

			HttpConnectionParams.setSoTimeout(httpParameters, 12000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(URL);

			Erkennung.FzInfoContainer cont = fzinfos[0];
			// The 2 is only the starting capacity; the list grows to hold every field.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("fzName", cont.name));
			nameValuePairs.add(new BasicNameValuePair("modelId", Integer.toString(cont.modell_id)));
			nameValuePairs.add(new BasicNameValuePair("motorId", Integer.toString(cont.motor.motor_id)));
			nameValuePairs.add(new BasicNameValuePair("fin", cont.fin));
			// The stored dongle MAC is sent under the field name "aktivierungscode".
			nameValuePairs.add(new BasicNameValuePair("aktivierungscode", Prefs.Globals.DongleMAC.get()));
			nameValuePairs.add(new BasicNameValuePair("handyTyp", Build.MODEL));
			nameValuePairs.add(new BasicNameValuePair("handyOs", Build.VERSION.RELEASE));
			nameValuePairs.add(new BasicNameValuePair("fzProtokoll", Protokoll.toString(cont.protokoll)));
			// Formats as eight uppercase hex digits: 0x1A2B gives "00001A2B", and a negative int
			// like -1 gives "FFFFFFFF".
			nameValuePairs.add(new BasicNameValuePair("fzPidListe1", String.format("%08X", cont.pid1)));
			nameValuePairs.add(new BasicNameValuePair("fzPidListe2", String.format("%08X", cont.pid2)));
			nameValuePairs.add(new BasicNameValuePair("fzPidListe3", String.format("%08X", cont.pid3)));
			String version;
			try {
				// If the package lookup fails, "-" is sent as the version.
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				version = "-";
			}
			nameValuePairs.add(new BasicNameValuePair("ddVersion", version));
			nameValuePairs.add(new BasicNameValuePair("dongleFirmware", Prefs.Globals.DongleVersion.get()));

			nameValuePairs.add(new BasicNameValuePair("z1", String.format("%08X", cont.pid1_ecu)));
			nameValuePairs.add(new BasicNameValuePair("z2", String.format("%08X", cont.pid2_ecu)));
			nameValuePairs.add(new BasicNameValuePair("z3", String.format("%08X", cont.pid3_ecu)));
			// Fields z4 to z6 are always sent empty.
			nameValuePairs.add(new BasicNameValuePair("z4", ""));
			nameValuePairs.add(new BasicNameValuePair("z5", ""));
			nameValuePairs.add(new BasicNameValuePair("z6", ""));

			nameValuePairs.add(new BasicNameValuePair("isBmw", Prefs.Globals.BMWVersion.get() ? "1" : "0"));

			Date now = new Date(System.currentTimeMillis());

			// Uses the device locale's date format, so only the date is sent, with no time of day.
			String _datum = DateFormat.getDateFormat(DDApp.getContext()).format(now);
			nameValuePairs.add(new BasicNameValuePair("timestamp", _datum));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				// BasicResponseHandler returns the body as a string. A status of 300 or higher
				// throws HttpResponseException, a ClientProtocolException, which gives null.
				result = httpclient.execute(httppost, responseHandler);
			} catch (ClientProtocolException e) {
				result = null;
			} catch (IOException e) {
				result = null;
			}

		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * The server reply is discarded.
	 */
	@Override
	protected void onPostExecute(final String result) {
		// Nothing to do
	}
}
