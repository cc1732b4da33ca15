/*
 * Runs one measurement at a time from incoming vehicle value packets and records G-sensor and GPS
 * samples alongside them. The constructor subscribes to the G-sensor, GPS and the car data
 * interface, then orders vehicle values according to the car's protocol. Each speed-carrying
 * packet in onNewDirektWert advances a state machine held in the shared Container by at most one
 * state, from NOT_CONNECTED through the start checks and MEASURING to FINISHED or CANCEL. A
 * measurement's objects are created in setupNewMessung and released in cleanOldMessung. A finished
 * measurement is written to the database by saveFinishedMeasurment, with the place name filled in
 * by a background reverse-geocoding task.
 */
package com.valdatia.testdrive;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.valdatia.basic.DDToast;
import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.CDSStatusListener;
import com.valdatia.commons.main.CDSWerteListener;
import com.valdatia.commons.main.CDS_IFC;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.gservice.GListenerSlow;
import com.valdatia.gservice.GService;
import com.valdatia.testdrive.Container.Modi;
import com.valdatia.testdrive.Container.Stati;
import com.valdatia.testdrive.interfaces.StatusContainer;
import com.valdatia.testdrive.interfaces.WerteContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Sammelt Fahrzeug-, G-Sensor- und GPS-Werte und steuert den Ablauf einer Messung.
 */
public class Sammler_NEW implements CDSWerteListener, CDSStatusListener, GListenerSlow, LocationListener
{

	/**
	 * Universal-Contianer
	 */
	StatusContainer status = Container.getInstance();
	/**
	 * Methoden, um Statis und Werte zu fuellen und wieder auszulesen
	 */
	WerteContainer werte = Container.getInstance();

	/**
	 * mittelung3Grad - Klasse zur Mittelung der Werte
	 */
	private Mittelung3Grad mittelung = new Mittelung3Grad();

	/**
	 * behaelt die zuletzt uebertragene Drehzahl
	 */
	private float recentRpm = -1000.0F;

	/**
	 * Bluetooth-Paket-Starcontainer
	 */
	protected BtWertecontainer btPakete;

	/**
	 * Messung
	 */
	Messung messung;

	/**
	 * G-Werte der Messung
	 */
	private ArrayList<float[]> longtermG;

	/**
	 * GPS - hält die Positionen der Messung
	 */
	private ArrayList<Location> longtermGPS;
	/**
	 * Counts packets handled in MEASURING; it is set to 0 in setupNewMessung and -1 in
	 * cleanOldMessung, and once it exceeds iterationLimit the measurement is cancelled.
	 */
	private int iterationsCounter;
	private final int iterationLimit = 3000;
	/**
	 * Wall-clock start of the running timeout in ms, with -1 meaning no timeout is active; once
	 * more than timeLimit (60000 ms) has passed, onNewDirektWert switches to CANCEL.
	 */
	private long ddStartTime;
	private final long timeLimit = 60000;
	private LocationAnalyzer locAnalyzer;
	/**
	 * Written by the LocationAnalyzer background thread and read when the measurement is saved; it
	 * stays null if no address was found.
	 */
	Address addresse;

	/**
	 * Pause in milliseconds between two reverse-geocoding attempts in LocationAnalyzer.
	 */
	private static final int intervalOfLocationFinding = 500;

	/**
	 * Row of currentG that holds the newest G sample; the same number is also passed to the
	 * renderer's setSegment in VERZOEGERUNG mode.
	 */
	private final int gPosition = 14;


	private final int NO_CHECKING = -1;


	/**
	 * Orders passed to bestellung: protocols 1, 2, 3, 4 and 8 get the two-entry order, all others
	 * the single-entry one.
	 */
	private final int[] BESTELLUNG_CAN = {3, 1};
	private final int[] BESTELLUNG = {3};
	
	/**
	 * Die letzten 15 G-Sensor-Werte
	 */
	private float[][] currentG;
	
	private GService gManager;
	
	/**
	 * GPS - Handle
	 */
	private LocationManager gpsManager;
	/**
	 * Newest GPS fix, or null before the first fix; it is read by the background geocoder and
	 * copied into longtermGPS, so that list can contain null entries.
	 */
	Location currentLocation;
	
	/**
	 * Konstruktor. Meldet sich an G-Sensor, GPS und Fahrzeugdaten an.
	 */
	public Sammler_NEW()
	{
		//Auf G-Sensor anmelden
		currentG = new float[15][2]; 
		// From here on onGValueChanged fills currentG, which is why the array must exist before
		// registration.
		GService.registerListener(this);

		//GPS aktivieren	
		gpsManager = (LocationManager) status.getContext().getSystemService(Context.LOCATION_SERVICE);
		// Minimum time and distance of 0 ask for every GPS fix the provider delivers.
		gpsManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		
		//Daten bestellen in Abhaengigkeit des Protokolls
		CDS_IFC carInterface2 = DDApp.getCDS();
		// Any earlier orders are cancelled first so that only this listener's order stays active.
		switch(carInterface2.getCarObj().getProtokoll())    		
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 8:
			carInterface2.abbestellen_alles();
			carInterface2.bestellung(this, null, BESTELLUNG_CAN);
			break;
		default: 
			carInterface2.abbestellen_alles();
			carInterface2.bestellung(this, null, BESTELLUNG );
		}

		//auf status-aenderung registrieren			
		carInterface2.registerStatusListener(this);
		// No timeout runs until a measurement is set up.
		ddStartTime = -1;
		// The first speed packet will then set the renderer segment and move the state to
		// UPDATING.
		status.setStati(Stati.NOT_CONNECTED);
	}      

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
	
	@Override
	public void onGValueChanged ( double gvx, double gvy){

		// Rows move down by one reference each, dropping the oldest sample in row 0, so rows 0 to
		// 14 run from oldest to newest.
		currentG[0] = currentG[1];
		currentG[1] = currentG[2];
		currentG[2] = currentG[3];
		currentG[3] = currentG[4];
		currentG[4] = currentG[5];
		currentG[5] = currentG[6];
		currentG[6] = currentG[7];
		currentG[7] = currentG[8];
		currentG[8] = currentG[9];
		currentG[9] =currentG[10];
		currentG[10] = currentG[11];
		currentG[11] = currentG[12];
		currentG[12] = currentG[13];
		// Row 14 is overwritten in place just below, so row 13 needs its own copy; without the
		// clone both rows would share one array.
		currentG[13] = currentG[14].clone();
		
		// Column 0 holds the negated x value, later stored as glaengs, and column 1 holds y, later
		// stored as gquer.
		currentG[14][0] = (float) (-1.0 * gvx);
		currentG[14][1] = (float) gvy;
	}

	/**
	 * Baut eine neue Messung passend zum gewaehlten Modus auf.
	 */
	private void setupNewMessung()
	{
		// This container is shared with the new Messung and is emptied again in START_ENABLED, so
		// only packets from the actual start onward remain.
		btPakete = new BtWertecontainer();
		

		// welcher Modus in der containerStati gesetzt ist, um dementsprechend die analyse zu starten
		switch(status.getModi())
		{
		// The mode chosen in the container decides the Messung subclass and its two
		// interpolations; any other mode falls back to the BESCHLEUNIGUNG setup.
		case BESCHLEUNIGUNG : 
			messung = new Messung_BE(new MessungsInterpolationRegression(), new MessungsInterpolationLinear(),
				new MessungsVerhaltenBE(), btPakete);
			break;
		case ELASTIZITAET :
			messung = new Messung_EL(new MessungsInterpolationLinearEL(), new MessungsInterpolationLinear(), 
					new MessungsVerhaltenEL(), btPakete );
			break;
		case QUARTERMILE :
			messung = new Messung_QU(new MessungsInterpolationRegression(),  new MessungsInterpolationLinearQU(), new MessungsVerhaltenQU(), btPakete);
			break;
		case VERZOEGERUNG :
			messung = new Messung_BR(new MessungsInterpolationLinearBR(), new MessungsInterpolationRegression(), new MessungsVerhaltenBR(), btPakete);
			break;
		case CHALLENGE : 
			messung = new Messung_CH(new MessungsInterpolationRegression(), new MessungsInterpolationLinear(),
					new MessungsVerhaltenCH(), btPakete);
			break;
		default: 
			messung = new Messung_BE(new MessungsInterpolationRegression(), new MessungsInterpolationLinear(),
					new MessungsVerhaltenBE(), btPakete);
			break;
		}
		
		//long-term G-Vektor & GPS Vektor für Auswertung der Messung
		longtermG = new ArrayList<float[]>();
		longtermGPS = new ArrayList<Location>();
		// Reverse geocoding starts now and runs until an address is found or the task is cancelled
		// in cleanOldMessung or saveFinishedMeasurment.
		locAnalyzer = new LocationAnalyzer();
		locAnalyzer.execute(status.getContext());
		iterationsCounter = 0;
		// Starting the timer here means the 60-second limit also covers the waiting phases
		// START_PENDING and START_ENABLED.
		ddStartTime = System.currentTimeMillis();
		messung.startSegments();
	}


	/**
	 * Setzt alles auf -1 bzw. null zurueck.
	 */
	private void cleanOldMessung()
	{
		if (locAnalyzer != null)
		{
			if (locAnalyzer.getStatus() != AsyncTask.Status.FINISHED)
			{
				locAnalyzer.cancel(true);
			}
		}
		ddStartTime = -1;
		iterationsCounter = -1;
		// The two lists are created only together with messung, so this check also keeps the clear
		// calls from running on null lists.
		if (messung != null)
		{
			messung.DESTRUCT();
			longtermG.clear();
			longtermGPS.clear();
		}
		btPakete = null;
		messung = null;
		longtermG = null;
		longtermGPS = null;
		addresse = null;
		locAnalyzer = null;
		status.getUI().morphBottomBartoStart();
	}

	/*
	 * removing all listeners
	 */
	public void DESTRUCT()
	{

		// Orders and listeners are removed before the fields are nulled; afterwards the instance
		// holds no container or sensor handles and must not receive further callbacks.
		DDApp.getCDS().abbestellen_alles();
		DDApp.getCDS().unregisterStatusListener(this); 
		gpsManager.removeUpdates(this);
		currentLocation = null;
		GService.unregisterListener(this);
		status = null;
		werte = null;
		gManager = null;
		gpsManager = null;
		currentG = null;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		currentLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}
	@Override
	public void onProviderEnabled(String provider)
	{
	}

	/**
	 * Speichert die fertige Messung in der Datenbank.
	 */
	private void saveFinishedMeasurment()
	{
		// Stopping the timer here keeps a late packet from triggering the timeout after the
		// measurement has ended.
		ddStartTime = -1;
		if (locAnalyzer != null)
		{
			if (locAnalyzer.getStatus() != AsyncTask.Status.FINISHED)
			{
				locAnalyzer.cancel(true);
			}
		}
		locAnalyzer = null;
		// GPS entries are copied in recording order, so index 0 is the start point and the last
		// index the end point.
		Location[] locations = new Location[longtermGPS.size()];
		int i = 0;
		for (Location l : longtermGPS)
		{
			locations[i] = l;
			i++;
		}
		
		// The stored G rows are split into two parallel arrays: column 1 becomes gquer and column
		// 0 becomes glaengs.
		float[] gquer = new float[longtermG.size()];
		float[] glaengs = new float[longtermG.size()];
		
		for ( int k = 0; k< longtermG.size(); k++){
			gquer[k] = longtermG.get(k)[1];
			glaengs[k] = longtermG.get(k)[0];
		}

		// -1003 stays in place when the first recorded positions have no GPS fix.
		float height = -1003.0F;
		float distanz = -1003.0F;

		if (locations != null)
		{
			// By the time CALCULATING runs the list holds at least four entries (one from
			// START_ENABLED, two from MEASURING_STARTED, one from MEASURING_END), but any of them
			// may be null.
			if (locations[0] != null && locations[1] != null)
			{
				// Start altitude minus end altitude: 120 m at the start and 100 m at the end gives
				// 20. distanceTo gives the straight-line distance between the two points, not the
				// driven path.
				height = (float) (locations[0].getAltitude()
						- locations[locations.length - 1].getAltitude());
				distanz = locations[0].distanceTo(locations[locations.length - 1]);
			}
		}

		String location;
		// The town name comes from the background geocoder; "-" is used when there is no address
		// or it has no locality.
		if (addresse != null) location = addresse.getLocality();
		else location = "-";
		if (location == null) location = "-";

		Measurement m = new Measurement(btPakete, gquer,glaengs, height, distanz, status.getBorderFirst(), 
				status.getBorderLast(), status.getMeasureMode(), System.currentTimeMillis(), location,
				status.getAmpelStartTS(), DDApp.getCDS().getCarObj().getFIN(), DDApp.getCDS()
				.getCarObj().getFahrzeugName(), -1000);
		// The result is also placed in the container slot for the current measurement, so the UI
		// can reach it without the database.
		werte.setMeasurementAtPosition(m, Container.positionOfCurrentMeasurement);

		// Exceptions while saving are shown; the state still moves on to FINISHED.
		try
		{
			// The history data is saved first and then the preview data.
			DDDatabase.saveMeasurement(m.getVerlaufDataForDB());
			DDDatabase.saveMeasurementPreview(m.getMessungDataForDB());
			DDToast.smallT(status.getContext(), status.getContext().getString(R.string.tx_dd_messung_gespeichert));
		} catch (Exception e)
		{
			DDToast.smallT(status.getContext(), String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void onNewBTPaket(BtWertepaket pkt)
	{
	}

	/**
	 * Kernfunktion: Mittelwertbildung, analyse-schritte (durch die Messbereiche und Kontrollparameter) 
	 * und Startet die Bewertung (durch die Methoden in Messung_XY). 
	 */
	@Override
	public void onNewDirektWert(BtWertepaket pkt)
	{
		//aelteren RPM-Wert mitschleifen
		if ((pkt.getRPM() != -1000.0F) && (pkt.getKMH() == -1000.0F))
		{
			// A packet with rpm but no speed only updates the stored rpm and triggers no state
			// step.
			recentRpm = pkt.getRPM();
		} else if ((pkt.getRPM() == -1000.0F) && (pkt.getKMH() == -1000.0F))
		{
			// Packets with neither rpm nor speed are ignored completely.
			return;
		} else
		{
		// A speed packet is rebuilt with the last stored rpm, not this packet's own rpm, and every
		// other field is set to -1000. Example: an rpm-only packet with 3000, then a speed packet
		// with 50, gives a packet with rpm 3000 and speed 50.
		BtWertepaket in = DDPaketZentrum.paketErstellen(pkt.getTimestamp(), recentRpm, pkt.getKMH(), 
				-1000.0F, -1000.0F, -1000.0F, -1000); 

			in = mittelung.calc3Middle(in);
			// The averaged packet, not the raw one, is published as the live value and fed to the
			// measurement.
			werte.setLiveCurrentPackage(in);

			//Messzeit?
			if (ddStartTime != -1) {
				// Example: setup at 10000 ms and a packet at 70001 ms gives 60001 > 60000, so the
				// state becomes CANCEL; because the switch below reads the state afterwards, the
				// cancel runs in this same call.
				if (System.currentTimeMillis() - ddStartTime > timeLimit)
				{
					DDToast.smallT(status.getContext(),
							status.getContext().getString(R.string.tx_dd_messung_abort_time));
					status.setStati(Stati.CANCEL);
				}
			}

			// Packets reach the measurement only while one exists, that is, between
			// setupNewMessung and cleanOldMessung.
			if (messung != null)
			{
				messung.setNewBtPaket(in);
				Container.lostPackages.add(in);
			}
			
			// Each packet moves the state forward by at most one step, so every transition uses up
			// one packet.
			switch (status.getStati()) {
			case NOT_CONNECTED:				
				// BESCHLEUNIGUNG-type modes show no segment, while VERZOEGERUNG shows segment
				// gPosition.
				if (status.getModi() != Modi.VERZOEGERUNG){
				status.getGlRenderer().setSegment(-1);
				}else{
					status.getGlRenderer().setSegment(gPosition);
				}
				status.setStati(Stati.UPDATING);
				break;

			// UPDATING waits here until START_REQUESTED is set outside this class.
			case UPDATING :
				break;

			case START_REQUESTED:
				// setupNewMessung creates messung, so this call must come before the packet is
				// passed on to it.
				setupNewMessung();
				messung.setNewBtPaket(in);
				messung.startSegments();
				status.getGlRenderer().setBtsPressed(false);
				status.getUI().setGLTouchable(false);					
				status.setStati(Stati.START_PENDING);
				//Neuer Text, Anzeige an
				status.getUI().showText();
				status.getUI().setText("--");
				break;

			case START_PENDING:
				// Until step one passes, the state stays in START_PENDING and the user gets a hint
				// with every packet.
				if (messung.checkStepOne() == true) {
					status.setStati(Stati.START_ENABLED);
				}else{
					//Anzeige aus
					status.getUI().hideText();
					messung.informUserAboutStepOne();
				}
				break;

			case START_ENABLED:
				if (messung.checkStepTwo() == true) {
					// Packets collected during the waiting phases are dropped, so the recorded
					// data starts with this packet.
					btPakete.clear();
					
					status.getGlRenderer().changeStartBtColor(true);

					//Zur Auswertung
					messung.saveBtPaket(in);
					// A copy is needed because row 14 is overwritten in place by the next G
					// sample.
					longtermG.add(currentG[gPosition].clone());
					longtermGPS.add(currentLocation);
					status.getUI().hidePopUp();
					status.setStati(Stati.MEASURING_STARTED);

					
				}else{
					//Anzeige aus
					status.getUI().hideText();
					messung.informUserAboutStepTwo();
				}
				break;

			case MEASURING_STARTED:
				// If step three fails, the state stays in MEASURING_STARTED and the abort-early
				// toast repeats with every packet until the check passes or the timeout cancels.
				if (messung.checkStepThree() == true) {					
					//Neuer Text, Anzeige an
					status.getUI().showText();
					messung.setLiveText();
					
					werte.setLiveStartPackage(in);
					messung.saveBtPaket(in);
					longtermG.add(currentG[gPosition].clone());
					longtermGPS.add(currentLocation);
					
					// The start point is added a second time to both lists, so G and GPS lists
					// keep the same length.
					longtermG.add(currentG[gPosition].clone());
					longtermGPS.add(currentLocation);
					// The timer restarts, so the 60 seconds count from the real start of the
					// measurement.
					ddStartTime = System.currentTimeMillis();
					status.setStati(Stati.MEASURING);
				}else {
					DDToast.smallT(status.getContext(),
							status.getContext().getString(R.string.tx_dd_messung_abort_early));
					messung.informUserAboutStepThree();	
				}
				break;

			case MEASURING: 
				// The 3001st packet in MEASURING cancels; because the switch has already run, the
				// CANCEL branch runs on the next packet.
				iterationsCounter++;
				if(iterationsCounter > iterationLimit)
				{
					DDToast.smallT(status.getContext(),
							status.getContext().getString(R.string.tx_dd_messung_abort_iterations));
					status.setStati(Stati.CANCEL);
				}
				else
				{
					// Step four continues the measurement, step five ends it, and failing both
					// aborts it.
					if(messung.checkStepFour() == true)
					{
						messung.saveBtPaket(in);
						messung.setLiveText();
						longtermG.add(currentG[gPosition].clone());
						longtermGPS.add(currentLocation);
						messung.countSegments();
					}
					else if (messung.checkStepFive() == true)
					{
						status.setStati(Stati.MEASURING_END);						
					}
					else
					{
						DDToast.smallT(status.getContext(),
								status.getContext().getString(R.string.tx_dd_messung_abort));
						status.setStati(Stati.CANCEL);
					}				
				}
				break;

			case MEASURING_END : 				
					// No check happens here, so a packet arriving in MEASURING_END always leads to
					// CALCULATING.
					messung.finishSegments();
					messung.saveEndBtPaket();

					longtermG.add(currentG[gPosition].clone());
					longtermGPS.add(currentLocation);
					status.setStati(Stati.CALCULATING);					
				break;

			case CALCULATING:
					// Result display and saving happen on a single packet; in FINISHED every later
					// packet is ignored until the state is changed outside this class.
					messung.displayResult(btPakete);
					saveFinishedMeasurment();
					status.setStati(Stati.FINISHED);
					status.getUI().morphBottomBartoFinish();					
				break;

			case CANCEL:
				// Anzeige Stop!
				status.getGlRenderer().changeStartBtColor(false);
				status.getUI().hideText();				
				//Tacho beruhigen
				status.getUI().hidePopUp();

				//Segmente reset
				status.getUI().hideLeuchten();
				status.getUI().resetLastID();
				// This must come before cleanOldMessung, which sets messung to null.
				messung.startSegments();

				status.getUI().setGLTouchable(true);

				cleanOldMessung();

				Container.lostPackages.clear();
				status.getUI().abortM();
				status.getUI().hideText();					
				// After a cancel the state goes back to UPDATING, so a new start request can be
				// accepted.
				status.setStati(Stati.UPDATING);
				break;

			case FINISHED: 
				break;
			}
		}
	}

	/**
	 * Reagiert auf Aenderungen des Fahrzeugstatus.
	 */
	@Override
	public void onFzStatusChanged(FzStatus status)
	{

		// The parameter hides the field of the same name, so the container is reached through
		// this.status.
		switch(status)
		{
		// Losing the car connection and keeping only the Bluetooth link are handled the same way:
		// the UI is reset, any running measurement is discarded and the state goes back to
		// NOT_CONNECTED.
		case keine_verbindung:
			//No Connection ----
			this.status.setStati(Stati.NOT_CONNECTED);
			this.status.getGlRenderer().changeStartBtColor(false);
			this.status.getUI().hideText();				
			//Tacho beruhigen
			this.status.getUI().hidePopUp();						
			//Segmente reset
			this.status.getUI().hideLeuchten();
			this.status.getUI().resetLastID();					
			if (this.status.getModi() != Modi.VERZOEGERUNG){
				this.status.getGlRenderer().setSegment(-1);
				}else{
					this.status.getGlRenderer().setSegment(gPosition);
				}					
			this.status.getUI().setGLTouchable(true);					
					
			Container.lostPackages.clear();
			this.status.getUI().abortM();
			//doppelt genaeht haelt besser
			this.status.getUI().hideText(); 
			cleanOldMessung();					
			break;
		case nur_bluetooth:
			//No Connection ----
			this.status.setStati(Stati.NOT_CONNECTED);
			this.status.getGlRenderer().changeStartBtColor(false);
			this.status.getUI().hideText();				
			
			//Tacho beruhigen
			this.status.getUI().hidePopUp();
			
			//Segmente reset
			this.status.getUI().hideLeuchten();
			this.status.getUI().resetLastID();
			if (this.status.getModi() != Modi.VERZOEGERUNG){
				this.status.getGlRenderer().setSegment(-1);
				}else{
					this.status.getGlRenderer().setSegment(gPosition);
				}	
			this.status.getUI().setGLTouchable(true);
		
			Container.lostPackages.clear();
			this.status.getUI().abortM();
			//doppelt genaeht haelt besser
			this.status.getUI().hideText(); 
			cleanOldMessung();
			break;
		case verbunden_motor_an:
			//bestellen
			CDS_IFC carInterface2 = DDApp.getCDS();
			// For CAN protocols the order is renewed when the engine runs; other protocols keep
			// their existing order.
			switch(carInterface2.getCarObj().getProtokoll())    		
			{
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
				carInterface2.abbestellen_alles();
				carInterface2.bestellung(this, null, BESTELLUNG_CAN );
				break;
			default: 
			}
		// verbunden_motor_an falls through to here and so ends at this break.
		case verbunden_motor_aus:
			break;
		}
	}

	@Override
	public void onCarConnected(CarObject car) {}
	@Override
	public void onCarDisconnected() {}
	@Override
	public void onBTConnectionLoss() {}
	@Override
	public void onBTConnectionRestored() {}


	/**
	 * Background task that looks up the address of the current GPS position for the saved
	 * measurement.
	 */
	private class LocationAnalyzer extends AsyncTask<Context, Void, Boolean>
	{
		public LocationAnalyzer(){}
		@Override
		protected Boolean doInBackground(Context... params)
		{
			List<Address> adresses = null;
			Address a = null;
			// Any exception ends the loop silently, including the InterruptedException raised when
			// cancel(true) interrupts the sleep.
			try{
				Geocoder gcd = new Geocoder(params[0]);
				do {
					// The loop retries every 500 ms until the first address is found.
					Thread.sleep(intervalOfLocationFinding);
					Location loc = currentLocation;
					// continue jumps to the loop condition, so a missing fix only means another
					// wait.
					if (loc == null) continue;
					adresses = gcd.getFromLocation(
							loc.getLatitude(), loc.getLongitude(), 1);
					if (adresses != null && adresses.size() > 0)
					{
						a = adresses.get(0);
						// Only the first result is kept, and writing it also ends the loop.
						addresse = a;
					}
				}while(a == null);
			}catch(Exception e)
			{
			}
			// The result is true in every case and is not used by this class.
			return true;
		}		
	}
}
