/*
 * Delayed callback for IdleStep that sends the step's probe frame through the driver's queue,
 * starting the next polling round.
 */
package app.protocol;

import android.os.Handler;
import android.os.Message;

class IdleHandler extends Handler {

    final IdleStep step;

    IdleHandler(IdleStep step) {
        this.step = step;
    }

    @Override
    public void handleMessage(Message msg) {
        step.driver.sendOrQueue(step.probeFrame);
    }
}
