/*
 * Delayed sender for ReadPidsStep: what 0 sends the step's first frame, and any higher what sends
 * the frame at the step's current index.
 */
package app.protocol;

import android.os.Handler;
import android.os.Message;

class ReadPidsHandler extends Handler {

    final ReadPidsStep step;

    ReadPidsHandler(ReadPidsStep step) {
        this.step = step;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what > 0) {
            step.driver.sendOrQueue(step.frames[step.index]);
        } else {
            step.driver.sendOrQueue(step.emptyFrame);
        }
    }
}
