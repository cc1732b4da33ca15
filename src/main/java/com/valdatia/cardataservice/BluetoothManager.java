/*
 * Connects the car data service to a Bluetooth dongle. It picks a classic or BLE controller from
 * the stored dongle MAC and receives connection events from that controller and parsed dongle
 * messages from the Auswerter. An internal state runs from NO_BT_CON through BT_ONLY and
 * FINDEK_AKTIV to FINDEK_DONE and then ENGINE_ON or ENGINE_OFF, and each change is reported to the
 * CarDataService taken from the constructor's context. Value orders (Bestellung) are kept and sent
 * as dongle commands only in ENGINE_ON or ENGINE_OFF, and are sent again after each finished
 * vehicle identification. While DWA_CHECK is true, connections are opened on demand and dropped
 * when nothing waits for them.
 */
package com.valdatia.cardataservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.valdatia.basic.DDToast;
import com.valdatia.basic.debug.Logs;
import com.valdatia.bt.BTConnectionManagerBase;
import com.valdatia.bt.BTEvents_IFC;
import com.valdatia.bt.MAC;
import com.valdatia.bt.btle.BTLECon;
import com.valdatia.bt.classic.BTClassicCon;
import com.valdatia.cardataservice.donglecom.Auswerter;
import com.valdatia.cardataservice.donglecom.DongleMessages_IFC;
import com.valdatia.cardataservice.donglecom.PowerMap;
import com.valdatia.cardataservice.donglecom.Schmierzettel;
import com.valdatia.cardataservice.dwa.DWA_Popup;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.database.BekannteDB;
import com.valdatia.commons.main.CDSStatusListener;
import com.valdatia.commons.main.CDS_IFC;
import com.valdatia.commons.main.DDMain;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.prefs.PrefKey;
import com.valdatia.commons.prefs.Prefs;

public final class BluetoothManager implements BTEvents_IFC, DongleMessages_IFC, PrefKey.PrefChangedListener {

    /**
     * Declared in connection order; engine() ignores signals in the first three states, so
     * FINDEK_DONE must be reached before ENGINE_ON or ENGINE_OFF can be set.
     */
    public enum Internal_state {
        NO_BT_CON, BT_ONLY, FINDEK_AKTIV, FINDEK_DONE, ENGINE_OFF, ENGINE_ON
    }


    /**
     * Sent when the dongle reports no PIDs (pids1 == 0) or a high error count; like the idle
     * command it ends in a carriage return (0x0D).
     */
    private final byte[] DONGLE_COMMAND_DISCON_CAR = {'a', '9', '9', 0x0D};
    /**
     * Sent by listener_abmelden to end the current value session.
     */
    private final byte[] DONGLE_COMMAND_IDLE = {'a', '1', '6', 0x0D};
    CarDataService mCDSforBroadcast;
    Context context;
    BTConnectionManagerBase bt_controller;
    private AbfragenManager mAbfragenManager = new AbfragenManager();
    protected static boolean profile = false;
    protected static boolean times = false;
    private WerteVerarbeiter mWerteVerarbeiter;
    private Auswerter mAuswerter;
    private DWA_Popup dwa_popup;
    MAC lastMAC = null;
    Internal_state mState = Internal_state.NO_BT_CON;
    /**
     * Protocol from the last Schmierzettel, stored so findek_fertig can set it on the car object.
     */
    int last_proto;
    /**
     * Kept so an engine signal that arrives during identification can be applied once
     * findek_fertig reaches FINDEK_DONE.
     */
    boolean last_engine_signal;
    /**
     * True only while bt_controller is a BTLECon; OnPrefChanged uses it to decide whether the
     * controller type must change.
     */
    boolean btle = false;
    /**
     * While true, DWA_CHECK returns false, orders are not sent and listener_abmelden does nothing.
     */
    boolean flash = false;


    /**
     * The context is cast to CarDataService, so any other context type throws ClassCastException
     * here.
     */
    public BluetoothManager(Context context, Handler handler) {
        this.context = context;
        // TODO UGLY
        this.mCDSforBroadcast = (CarDataService) context;

        Prefs.Globals.DongleMAC.reg(this);
        lastMAC = new MAC(Prefs.Globals.DongleMAC.get());
        if (lastMAC.isBTLE()) {
            // BLE needs API level 18; on older devices a BLE MAC falls back to the classic
            // controller with a repeating notice.
            if (Build.VERSION.SDK_INT < 18) {
                // BTLE läuft nur ab Build 18
                bt_controller = new BTClassicCon(context, this, true, false);
                btle = false;
                // The first notice comes after 100 ms; noBTLEMsg then reschedules itself every 5 s
                // until public_discon removes its messages.
                noBTLEMsg.sendEmptyMessageDelayed(0, 100); // info ausgeben
            } else {
                bt_controller = new BTLECon(context, this, false, false);
                btle = true;
            }
        } else {
            bt_controller = new BTClassicCon(context, this, true, false);
            btle = false;
        }

        mWerteVerarbeiter = new WerteVerarbeiter(handler);
        mAuswerter = new Auswerter(this, mWerteVerarbeiter);
    }

    @Override
    public void OnPrefChanged(PrefKey pref) {
        // A MAC reset to the default is ignored, so the old controller and lastMAC stay.
        if (pref.isDefault()) return;

        // Assumes the changed pref is the DongleMAC StringPref, the only key this class registers
        // for.
        String mac = ((PrefKey.StringPref) pref).get();
        lastMAC = new MAC(mac);
        // BTLEMODE geändert
        if (lastMAC.isBTLE()) {
            // The controller is replaced only when the MAC type differs from the current one; a
            // new MAC of the same type only updates lastMAC and does not reconnect. On API below
            // 18 a BLE MAC keeps the classic controller.
            if (!(btle) && Build.VERSION.SDK_INT >= 18) {
                // Wechsel auf btle
                bt_controller.disconnect();
                bt_controller.shutdown();
                bt_controller = null;
                bt_controller = new BTLECon(context, this, true, false);
                btle = true;
                bt_controller.connect(lastMAC);
            }
        } else {
            if (btle) {
                // Wechsel auf classic
                bt_controller.disconnect();
                bt_controller.shutdown();
                bt_controller = null;
                bt_controller = new BTClassicCon(context, this, true, false);
                btle = false;
                bt_controller.connect(lastMAC);
            }
        }
    }

    // wenn true wird mit dem signal auch connect/disconnect verwaltet
    boolean connectLock = true;
    /**
     * Set by bestellen and cleared by listener_abmelden or a DWA drop; while true, onDisconnected
     * keeps the link and findek_fertig reports onBTConnectionRestored.
     */
    boolean inSession = false;
    /**
     * Last order, kept even when it could not be sent, so findek_fertig can send it after a
     * reconnect.
     */
    Bestellung aktuelleBestellung = null;

    /**
     * A running flash overrides the DWA preference.
     */
    public boolean DWA_CHECK() {
        if (flash) return false;
        return (Prefs.DWA.DWA.get());
    }

    /**
     * Opens the activity now if a car is connected; with DWA it shows a popup and connects, and
     * findek_fertig fires the stored intent later. Otherwise always=true opens it anyway and
     * always=false shows a toast chosen by state.
     */
    public void checkAndCon(Intent in, Activity caller, boolean always) {
        if (Prefs.Globals.DongleMAC.isDefault()) {
            // demo modus
            // TODO evtl eigene meldung
            DDToast.smallT(caller, R.string.gdrive_demo_toast);
            return;
        }
        if (mState == Internal_state.ENGINE_ON || mState == Internal_state.ENGINE_OFF) {
            caller.startActivity(in);
            return;
        }
        if (DWA_CHECK()) {
            dwa_popup = new DWA_Popup(in, dwa_abort, caller);
            dwa_popup.setText(R.string.fz_warten);
            bt_controller.connect(lastMAC);
            // TODO ev dwa_popup = null, falls verbunden

        } else {
            if (always) caller.startActivity(in);
            else
                if (mState == Internal_state.BT_ONLY) {
                    DDToast.smallT(caller, R.string.meldung_motor_starten);
                } else {
                    DDToast.smallT(caller, R.string.meldung_no_connection);
                }
        }
    }

    /**
     * Run when the DWA popup is cancelled: drops the popup so later events don't update it, and
     * closes the link.
     */
    final Runnable dwa_abort = new Runnable() {
        public void run() {
            dwa_popup = null;
            bt_controller.disconnect();
            // TODO wer meldet zurück?
        }
    };

    /**
     * With DWA the argument is ignored and the link is dropped unless a car is connected. Without
     * DWA, on=false connects and on=true disconnects, in both cases only from NO_BT_CON.
     */
    protected void connectLock(boolean on) {

        if (DWA_CHECK()) {
            if (mState == Internal_state.ENGINE_ON || mState == Internal_state.ENGINE_OFF) {
                // darf nicht disconnecten
            } else {
                bt_controller.disconnect();
            }
            return;
        }
        // ---------------------- nur wenn nicht dwa
        if (on) {
            connectLock = true;
            if (mState == Internal_state.NO_BT_CON) bt_controller.disconnect();
        } else {
            connectLock = false;
            if (mState == Internal_state.NO_BT_CON) bt_controller.connect(lastMAC);
        }
    }


    Handler noBTLEMsg = new Handler() {
        public void handleMessage(Message msg) {
            if (mCDSforBroadcast != null) DDToast.smallT(mCDSforBroadcast, R.string.no_btle_msg);
            noBTLEMsg.sendEmptyMessageDelayed(0, 5000); // immer alle 5 sec info ausgeben
        }
    };

    // Bestellung ohne Zeitkorrektur entgegennehmen
    protected void bestellung_entgegennehmen(int[] sync, int[] direkt) {
        bestellung_entgegennehmen(sync, direkt, false);
    }

    // Bestellung merken und abschicken, falls ein Fahrzeug verbunden ist
    protected void bestellung_entgegennehmen(int[] sync, int[] direkt, boolean timecorr) {
        // Stored before the state check, so an order given while no car is connected waits for
        // findek_fertig.
        aktuelleBestellung = new Bestellung(sync, direkt, null, timecorr);

        if ((mState == Internal_state.ENGINE_ON || mState == Internal_state.ENGINE_OFF) && !flash)
            bestellen(aktuelleBestellung);
        else
            Logs.e("Keine Bestellung entgegengenommen, State falsch: " + mState + " flash " + flash);
    }

    private void bestellen(Bestellung b) {

        // Builds the dongle command from the sync and direct lists for the current car object;
        // time correction is set on the Auswerter before sending so replies are parsed with it.
        byte[] ba = mAbfragenManager.getDongleCommand(b.getSyncListe(), b.getDirektListe(),
                mWerteVerarbeiter, b.getCallback(), mCDSforBroadcast.getCarObj());

        mAuswerter.setTimeCorrection(b.timeCorrection());

        bt_controller.setWatchDogTime(3000);
        write_bArray_to_stream(ba);
        // Set even when the send fails, since write_bArray_to_stream only logs failures.
        inSession = true;
    }

    protected void listener_abmelden() {
        // Outside ENGINE_ON/ENGINE_OFF, or during a flash, the order and session flag stay
        // unchanged.
        if (!(mState == Internal_state.ENGINE_ON || mState == Internal_state.ENGINE_OFF) || flash)
            return;
        aktuelleBestellung = null;
        inSession = false;
        bt_controller.setWatchDogTime(3000);
        write_bArray_to_stream(DONGLE_COMMAND_IDLE);
    }

    // ****** private Methoden **********

    private void write_bArray_to_stream(byte[] byteArray) {
        if (!bt_controller.send(byteArray))
            Logs.e("could not write array to stream");
    }

    // **************** public Methoden ***************

    protected void shutdown() {
        Prefs.Globals.DongleMAC.unreg(this);
        bt_controller.shutdown();
    }

    protected void public_discon() {
        // Also stops the repeating BLE notice from the constructor.
        noBTLEMsg.removeMessages(0);
        bt_controller.disconnect();
    }

    protected void stopForFlash() {
        bt_controller.disconnect();
    }

    void sendDongleTimings(int ms) {
        bt_controller.setDongleTiming(ms);
    }

    void startConTest(int delay, int anzahl, CDS_IFC.ConTestMsgReceiver rec) {
        mAuswerter.setConTestReceiver(rec);
        bt_controller.startConTest(delay, anzahl);
    }

    // **************** Reaktionen auf BT Ereignisse ***************
    // von BTConnectionManagerBase

    @Override
    public void onUnableToConnect() {
        Logs.w("BTM - onUnableToConnect");
        // Any waiting DWA popup stays open with the waiting text; without a popup, DWA mode stops
        // connecting.
        mState = Internal_state.NO_BT_CON;

        mCDSforBroadcast.onFzStatusChanged(CDSStatusListener.FzStatus.keine_verbindung);

        if (dwa_popup != null) dwa_popup.setText(R.string.fz_warten);
        else if (DWA_CHECK()) {
            bt_controller.disconnect();
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
        Logs.w("BTM - onDisconnected");
        mState = Internal_state.NO_BT_CON;
        // TODO connectstate neu sichtbar
        mCDSforBroadcast.onFzStatusChanged(CDSStatusListener.FzStatus.keine_verbindung);

        // inSession is left unchanged, so a later identification can report the connection as
        // restored.
        mCDSforBroadcast.onBTConnectionLoss();
        if (dwa_popup != null) dwa_popup.setText(R.string.fz_warten);
        else if (!inSession && DWA_CHECK()) {
            bt_controller.disconnect();
        }
    }

    @Override
    public void onMessageReceived(char[] buffer) {
        // The Auswerter parses the raw characters and calls back into dongleInit, onConnectedWith,
        // engine, discon99 or highErrorCount.
        mAuswerter.auswerten(buffer);
    }

    @Override
    public void onMessageReceived(int message) {
    }

    // *************** Reaktionen auf DongleMessages Ereignisse ****************************

    @Override
    public void dongleInit() {
        Logs.w("BTM - init");
        mState = Internal_state.BT_ONLY;
        mCDSforBroadcast.onFzStatusChanged(CDSStatusListener.FzStatus.nur_bluetooth);
        if (dwa_popup != null) dwa_popup.setText(R.string.meldung_motor_starten);
        // Clears the engine signal so an old value is not applied after the next identification.
        last_engine_signal = false;
    }

    @Override
    public void onConnectedWith(Schmierzettel sz) {
        // With pids1 == 0 the dongle is told to drop the car and the state stays unchanged.
        if (sz.pids1 == 0) {
            // keine PIDs: Fahrzeugverbindung trennen
            write_bArray_to_stream(DONGLE_COMMAND_DISCON_CAR);
            return;
        }
        // A missing FIN falls back to "fz1", which is then used as the database key.
        if (sz.fin == null) sz.fin = "fz1";
        bt_controller.setWatchDogTime(3000);

        last_proto = sz.protokol;
        mState = Internal_state.FINDEK_AKTIV;
        CarObject cob;
        // Known FIN: the stored PID masks are compared with the received ones; on a mismatch the
        // entry is rewritten with the new masks and its other stored fields, then reloaded. Both
        // branches set the ECU masks on the loaded object before findek_fertig.
        boolean known = BekannteDB.isFINknown(sz.fin);
        if (known) {
            cob = BekannteDB.loadBekFz(sz.fin, context);
            // passt PIDs der DB und der jetzt empfangenen Werte zueinander?
            boolean pids = cob.getPIDs().compare(sz.pids1, sz.pids2, sz.pids3);
            if (pids) {
                // ja, dann ok
                cob.getPIDs().setPIDECU(sz.pids1_ecu, sz.pids2_ecu, sz.pids3_ecu);
                findek_fertig(cob);
            } else {
                // nein, DB muss neu geschrieben werden
                BekannteDB.updateOrInsertBekanntesFz(sz.fin, -1, cob.getMotorID(),
                        cob.getGangObj().getGetriebe4DB(), cob.getFahrzeugName(),
                        cob.getKraftStoff(), cob.getHubraum(), sz.pids1, sz.pids2, sz.pids3);
                cob = BekannteDB.loadBekFz(sz.fin, context);
                cob.getPIDs().setPIDECU(sz.pids1_ecu, sz.pids2_ecu, sz.pids3_ecu);
                findek_fertig(cob);
            }
        } else {
            // Fahrzeugerkennung
            DDMain.fzAuswahl = true;

            Intent intent = new Intent(DDApp.getContext(), Erkennung.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("findekfin", sz.fin);
            intent.putExtra("pids1", sz.pids1);
            intent.putExtra("pids2", sz.pids2);
            intent.putExtra("pids3", sz.pids3);
            intent.putExtra("pids1ecu", sz.pids1_ecu);
            intent.putExtra("pids2ecu", sz.pids2_ecu);
            intent.putExtra("pids3ecu", sz.pids3_ecu);
            intent.putExtra("protok", sz.protokol);
            mCDSforBroadcast.startActivity(intent);
        }

    }

    /**
     * State must become FINDEK_DONE before engine() is called, otherwise the stored signal would
     * be ignored. Example: engine(true) during FINDEK_AKTIV only stores true; here it turns the
     * state into ENGINE_ON.
     */
    void findek_fertig(CarObject cob) {
        Logs.w("BTM - findek fertig");
        cob.setProtokoll(last_proto);

        // Timing abschicken
        if (!Prefs.Globals.BTLE_Timing.isDefault()) {
            int timing = Prefs.Globals.BTLE_Timing.get();
            sendDongleTimings(timing);
        }

        // Constructed with the controller and car object; the reference is not kept.
        PowerMap pw = new PowerMap(context, bt_controller, cob);

        mState = Internal_state.FINDEK_DONE;

        engine(last_engine_signal); // in ON oder OFF wandeln
        mCDSforBroadcast.onCarConnected(cob);

        // Sends the waiting order again because a reconnect needs a fresh command on the dongle.
        if (aktuelleBestellung != null) bestellen(aktuelleBestellung);
        if (inSession) mCDSforBroadcast.onBTConnectionRestored();

        // Opens the activity the user asked for in checkAndCon and closes the DWA wait.
        if (dwa_popup != null) {
            dwa_popup.fireIntent();
            dwa_popup = null;
        }


    }

    @Override
    public void engine(boolean data) {
        // Stored first, even when the state change below is skipped.
        last_engine_signal = data;
        // falls BT noch nicht mit fin fertig ist, passiert nichts

        if (mState == Internal_state.FINDEK_AKTIV || mState == Internal_state.BT_ONLY ||
                mState == Internal_state.NO_BT_CON) return;

        if (data) {
            mState = Internal_state.ENGINE_ON;
            mCDSforBroadcast.onFzStatusChanged(CDSStatusListener.FzStatus.verbunden_motor_an);
        } else {
            mState = Internal_state.ENGINE_OFF;
            mCDSforBroadcast.onFzStatusChanged(CDSStatusListener.FzStatus.verbunden_motor_aus);
        }


    }


    @Override
    public void discon99() {
        Logs.w("BTM - discon99");
        // Watchdog is raised from 3000 to 10000 ms while only Bluetooth is connected.
        bt_controller.setWatchDogTime(10000);

        mCDSforBroadcast.onFzStatusChanged(CDSStatusListener.FzStatus.nur_bluetooth);

        mState = Internal_state.BT_ONLY;

        // With an open DWA popup the car loss is not reported and the link stays, waiting for the
        // car; otherwise DWA mode also drops the link and the pending order.
        if (dwa_popup == null) {
            mCDSforBroadcast.onCarDisconnected();
            if (DWA_CHECK()) {
                bt_controller.disconnect();
                aktuelleBestellung = null;
                inSession = false;
            }
        }
    }

    @Override
    public void highErrorCount() {
        // The car connection is dropped on too many errors; the Bluetooth link stays.
        write_bArray_to_stream(DONGLE_COMMAND_DISCON_CAR);
    }

}
