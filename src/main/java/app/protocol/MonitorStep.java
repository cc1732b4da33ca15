/*
 * Polls the PIDs from the app's a17 command in a loop. prepare builds the query frames and, for
 * each frame, a map of expected PIDs; sendNextFrame sends them round-robin, and onTick checks the
 * replies to the frame just sent before sending the next. onReply filters replies into the
 * driver's MessageCollector. Too many NO DATA, corrupt or incomplete rounds end monitoring at
 * initStep. A combined or counted query first falls back to one plain query per PID and clears
 * both query prefs.
 */
package app.protocol;

import java.util.ArrayList;
import java.util.HashMap;

import app.application.BaseApplication;
import app.link.ChartStrings;
import app.log.Logger;
import app.prefs.PrefRegistry;
import app.ui.Toasts;

class MonitorStep extends ElmDriver.Step {

    final ElmDriver driver;
    boolean active = false;
    ArrayList frames = new ArrayList();
    /**
     * One map per frame, keyed by PID as Character, with each value false until analyse decodes
     * that PID.
     */
    ArrayList maps = new ArrayList();
    int frameIndex = 0;
    int failCount = 0;
    int noDataCount = 0;
    int corruptCount = 0;
    long startTime;
    /**
     * True when frames use the combined query or the count digit; only then does a failure fall
     * back to plain frames.
     */
    boolean allInOne = false;

    long lastCheck = -1;

    MonitorStep(ElmDriver driver) {
        driver.super();
        this.driver = driver;
    }

    @Override
    public void leave() {
        // Replies still arriving for the last frame are dropped until the next ready signal.
        driver.ignoreInput = true;
        active = false;
        driver.messageCollector.clear();
    }

    @Override
    public void enter(int arg) {
        noDataCount = 0;
        driver.messageCollector.clear();
        prepare(driver.dataBytes);
    }

    @Override
    public int timeoutMs() {
        // Monitor writes time out, and are resent, after 500 ms.
        return 500;
    }

    @Override
    public void onReply(char[] msg, ElmDriver.ReplyType type) {
        if (type == ElmDriver.ReplyType.DIGIT) {
            driver.messageCollector.addFiltered(msg);
            noDataCount = 0;
        }

        if (type == ElmDriver.ReplyType.NODATA) {
            noDataCount++;
        }
    }

    @Override
    public void onTick() {

        // Three NO DATA lines in a row with no data line between them end monitoring.
        if (noDataCount > 2) {
            Logger.verbose("");

            driver.listener.onMessage("".toCharArray());
            driver.switchStep(this, driver.initStep);
            return;
        }

        if (active) {
            // A round with no usable frame counts as corrupt, not as an incomplete round.
            boolean isCorrupt = driver.messageCollector.countNew() == 0;

            if (isCorrupt) {
                corruptCount++;

            } else {
                corruptCount = 0;

                HashMap kmap = (HashMap) maps.get(frameIndex);
                // Milliseconds since prepare are passed as the timestamp for the decoded values.
                boolean full = driver.messageCollector.analyse(kmap, System.currentTimeMillis() - startTime);

                if (!full) {



                    failCount++;

                } else {
                    failCount = 0;
                }
            }

            driver.messageCollector.clear();

            // Three corrupt rounds in a row restart at init; three incomplete rounds either fall
            // back or restart.
            if (corruptCount > 2) {
                driver.listener.onMessage("".toCharArray());
                driver.switchStep(this, driver.initStep);
                return;

            } else if (failCount >= 3) {
                if (allInOne) {
                    PrefRegistry.GeneralPrefs.elmCanMulti.setValue(false);
                    PrefRegistry.GeneralPrefs.elmFastQuery.setValue(false);
                    Toasts.showShortResource(BaseApplication.getAppContext(), ChartStrings.queryModeReset);

                    // With both prefs now false, prepare builds one plain frame per PID and
                    // allInOne stays false, so a further failure restarts at init.
                    prepare(driver.dataBytes);
                    return;

                } else {

                    driver.listener.onMessage("".toCharArray());
                    driver.switchStep(this, driver.initStep);
                    Toasts.showShortResource(BaseApplication.getAppContext(), ChartStrings.monitorRestart);
                    return;
                }
            }

            sendNextFrame();
        }
    }

    /**
     * Uses the combined frame when the pref, the multi-PID test and at least 2 PIDs allow it. For
     * PIDs 0C and 0D it is '0','1','0','C','0','D',13, which is 3 + 2 × 2 = 7 bytes, with one map
     * for both PIDs.
     */
    void prepare(byte[] commands) {
        startTime = System.currentTimeMillis();
        frames.clear();
        maps.clear();
        allInOne = false;

        if (PrefRegistry.GeneralPrefs.elmCanMulti.getValue() && driver.multiPidOk && driver.dataBytes.length > 1) {
            Logger.info("all in one abfrage");
            HashMap map = new HashMap();
            allInOne = true;

            byte[] msg = new byte[3 + driver.dataBytes.length * 2];
            msg[0] = '0';
            msg[1] = '1';

            int idx = 2;

            for (byte b : driver.dataBytes) {
                msg[idx++] = driver.hiNibbleChar(b);
                msg[idx++] = driver.loNibbleChar(b);
                map.put((char) b, false);
            }

            msg[idx] = 13;

            frames.add(msg);
            maps.add(map);

        } else {
            for (byte pid : driver.dataBytes) {

                if (PrefRegistry.GeneralPrefs.elmFastQuery.getValue()) {
                    allInOne = true;

                    // Fast query adds a digit for the number of masks that list the PID, doubled
                    // for long commands; a PID listed once with a short command gets '1'.
                    int factor = driver.pidCodec.commands[pid].isLong() ? 2 : 1;
                    byte[] msg = new byte[]{'0', '1', driver.hiNibbleChar(pid), driver.loNibbleChar(pid), (byte) ('0' + driver.pidCounts[pid] * factor), 13};

                    frames.add(msg);
                } else {
                    frames.add(new byte[]{'0', '1', driver.hiNibbleChar(pid), driver.loNibbleChar(pid), 13});
                }

                HashMap map = new HashMap();
                map.put((char) pid, false);
                maps.add(map);
            }
        }

        active = true;
        // Starts at -1 so the first sendNextFrame sends frame 0.
        frameIndex = -1;
        failCount = 0;
        noDataCount = 0;
        corruptCount = 0;
        driver.messageCollector.clear();

        driver.listener.onMessage(new char[]{});
        sendNextFrame();
    }

    /**
     * Wraps to frame 0 after the last frame; onTick reads maps at this same index.
     */
    void sendNextFrame() {
        frameIndex++;
        if (frameIndex >= frames.size()) frameIndex = 0;

        driver.sendOrQueue((byte[]) frames.get(frameIndex));
    }


    /**
     * Called by the driver after more than one wrong echo in a row; it falls back the same way
     * three incomplete rounds do.
     */
    @Override
    public void abort() {

        if (allInOne) {
            PrefRegistry.GeneralPrefs.elmCanMulti.setValue(false);
            PrefRegistry.GeneralPrefs.elmFastQuery.setValue(false);
            Toasts.showShortResource(BaseApplication.getAppContext(), ChartStrings.queryModeReset);

            prepare(driver.dataBytes);

        } else {
            driver.listener.onMessage("".toCharArray());

            driver.switchStep(this, driver.initStep);
            Toasts.showShortResource(BaseApplication.getAppContext(), ChartStrings.monitorRestart);
        }
    }


    @Override
    public int maxRetries() {
        return 1;
    }

    @Override
    public String toString() {
        return "";
    }
}
