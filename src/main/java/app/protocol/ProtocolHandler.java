/*
 * Delayed callback for ProtocolStep: gives the listener the step's pending text, then starts the
 * protocol search.
 */
package app.protocol;

import android.os.Handler;
import android.os.Message;

class ProtocolHandler extends Handler {

    final ProtocolStep step;

    ProtocolHandler(ProtocolStep step) {
        this.step = step;
    }

    @Override
    public void handleMessage(Message msg) {
        step.driver.listener.onMessage(step.pending);
        step.chooseProtocol();
    }
}
