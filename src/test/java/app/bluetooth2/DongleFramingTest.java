/*
 * Feeds characters one at a time into the dongle connection thread's receive path and collects the
 * frames it posts to a main-looper handler as MESSAGE_RECEIVED messages. The thread is never
 * started: onCharReceived runs on the test thread, and idling the main looper moves the posted
 * frames into the shared list.
 */
package app.bluetooth2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the dongle thread cuts the received bytes into frames. */
@RunWith(RobolectricTestRunner.class)
public class DongleFramingTest {

    final List<char[]> frames = new ArrayList<>();
    final DongleConnectionThread thread = new DongleConnectionThread(BluetoothAdapter.getDefaultAdapter(),
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == BluetoothConnectionThread.MESSAGE_RECEIVED) frames.add((char[]) msg.obj);
                }
            }, false, true, "00:12:AB:34:CD:56");

    /**
     * Without the idle the posted frames stay queued on the looper and frames stays empty.
     */
    void receive(char... chars) {
        for (char c : chars) thread.onCharReceived(c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void escapedBytesStayInTheFrameAndEmptyFramesAreDropped() {
        // B40 with the value bytes '>' '<' and a timestamp holding '<' '>', escaped pairwise
        receive('>', 'B', '4', '0', '<', '>', '<', '<', (char) 0, (char) 0, '<', '<', '>', '>', '>');

        // Two unescaped '>' arrive, the first with nothing before it, yet only one frame is
        // posted.
        assertEquals(1, frames.size());
        assertArrayEquals(new char[]{'B', '4', '0', '>', '<', 0, 0, '<', '>'}, frames.get(0));
    }

    @Test
    public void aFrameHoldsAtMost255Chars() {
        // Only the length is checked, so which 45 of the 300 characters are left out is not fixed
        // here.
        for (int i = 0; i < 300; i++) thread.onCharReceived('x');
        receive('>');

        assertEquals(255, frames.get(0).length);
    }
}
