/*
 * Sends the adapter's setup commands one at a time and hands over to protocolStep when the list
 * ends. On entry it waits 200 ms for InitTimeoutHandler before the first send, and ignores replies
 * until then. The first command moves on whatever its reply is, and that reply is kept as
 * elmVersion if it begins with ELM. Later commands move on only after OK, and more than two failed
 * replies to one command start the list over.
 */
package app.protocol;

import android.os.Handler;

import app.log.Logger;

class InitStep extends ElmDriver.Step {

    final ElmDriver driver;
    final byte[][] commands = new byte[][]{};
    int errorCount = 0;
    int index = 0;
    boolean ready = false;
    final Handler timeoutHandler = new InitTimeoutHandler(this);

    InitStep(ElmDriver driver) {
        driver.super();
        this.driver = driver;
    }

    /**
     * Echo checking stays off for the first command only; from the second command on, the driver
     * checks echoes.
     */
    final void sendCurrent() {
        if (index >= commands.length) {
            driver.switchStep(this, driver.protocolStep);
            return;
        }

        Logger.verbose("sende elm init step " + new String(commands[index]));
        if (index > 0) driver.initializing = false;
        driver.sendOrQueue(commands[index]);
    }

    @Override
    public void leave() {
        timeoutHandler.removeMessages(0);
    }

    @Override
    public void enter(int arg) {
        index = 0;
        driver.initializing = true;
        driver.multiPidOk = false;
        ready = false;
        timeoutHandler.sendEmptyMessageDelayed(0, 200);
    }

    @Override
    public void onReply(char[] msg, ElmDriver.ReplyType type) {
        if (!ready) return;

        Logger.info("" + type + " " + new String(msg));

        // Any reply to the first command moves on, with or without OK.
        if (index == 0) {
            if (msg.length > 3 && msg[0] == 'E' && msg[1] == 'L' && msg[2] == 'M') {
                driver.elmVersion = new String(msg);
                Logger.info("" + driver.elmVersion);
            }

            index++;
            return;

        } else if (type == ElmDriver.ReplyType.OK) {
            index++;
            errorCount = 0;
        } else {
            errorCount++;
        }
    }

    @Override
    public void onTick() {
        if (!ready) return;

        // Replies that were not OK leave index unchanged, so the same command is sent again.
        if (errorCount > 2) {
            errorCount = 0;
            enter(0);
        } else {
            sendCurrent();
        }
    }

    @Override
    public String toString() {
        return "";
    }
}
