/*
 * Searches for the car's bus protocol by trying strategies in turn. Each strategy sends an ATTP
 * command with its code, waits for OK, then sends probes until a data reply it accepts arrives. A
 * full search runs the strategies array with the auto strategy between fixed protocols, while a
 * targeted search runs only the strategy for enter's argument. onReply only changes state,
 * retriesLeft and nextStrategy, and the next onTick acts on them. Success stores the protocol and
 * moves to readPidsStep; exhaustion or ABORT goes back to protocolStep.
 */
package app.protocol;

import android.os.Handler;

import app.car.Protocol;
import app.link.BluetoothConnection;
import app.link.ChartStrings;
import app.log.Logger;
import app.protocol.ElmDriver.SearchState;

class FindProtocolStep extends ElmDriver.Step {

    final ElmDriver driver;
    /**
     * Strategies chained on NO DATA replies: auto hands over to noData, which alternates with pid
     * while pid.attempts lasts.
     */
    final NoDataStrategy noData;
    final PidStrategy pid;
    final Strategy auto;

    Strategy proto10;
    Strategy proto9;
    Strategy proto7;
    Strategy proto6;
    Strategy proto5;

    /**
     * Full search order, with auto before each fixed protocol; protocols 10 and 9 are each tried
     * twice.
     */
    final Strategy[] strategies;

    byte[] attpCommand;

    Strategy[] activeStrategies;
    /**
     * Set by onReply when the current strategy names a follow-up; MOVEON then uses it instead of
     * advancing strategyIndex.
     */
    Strategy nextStrategy;
    Strategy currentStrategy;

    Handler timeoutHandler;

    /**
     * Shared budget: ATTP attempts while in OKGO (2 from restart), then probe retries taken from
     * the strategy once OK arrives.
     */
    int retriesLeft;
    int strategyIndex;
    SearchState state;

    FindProtocolStep(ElmDriver driver) {
        driver.super();

        attpCommand = new byte[]{};
        retriesLeft = 0;
        strategyIndex = 0;
        state = SearchState.OKGO;
        nextStrategy = null;

        noData = new NoDataStrategy();
        pid = new PidStrategy();
        auto = new AutoStrategy();

        proto10 = new Strategy('2', 10, 2, 200);
        proto9 = new Strategy('1', 9, 2, 200);

        proto5 = new Strategy('4', 5);
        proto6 = new Strategy('5', 6);
        proto7 = new Strategy('3', 7);

        strategies = new Strategy[]{
                auto, proto10,
                auto, proto9,
                auto, proto10,
                auto, proto9,
                auto, proto7,
                auto, proto6,
                auto, proto5,
        };

        activeStrategies = strategies;

        timeoutHandler = new FindProtocolHandler(this);
        this.driver = driver;
    }

    @Override
    public void leave() {
        timeoutHandler.removeMessages(0);
    }

    @Override
    public void enter(int arg) {

        BluetoothConnection.statusText = driver.context.getString(ChartStrings.protocolSearchStatus);

        // An argument of 0 starts the full search from index 0; any other value runs one strategy.
        // Arguments 1 and 3 choose auto, and an argument not listed leaves currentStrategy as it
        // was.
        if (arg == 0) {
            strategyIndex = 0;
            activeStrategies = strategies;
            Logger.verbose("strategie_all");

            currentStrategy = activeStrategies[strategyIndex];

        } else {

            activeStrategies = new Strategy[1];

            switch (arg) {
                case 10:
                    currentStrategy = proto10;
                    break;
                case 9:
                    currentStrategy = proto9;
                    break;
                case 7:
                    currentStrategy = proto7;
                    break;
                case 6:
                    currentStrategy = proto6;
                    break;
                case 5:
                    currentStrategy = proto5;
                    break;
                case 1:
                case 3:
                    currentStrategy = auto;
                    break;
            }

            Logger.verbose("strategie solo");
            activeStrategies[0] = currentStrategy;
        }

        Logger.verbose("enable " + Protocol.protocolName(currentStrategy.protocol) + "" + arg);
        restart();
    }

    /**
     * Longer than the default 3500 ms.
     */
    @Override
    public int timeoutMs() {
        return 4000;
    }

    /**
     * Only moves state; the send that state implies happens in the next onTick.
     */
    @Override
    public void onReply(char[] msg, ElmDriver.ReplyType type) {


        switch (state) {

            case OKGO:
                if (type == ElmDriver.ReplyType.OK) {
                    state = SearchState.TRYPIDS;
                    retriesLeft = currentStrategy.retries;
                } else {
                    // Post-decrement from 2 means the third non-OK reply in a row moves to ABORT;
                    // earlier ones keep OKGO, so the ATTP command is sent again.
                    if (retriesLeft-- == 0) {
                        state = SearchState.ABORT;
                    }

                    Logger.warn("" + type);
                }
                break;

            case TRYPIDS2:
            case TRYPIDS:
                Logger.verbose("" + type);

                if (type == ElmDriver.ReplyType.DIGIT) {

                    // A data reply the strategy rejects waits delayMs and probes again, without
                    // using up a retry.
                    if (currentStrategy.accepts(msg))
                        state = SearchState.FOUND;
                    else {
                        state = SearchState.TRYPIDS2;
                    }

                } else {
                    // A reply that is not data first asks the strategy for a follow-up. Without
                    // one, DELAY is chosen while retries remain; otherwise MOVEON advances to the
                    // next entry in the list.
                    nextStrategy = currentStrategy.next(type);

                    if (nextStrategy != null) {
                        state = SearchState.MOVEON;

                    } else if (retriesLeft > 0) {
                        retriesLeft--;
                        state = SearchState.DELAY;
                    } else {
                        state = SearchState.MOVEON;
                    }
                }
                break;
        }
    }

    @Override
    public void onTick() {

        switch (state) {

            case OKGO:
                Logger.info("ATTP " + (char) currentStrategy.code);
                driver.sendOrQueue(attpCommand);
                break;

            case TRYPIDS:
                Logger.debug("");
                driver.sendOrQueue(driver.emptyBytes);
                break;

            // Nothing is sent here: the handler calls onTick after delayMs, now in TRYPIDS state,
            // and that call sends the probe.
            case TRYPIDS2:
            case DELAY:
                state = SearchState.TRYPIDS;
                timeoutHandler.sendEmptyMessageDelayed(0, currentStrategy.delayMs);
                break;

            case MOVEON:

                if (nextStrategy != null) {
                    currentStrategy = nextStrategy;

                } else {
                    // When the list is used up, the search moves to protocolStep with 1, which
                    // waits 500 ms and starts a new search.
                    strategyIndex++;

                    if (strategyIndex >= activeStrategies.length) {
                        driver.switchStepWith(this, driver.protocolStep, 1);
                        return;
                    }

                    currentStrategy = activeStrategies[strategyIndex];
                }

                restart();
                break;

            // Tells the listener the protocol as 'C' plus its digit, or CA for protocol 10;
            // protocol 6 gives C6.
            case FOUND:
                driver.protocol = currentStrategy.protocol;
                driver.listener.onMessage(driver.protocol == 10 ? new char[]{'C', 'A'} : new char[]{'C', (char) ('0' + driver.protocol)});

                driver.switchStep(this, driver.readPidsStep);
                break;

            case ABORT:
                Logger.error("ABORT con versuch");
                driver.switchStepWith(this, driver.protocolStep, 1);
                break;
        }
    }

    /**
     * Resets the ATTP budget and the follow-up, then sends ATTP for currentStrategy at once
     * through onTick.
     */
    void restart() {
        retriesLeft = 2;
        state = SearchState.OKGO;
        attpCommand[4] = currentStrategy.code;
        nextStrategy = null;
        onTick();
    }


    @Override
    public String toString() {
        return "FIND PROTO";
    }

    /**
     * Pairs an ATTP code with a protocol number, a probe retry count and the delay between probes.
     * The base class accepts any data reply and never names a follow-up.
     */
    class Strategy {

        final byte code;
        final int protocol;
        final int retries;
        final int delayMs;

        public Strategy(char code, int protocol, int retries, int delayMs) {
            this.code = (byte) code;
            this.protocol = protocol;
            this.retries = retries;
            this.delayMs = delayMs;
        }

        public Strategy(char code, int protocol) {
            this.code = (byte) code;
            this.protocol = protocol;
            retries = 0;
            delayMs = 0;
        }

        Strategy next(ElmDriver.ReplyType type) {
            return null;
        }

        boolean accepts(char[] response) {
            return true;
        }
    }

    /**
     * Protocol 1 with no retries; after NO DATA it hands over to noData while attempts is above 0,
     * so the two alternate.
     */
    class PidStrategy extends Strategy {

        int attempts = 10;

        public PidStrategy() {
            super('6', 1);
        }

        @Override
        Strategy next(ElmDriver.ReplyType type) {
            return type == ElmDriver.ReplyType.NODATA && attempts > 0 ? noData : null;
        }

        @Override
        boolean accepts(char[] response) {
            return response.length > 3 && response[2] == '8';
        }
    }

    /**
     * Protocol 1 with 9 probe retries 5 ms apart. A NO DATA reply refills pid.attempts to 10 and
     * switches to noData.
     */
    class AutoStrategy extends Strategy {

        public AutoStrategy() {
            super('6', 1, 9, 5);
        }

        @Override
        Strategy next(ElmDriver.ReplyType type) {

            if (type == ElmDriver.ReplyType.NODATA) {
                pid.attempts = 10;
                return noData;
            }

            return null;
        }

        @Override
        boolean accepts(char[] response) {
            return response.length > 3 && response[2] == '8';
        }
    }

    /**
     * Protocol 3; each NO DATA uses one of pid.attempts and returns to pid. Starting from 10,
     * noData runs ten times; then pid's NO DATA with attempts at 0 has no follow-up and no
     * retries, so the list moves on.
     */
    class NoDataStrategy extends Strategy {

        public NoDataStrategy() {
            super('7', 3);
        }

        @Override
        Strategy next(ElmDriver.ReplyType type) {

            if (type == ElmDriver.ReplyType.NODATA) {
                pid.attempts--;
                return pid;
            }

            return null;
        }
    }
}
