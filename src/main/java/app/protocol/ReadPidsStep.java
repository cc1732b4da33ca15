/*
 * Reads identification data and PID support masks after the protocol is found. Entry waits 1 s and
 * sends the first frame through ReadPidsHandler. Each onTick reads the replies to the frame just
 * sent, then schedules the next frame 100 ms later. Round 0 passes up to 17 bytes to the listener,
 * and later rounds parse support masks into four block lists. After the last frame, buildPidMask
 * turns the masks into pidCounts, and the step moves to multiPidTestStep on CAN or to idleStep
 * otherwise.
 */
package app.protocol;

import android.os.Handler;

import app.car.Protocol;
import app.log.Logger;

import java.util.ArrayList;

class ReadPidsStep extends ElmDriver.Step {

    final ElmDriver driver;
    final byte[][] frames = new byte[][]{};
    final byte[] emptyFrame = new byte[]{};

    int index = 0;
    Handler timeoutHandler;
    /**
     * Bytes from round 0; places left unfilled keep '0'.
     */
    char[] pidBuffer = new char[17];

    /**
     * Support masks per block, chosen by the PID's first hex char: '0' for PID 00, '2' for 20, '4'
     * for 40 and '6' for 60.
     */
    ArrayList pidsBlock2 = new ArrayList();
    ArrayList pidsBlock4 = new ArrayList();
    ArrayList pidsBlock6 = new ArrayList();
    ArrayList pidsBlock0 = new ArrayList();

    ReadPidsStep(ElmDriver elm) {
        elm.super();
        driver = elm;
        timeoutHandler = new ReadPidsHandler(this);
    }

    @Override
    public void leave() {
        timeoutHandler.removeMessages(0);
    }

    @Override
    public void enter(int arg) {

        pidBuffer = new char[]{'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};

        index = 0;
        pidsBlock0.clear();
        pidsBlock2.clear();
        pidsBlock4.clear();
        pidsBlock6.clear();

        driver.messageCollector.clear();
        timeoutHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onReply(char[] msg, ElmDriver.ReplyType type) {

        if (type == ElmDriver.ReplyType.DIGIT) {
            // Unlike idle and monitor, replies are added without addFiltered, so masks from every
            // responder are kept.
            driver.messageCollector.add(msg);
        }
    }

    @Override
    public void onTick() {

        if (index == 0) {
            // Corrupt frames are kept in round 0.
            driver.messageCollector.moveToList(true);

            FrameBuilder message = driver.messageCollector.newestMessage();

            // Takes the lowest-id frame if its second char is '9'. From char 4, each pair whose
            // first char is '0' is skipped, and the rest are stored as bytes until 17 are
            // collected.
            if (message != null && message.data[1] == '9') {

                int len = 0;

                for (int i = 4; i < message.dataLength; i += 2) {
                    if (len >= pidBuffer.length) break;
                    if (message.data[i] == '0') continue;

                    pidBuffer[len] = CommandDecoder.nibblesToBytes(message.data[i], message.data[i + 1]);
                    len++;
                }

                if (len < pidBuffer.length) {
                    Logger.error("");
                }
            }

            driver.listener.onMessage(("" + new String(pidBuffer)).toCharArray());
            Logger.info("" + new String(pidBuffer));

        } else {
            driver.messageCollector.countNew();

            FrameBuilder receiverMessage;

            for (Object messageObj : driver.messageCollector.getList()) {
                receiverMessage = (FrameBuilder) messageObj;


                // Only 12-char frames of the form 41, a PID ending in 0, then four bytes are
                // masks; 4100BE1FA813 gives 0xBE1FA813 for block 0.
                if (!(receiverMessage.dataLength == 12 && receiverMessage.data[1] == '1' && receiverMessage.data[3] == '0')) {
                    continue;
                }

                char part1 = CommandDecoder.nibblesToBytes(receiverMessage.data[4], receiverMessage.data[5]);
                char part2 = CommandDecoder.nibblesToBytes(receiverMessage.data[6], receiverMessage.data[7]);
                char part3 = CommandDecoder.nibblesToBytes(receiverMessage.data[8], receiverMessage.data[9]);
                char part4 = CommandDecoder.nibblesToBytes(receiverMessage.data[10], receiverMessage.data[11]);
                int pidMask = part1 << 24 | part2 << 16 | part3 << 8 | part4;

                switch (receiverMessage.data[2]) {
                    case '6':
                        pidsBlock6.add(pidMask);
                        break;
                    case '4':
                        pidsBlock4.add(pidMask);
                        break;
                    case '2':
                        pidsBlock2.add(pidMask);
                        break;
                    case '0':
                        pidsBlock0.add(pidMask);
                        break;
                }

                // Passes the mask up with the frame's header bytes and the raw byte values as
                // chars.
                driver.messageBuilder.setLength(0);
                driver.messageBuilder.append("");
                driver.messageBuilder.append('0');
                driver.messageBuilder.append(receiverMessage.headerByte1);
                driver.messageBuilder.append(receiverMessage.headerByte2);
                driver.messageBuilder.append(receiverMessage.data[2]);
                driver.messageBuilder.append(receiverMessage.data[3]);
                driver.messageBuilder.append(part1);
                driver.messageBuilder.append(part2);
                driver.messageBuilder.append(part3);
                driver.messageBuilder.append(part4);
                driver.listener.onMessage(driver.messageBuilder.toString().toCharArray());
            }
        }

        driver.messageCollector.clear();

        // index counts rounds, so the handler's what-1 send uses frames[index] for the next round;
        // slot 0 belongs to the what-0 frame sent on entry.
        if (++index >= frames.length) {
            driver.buildPidMask(pidsBlock0, pidsBlock2, pidsBlock4, pidsBlock6);

            if (Protocol.isCan(driver.protocol)) {
                driver.switchStep(this, driver.multiPidTestStep);
            } else {
                driver.switchStep(this, driver.idleStep);

                driver.listener.onMessage("".toCharArray());
            }

            return;
        }

        timeoutHandler.sendEmptyMessageDelayed(1, 100);
    }


    @Override
    public String toString() {
        return "";
    }
}
