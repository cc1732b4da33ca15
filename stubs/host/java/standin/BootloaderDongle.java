/*
 * Stand-in for the dongle in bootloader mode (not part of the app), on loopback TCP (reached
 * through ShadowTcpBluetoothSocket). It speaks the bootloader side of the firmware update: it
 * echoes the start sequence up to its CR, answers 'A' to 'C' and to the key "KBootloader", takes
 * pages of 'F' + 272 bytes + a sum byte (answering 'A' when the sum is right, 'E' otherwise) and
 * answers 'A' to the closing 'G'. The received pages make up `firmware`.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class BootloaderDongle {

    static final int PAGE = 272;
    static final byte[] START = "\"!bootloader\"\r".getBytes(StandardCharsets.US_ASCII);
    static final byte[] KEY = "KBootloader".getBytes(StandardCharsets.US_ASCII);

    private final ServerSocket server;
    /** The firmware as written page by page. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    /** True once 'G' came after the pages. */
    public volatile boolean started;
    public volatile int badPages;

    public BootloaderDongle() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "bootloader-dongle");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        try (Socket s = server.accept()) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            // start sequence, echoed byte by byte
            for (byte b : START) {
                int c = in.read();
                if (c != (b & 0xFF)) return;
                out.write(c);
                out.flush();
            }
            if (in.read() != 'C') return;
            out.write('A');
            out.flush();
            for (byte b : KEY) {
                if (in.read() != (b & 0xFF)) return;
            }
            out.write('A');
            out.flush();
            while (true) {
                int c = in.read();
                if (c == 'G') {
                    started = true;
                    out.write('A');
                    out.flush();
                    return;
                }
                if (c != 'F') return;
                byte[] page = in.readNBytes(PAGE + 1);
                if (page.length != PAGE + 1) return;
                byte sum = 'F';
                for (int i = 0; i < PAGE; i++) sum += page[i];
                if (sum == page[PAGE]) {
                    firmware.write(page, 0, PAGE);
                    out.write('A');
                } else {
                    badPages++;
                    out.write('E');
                }
                out.flush();
            }
        } catch (IOException e) {
            // link closed
        }
    }
}
