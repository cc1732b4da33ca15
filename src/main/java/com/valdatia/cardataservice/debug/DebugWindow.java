/*
 * Shows a debug activity with a DebugView and a console list, and registers both the view and the
 * activity itself as connection callbacks on the shared Bluetooth manager. Toggle buttons switch
 * console auto-scroll, logging levels and a repeating value request whose results go to
 * mDebugView. Loss of the car connection turns the request off by clicking the idle button.
 * Opening the options menu writes an export file under the storage dir and reports success or
 * failure in a toast.
 */
package com.valdatia.cardataservice.debug;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valdatia.cardataservice.R;

import app.application.BaseApplication;
import app.application.StorageUtils;
import app.bluetooth.ConnectionCallback;
import app.car.CarObject;
import app.log.Logger;
import app.ui.Toasts;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DebugWindow extends Activity implements ConnectionCallback {

	/**
	 * Each listener reads its button's checked flag to decide which mode to switch to.
	 */
	DebugButton normalButton, detailButton, holdButton, idleButton;
	
	DebugView mDebugView;
	
	StringBuilder sb = new StringBuilder();
	
	/**
	 * Set by export and read right after it in onPrepareOptionsMenu to pick the result toast.
	 */
	private boolean exportFehler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.debug_window);
		
		// Debugview
		mDebugView = (DebugView) findViewById(R.id.debugview);
		// Both callbacks are removed again in onPause when finishing, or else in onDestroy.
		BaseApplication.getBluetoothManager().addConnectionCallback(mDebugView);
		BaseApplication.getBluetoothManager().addConnectionCallback(this);
		
		// Looked up before the touch listener is built, because that listener clicks it.
		holdButton = (DebugButton) findViewById(R.id.holdbutton);
		
		//Console
		final ListView lv = (ListView)findViewById(R.id.console);
		lv.setDivider(null);
		// Always scrolling and stacking from the bottom keep the newest console entry in view.
		lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lv.setStackFromBottom(true);
		lv.setScrollbarFadingEnabled(false);
		
		// touch schaltet hold ein
		View.OnTouchListener omtl = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				// Only the down event is consumed; other actions return false and fall through to
				// the list's own handling. Touching can switch hold on but never off.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {					
              	    if (! holdButton.checked){
              	    	holdButton.performClick();
              	    } 			
              	    consumed = true;
	            }
				return consumed;
	        }
	    };			
	    lv.setOnTouchListener(omtl);
	    
	    Button b = (Button) findViewById(R.id.exitbutton);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
	    
		normalButton = (DebugButton) findViewById(R.id.normalbutton);		
		normalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.verbose("Auswerter Meldungen "+(normalButton.checked ? "an" : "aus"));
				setAuswerterLogs(normalButton.checked);
			}
		});
		
		detailButton = (DebugButton) findViewById(R.id.detailbutton);		
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.verbose("Detail Meldungen "+(detailButton.checked ? "an" : "aus"));
				setAuswerterLogsDetail(detailButton.checked);
			}
		});
		
		holdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holdButton.checked) {
					// With transcript mode disabled, new entries no longer pull the list down, so
					// the user can read older lines.
					lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				} else {
					lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}
		});
		
		idleButton = (DebugButton) findViewById(R.id.idlebutton);		
		idleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (idleButton.checked){
					idleButton.setText("RPM");
					Logger.verbose("Drehzahl Abfrage AN");
					Logger.verbose("Buffer "+mDebugView.getMittelungsBufferSize());
					// Results of the request are delivered to mDebugView.
					BaseApplication.getBluetoothManager().requestValues(mDebugView, null, new int[]{1});
				} else {	
					idleButton.setText("idle");
					// The view's time is reset before the requests stop.
					mDebugView.resetTime();
					Logger.verbose("Drehzahl Abfrage AUS");
					BaseApplication.getBluetoothManager().stopRequests();			
				}
			}
		});	
		
		//einschalten des Normal-Buttons
		normalButton.performClick();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A pause while finishing removes both listeners from onCreate; otherwise onDestroy
		// removes them.
		if (isFinishing()){
			BaseApplication.getBluetoothManager().removeConnectionCallback(mDebugView);
			BaseApplication.getBluetoothManager().removeConnectionCallback(DebugWindow.this);
		}
	    
	}

	@Override
	protected void onDestroy() {
		BaseApplication.getBluetoothManager().removeConnectionCallback(mDebugView);
		BaseApplication.getBluetoothManager().removeConnectionCallback(DebugWindow.this);
		super.onDestroy();
	}

	void setAuswerterLogs(boolean b) {}
	void setAuswerterLogsDetail(boolean b) {}

	@Override
	public void onConnectionStateChanged(ConnectionState s) {
		// Drehzahlabfrage beim Verbindungsverlust abschalten
		if ((s == ConnectionState.keine_verbindung || s == ConnectionState.nur_bluetooth ) && idleButton.checked){
			// Clicking goes through the idle listener, so label, time reset and request stop stay
			// in one place.
			idleButton.performClick();
		}
	}

	@Override
	public void onConnecting() {
	}

	@Override
	public void onReconnecting() {
	}

	@Override
	public void onCarChanged(CarObject cob) {
	}

	@Override
	public void onDisconnected() {
	}	
	
	public void export(String name) {
        BufferedWriter bw = null;
        exportFehler = false;
		try {
			// The file name.csv lands in the storage dir; FileWriter replaces any existing file of
			// that name.
			String td_verzeichnis = StorageUtils.getStorageDir().getPath();
			File file1;
			file1 = new File(td_verzeichnis,name+".csv");
			FileWriter fw;
      	    fw = new FileWriter(file1);
      	    // The writer buffers up to 128000 chars before flushing to the file.
      	    bw = new BufferedWriter(fw,128000);
			// UTF-8 byte order mark
			bw.write('\ufeff');
		} catch (IOException e) {
			exportFehler = true;
			Logger.verbose("Export fehlgeschlagen: "+e.getMessage());
		} finally {
			// bw stays null when the failure came before it was created; a failing close also
			// counts as an export error.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException ex) {
					exportFehler = true;
				}
			}
		}
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Toasts.showShortToast(this, "exportiere...");
		// The millisecond clock value is used as the file name.
		export(""+System.currentTimeMillis());
		Toasts.showShortToast(this, exportFehler ? "Export fehlgeschlagen" : "fertig");
    	// Returning false keeps the menu from showing, so pressing menu only starts the export.
    	return false;
	}

}
