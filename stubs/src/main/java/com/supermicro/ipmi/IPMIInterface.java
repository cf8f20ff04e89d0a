// Replacement for com.supermicro.ipmi (stubs/, not the original library): IPMI v1.5 over LAN. RMCP
// over UDP, a session with authentication type 04h (straight password), message framing with both
// checksums. The BMC's port is -Dipmi.port (623 when unset).
package com.supermicro.ipmi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class IPMIInterface implements ISessionController {
    public static final int AUTH_NONE = 0;
    public static final int AUTH_STRAIGHT_PASSWORD = 4;
    public static final int BMC_ADDRESS = 0x20;
    public static final int SOFTWARE_ADDRESS = 0x81;
    /** Offset of the auth code in a packet (auth type at 4, sequence at 5, session ID at 9). */
    public static final int AUTH_CODE_OFFSET = 13;
    private static final int TIMEOUT_MS = 1000;

    private DatagramSocket socket;
    private InetSocketAddress bmc;
    private int authType = AUTH_NONE;
    private byte[] authCode;
    private int sessionId;
    private int sessionSeq;
    private boolean active;
    private int rqSeq;

    /** Opens the UDP socket only: commands sent now are sessionless. */
    void open(String ip) throws IOException {
        socket = new DatagramSocket();
        socket.setSoTimeout(TIMEOUT_MS);
        bmc = new InetSocketAddress(ip, Integer.getInteger("ipmi.port", 623));
    }

    @Override
    public IPMIInterface startup(IPMIInterfaceConfig config) {
        try {
            open(config.getIp());
            // Get Session Challenge: the temporary session ID, then the challenge string.
            byte[] challenge = sendCommand(IPMICommand.NETFN_APP, 0x39,
                    concat(new byte[] { AUTH_STRAIGHT_PASSWORD }, pad16(config.getUserName())));
            if (challenge != null) {
                sessionId = ByteUtility.toInt(challenge, 0, 4);
                authType = AUTH_STRAIGHT_PASSWORD;
                authCode = pad16(config.getPassword());
                // Activate Session: auth type, privilege, challenge, initial outbound sequence 1.
                byte[] activate = concat(new byte[] { AUTH_STRAIGHT_PASSWORD, config.getPrivilege() },
                        concat(Arrays.copyOfRange(challenge, 4, 20), ByteUtility.toBytes(1, 4)));
                byte[] session = sendCommand(IPMICommand.NETFN_APP, 0x3A, activate);
                if (session != null) {
                    sessionId = ByteUtility.toInt(session, 1, 4);
                    sessionSeq = ByteUtility.toInt(session, 5, 4);
                    active = true;
                    if (sendCommand(IPMICommand.NETFN_APP, 0x3B, new byte[] { config.getPrivilege() }) != null) {
                        return this;
                    }
                }
            }
        } catch (IOException e) {
            // no socket: the BMC can't be reached
        }
        closeSession();
        return null;
    }

    @Override
    public void closeSession() {
        if (active) {
            sendCommand(IPMICommand.NETFN_APP, 0x3C, ByteUtility.toBytes(sessionId, 4));
            active = false;
        }
        if (socket != null) {
            socket.close();
        }
    }

    /** The response data after the completion code, or null on no answer or an error code. */
    public synchronized byte[] sendCommand(int netFn, int cmd, byte[] data) {
        rqSeq = (rqSeq + 1) & 0x3F;
        byte[] request = packet(authType, active ? sessionSeq++ : 0, sessionId, authCode,
                message(BMC_ADDRESS, netFn << 2, SOFTWARE_ADDRESS, rqSeq << 2, cmd, data));
        try {
            socket.send(new DatagramPacket(request, request.length, bmc));
            byte[] buffer = new byte[1024];
            while (true) {
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                socket.receive(reply);
                byte[] response = messageOf(buffer, reply.getLength());
                // Late answers to earlier requests are skipped.
                if (response == null || (response[4] & 0xFF) >> 2 != rqSeq || (response[5] & 0xFF) != cmd) {
                    continue;
                }
                return response[6] == 0 ? Arrays.copyOfRange(response, 7, response.length - 1) : null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** An IPMI message: address, netFn/LUN, checksum, address, sequence/LUN, command, data, checksum. */
    public static byte[] message(int address1, int netFnLun, int address2, int seqLun, int cmd, byte[] data) {
        byte[] message = new byte[7 + data.length];
        message[0] = (byte) address1;
        message[1] = (byte) netFnLun;
        message[2] = checksum(message, 0, 2);
        message[3] = (byte) address2;
        message[4] = (byte) seqLun;
        message[5] = (byte) cmd;
        System.arraycopy(data, 0, message, 6, data.length);
        message[message.length - 1] = checksum(message, 3, message.length - 1);
        return message;
    }

    /** RMCP header, IPMI v1.5 session header (the auth code only when authenticated), message. */
    public static byte[] packet(int authType, int seq, int sessionId, byte[] authCode, byte[] message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] { 0x06, 0x00, (byte) 0xFF, 0x07, (byte) authType });
        out.writeBytes(ByteUtility.toBytes(seq, 4));
        out.writeBytes(ByteUtility.toBytes(sessionId, 4));
        if (authType != AUTH_NONE) {
            out.writeBytes(authCode);
        }
        out.write(message.length);
        out.writeBytes(message);
        return out.toByteArray();
    }

    /** The message a packet carries, or null when it isn't an IPMI packet or a checksum is wrong. */
    public static byte[] messageOf(byte[] packet, int length) {
        if (length < 14 || packet[0] != 0x06 || packet[3] != 0x07) {
            return null;
        }
        int at = AUTH_CODE_OFFSET + (packet[4] != AUTH_NONE ? 16 : 0);
        int n = at < length ? packet[at] & 0xFF : 0;
        if (n < 7 || at + 1 + n > length) {
            return null;
        }
        byte[] message = Arrays.copyOfRange(packet, at + 1, at + 1 + n);
        return checksum(message, 0, 3) == 0 && checksum(message, 3, n) == 0 ? message : null;
    }

    /** Two's complement of the sum; over a range that ends with its checksum it gives 0. */
    static byte checksum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i];
        }
        return (byte) -sum;
    }

    /** A user name or password as the 16-byte field IPMI v1.5 carries, padded with zeros. */
    public static byte[] pad16(String text) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), 16);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
