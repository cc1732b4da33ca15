/*
 * Checks whether the car answers PIDs 0C and 0D in one query, which MonitorStep's combined frame
 * needs. It sends one probe when pidCounts lists both PIDs and collects the data replies. onTick
 * stores the result in multiPidOk and turns off the elmCanMulti pref if the test failed. Either
 * way the step ends in idleStep.
 */
package app.protocol;

import app.log.Logger;
import app.prefs.PrefRegistry;
import app.prefs.PrefValue;

class MultiPidTestStep extends ElmDriver.Step {

    final ElmDriver driver;
    final byte[] probeFrame = new byte[]{};

    MultiPidTestStep(ElmDriver elm) {
        elm.super();
        this.driver = elm;
    }

    @Override
    public void leave() {
    }

    @Override
    public void enter(int arg) {

        driver.messageCollector.clear();

        // PIDs 0x0C and 0x0D are needed for the combined query
        if (driver.pidCounts[0x0C] > 0 && driver.pidCounts[0x0D] > 0) {
            driver.sendOrQueue(probeFrame);
        } else {
            // Without the probe there are no replies, so the result is false and the switch
            // happens at once.
            Logger.info("Multi pids nicht da");
            onTick();
        }

    }

    @Override
    public void onReply(char[] msg, ElmDriver.ReplyType type) {
        if (type == ElmDriver.ReplyType.DIGIT) {
            driver.messageCollector.addFiltered(msg);
        }
    }

    @Override
    public void onTick() {
        driver.messageCollector.countNew( );
        driver.multiPidOk = driver.messageCollector.hasMultiPidSupport();

        PrefValue.BooleanPref pref = PrefRegistry.GeneralPrefs.elmCanMulti;

        if (pref.getValue() && !driver.multiPidOk) {
            pref.setValue(false);
        }

        Logger.info("Multi " + driver.multiPidOk);
        driver.switchStep(this, driver.idleStep);
        driver.listener.onMessage("".toCharArray());
    }

    @Override
    public String toString() {
        return "MULTI TEST";
    }
}
