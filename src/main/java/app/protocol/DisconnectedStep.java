/*
 * This is the driver's final step. On entry it writes one frame straight to the transport,
 * bypassing sendOrQueue and the echo check, and 50 ms later it closes the link through
 * DisconnectHandler. Leaving the step cancels that pending close.
 */
package app.protocol;

import android.os.Handler;

class DisconnectedStep extends ElmDriver.Step {

    final ElmDriver driver;
    Handler disconnectHandler = new DisconnectHandler(this);

    DisconnectedStep(ElmDriver driver) {
        driver.super();
        this.driver = driver;
    }

    @Override
    public void leave() {
        disconnectHandler.removeMessages(0);
    }

    @Override
    public void enter(int arg) {
        driver.transport.write(new byte[]{});

        disconnectHandler.sendEmptyMessageDelayed(0, 50);
    }

    @Override
    public void onReply(char[] msg, ElmDriver.ReplyType type) {
    }

    @Override
    public void onTick() {
    }

    @Override
    public String toString() {
        return "DISCON";
    }
}
