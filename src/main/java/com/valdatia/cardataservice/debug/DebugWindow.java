package com.valdatia.cardataservice.debug;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valdatia.basic.DDToast;
import com.valdatia.basic.debug.Logs;
import com.valdatia.cardataservice.R;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.CDSStatusListener;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.main.system.Disk;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DebugWindow extends Activity implements CDSStatusListener {

	DebugButton normalButton, detailButton, holdButton, idleButton;
	
	DebugView mDebugView;
	
	StringBuilder sb = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.debug_window);
		
		// Debugview
		mDebugView = (DebugView) findViewById(R.id.debugview);
		DDApp.getCDS().registerStatusListener(mDebugView);
		DDApp.getCDS().registerStatusListener(this);
		
		holdButton = (DebugButton) findViewById(R.id.holdbutton);
		
		//Console
		final ListView lv = (ListView)findViewById(R.id.console);
		lv.setDivider(null);
		// New entries keep the list scrolled to the newest line at the bottom until hold switches
		// this off.
		lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lv.setStackFromBottom(true);
		lv.setScrollbarFadingEnabled(false);
		
		// touch schaltet hold ein
		View.OnTouchListener omtl = new View.OnTouchListener() {
			// Only ACTION_DOWN is consumed. A touch can switch hold on but never off, so touching
			// the console to read it stops auto-scroll until the hold button is pressed again.
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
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
				Logs.v("Auswerter Meldungen "+(normalButton.checked ? "an" : "aus"));
				setAuswerterLogs(normalButton.checked);
			}
		});
		
		detailButton = (DebugButton) findViewById(R.id.detailbutton);		
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logs.v("Detail Meldungen "+(detailButton.checked ? "an" : "aus"));
				setAuswerterLogsDetail(detailButton.checked);
			}
		});
		
		holdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While hold is checked, new entries are appended without moving the visible
				// position.
				if (holdButton.checked) {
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
				// When checked, data for id 1 is ordered on behalf of mDebugView. The off branch
				// calls abbestellen_alles, which goes beyond this one order.
				if (idleButton.checked){
					idleButton.setText("RPM");
					Logs.v("Drehzahl Abfrage AN");
					Logs.v("Buffer "+mDebugView.getMittelungsBufferSize());
					DDApp.getCDS().bestellung(mDebugView, null, new int[]{1});
				} else {	
					idleButton.setText("idle");
					mDebugView.resetTime();
					Logs.v("Drehzahl Abfrage AUS");
					DDApp.getCDS().abbestellen_alles();			
				}
			}
		});	
		
		//einschalten des Normal-Buttons
		normalButton.performClick();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Removal happens only while finishing, so a pause keeps both listeners from onCreate
		// registered.
		if (isFinishing()){
			DDApp.getCDS().unregisterStatusListener(mDebugView);
			DDApp.getCDS().unregisterStatusListener(DebugWindow.this);
		}
	    
	}

	void setAuswerterLogs(boolean b) {}
	void setAuswerterLogsDetail(boolean b) {}

	@Override
	public void onFzStatusChanged(FzStatus s) {
		// Drehzahlabfrage beim Verbindungsverlust abschalten
		if ((s == FzStatus.keine_verbindung || s == FzStatus.nur_bluetooth ) && idleButton.checked){
			idleButton.performClick();
		}
	}

	@Override
	public void onBTConnectionLoss() {
	}

	@Override
	public void onBTConnectionRestored() {
	}

	@Override
	public void onCarConnected(CarObject cob) {
	}

	@Override
	public void onCarDisconnected() {
	}	
	
	public void export(String name) {
        BufferedWriter bw = null;
		try {
	      	File dir = Environment.getExternalStorageDirectory();
			String td_verzeichnis = dir+ Disk.getDir();
			File file1;
			file1 = new File(td_verzeichnis,name+".csv");
			FileWriter fw;
      	    fw = new FileWriter(file1);
      	    bw = new BufferedWriter(fw,128000);
			// UTF-8 byte order mark
			bw.write('\ufeff');
		} catch (IOException e) {
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException ex) {
				}
			}
		}
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs every time the menu is about to open. Returning false keeps the menu hidden,
		// so the menu key only starts an export named by the current time in milliseconds.
		DDToast.smallT(this, "exportiere...");
		export(""+System.currentTimeMillis());
		DDToast.smallT(this, "fertig");
    	return false;
	}

}
