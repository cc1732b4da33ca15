/*
 * Runs on this handler's looper after DisconnectedStep's delay and closes the driver's transport
 * link.
 */
package app.protocol;

import android.os.Handler;
import android.os.Message;

class DisconnectHandler extends Handler {

    final DisconnectedStep step;

    DisconnectHandler(DisconnectedStep step) {
        this.step = step;
    }

    @Override
    public void handleMessage(Message msg) {
        step.driver.transport.disconnect();
    }
}
