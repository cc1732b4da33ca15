/*
 * Delayed start for InitStep: after the entry wait it marks the step ready and sends its current
 * command.
 */
package app.protocol;

import android.os.Handler;
import android.os.Message;

class InitTimeoutHandler extends Handler {

    final InitStep step;

    InitTimeoutHandler(InitStep step) {
        this.step = step;
    }

    @Override
    public void handleMessage(Message msg) {
        step.ready = true;
        step.sendCurrent();
    }
}
