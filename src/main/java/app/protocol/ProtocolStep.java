/*
 * A short pause between init and the protocol search. An entry with 0 waits 50 ms and prepares the
 * adapter version for the listener; any other entry waits 500 ms and reuses the earlier text.
 * chooseProtocol then starts a full search or, with the single-car pref and a stored protocol, a
 * search for that protocol only.
 */
package app.protocol;

import android.os.Handler;

import app.log.Logger;
import app.prefs.PrefRegistry;

class ProtocolStep extends ElmDriver.Step {

    final ElmDriver driver;
    final Handler handler = new ProtocolHandler(this);
    char[] pending;

    ProtocolStep(ElmDriver driver) {
        driver.super();
        this.driver = driver;
    }

    @Override
    public void leave() {
        handler.removeMessages(0);
    }

    @Override
    public void enter(int arg) {

        if (arg == 0) {
            handler.sendEmptyMessageDelayed(0, 50);
            pending = (driver.elmVersion + "").toCharArray();
        } else {
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    public void onReply(char[] msg, ElmDriver.ReplyType type) {

    }

    @Override
    public void onTick() {
    }

    void chooseProtocol() {
        // A stored protocol is used only when the single-car pref is on and the stored value is
        // not the default.
        if (PrefRegistry.GeneralPrefs.elmSingleCar.getValue() && !PrefRegistry.GeneralPrefs.elmLastProtocol.isDefault()) {
            int proto = PrefRegistry.GeneralPrefs.elmLastProtocol.getValue();
            Logger.warn("switch mit single car und proto " + proto);
            driver.switchStepWith(this, driver.findProtocolStep, proto);
        } else {
            driver.switchStep(this, driver.findProtocolStep);
        }
    }

    @Override
    public String toString() {
        return "";
    }
}
