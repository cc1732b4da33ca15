/*
 * Sits between the app and a Bluetooth link to an adapter that answers OBD queries. The app calls
 * write, connect and release on it, and the transport calls back with connection events, ready
 * signals and text replies. sendOrQueue lets one command out at a time and starts a timeout; the
 * first reply is checked as that command's echo, and later replies go to the current Step, whose
 * onTick runs when a ready signal finds nothing queued. Steps are chained (init, protocol pause,
 * protocol search, PID reading, multi-PID test, idle, monitor) through switchStepWith, and a wrong
 * echo or a timeout resends the last command.
 */
package app.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.bluetooth2.PlainConnector;
import connection.BluetoothConfig;
import connection.BluetoothListener;
import connection.ConnectionCallbacks;
import app.log.Logger;
import app.serial.BleConnection;


public class ElmDriver implements ConnectionCallbacks, BluetoothListener {

    Context context;
    /**
     * Upper layer that gets connection events and results, as char arrays, through onMessage.
     */
    BluetoothListener listener;
    /**
     * Lower link to the adapter, BLE or classic as the constructor flag chooses; every byte for
     * the adapter goes through it.
     */
    ConnectionCallbacks transport;
    /**
     * PID list for MonitorStep, filled by write from an a17 command and read again each time
     * monitoring is prepared.
     */
    byte[] dataBytes;

    /**
     * States of FindProtocolStep's search; the transitions are in its onReply and onTick.
     */
    enum SearchState {OKGO, TRYPIDS, TRYPIDS2, DELAY, MOVEON, ABORT, FOUND}

    final char[] stoppedChars = "STOPPED".toCharArray();
    /**
     * Protocol number set when FindProtocolStep succeeds; MessageCollector uses it to split frame
     * ids and to filter frames for protocols 1 and 2.
     */
    int protocol;

    CommandDecoder pidCodec = new CommandDecoder();
    StringBuilder messageBuilder = new StringBuilder();
    StringBuilder debugBuilder = new StringBuilder();
    /**
     * Set by a reply starting STO outside echo checking; while set, onByteReceived waits in 100 ms
     * steps through delayHandler instead of ticking the step.
     */
    boolean stopped;

    /**
     * Wrong echoes in a row; a matching echo or an abort sets it back to 0.
     */
    int echoFailures = 0;
    /**
     * Command whose echo is awaited; while null, replies go to the step instead.
     */
    byte[] echoExpected = null;
    byte[] lastCommand = null;
    /**
     * Set by a wrong echo or a timeout; the next onByteReceived then resends lastCommand, and
     * replies arriving before that are dropped.
     */
    boolean resendPending = false;
    /**
     * Set by MonitorStep.leave so late replies to monitor frames are dropped until the next
     * onByteReceived.
     */
    boolean ignoreInput = false;
    /**
     * While true, replies skip echo checking and go straight to the step; InitStep sets it on
     * entry and clears it from its second command on.
     */
    boolean initializing = false;

    /**
     * Clears stopped and replays onByteReceived, so the normal ready path runs 100 ms after the
     * STOPPED reply, or waits again if another one came meanwhile.
     */
    final Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopped = false;
            onByteReceived(0);
        }
    };

    /**
     * False from a send until the next onByteReceived; while false, sendOrQueue queues commands
     * instead of writing them.
     */
    boolean readyToSend = true;
    /**
     * Commands held back while busy; onByteReceived sends one per ready signal, oldest first,
     * before the step gets a tick. Connect and disconnect events clear it.
     */
    ArrayList pendingQueue = new ArrayList();
    Step currentStep;

    /**
     * Timeout used by writeBytes; it starts at 3000 ms and is replaced by the current step's
     * timeoutMs on every switch.
     */
    int timeoutMs = 3000;

    /**
     * Fires when no ready signal followed a write in time. Both what codes mark a resend and
     * replay onByteReceived, which then writes lastCommand again or aborts the step.
     */
    final Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Logger.error("TIMEOUT");
            } else {
                Logger.warn("fake TIMEOUT");
            }
            resendPending = true;
            onByteReceived(0);
        }
    };

    boolean verbose = false;
    char[] prefixChars = new char[]{'c', '1'};
    /**
     * Whether the car answered PIDs 0C and 0D in one query; MultiPidTestStep sets it, InitStep
     * resets it and MonitorStep.prepare reads it.
     */
    boolean multiPidOk = false;
    final byte[] emptyBytes = new byte[]{};

    final Step disconnectedStep, initStep, protocolStep, findProtocolStep, readPidsStep, multiPidTestStep;
    final Step idleStep, monitorStep;
    String elmVersion;
    /**
     * Count per PID of the support masks that list it, indexed by PID number from 1 to 128;
     * rebuilt by buildPidMask.
     */
    int[] pidCounts;
    int[] pidList = new int[]{};
    int[] pidStats = new int[pidList.length + 1];
    MessageCollector messageCollector = new MessageCollector();

    // Bit 0 of a mask stands for the last PID of its block of 32
    void countPidBits(int pidOffset, int bits) {
        // The mask is shifted right one bit per round, so counter is the position of the bit being
        // tested and bit n adds to index 32 - n + pidOffset. For pidOffset 32, bit 31 adds to
        // index 33 and bit 0 to index 64. The unsigned shift lets a mask with bit 31 set end after
        // 32 rounds.
        int counter = 0;
        while (true) {
            if ((bits & 1) != 0) {
                pidCounts[32 - counter + pidOffset]++;
            }

            counter++;
            bits = bits >>> 1;

            if (bits == 0) break;
        }
    }

    /**
     * Moves to disconnectedStep, which closes the link itself, and cancels both timeout codes so
     * no resend fires afterwards.
     */
    @Override
    public void disconnect() {
        switchStep(currentStep, disconnectedStep);

        timeoutHandler.removeMessages(0);
        timeoutHandler.removeMessages(1);
    }

    @Override
    public boolean writeByte(int value) {
        return false;
    }

    @Override
    public void setTimeout(int millis) {

    }


    @Override
    public void onUnableToConnect() {
        listener.onUnableToConnect();
    }

    @Override
    public void release() {
        transport.release();
    }

    @Override
    public void connect(BluetoothConfig config) {
        transport.connect(config);
    }

    /**
     * Drops anything queued on an earlier link and starts the init chain from whatever step was
     * current.
     */
    @Override
    public void onConnected() {
        Logger.verbose("onConnected ELM");
        listener.onConnected();

        pendingQueue.clear();
        readyToSend = true;

        switchStep(currentStep, initStep);
    }

    /**
     * Unlike disconnect, this leaves currentStep as it is; only the queue, the ready flag and the
     * timeouts are reset.
     */
    @Override
    public void onDisconnected() {
        Logger.verbose("onDisconnected ELM");
        listener.onDisconnected();

        pendingQueue.clear();
        readyToSend = true;

        timeoutHandler.removeMessages(0);
        timeoutHandler.removeMessages(1);
    }

    @Override
    public void onProgress(int percent) {

    }

    /**
     * Takes app commands, never raw adapter bytes. Each known prefix acts on the step chain and
     * returns true, except an a17 outside idle, which returns false; anything else throws.
     */
    @Override
    public boolean write(byte[] msg) {

        // A command whose first two bytes are 80 is accepted and ignored.
        if (msg.length > 2 && msg[0] == 80 && msg[1] == 80) {


            return true;

        } else if (msg.length > 3 && msg[0] == 'a' && msg[1] == '1' && msg[2] == '6') {
            // a16 stops monitoring by moving to idleStep; in any other step it does nothing but
            // still returns true.
            if (currentStep == monitorStep) {
                switchStepWith(currentStep, idleStep, 0);
            }

            return true;

        } else if (msg.length > 3 && msg[0] == 'a' && msg[1] == '1' && msg[2] == '7') {
            // a17 starts monitoring, and only from idleStep.
            if (currentStep != idleStep) {
                return false;
            }

            // PIDs are taken from byte 3 up to the second-to-last byte, each minus 13; the last
            // byte is left out. A 6-byte command gives 2 PIDs, from msg[3] and msg[4]. With
            // exactly 4 bytes nothing is read and no switch happens.
            if (msg.length >= 5) {

                dataBytes = new byte[msg.length - 4];
                for (int i = 0; i < msg.length - 4; i++) {
                    dataBytes[i] = (byte) (msg[i + 3] - 13);
                }

                switchStepWith(currentStep, monitorStep, 0);
                return true;
            }

            return true;

        } else if (msg.length > 2 && msg[0] == 'a' && msg[1] == '9' && msg[2] == '9') {
            // a99 sends the listener a message and restarts the chain from initStep.
            listener.onMessage(new char[]{});


            switchStep(currentStep, initStep);
            return true;
        }

        throw new IllegalArgumentException("haette etwas direkt zum Dongle durchgeschickt " + Arrays.toString(msg));
    }

    /**
     * Ready signal from the transport, also replayed with 0 by the timeout and delay handlers; the
     * value is not read. Exactly one path runs: resend the last command, wait out STOPPED, or mark
     * ready and send the next queued command or tick the step.
     */
    @Override
    public void onByteReceived(int value) {

        // Any ready signal cancels the running timeout and reopens input closed by
        // MonitorStep.leave.
        timeoutHandler.removeMessages(0);
        ignoreInput = false;

        if (resendPending) {
            resendPending = false;

            // With the default maxRetries of 5, the sixth wrong echo in a row aborts instead of
            // resending. readyToSend is set first so that whatever step the abort leads to can
            // send at once.
            if (echoFailures > currentStep.maxRetries()) {
                readyToSend = true;
                echoFailures = 0;
                currentStep.abort();
                return;
            }

            // Resends bypass sendOrQueue and readyToSend, and make the same command the awaited
            // echo again.
            echoExpected = lastCommand;
            Logger.warn("echo resend " + new String(lastCommand));
            writeBytes(lastCommand);

        } else if (stopped) {
            delayHandler.sendEmptyMessageDelayed(0, 100);

        } else {
            // Only this path frees the driver for a new command; the resend and STOPPED paths keep
            // it busy.
            readyToSend = true;

            if (this.pendingQueue.size() > 0) {
                byte[] msg = (byte[]) pendingQueue.remove(0);
                sendOrQueue(msg);

            } else {
                currentStep.onTick();
            }
        }
    }

    /**
     * Handles one text line from the transport. While an echo is awaited, the line is taken as
     * that echo and not passed on; otherwise dispatchReply hands it to the step. msg must not be
     * empty, since its first char is read.
     */
    @Override
    public void onDataReceived(char[] msg) {
        if (resendPending || ignoreInput) {
            Logger.warn("drop msg weil echo error: " + new String(msg));
            return;
        }


        // A reply beginning STO with more than 6 chars sets stopped and is not dispatched.
        if (initializing || echoExpected == null) {

            if (msg[0] == 'S' && msg.length > 6 && msg[1] == 'T' && msg[2] == 'O') {
                stopped = true;
                return;
            }

            currentStep.dispatchReply(msg);
            return;
        }

        // The first reply after a command is its echo
        if (echoMatches(msg)) {
            resendPending = false;
            echoFailures = 0;
        } else {
            resendPending = true;
            echoFailures++;
        }

        // Cleared either way, so only one line per command is checked; on a mismatch the next
        // onByteReceived resends and the echo is awaited again.
        echoExpected = null;
    }

    /**
     * The echo must be one char shorter than the command, whose last byte (13 in the frames built
     * in this package) is not compared. For example, the 5-byte frame '0','1','0','C',13 needs the
     * 4-char echo 010C. The remaining chars are compared one by one against the command bytes.
     */
    boolean echoMatches(char[] msg) {
        if (msg.length != echoExpected.length - 1) {
            Logger.error("echo len fail, soll " + (echoExpected.length - 1) + "" + msg.length + " " + describeChars(msg));
            return false;
        }

        for (int i = 0; i < msg.length; ++i) {
            if (msg[i] != echoExpected[i]) {
                Logger.error("echo match fail : msg " + new String(msg));
                return false;
            }
        }

        return true;
    }

    /**
     * Logs the chars as numbers and adds 13 at the end, to line up with the command byte the echo
     * lacks.
     */
    String describeChars(char[] chars) {
        debugBuilder.setLength(0);
        debugBuilder.append("[");

        for (char c : chars) {
            debugBuilder.append((short) c);
            debugBuilder.append(", ");
        }

        debugBuilder.append("13]");
        return debugBuilder.toString();
    }

    /**
     * Returns the upper hex digit as an ASCII byte; the mask keeps negative bytes in range, so
     * (byte) 0xC1 gives 'C'.
     */
    byte hiNibbleChar(byte b) {
        return hexChars[(b >> 4) & 0x0F];
    }

    byte loNibbleChar(byte b) {
        return hexChars[b & 0x0F];
    }

    /**
     * Queued commands go out later from onByteReceived, one per ready signal. A command that is
     * sent becomes both the awaited echo and the command to resend.
     */
    void sendOrQueue(byte[] msg) {
        if (!readyToSend) {
            Logger.warn("Buffering message to ELM " + Arrays.toString(msg));
            pendingQueue.add(msg);
            return;
        }

        readyToSend = false;

        this.echoExpected = msg;
        this.lastCommand = msg;
        writeBytes(msg);

        if (verbose) {
            Logger.info("SEND      " + Arrays.toString(msg));
        }
    }


    /**
     * The what-0 timeout is restarted on every write, so a resend gets the full timeoutMs again.
     */
    void writeBytes(byte[] chars) {
        transport.write(chars);

        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, timeoutMs);
    }

    final byte[] hexChars = "0123456789ABCDEF".getBytes(StandardCharsets.UTF_8);

    ArrayList spareList = new ArrayList();

    /**
     * Each list holds 32-bit support masks for one block: offset 0 covers PIDs 01 to 20 in hex, 32
     * covers 21 to 40, 64 covers 41 to 60 and 96 covers 61 to 80. A PID listed in two masks counts
     * 2. pidCounts is rebuilt from scratch on each call.
     */
    void buildPidMask(ArrayList pidsBlock0, ArrayList pidsBlock2, ArrayList pidsBlock4, ArrayList pidsBlock6) {
        pidCounts = new int[129];

        for (Object l : pidsBlock0) {
            countPidBits(0, (Integer) l);
        }

        for (Object l : pidsBlock2) {
            countPidBits(32, (Integer) l);
        }

        for (Object l : pidsBlock4) {
            countPidBits(64, (Integer) l);
        }

        for (Object l : pidsBlock6) {
            countPidBits(96, (Integer) l);
        }

        Logger.verbose("pids count " + Arrays.toString(pidCounts));
    }

    /**
     * Reply classes chosen from a line's leading text in Step.dispatchReply.
     */
    public enum ReplyType{
        DIGIT,
        OK,
        NODATA,
        CANERROR,
        UNDEFINED,
        FRAGEZEICHEN
    };


    void switchStep(Step oldStep, Step newStep) {
        switchStepWith(oldStep, newStep, 0);
    }

    /**
     * currentStep is set before leave and enter, so sends made inside enter, and any further
     * switch it starts, see the new step. timeoutMs is read after enter, so when enter switches
     * onward, the timeout of the last step reached is kept.
     */
    void switchStepWith(Step oldStep, Step newStep, int arg) {
        Logger.debug("switchSteps " + oldStep + "" + newStep + " with " + arg);

        currentStep = newStep;
        oldStep.leave();
        newStep.enter(arg);
        timeoutMs = currentStep.timeoutMs();
    }

    /**
     * Gathers reply lines into one FrameBuilder per frame id in messageMap, then moves finished
     * frames to messageList for the steps to read. Steps clear it before or after each query
     * round, so the list holds only replies to the latest command.
     */
    class MessageCollector {
        HashMap messageMap = new HashMap();
        ArrayList messageList = new ArrayList();

        /**
         * Walks a reply frame whose first char is '4', PID by PID from char 2, decoding once each
         * PID the map marks false and then marking it true. A PID missing from the map stops the
         * walk. Map keys must be Character, because the char code1 is boxed for the lookup.
         */
        private void collectBytes(HashMap map, FrameBuilder parser, long timestamp) {


            if (parser.data[0] != '4') {
                return;
            }

            char paketStart = 2;

            while (paketStart < parser.dataLength) {


                char prefix1 = parser.data[paketStart];
                char prefix2 = parser.data[paketStart + 1];
                char code1 = CommandDecoder.nibblesToBytes(prefix1, prefix2);

                Boolean relevant = (Boolean) map.get(code1);

                if (relevant == null) {
                    Logger.error("Message korrupt PID " + (int) (byte) code1 + "" + prefix1 + prefix2 + " " + new String(parser.data));
                    break;
                }

                if (!relevant) {
                    char[] msg = pidCodec.decodeCommand(code1, parser.data, paketStart, timestamp);

                    if (msg == null) {
                        Logger.error("Wir unterstützen diesen PID nicht");
                    } else {
                        listener.onMessage(msg);
                    }

                    map.put(code1, true);
                }


                // Skips the PID byte plus its data bytes, two hex chars each; a PID with
                // commandLength 2 moves 6 chars.
                paketStart += (pidCodec.commandLength(code1) + 1) * 2;
            }
        }

        /**
         * Starts with the lowest-id frame, then takes frames in list order until every PID in map
         * has been decoded or the list is empty. The map's values are set back to false at the end
         * so it can serve the next round. Returns whether all PIDs were seen.
         */
        boolean analyse(HashMap map, long timestamp) {

            FrameBuilder parser = null;


            for (Object builderObj : messageList) {
                FrameBuilder builder = (FrameBuilder) builderObj;
                if (parser == null || builder.id < parser.id) {
                    parser = builder;
                }
            }

            if (parser == null) {
                Logger.error("analyse keine non corrupt message");
                return false;
            }

            boolean result = false;



            while (messageList.size() > 0) {
                collectBytes(map, parser, timestamp);
                messageList.remove(parser);

                boolean full = true;
                for (Object sup : map.values()) {
                    if (!(Boolean) sup) {
                        full = false;
                    }
                }

                if (full) {
                    result = true;
                    break;
                }

                if (messageList.size() > 0) {
                    parser = (FrameBuilder) messageList.get(0);
                }
            }

            for (Object aChar : map.keySet()) {
                map.put(aChar, false);
            }

            return result;
        }


        /**
         * Skips corrupt frames; the size returned is the number of usable frames when the list was
         * empty before.
         */
        int countNew() {
            return moveToList(false);
        }

        /**
         * Finishes every gathered frame, optionally keeps corrupt ones, and empties messageMap so
         * the next lines start new frames.
         */
        int moveToList(boolean includeBroken ) {

            for (Object frame : messageMap.values()) {
                FrameBuilder builder = (FrameBuilder) frame;
                builder.finish();

                if (!includeBroken && builder.isCorrupt()) {
                    continue;
                }


                messageList.add(builder);
            }

            messageMap.clear();

            return messageList.size();
        }

        ArrayList getList() {
            return messageList;
        }

        /**
         * Returns the frame with the lowest id, or null when the list is empty.
         */
        FrameBuilder newestMessage() {
            FrameBuilder parser = null;

            for (Object aList : messageList) {
                FrameBuilder builder = (FrameBuilder) aList;

                if (parser == null || builder.id < parser.id) {
                    parser = builder;
                }
            }

            return parser;
        }

        /**
         * An id of 0 marks a line that cannot be split, and that line is dropped; further lines
         * with a known id extend the same frame.
         */
        void add(char[] msg) {
            char id = FrameBuilder.extractId(protocol, msg);

            if (id == 0) {
                Logger.warn("nicht saubere Message erhalten " + Arrays.toString(msg));
                return;
            }

            FrameBuilder frameData = (FrameBuilder) messageMap.get(id);

            if (frameData == null) {
                frameData = FrameBuilder.create(protocol, msg);
                messageMap.put(id, frameData);
            } else {
                frameData.validateAndParse(msg);
            }
        }

        /**
         * For protocols 1 and 2, only lines whose third char is '8' are kept, the same test
         * AutoStrategy and PidStrategy use to accept a protocol.
         */
        void addFiltered(char[] msg) {
            if (protocol != 1 && protocol != 2) {
                add(msg);
                return;
            }

            if (msg.length > 3 && msg[2] == '8') {
                add(msg);
            }
        }

        /**
         * Returns true only if both PID 0C and PID 0D appear in reply frames across the list.
         * After 0C it skips 6 chars (the PID and two data bytes) and after 0D 4 chars (the PID and
         * one byte). Any other pair starting with '0' moves one char, and a char other than '0'
         * ends that frame.
         */
        boolean hasMultiPidSupport() {
            boolean hasPid0C = false;
            boolean hasPid0D = false;

            for (Object messageObj : messageList) {
                FrameBuilder message = (FrameBuilder) messageObj;
                if (message.data[0] != '4') continue;

                int paketStart = 2;

                while(paketStart < message.dataLength) {

                    if(message.data[paketStart] != '0') break;
                    char code2 = message.data[paketStart+1];

                    if(code2 == 'C') {
                        paketStart += 6;
                        hasPid0C = true;
                    } else if(code2 == 'D') {
                        paketStart += 4;
                        hasPid0D = true;
                    } else {
                        paketStart += 1;
                    }
                }
            }

            return hasPid0C && hasPid0D;
        }

        void clear() {
            messageMap.clear();
            messageList.clear();
        }
    }

    /**
     * Base of every state in the chain. As an inner class, each step is built with its driver
     * through driver.super(). dispatchReply feeds onReply, and onTick runs when the driver is
     * ready with nothing queued.
     */
    abstract class Step {
        /**
         * Called by the driver after too many wrong echoes; by default it starts over at initStep.
         */
        void abort() {
            switchStep(this, initStep);
        }

        public abstract void leave();

        public abstract void enter(int arg);

        /**
         * Classes a non-empty line by its first char and calls onReply once. It calls nothing for
         * S lines of 7 or more chars with 'O' second, or for B lines ending in K. Lines matching
         * no rule reach onReply as UNDEFINED.
         */
        public final void dispatchReply(char[] msg) {
            switch (msg[0]) {
                case '?':
                    Logger.warn("?");
                    onReply(msg, ReplyType.FRAGEZEICHEN);
                    return;

                case 'O':
                    if (msg.length < 2 || msg[1] != 'K') {
                        break;
                    }

                    onReply(msg, ReplyType.OK);
                    return;

                case 'S':
                    if (msg.length < 7 || msg[1] != 'O') {
                        break;
                    }
                    return;

                // C lines with N at index 2 and E at index 4 are CAN errors; other C lines are hex
                // data, because C is a hex digit.
                case 'C':
                    if (msg.length > 4 && msg[2] == 'N' && msg[4] == 'E') {
                        onReply(msg, ReplyType.CANERROR);
                        return;
                    }

                    onReply(msg, ReplyType.DIGIT);
                    return;

                // B lines ending in R are errors and B lines ending in K are dropped; any other B
                // line is hex data.
                case 'B':
                    if (msg[msg.length - 1] == 'R') {
                        onReply(msg, ReplyType.CANERROR);
                        return;
                    } else if (msg[msg.length - 1] == 'K') {
                        return;
                    }

                    onReply(msg, ReplyType.DIGIT);
                    return;

                case 'A':
                case 'D':
                case 'E':
                case 'F':

                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    onReply(msg, ReplyType.DIGIT);
                    return;

                // N lines of 6 or more chars with 'O' second are NO DATA; shorter or other N lines
                // fall through to UNDEFINED.
                case 'N':
                    if (msg.length < 6 || msg[1] != 'O') {
                    } else {
                        onReply(msg, ReplyType.NODATA);
                        return;
                    }

                    break;

                default:
                    break;
            }

            Logger.warn("undefined: " + Arrays.toString(msg));
            onReply(msg, ReplyType.UNDEFINED);
        }

        public abstract void onReply(char[] msg, ReplyType type);

        /**
         * The number of wrong echoes tolerated; onByteReceived aborts once the count is above it.
         */
        public int maxRetries() {
            return 5;
        }

        public abstract void onTick();

        /**
         * Write timeout for this step, copied into the driver's timeoutMs by switchStepWith.
         */
        public int timeoutMs() {
            return 3500;
        }
    }


    /**
     * Picks the BLE or classic transport and creates every step once. It starts in
     * disconnectedStep without calling enter, and onConnected later starts the chain.
     */
    public ElmDriver(Context context, BluetoothListener listener, boolean ble) {

        Logger.verbose("ELM Logik erschaffen");

        this.context = context;

        if (ble) {
            transport = new BleConnection(context, this);
        } else {
            transport = new PlainConnector(context , this);
        }

        this.listener = listener;

        disconnectedStep = new DisconnectedStep(this);
        initStep = new InitStep(this);
        protocolStep = new ProtocolStep(this);
        findProtocolStep = new FindProtocolStep(this);
        readPidsStep = new ReadPidsStep(this);
        multiPidTestStep = new MultiPidTestStep(this);
        idleStep = new IdleStep(this);
        monitorStep = new MonitorStep(this);

        currentStep = disconnectedStep;
    }
}
