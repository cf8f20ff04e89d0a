// Stand-in BMC (stubs/, not a real device): answers what the replacement com.supermicro.ipmi and
// com.supermicro.redfish libraries send, IPMI v1.5 over LAN on UDP and the Redfish update upload on
// HTTP, from a settings file (stubs/bmc.properties). What requests change is kept in memory.
//   java -cp target/evrivex.jar standin.StandInBmc stubs/bmc.properties
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.supermicro.ipmi.ByteUtility;
import com.supermicro.ipmi.IPMIInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one in-memory BMC state, shared under this object's lock by the IPMI receive thread and
 * the HTTP handler threads. Both answer and the synchronized block in redfish first call
 * applyCompletedTasks, so an uploaded image takes effect only once the next request arrives. It
 * then sets firmware, drops every activated IPMI session and leaves IPMI silent for reset.seconds.
 * IPMI requests go from answer to challenge, activate or command; Redfish POSTs go from redfish to
 * upload.
 */
public class StandInBmc {
    private static final int APP = 0x06;
    private static final int STORAGE = 0x0A;
    private static final int OEM_MEL = 0x30;
    /** GUID byte 15, 1 to 9: the board names an image's first line gives. */
    private static final String[] BOARDS = { "", "X12", "X12RoT", "X12RoTHW1", "AST2600", "AST2600HW1",
        "H12RoT", "B12RoTHW1", "BH12RoTHW1", "B12AST2600RoTHW1" };
    private static final int SEL_CAPACITY = 1024;
    /** How long an update task takes to apply the image. */
    private static final long APPLY_MILLIS = 3000;
    private static final String TASKS = "/redfish/v1/TaskService/Tasks/";

    private final Properties settings;
    private final byte[] guid = new byte[16];
    private final byte[] password;
    private final SecureRandom random = new SecureRandom();
    private final List<byte[]> sel = new ArrayList<>();
    private final List<byte[]> sdrs = new ArrayList<>();
    private final List<String[]> mel = new ArrayList<>();
    private final Map<Integer, byte[]> challenges = new HashMap<>();
    private final Set<Integer> sessions = new HashSet<>();
    private final List<Task> tasks = new ArrayList<>();
    private String firmware;
    private long selTimeOffset;
    private long lastAddition = 0xFFFFFFFFL;
    private long lastErase = 0xFFFFFFFFL;
    private int reservation;
    private long silentUntil;

    /** An update: it completes APPLY_MILLIS after the upload, unless the image was refused. */
    private static class Task {
        final long start = System.currentTimeMillis();
        final String version;
        final String refusal;
        boolean applied;

        Task(String version, String refusal) {
            this.version = version;
            this.refusal = refusal;
        }
    }

    public StandInBmc(Properties settings) {
        this.settings = settings;
        password = IPMIInterface.pad16(settings.getProperty("password"));
        firmware = settings.getProperty("firmware");
        String hex = settings.getProperty("guid");
        for (int i = 0; i < 16; i++) {
            guid[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        for (int i = 1; settings.containsKey("sel." + i); i++) {
            String[] v = settings.getProperty("sel." + i).split(",");
            byte[] record = new byte[16];
            System.arraycopy(ByteUtility.toBytes(i, 2), 0, record, 0, 2);
            record[2] = 0x02;
            System.arraycopy(ByteUtility.toBytes(Long.parseLong(v[0]), 4), 0, record, 3, 4);
            record[7] = 0x20;
            record[9] = 0x04;
            for (int j = 1; j < 7; j++) {
                record[9 + j] = (byte) Integer.decode(v[j].trim()).intValue();
            }
            sel.add(record);
            lastAddition = Long.parseLong(v[0]); // the last record loaded is the most recent addition
        }
        TreeMap<Integer, String> sensors = new TreeMap<>();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("sdr.")) {
                sensors.put(Integer.decode(key.substring(4)), settings.getProperty(key));
            }
        }
        for (Map.Entry<Integer, String> sensor : sensors.entrySet()) {
            String[] v = sensor.getValue().split(",", 2);
            byte[] name = v[1].getBytes(StandardCharsets.US_ASCII);
            // Compact sensor record (02h): header, then owner, LUN, number, entity, ..., sensor type
            // at 12, ID string type/length at 31 and the ID string.
            byte[] record = Arrays.copyOf(new byte[] { (byte) (sdrs.size() + 1), (byte) ((sdrs.size() + 1) >> 8),
                0x51, 0x02, (byte) (27 + name.length), 0x20, 0, (byte) sensor.getKey().intValue() }, 32 + name.length);
            record[12] = (byte) Integer.decode(v[0].trim()).intValue();
            record[31] = (byte) (0xC0 | name.length);
            System.arraycopy(name, 0, record, 32, name.length);
            sdrs.add(record);
        }
        for (int i = 1; settings.containsKey("mel." + i); i++) {
            mel.add(settings.getProperty("mel." + i).split("\\|", 5));
        }
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (FileReader reader = new FileReader(args.length > 0 ? args[0] : "stubs/bmc.properties")) {
            settings.load(reader);
        }
        new StandInBmc(settings).start();
        System.out.println("Stand-in BMC: IPMI on UDP port " + settings.getProperty("ipmi.port")
                + ", Redfish on HTTP port " + settings.getProperty("redfish.port"));
    }

    public void start() throws IOException {
        DatagramSocket udp = new DatagramSocket(Integer.parseInt(settings.getProperty("ipmi.port")));
        Thread ipmi = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    udp.receive(request);
                    byte[] reply = answer(buffer, request.getLength());
                    if (reply != null) {
                        udp.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "stand-in IPMI");
        ipmi.setDaemon(true);
        ipmi.start();
        // Redfish is served over plain HTTP and only under /redfish/v1/, whereas Redfish services
        // are reached over HTTPS.
        HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(settings.getProperty("redfish.port"))), 0);
        http.createContext("/redfish/v1/", this::redfish);
        http.start();
    }

    private long deviceTime() {
        return System.currentTimeMillis() / 1000 + selTimeOffset;
    }

    /** Applies the image of a task that has completed: the new version, then the reset. */
    private void applyCompletedTasks() {
        for (Task task : tasks) {
            long done = task.start + APPLY_MILLIS;
            if (!task.applied && task.refusal == null && System.currentTimeMillis() >= done) {
                task.applied = true;
                firmware = task.version;
                sessions.clear();
                silentUntil = done + 1000L * Integer.parseInt(settings.getProperty("reset.seconds"));
            }
        }
    }

    /** The reply packet to an IPMI request packet, or null for none. */
    private synchronized byte[] answer(byte[] packet, int length) {
        byte[] message = IPMIInterface.messageOf(packet, length);
        applyCompletedTasks();
        if (message == null || System.currentTimeMillis() < silentUntil) {
            return null;
        }
        int authType = packet[4];
        // The session sequence number before the session ID is never read, so replayed or
        // out-of-order packets are still answered, unlike IPMI v1.5, where packets outside the
        // sequence window are dropped.
        int sessionId = ByteUtility.toInt(packet, 9, 4);
        boolean passwordOk = authType == IPMIInterface.AUTH_STRAIGHT_PASSWORD && Arrays.equals(password,
                Arrays.copyOfRange(packet, IPMIInterface.AUTH_CODE_OFFSET, IPMIInterface.AUTH_CODE_OFFSET + 16));
        int netFn = (message[1] & 0xFF) >> 2;
        int cmd = message[5] & 0xFF;
        byte[] data = Arrays.copyOfRange(message, 6, message.length - 1);
        byte[] response;
        if (netFn == APP && cmd == 0x37) {
            response = ok(guid);
        } else if (authType == IPMIInterface.AUTH_NONE && netFn == APP && cmd == 0x39) {
            response = challenge(data);
        } else if (netFn == APP && cmd == 0x3A && challenges.containsKey(sessionId)) {
            response = activate(sessionId, data, passwordOk);
            // A refused activation is answered without authentication.
            authType = passwordOk ? authType : IPMIInterface.AUTH_NONE;
        } else if (passwordOk && sessions.contains(sessionId)) {
            response = command(netFn, cmd, data);
        } else {
            return null;
        }
        return IPMIInterface.packet(authType, 0, sessionId, password, IPMIInterface.message(message[3] & 0xFF,
                (netFn + 1) << 2, IPMIInterface.BMC_ADDRESS, message[4] & 0xFF, cmd, response));
    }

    private byte[] challenge(byte[] data) {
        String user = new String(data, 1, 16, StandardCharsets.US_ASCII).replace("\0", "");
        if (data[0] != IPMIInterface.AUTH_STRAIGHT_PASSWORD || !user.equals(settings.getProperty("user"))) {
            return new byte[] { (byte) 0x81 }; // invalid user name
        }
        int temporaryId = random.nextInt(Integer.MAX_VALUE - 1) + 1;
        byte[] challenge = new byte[16];
        random.nextBytes(challenge);
        challenges.put(temporaryId, challenge);
        return ok(ByteUtility.toBytes(temporaryId, 4), challenge);
    }

    private byte[] activate(int sessionId, byte[] data, boolean passwordOk) {
        byte[] challenge = challenges.remove(sessionId);
        if (!passwordOk || !Arrays.equals(challenge, Arrays.copyOfRange(data, 2, 18))) {
            return new byte[] { (byte) 0x86 }; // privilege level not available to this user
        }
        sessions.add(sessionId);
        return ok(new byte[] { IPMIInterface.AUTH_STRAIGHT_PASSWORD }, ByteUtility.toBytes(sessionId, 4),
                ByteUtility.toBytes(1, 4), new byte[] { data[1] });
    }

    private byte[] command(int netFn, int cmd, byte[] data) {
        switch (netFn << 8 | cmd) {
            case APP << 8 | 0x3B: // Set Session Privilege Level, up to administrator
                return data[0] <= 4 ? ok(data[0]) : new byte[] { (byte) 0x80 };
            case APP << 8 | 0x3C: // Close Session
                sessions.remove(ByteUtility.toInt(data, 0, 4));
                return ok();
            case APP << 8 | 0x01: // Get Device ID
                return deviceId();
            case STORAGE << 8 | 0x40: // Get SEL Info
                return ok(new byte[] { 0x51 }, ByteUtility.toBytes(sel.size(), 2),
                        ByteUtility.toBytes(16 * (SEL_CAPACITY - sel.size()), 2), ByteUtility.toBytes(lastAddition, 4),
                        ByteUtility.toBytes(lastErase, 4), new byte[] { 0x02 });
            case STORAGE << 8 | 0x42: // Reserve SEL
            case STORAGE << 8 | 0x22: // Reserve SDR Repository
                // Reserve SEL and Reserve SDR Repository share one counter, so reserving either
                // cancels the other's reservation for Clear SEL, whereas IPMI keeps the two
                // reservations separate.
                reservation = (reservation + 1) & 0xFFFF;
                return ok(ByteUtility.toBytes(reservation, 2));
            case STORAGE << 8 | 0x43: // Get SEL Entry
                return record(sel, data);
            case STORAGE << 8 | 0x47: // Clear SEL
                if (ByteUtility.toInt(data, 0, 2) != reservation || !new String(data, 2, 3, StandardCharsets.US_ASCII).equals("CLR")) {
                    return new byte[] { (byte) 0xC5 }; // reservation cancelled or invalid
                }
                // The action byte after "CLR" is ignored and erasure is always reported as
                // completed (01h), whereas in IPMI AAh starts the erase and 00h only asks for its
                // progress.
                sel.clear();
                lastErase = deviceTime();
                return ok(new byte[] { 0x01 });
            case STORAGE << 8 | 0x48: // Get SEL Time
                return ok(ByteUtility.toBytes(deviceTime(), 4));
            case STORAGE << 8 | 0x49: // Set SEL Time
                selTimeOffset = ByteUtility.toLong(data, 0, 4) - System.currentTimeMillis() / 1000;
                return ok();
            case STORAGE << 8 | 0x20: // Get SDR Repository Info
                return ok(new byte[] { 0x51 }, ByteUtility.toBytes(sdrs.size(), 2), new byte[] { (byte) 0xFF, (byte) 0xFF },
                        ByteUtility.toBytes(0xFFFFFFFFL, 4), ByteUtility.toBytes(0xFFFFFFFFL, 4), new byte[] { 0x00 });
            case STORAGE << 8 | 0x23: // Get SDR
                return record(sdrs, data);
            case OEM_MEL << 8 | 0x01: // Get MEL Count
                return ok(ByteUtility.toBytes(mel.size(), 2));
            case OEM_MEL << 8 | 0x02: // Get MEL Entry
                return melEntry(ByteUtility.toInt(data, 0, 2));
            case OEM_MEL << 8 | 0x03: // Clear MEL
                mel.clear();
                return ok();
            default:
                return new byte[] { (byte) 0xC1 }; // invalid command
        }
    }

    private byte[] deviceId() {
        // "1.02.03": revision 1 = 1 (binary), revision 2 = 02h (BCD), auxiliary 03h 00h 00h 00h.
        String[] version = firmware.split("\\.");
        byte[] response = ok(new byte[] { 0x20, 0x01, (byte) (Integer.parseInt(version[0]) & 0x7F),
            (byte) Integer.parseInt(version[1], 16), 0x51, (byte) 0xBF },
                ByteUtility.toBytes(Integer.decode(settings.getProperty("manufacturer.id")), 3),
                ByteUtility.toBytes(Integer.decode(settings.getProperty("product.id")), 2));
        return version.length > 2 ? ok(Arrays.copyOfRange(response, 1, response.length),
                new byte[] { (byte) Integer.parseInt(version[2], 16), 0, 0, 0 }) : response;
    }

    /** Get SEL Entry and Get SDR: record ID 0000h is the first; the next ID follows, FFFFh after the last. */
    private static byte[] record(List<byte[]> records, byte[] data) {
        // The reservation ID in bytes 0 and 1 is never checked, and FFFFh finds no SEL entry,
        // unlike IPMI, where FFFFh asks for the last entry.
        int recordId = ByteUtility.toInt(data, 2, 2);
        for (int i = 0; i < records.size(); i++) {
            byte[] record = records.get(i);
            if (recordId == 0 || recordId == ByteUtility.toInt(record, 0, 2)) {
                int next = i + 1 < records.size() ? ByteUtility.toInt(records.get(i + 1), 0, 2) : 0xFFFF;
                int offset = data[4] & 0xFF;
                int count = (data[5] & 0xFF) == 0xFF ? record.length - offset : data[5] & 0xFF;
                return ok(ByteUtility.toBytes(next, 2), Arrays.copyOfRange(record, offset, offset + count));
            }
        }
        return new byte[] { (byte) 0xCB }; // requested record not present
    }

    private byte[] melEntry(int index) {
        if (index < 1 || index > mel.size()) {
            return new byte[] { (byte) 0xC9 }; // parameter out of range
        }
        String[] entry = mel.get(index - 1);
        String text = entry[1] + "\0" + entry[2] + "\0" + entry[3] + "\0" + entry[4] + "\0";
        return ok(ByteUtility.toBytes(Long.parseLong(entry[0]), 4), text.getBytes(StandardCharsets.US_ASCII));
    }

    /** Completion code 00h, then the parts. */
    private static byte[] ok(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static byte[] ok(byte value) {
        return ok(new byte[] { value });
    }

    /** POST UpdateService/upload, multipart, starts a task; GET TaskService/Tasks/n tells its state. */
    private void redfish(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (settings.getProperty("user") + ":" + settings.getProperty("password")).getBytes(StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        String reply = "";
        int status;
        synchronized (this) {
            applyCompletedTasks();
            // Only Basic authentication with the configured user and password is accepted, with no
            // Redfish sessions, and a 401 carries no WWW-Authenticate header.
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
            } else if (path.equals("/redfish/v1/UpdateService/upload") && exchange.getRequestMethod().equals("POST")) {
                status = upload(exchange, new String(body, StandardCharsets.ISO_8859_1));
            } else if (path.matches(TASKS + "[1-9]\\d*") && Integer.parseInt(path.substring(TASKS.length())) <= tasks.size()) {
                Task task = tasks.get(Integer.parseInt(path.substring(TASKS.length())) - 1);
                long percent = Math.min(100, (System.currentTimeMillis() - task.start) * 100 / APPLY_MILLIS);
                String state = task.refusal != null ? "Exception" : percent < 100 ? "Running" : "Completed";
                reply = "{\"TaskState\":\"" + state + "\",\"PercentComplete\":"
                        + (task.refusal != null ? 0 : percent) + ",\"Message\":\"" + (task.refusal != null ? task.refusal : "") + "\"}";
                status = 200;
            } else {
                // Any other path, including the service root /redfish/v1/, gets 404.
                status = 404;
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int upload(HttpExchange exchange, String body) {
        Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!boundary.find()) {
            return 400;
        }
        String parameters = null;
        String header = null;
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String content = part.substring(split + 4, part.length() - 2);
            if (part.substring(0, split).contains("name=\"UpdateParameters\"")) {
                parameters = content;
            } else if (part.substring(0, split).contains("name=\"UpdateFile\"")) {
                header = content.split("\n", 2)[0].trim();
            }
        }
        if (parameters == null || header == null) {
            return 400;
        }
        System.out.println("UpdateParameters: " + parameters);
        String[] image = header.split(" ");
        String board = BOARDS[guid[15] < BOARDS.length ? Math.max(guid[15], 0) : 0];
        tasks.add(new Task(image.length == 2 ? image[1] : null, image.length == 2 && image[0].equals(board) ? null
                : "The image is not for this BMC (" + board + ")"));
        exchange.getResponseHeaders().set("Location", TASKS + tasks.size());
        return 202;
    }
}
