/*
 * Stand-in for the OBD dongle (a device, not part of the app) and the car behind it: a TCP server on
 * 127.0.0.1 that speaks the dongle's framed protocol as the app reads and writes it. The app reaches
 * it over its unchanged Bluetooth classic code through ShadowTcpBluetoothSocket (whose port is set
 * to this server's). The car's values follow a DriveProfile.
 *
 * App -> dongle, each ending with CR: "z>" wake-up, "a17"+codes query start (code = PID + 13),
 * "a16" query stop, "a99" drop the car and detect again, "a18NN" timing, "P..." engine maps.
 * Dongle -> app, each frame ending with '>', '<' before each pair of binary bytes: "B14"+version,
 * "C"+protocol, "B15"+VIN, "B70"+ECU+block+mask, "B71"+gearbox, "B31"/"B32" engine on/off every
 * 0.5 s, "B17" cycle start, "B4x"/"B5x"/"B6x" value frames (two value bytes, four bytes of ms since
 * B17), "B16" query stopped, "B99" car lost.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DongleStandIn implements Closeable {

    /** A value the dongle can read: its profile column, PID and frame id, and the scaling to raw. */
    static final class Channel {
        final String column;
        final int pid;
        final String frame;
        final double scale, offset;
        final boolean twoBytes;

        Channel(String column, int pid, String frame, double scale, double offset, boolean twoBytes) {
            this.column = column;
            this.pid = pid;
            this.frame = frame;
            this.scale = scale;
            this.offset = offset;
            this.twoBytes = twoBytes;
        }

        /** Raw = (value + offset) * scale, the inverse of the app's decoding. */
        int raw(double value) {
            long r = Math.round((value + offset) * scale);
            return (int) Math.max(0, Math.min(twoBytes ? 0xFFFF : 0xFF, r));
        }
    }

    static final List<Channel> CHANNELS = List.of(
            new Channel("load", 0x04, "B45", 255 / 100.0, 0, false),
            new Channel("coolant", 0x05, "B47", 1, 40, false),
            new Channel("map", 0x0B, "B52", 1, 0, false),
            new Channel("rpm", 0x0C, "B40", 4, 0, true),
            new Channel("speed", 0x0D, "B41", 1, 0, false),
            new Channel("timing", 0x0E, "B48", 2, 64, false),
            new Channel("intake", 0x0F, "B49", 1, 40, false),
            new Channel("maf", 0x10, "B42", 100, 0, true),
            new Channel("throttle", 0x11, "B44", 255 / 100.0, 0, false),
            new Channel("voltage", 0x42, "B4C", 1000, 0, true),
            new Channel("oil", 0x5C, "B67", 1, 40, false),
            new Channel("o2", 0x14, "B43", 200, 0, false),
            new Channel("fuelrelative", 0x22, "B4F", 100 / 0.079, 0, true),
            new Channel("fuelpressure", 0x23, "B4E", 10, 0, true),
            new Channel("lambda", 0x24, "B4D", 32768, 0, true),
            new Channel("baro", 0x33, "B4B", 0.1, 0, false),
            new Channel("cattemp", 0x3C, "B4A", 10, 40, true),
            new Channel("absload", 0x43, "B46", 255 / 100.0, 0, true),
            new Channel("pedal", 0x49, "B62", 0.75 * 255 / 100.0, 5 / 0.75, false),
            new Channel("mafsensor", 0x66, "B6A", 32, 0, true),
            new Channel("boost", 0x70, "B6B", 3200, 0, true));

    public final DriveProfile profile;
    private final ServerSocket server;
    private final long startMillis = System.currentTimeMillis();
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private volatile Socket client;
    private volatile boolean carPresent = true;
    private volatile boolean closed;
    private volatile boolean silent;

    // state of the current link, guarded by this
    private boolean detected;
    private List<Channel> query = new ArrayList<>();
    private long cycleStart;
    private boolean powerMode;

    private DongleStandIn(DriveProfile profile, int port) throws IOException {
        this.profile = profile;
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "dongle-standin-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the dongle for the profile on the port (0: a free one). */
    public static DongleStandIn start(DriveProfile profile, int port) throws IOException {
        return new DongleStandIn(profile, port);
    }

    /**
     * For the start command: the dongle with the profile the system property dongle.profile names
     * (default stubs/host/profiles/city.txt) on the port dongle.port (default: a free one), reached
     * through ShadowTcpBluetoothSocket on an enabled Bluetooth adapter.
     */
    public static DongleStandIn startForApp() throws IOException {
        DongleStandIn dongle = start(DriveProfile.loadDefault(), Integer.getInteger("dongle.port", 0));
        ShadowTcpBluetoothSocket.port = dongle.getPort();
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        org.robolectric.Shadows.shadowOf(adapter).setEnabled(true);
        org.robolectric.Shadows.shadowOf(adapter).setState(android.bluetooth.BluetoothAdapter.STATE_ON);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        System.out.println("== dongle stand-in on 127.0.0.1:" + dongle.getPort() + ", car " + dongle.profile.vin);
        return dongle;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The commands received so far, as text without the CR. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** The simulated time in seconds. */
    public double seconds() {
        return (System.currentTimeMillis() - startMillis) / 1000.0;
    }

    /** The supported PIDs: those whose value the profile has. */
    public List<Integer> supportedPids() {
        List<Integer> pids = new ArrayList<>();
        for (Channel c : CHANNELS) if (profile.has(c.column)) pids.add(c.pid);
        return pids;
    }

    /** Ends the radio link, as when the dongle loses power or goes out of range (a reset, not an end of stream). */
    public void dropLink() throws IOException {
        Socket s = client;
        if (s != null && !s.isClosed()) {
            try {
                s.setSoLinger(true, 0);
            } catch (SocketException closedMeanwhile) {
                return; // the accept loop closed it after the check: the link is already down
            }
            s.close();
        }
    }

    /** The dongle hangs: it stays connected but sends nothing more on this link. */
    public synchronized void hang() {
        silent = true;
    }

    /** The car goes away (ignition off, cable pulled): the dongle reports B99 and is silent after. */
    public synchronized void loseCar() throws IOException {
        carPresent = false;
        query.clear();
        if (detected) send("B99", new byte[0]);
        detected = false;
    }

    /** The car is back: the dongle detects it again. */
    public synchronized void findCar() throws IOException {
        carPresent = true;
        if (client != null && !detected) detect();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        server.close();
        dropLink();
    }

    private void acceptLoop() {
        while (!closed) {
            try (Socket s = server.accept()) {
                s.setTcpNoDelay(true);
                synchronized (this) {
                    client = s;
                    silent = false;
                    detected = false;
                    query = new ArrayList<>();
                }
                Thread ticker = new Thread(() -> tickLoop(s), "dongle-standin-ticks");
                ticker.setDaemon(true);
                ticker.start();
                readLoop(s.getInputStream());
            } catch (IOException e) {
                // link ended
            } finally {
                synchronized (this) {
                    client = null;
                }
            }
        }
    }

    private void readLoop(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == 0x0D) {
                onCommand(line.toByteArray());
                line.reset();
            } else {
                line.write(b);
            }
        }
    }

    private synchronized void onCommand(byte[] cmd) throws IOException {
        String text = new String(cmd, StandardCharsets.ISO_8859_1);
        commands.add(text);
        if (text.equals("z>")) {
            if (!detected && carPresent) {
                send("B143.00", new byte[0]);
                detect();
            }
        } else if (text.startsWith("a17")) {
            List<Channel> asked = new ArrayList<>();
            for (int i = 3; i < cmd.length; i++) {
                int pid = (cmd[i] & 0xFF) - 13;
                for (Channel c : CHANNELS)
                    if (c.pid == pid && profile.has(c.column) && !asked.contains(c)) asked.add(c);
            }
            cycleStart = System.currentTimeMillis();
            send("B17", new byte[0]);
            query = asked;
            // rpm, MAF and throttle together are the app's power request: the dongle then works
            // out power from the engine maps it was sent; here the profile's power column (kW) gives it.
            powerMode = profile.has("power") && has(asked, 0x0C) && has(asked, 0x10) && has(asked, 0x11);
        } else if (text.equals("a16")) {
            query = new ArrayList<>();
            send("B16", new byte[0]);
        } else if (text.equals("a99")) {
            query = new ArrayList<>();
            detected = false;
            if (carPresent) detect();
        } else if (text.startsWith("a18") && cmd.length >= 5) {
            send("B18" + text.substring(3, 5), new byte[0]);
        }
        // "P..." engine maps are only recorded.
    }

    private static boolean has(List<Channel> channels, int pid) {
        for (Channel c : channels) if (c.pid == pid) return true;
        return false;
    }

    /** Protocol, VIN, supported PID masks of the engine ECU 7E8, gearbox. */
    private void detect() throws IOException {
        send("C" + Character.toUpperCase(Character.forDigit(profile.protocol, 16)), new byte[0]);
        send("B15" + profile.vin, new byte[0]);
        Map<Integer, Integer> masks = new LinkedHashMap<>();
        List<Integer> pids = supportedPids();
        int top = 0;
        for (int pid : pids) top = Math.max(top, (pid - 1) / 32);
        for (int block = 0; block <= top; block++) masks.put(block, 0);
        for (int pid : pids) {
            int block = (pid - 1) / 32;
            masks.put(block, masks.get(block) | (1 << (31 - (pid - 1 - block * 32))));
        }
        for (int block = 0; block < top; block++) masks.put(block, masks.get(block) | 1); // next block
        for (Map.Entry<Integer, Integer> m : masks.entrySet()) {
            int v = m.getValue();
            send(String.format("B707E8%02X", m.getKey() * 32),
                    new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
        }
        send("B71", new byte[]{(byte) (profile.automatic ? 1 : 0)});
        detected = true;
    }

    private void tickLoop(Socket s) {
        long nextBeat = 0;
        int next = 0;
        while (!s.isClosed()) {
            try {
                synchronized (this) {
                    if (client != s) return;
                    long now = System.currentTimeMillis();
                    double t = seconds();
                    if (detected && now >= nextBeat) {
                        send(profile.value("rpm", t) > 0 ? "B31" : "B32", new byte[0]);
                        nextBeat = now + 500;
                    }
                    if (detected && !query.isEmpty()) {
                        Channel c = query.get(next++ % query.size());
                        int raw = c.raw(profile.value(c.column, t));
                        long ms = now - cycleStart;
                        if (powerMode && c.pid == 0x0C) {
                            // "B51": power in kW (two bytes), rpm * 4 (two bytes), then the time
                            int kw = (int) Math.round(profile.value("power", t));
                            send("B51", new byte[]{(byte) (kw >>> 8), (byte) kw, (byte) (raw >>> 8), (byte) raw,
                                    (byte) (ms >>> 24), (byte) (ms >>> 16), (byte) (ms >>> 8), (byte) ms});
                        } else {
                            byte[] data = c.twoBytes ? new byte[]{(byte) (raw >>> 8), (byte) raw} : new byte[]{(byte) raw, 0};
                            send(c.frame, new byte[]{data[0], data[1],
                                    (byte) (ms >>> 24), (byte) (ms >>> 16), (byte) (ms >>> 8), (byte) ms});
                        }
                    }
                }
                Thread.sleep(20);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    /** One frame: the text, then the binary bytes with '<' before each pair, then '>'. */
    private void send(String text, byte[] binary) throws IOException {
        Socket s = client;
        if (s == null || silent) return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < binary.length; i++) {
            if (i % 2 == 0 && i + 1 < binary.length) out.write('<');
            out.write(binary[i]);
        }
        out.write('>');
        OutputStream os = s.getOutputStream();
        os.write(out.toByteArray());
        os.flush();
    }
}
