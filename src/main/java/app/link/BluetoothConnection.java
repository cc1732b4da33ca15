/*
 * Manages one Bluetooth link to a diagnostic dongle and moves it through the ConnectionState
 * stages: no link, Bluetooth only, vehicle detection, and engine on or off. The constructor and
 * onChanged pick the transport from the ELM preference and the stored address. The transport
 * reports back through the listener callbacks here, and received characters go to a
 * DongleMessageHandler that feeds a SensorDataDispatcher. Caller requests are kept in
 * pendingOrder; CommandBuilder encodes and writes them while state is ENGINE_ON or ENGINE_OFF, and
 * onFindekDone sends them when detection finishes. In continuous mode, launchOrQueue holds
 * activities behind an IntentDialog until detection completes.
 */
package app.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.bluetooth.ConnectionCallback;
import app.bluetooth.CrashLogger;
import app.application.BaseApplication;
import app.car.CarObject;
import app.car.PidSupport;
import app.dialog.IntentDialog;
import app.dongle.DongleListener;
import app.dongle.DongleMessageHandler;
import app.dongle.DongleState;
import app.dongle.PacketEncoder;
import app.log.Logger;
import app.prefs.PrefRegistry.DwaPrefs;
import app.prefs.PrefRegistry.GeneralPrefs;
import app.prefs.PrefValue;
import app.prefs.PrefValue.IntPref;
import app.prefs.PrefValue.StringPref;
import app.protocol.ElmDriver;
import connection.BluetoothListener;
import connection.BluetoothConfig;
import connection.ConnectionCallbacks;
import app.serial.ConnectionManager;
import app.bluetooth2.DongleConnector;
import app.ui.Toasts;
import app.vehicle.db.VehicleDatabase;

import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

import java.util.Arrays;

/**
 * Wiederverwendbare Bluetooth-Link Verbindung zur Dongle-Kommunikation
 */
public final class BluetoothConnection implements BluetoothListener, DongleListener, PrefValue.ChangeListener {

    /**
     * Defines the current state of the connection
     */
    public enum ConnectionState {
        /**
         * Initial state
         */
        NO_BT_CON,
        /**
         * Only Bluetooth connection to Dongle established
         */
        BT_ONLY,
        /**
         * Vehicle detection running
         */
        FINDEK_AKTIV,
        /**
         * Vehicle detection finished
         */
        FINDEK_DONE,
        /**
         * Engine off
         */
        ENGINE_OFF,
        /**
         * Engine on
         */
        ENGINE_ON
    }

    /**
     * Both fixed frames have the same shape as the frames CommandBuilder builds: 'a' (0x61), two
     * ASCII digit characters and a closing 0x0D. The idle frame is also resent by onWatchdogReset
     * and when onGearbox gets no ECU values.
     */
    private final byte[] idleCommand = {0x61, '9', '9', 0x0D};
    /**
     * Written only by resendLastOrder, and only while the engine state is known.
     */
    private final byte[] resetCommand = {0x61, '1', '6', 0x0D};
    /**
     * Static, so the last status string set by onSearching, onUnableToConnect or onDisconnected is
     * shared by every instance.
     */
    static public String statusText;
    MotorLinkController uiListener;

    ConnectionCallbacks connection;
    Context context;
    private CommandBuilder commandBuilder = new CommandBuilder(); // Bildet Kommandos fuer den Bluetooth-Dongle
    private SensorDataDispatcher outputHandler;
    private DongleMessageHandler dataHandler;
    BluetoothConfig btSettings = null;

    /**
     * Orders are written only in ENGINE_ON and ENGINE_OFF. onEngineState ignores reports while
     * state is NO_BT_CON, BT_ONLY or FINDEK_AKTIV.
     */
    ConnectionState state = ConnectionState.NO_BT_CON;
    /**
     * Protocol type from the last onGearbox reply; onFindekDone writes it to the vehicle and to
     * the last-protocol preference.
     */
    int protocolType;
    /**
     * True for classic (non-BLE) transports. In the non-ELM branch, onChanged compares it with the
     * new address type and skips rebuilding a transport of the same kind.
     */
    boolean classicBluetooth = false;
    /**
     * While true, isContinuousMode reports false, and queueRequest and resendLastOrder write
     * nothing.
     */
    boolean flashing = false;
    /**
     * Last engine report, kept even while onEngineState ignores it, so that onFindekDone can
     * replay it.
     */
    boolean engineRunning;

    /**
     * Non-null only while launchOrQueue waits in continuous mode for detection to finish. The
     * disconnect callbacks then show the connecting message instead of tearing the link down.
     */
    private IntentDialog intentDialog;
    /**
     * Handed to the IntentDialog; when it runs, the wait is abandoned and the link is dropped.
     */
    final Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            // Verbindungsaufbau abgebrochen
            intentDialog = null;
            connection.disconnect();
        }
    };

    boolean autoConnect = true; // Ob Verbindung bei pause neu eroeffnet werden soll
    /**
     * Set by sendOrder after its write attempt, whatever the result. Cleared by resendLastOrder
     * and onIdleDisconnected. onDisconnected only disconnects in continuous mode while it is
     * false.
     */
    boolean orderSent = false;
    /**
     * Kept after sending, so onFindekDone sends it again when detection completes after a
     * reconnect.
     */
    EcuRequest pendingOrder = null; // Eine geordnete Abfrage

    /**
     * Once a message arrives, shows a hint and reposts itself every 5000 ms until stopPolling
     * removes the pending message.
     */
    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (uiListener != null) {
                Toasts.showShortResource(context, Strings.polling_hint);
            }
            pollHandler.sendEmptyMessageDelayed(0, 5000);
        }
    };

    public BluetoothConnection(Context con, MotorLinkController uiListener, Handler logHandler) {
        this.context = con;
        this.uiListener = uiListener;
        StringPref btMac = GeneralPrefs.dongleMac;
        btMac.addListener(this);

        // The transport choice below depends on this: isBle selects the ELM variant and isSpp
        // selects the non-ELM one.
        btSettings = new BluetoothConfig(btMac.getValue());

        if (GeneralPrefs.elmEnabled.getValue()) {
            if (btSettings.isBle()) { //Verbindung al BLE
                connection = new ElmDriver(con, this, true);
                classicBluetooth = false;
            } else {
                connection = new ElmDriver(con, this, false);
                classicBluetooth = true;
            }
        } else {
            if (btSettings.isSpp()) //Verbindung al SPP
            {
                connection = new ConnectionManager(con, this, false, false);
                classicBluetooth = true;
            } else {
                connection = new DongleConnector(con, this, true, false);
                classicBluetooth = false;
            }
        }
        // The dispatcher is shared: sendOrder has CommandBuilder configure it with the code masks,
        // and the message handler feeds it parsed replies.
        outputHandler = new SensorDataDispatcher(logHandler);
        dataHandler = new DongleMessageHandler(this, outputHandler);
    }

    // Ordnet einen Befehl an und merkt sich diesen fuer spaeter
    private void sendOrder(EcuRequest order) {
        // buildRequest resets CommandBuilder's per-request flags and configures outputHandler with
        // this request's masks before the frame is written. The fourth argument is the callback
        // from EcuRequest.
        byte[] data = commandBuilder.buildRequest(order.getPrimaryIds(), order.getSecondaryIds(), outputHandler, order.getCallback(), uiListener.getCurrentPage());
        dataHandler.setTimeCorrection(order.isFlashMode());
        connection.setTimeout(3000);
        writeBytes(data);
        orderSent = true;
    }

    private void writeBytes(byte[] data) {
        Log.w("test", Arrays.toString(data));
        // A failed write is only logged; callers carry on as if the frame was sent.
        if (!connection.write(data)) {
            Logger.error("could not write array to stream");
        }
    }

    @Override
    public void onReady() {
        Logger.warn("BTM - init");
        BluetoothConnection.this.state = ConnectionState.BT_ONLY;
        uiListener.onConnectionStateChanged(ConnectionCallback.ConnectionState.nur_bluetooth);
        if (intentDialog != null) {
            intentDialog.setMessageRes(Strings.bluetooth_only);
        }
        // Cleared so onFindekDone does not replay an engine report from an earlier link.
        engineRunning = false; // Zurücksetzen
    }

    @Override
    public void onSearching() {
        statusText = context.getString(Strings.searching);
    }

    @Override
    public void onWatchdogReset() {
        writeBytes(idleCommand);
    }

    @Override
    public void onEngineState(boolean engineOn) {
        // While detection runs or no dongle link exists, the value is only stored. onFindekDone
        // sets FINDEK_DONE and calls this method again, and that call sets ENGINE_ON or
        // ENGINE_OFF.
        engineRunning = engineOn;

        if (state == ConnectionState.FINDEK_AKTIV || state == ConnectionState.BT_ONLY
                || state == ConnectionState.NO_BT_CON)
            return; // wenn Findek erst nachher fertig ist, dann uebernimmt das
        else if (engineOn) {
            state = ConnectionState.ENGINE_ON;
            uiListener.onConnectionStateChanged(ConnectionCallback.ConnectionState.verbunden_motor_an);
        } else {
            state = ConnectionState.ENGINE_OFF;
            uiListener.onConnectionStateChanged(ConnectionCallback.ConnectionState.verbunden_motor_aus);
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onUnableToConnect() {
        Logger.warn("BTM - onUnableToConnect");
        statusText = context.getString(Strings.unable_to_connect);
        state = ConnectionState.NO_BT_CON;
        uiListener.onConnectionStateChanged(ConnectionCallback.ConnectionState.keine_verbindung);

        // If a launch is waiting, it keeps waiting with the connecting message; otherwise, in
        // continuous mode, disconnect is called on the transport.
        if (intentDialog != null) {
            intentDialog.setMessageRes(Strings.connecting);
        } else if (isContinuousMode()) {
            connection.disconnect();
        }
    }

    @Override
    public void onGearbox(DongleState data) {
        if (data.ecuValues.size() == 0) // nix gefunden bzw. FIN error. Nochmal starten
        {
            // Erneuter Versuch mit idle
            writeBytes(idleCommand);
        } else {
            // A reply without an identification number falls back to the fixed key "fz1", and the
            // vehicle database is checked under that key.
            if (data.fin == null) {
                data.fin = "fz1";
            }

            connection.setTimeout(3000);
            protocolType = data.type;

            // From here until onFindekDone, engine reports are only stored.
            BluetoothConnection.this.state = ConnectionState.FINDEK_AKTIV;

            boolean fzBenutzt = VehicleDatabase.hasVehicle(data.fin);
            PidSupport pidSupport = new PidSupport(data.ecuValues, data.type);

            // A known vehicle is loaded, given the freshly read PID support and finished at once.
            // An unknown one starts the detection activity with identification number, PID support
            // and protocol, and state stays FINDEK_AKTIV.
            if (fzBenutzt) {
                CarObject carData = VehicleDatabase.loadVehicle(data.fin, context);
                carData.setPidSupport(pidSupport);
                onFindekDone(carData);
            } else {
                CrashLogger.loggingEnabled = true;
                // Wenn bereits benutzt, gleich fertig, ansonsten nochmal
                Intent intent;
                if (GeneralPrefs.elmEnabled.getValue()) {
                    intent = new Intent(BaseApplication.getAppContext(), Erkennung.class);

                } else {
                    intent = new Intent(BaseApplication.getAppContext(), Erkennung.class);
                }

                // Required because context need not be an Activity, and Android needs this flag to
                // start an activity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("findekfin", data.fin);
                intent.putExtra("pids", pidSupport);
                intent.putExtra("protok", data.type);
                context.startActivity(intent); // Neue Activity starten
            }
        }
    }

    @Override
    public void onIdleDisconnected() {
        Logger.warn("BTM - discon99");
        // Longer timeout while only the Bluetooth link is up, compared with 3000 during detection
        // and orders.
        connection.setTimeout(10000);
        uiListener.onConnectionStateChanged(ConnectionCallback.ConnectionState.nur_bluetooth);
        BluetoothConnection.this.state = ConnectionState.BT_ONLY;
        // With a launch waiting, nothing is torn down so the IntentDialog keeps waiting.
        // Otherwise, in continuous mode, the link is disconnected and the pending order and its
        // sent flag are dropped.
        if (this.intentDialog == null) {
            uiListener.onReconnecting();
            // Baue neu auf
            if (isContinuousMode()) {
                connection.disconnect();
                pendingOrder = null; // Lösche die Bestellung
                orderSent = false;
            }
        }
    }

    /**
     * Follows DwaPrefs.key, but is forced off while flashing.
     */
    public boolean isContinuousMode() {
        if (flashing) {
            return false;
        }
        return DwaPrefs.key.getValue();
    }

    @Override
    public void onDisconnected() {
        Logger.warn("BTM - onDisconnected");
        statusText = context.getString(Strings.disconnected);
        state = ConnectionState.NO_BT_CON;
        uiListener.onConnectionStateChanged(ConnectionCallback.ConnectionState.keine_verbindung);
        uiListener.onDisconnected();

        if (intentDialog != null) {
            intentDialog.setMessageRes(Strings.connecting);
        } else if (!orderSent && isContinuousMode()) {
            connection.disconnect();
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onByteReceived(int value) {
    }

    @Override
    public void onDataReceived(char[] receivedChars) {
        // Reply parsing and timing correction happen in the message handler; this class only
        // forwards.
        dataHandler.handleMessage(receivedChars);
    }

    protected void sendRequest(int[] primaryIds, int[] secondaryIds) {
        queueRequest(primaryIds, secondaryIds, false);
    }

    /**
     * The request always replaces pendingOrder, even when it cannot be sent now; in that case only
     * an error is logged. Example: called in BT_ONLY, nothing is written, and onFindekDone sends
     * the request after the next detection.
     */
    protected void queueRequest(int[] primaryIds, int[] secondaryIds, boolean flashMode) {
        pendingOrder = new EcuRequest(primaryIds, secondaryIds, null, flashMode);

        if ((state == ConnectionState.ENGINE_ON || state == ConnectionState.ENGINE_OFF) && !flashing) {
            sendOrder(pendingOrder);
        } else {
            Logger.error("Keine Bestellung entgegengenommen, State falsch: " + state + " flash " + flashing);
        }
    }

    /**
     * Without ELM and with the default dongle address, only a hint is shown. With the engine state
     * known, the intent starts at once. Outside continuous mode it starts only if installMissing
     * is true; otherwise a toast says whether only Bluetooth or no connection exists. In
     * continuous mode the intent waits in an IntentDialog while connect runs, and onFindekDone
     * starts it.
     */
    public void launchOrQueue(Intent intent, Activity callingActivity, boolean installMissing) {
        if (!GeneralPrefs.elmEnabled.getValue() && GeneralPrefs.dongleMac.isDefault()) {
            Toasts.showShortResource(callingActivity, Strings.no_dongle_selected);
        } else {
            if (state == ConnectionState.ENGINE_ON || state == ConnectionState.ENGINE_OFF) {
                callingActivity.startActivity(intent);
            } else if (!isContinuousMode())// Wenn nicht im Dauerabfragemodus
            {
                if (installMissing) {
                    callingActivity.startActivity(intent);
                } else {
                    if (state == ConnectionState.BT_ONLY) // Verbunden aber noch nicht initialisiert
                    {
                        Toasts.showShortResource(callingActivity, Strings.bluetooth_only);
                    } else {
                        Toasts.showShortResource(callingActivity, Strings.no_connection);
                    }
                }
            } else {
                intentDialog = new IntentDialog(intent, timeoutTask, callingActivity);
                intentDialog.setMessageRes(Strings.connecting);
                connection.connect(btSettings);
            }
        }
    }

    /**
     * In continuous mode the flag is left alone: a link with known engine state is kept and any
     * other link is disconnected. Otherwise true sets autoConnect and calls disconnect when
     * unconnected, and false clears it and calls connect when unconnected.
     */
    public void setAutoConnect(boolean onResume) {
        if (isContinuousMode()) // Dauerabfragemodus prüfen
        {
            if (state == ConnectionState.ENGINE_ON || state == ConnectionState.ENGINE_OFF) {
                return;
            }
            connection.disconnect();
            return;

        }
        if (onResume) {
            autoConnect = true;
            if (state == ConnectionState.NO_BT_CON) {
                connection.disconnect();
            }
        } else {
            autoConnect = false;
            if (state == ConnectionState.NO_BT_CON) {
                connection.connect(btSettings);
            }
        }
    }

    @Override
    public void onChanged(PrefValue pref) {
        // Resetting the address to its default keeps the current transport and settings.
        if (pref.isDefault())
            return;

        String macAdr = ((StringPref) pref).getValue();
        btSettings = new BluetoothConfig(macAdr);

        // ELM transports are always rebuilt for a new address. The non-ELM branch rebuilds only
        // when the address switches between SPP and the other kind, and then connects at once; the
        // ELM branch does not connect.
        if (GeneralPrefs.elmEnabled.getValue()) {
            connection.disconnect();
            connection.release();
            connection = null;

            if (btSettings.isBle()) //Verbindung al BLE
            {
                connection = new ElmDriver(context, this, true);
                classicBluetooth = false;
            } else {
                connection = new ElmDriver(context, this, false);
                classicBluetooth = true;
            }
        } else {
            if (btSettings.isSpp()) //Verbindung al SPP
            {
                if (classicBluetooth) {
                    return;
                }
                connection.disconnect();
                connection.release();
                connection = null;
                connection = new ConnectionManager(context, this, true, false);
                classicBluetooth = true;
                connection.connect(btSettings);
            } else {
                if (!classicBluetooth) {
                    return;
                }
                connection.disconnect();
                connection.release();
                connection = null;
                connection = new DongleConnector(context, this, true, false);
                classicBluetooth = false;
                connection.connect(btSettings);
            }
        }
    }

    /**
     * Protocol and the optional timing are applied first, then a PacketEncoder is created for the
     * transport. State then becomes FINDEK_DONE, so the replayed onEngineState is no longer
     * ignored and yields ENGINE_ON or ENGINE_OFF. Only after that is a pending order sent and a
     * waiting IntentDialog started.
     */
    void onFindekDone(CarObject data) {
        Logger.warn("BTM - findek fertig " + data.toString());

        data.setState(protocolType);
        GeneralPrefs.elmLastProtocol.setValue(protocolType);

        // Timing nur setzen, wenn ein eigener Wert hinterlegt ist
        IntPref pref = GeneralPrefs.dongleTiming;
        if (!pref.isDefault()) {
            selectProtocol(pref.getValue());
        }

        // No reference to the encoder is kept here.
        new PacketEncoder(context, connection, data);

        BluetoothConnection.this.state = ConnectionState.FINDEK_DONE; // State zurücksetzten
        onEngineState(engineRunning);

        uiListener.onCarChanged(data);

        // Gespeicherte Anfrage holen & senden
        if (pendingOrder != null) {
            sendOrder(pendingOrder);
        }

        // orderSent may also still be true from an earlier order on this link.
        if (orderSent) {
            uiListener.onConnecting();
        }

        if (intentDialog != null) {
            intentDialog.dismissAndStart();
            intentDialog = null;
        }

    }

    /**
     * Always forgets the pending order, unless flashing. resetCommand is written only when the
     * engine state is known.
     */
    protected void resendLastOrder() {
        if (flashing) {
            return;
        }

        pendingOrder = null; // Vergiss letzte Order
        orderSent = false;

        if (state == ConnectionState.ENGINE_ON || state == ConnectionState.ENGINE_OFF) {
            connection.setTimeout(3000);
            writeBytes(resetCommand);
        }
    }

    protected void stopPolling() {
        // Removing message 0 stops the repeating hint before the link is dropped.
        pollHandler.removeMessages(0);
        connection.disconnect();
    }

    /** The transports send no test command (as the classic one before); the replies are routed. */
    void startConTest(app.bluetooth.BluetoothManager.ConTestMsgReceiver receiver) {
        dataHandler.setConTestReceiver(receiver);
    }

    /**
     * Passes the value straight to the transport; onFindekDone uses it for a stored non-default
     * dongle timing.
     */
    void selectProtocol(int protocolType) {
        this.connection.setProtocol(protocolType);
    }
}
