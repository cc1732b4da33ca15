// Stand-in for the Wi-Fi head-up display (a device, not part of the app): see the class comment.
package standin.hud;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the WLAN head-up display (the device bmw.hud.wifi.ConnectThread talks to at its
 * HUD address). Listens on TCP 127.0.0.1 and speaks the frames as the app writes and reads them:
 * answers the approval request 7C 01 with the 27-byte approval 7C 03 (protocol version, shared
 * id, unique id), answers each 43-byte data frame 7C 02 with the ACK 7C 04 xx xx 00 once its
 * checksum (sum of bytes 2-40, little-endian at 41-42) holds, sends keep-alives 7C 05 on request
 * and records the phone's echoes and its 7C 06 abort. Frames it takes in are kept in order.
 */
public final class HudStandIn implements AutoCloseable {

    private final ServerSocket server;
    private final Thread thread;
    private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    private final List<byte[]> badChecksum = new ArrayList<>();
    private volatile OutputStream out;
    private volatile boolean closed;

    public HudStandIn() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(this::serve, "hud-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The next frame the phone sent, or null when none arrives within the time given. */
    public byte[] nextFrame(long timeoutMs) throws InterruptedException {
        return received.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Data frames whose checksum did not hold (they get no ACK). */
    public synchronized List<byte[]> badChecksumFrames() {
        return new ArrayList<>(badChecksum);
    }

    /** Sends a keep-alive; the phone answers with one. */
    public void sendKeepAlive() throws IOException {
        write(new byte[]{0x7C, 0x05});
    }

    private void serve() {
        while (!closed) {
            try (Socket s = server.accept()) {
                out = s.getOutputStream();
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (!closed) {
                    int head = in.read();
                    if (head < 0) break;
                    if (head != 0x7C) continue;
                    int type = in.readUnsignedByte();
                    byte[] frame;
                    switch (type) {
                        case 0x01: frame = readRest(in, type, 6); answerApproval(); break;
                        case 0x02: frame = readRest(in, type, 43); answerData(frame); break;
                        default: frame = new byte[]{0x7C, (byte) type}; break;
                    }
                    received.add(frame);
                }
            } catch (IOException e) {
                // connection gone: wait for the next one
            }
            out = null;
        }
    }

    private static byte[] readRest(DataInputStream in, int type, int length) throws IOException {
        byte[] frame = new byte[length];
        frame[0] = 0x7C;
        frame[1] = (byte) type;
        in.readFully(frame, 2, length - 2);
        return frame;
    }

    private void answerApproval() throws IOException {
        byte[] reply = new byte[27];
        reply[0] = 0x7C;
        reply[1] = 0x03;
        reply[2] = 0x03;
        for (int i = 3; i < 15; i++) reply[i] = (byte) 0x11;
        for (int i = 15; i < 27; i++) reply[i] = (byte) (i - 14);
        write(reply);
    }

    private void answerData(byte[] frame) throws IOException {
        int sum = 0;
        for (int i = 2; i < 41; i++) sum += frame[i] & 0xFF;
        int stated = (frame[41] & 0xFF) | ((frame[42] & 0xFF) << 8);
        if (stated != (sum & 0xFFFF)) {
            synchronized (this) { badChecksum.add(frame); }
            return;
        }
        write(new byte[]{0x7C, 0x04, frame[41], frame[42], 0x00});
    }

    private synchronized void write(byte[] data) throws IOException {
        OutputStream o = out;
        if (o != null) {
            o.write(data);
            o.flush();
        }
    }

    @Override
    public void close() throws IOException {
        closed = true;
        server.close();
    }
}
