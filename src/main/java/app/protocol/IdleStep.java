/*
 * Keeps the link busy between monitoring runs by probing the car every 500 ms and checking the
 * reply. Replies collected during a round are read in onTick once the driver is ready again. Four
 * empty rounds in a row send the listener a message and restart from initStep.
 */
package app.protocol;

import android.os.Handler;

class IdleStep extends ElmDriver.Step {

    final ElmDriver driver;
    final byte[] probeFrame = new byte[]{};
    final Handler handler;
    int idleCount = 0;

    IdleStep(ElmDriver elm) {
        elm.super();
        handler = new IdleHandler(this);
        driver = elm;
    }

    @Override
    public void leave() {
        handler.removeMessages(0);
    }

    @Override
    public void enter(int arg) {
        idleCount = 0;
        driver.messageCollector.clear();
        // The first probe goes out after 200 ms; later ones are scheduled at the end of onTick.
        handler.sendEmptyMessageDelayed(0, 200);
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

        FrameBuilder builder = driver.messageCollector.newestMessage();

        // Only an empty round counts toward the restart; a frame that is not a PID 0C reply
        // neither counts nor resets the count.
        if (builder == null) {
            idleCount++;

            if (idleCount > 3) {
                driver.listener.onMessage("".toCharArray());

                driver.switchStep(this, driver.initStep);
                driver.messageCollector.clear();
                return;
            }
        } else if (builder.data[1] == '1' && builder.data[3] == 'C') {
            idleCount = 0;

            // First data byte of the PID 0C reply, compared with 0x07 below.
            int rpm = CommandDecoder.nibblesToBytes(builder.data[4], builder.data[5]);

            if (rpm > 0x07) {
                driver.listener.onMessage("".toCharArray());
            } else {

                driver.listener.onMessage("".toCharArray());
            }
        }

        driver.messageCollector.clear();
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public String toString() {
        return "IDLE";
    }
}
