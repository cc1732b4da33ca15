/*
 * Delayed callback for FindProtocolStep: after a retry delay it runs the step's onTick, which
 * sends the next probe.
 */
package app.protocol;

import android.os.Handler;
import android.os.Message;

class FindProtocolHandler extends Handler {

    final FindProtocolStep step;

    FindProtocolHandler(FindProtocolStep step) {
        this.step = step;
    }

    @Override
    public void handleMessage(Message msg) {
        step.onTick();
    }
}
