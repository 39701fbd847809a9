/*
 * Stand-in for the KMS, the login broker the app's KmsClient talks to. It speaks KmsClient's
 * handshake (session key, access code, agent details, server list, login, pool state with this
 * machine's relay address), accepts only the access codes it is started with, and afterwards
 * sends keep-alive, re-authentication and restart messages on command. An HTTP request on the
 * same port is answered 200, so the app's server-URL check finds it. It prints each step.
 */
package standin;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public class KmsServer {
    private static final Charset KOREAN = Charset.forName("EUC-KR");

    private final int port;
    private volatile ServerSocket server;
    private final Set<Integer> codes;
    private final int relayPort;
    private final PrintStream log;
    public String agentName = "Agent Kim";
    public String agentPhone = "02-1234-5678";
    private volatile Channel session;
    private volatile boolean reauth;

    public KmsServer(int port, Set<Integer> codes, int relayPort, PrintStream log) throws IOException {
        this.codes = codes;
        this.relayPort = relayPort;
        this.log = log;
        open(port);
        this.port = server.getLocalPort();
    }

    /**
     * Listens on loopback at this port (0: a free one).
     */
    private void open(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Channel.accept(server, "kms", this::serve);
    }

    public int port() {
        return port;
    }

    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try {
            PushbackInputStream in = new PushbackInputStream(socket.getInputStream(), 4);
            byte[] head = new byte[4];
            int n = in.read(head);
            if (n > 0 && Character.isLetter(head[0])) {
                log.println("[kms] http check answered");
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
                socket.close();
                return;
            }
            in.unread(head, 0, Math.max(n, 0));
            Channel channel = new Channel(socket, in);
            if (login(channel)) {
                session = channel;
                try {
                    listen(channel);
                } finally {
                    // logged out, or the connection is gone
                    if (session == channel) {
                        session = null;
                    }
                }
            } else {
                channel.close();
            }
        } catch (IOException e) {
            log.println("[kms] connection closed: " + e.getMessage());
        }
    }

    private static byte[] frame(int size, int opcode) {
        byte[] data = new byte[size];
        data[0] = (byte) opcode;
        data[1] = (byte) (opcode >> 8);
        return data;
    }

    private static void put(byte[] data, int offset, byte[] value, int max) {
        System.arraycopy(value, 0, data, offset, Math.min(value.length, max - 1));
    }

    private boolean login(Channel channel) throws IOException {
        int opcode = channel.readShort() & 0xFFFF;
        log.println(String.format("[kms] session key sent; login request 0x%04X%s", opcode, opcode == 0x0363 ? " (re-authentication)" : ""));
        channel.send(frame(2, 0x035D));
        byte[] auth = channel.read(6);
        int code = (auth[2] & 0xFF) | (auth[3] & 0xFF) << 8 | (auth[4] & 0xFF) << 16 | auth[5] << 24;
        if (!codes.contains(code)) {
            log.println("[kms] access code " + code + " refused");
            channel.send(frame(2, 0x0360));
            return false;
        }
        channel.send(frame(2, 0x035F));
        byte[] host = channel.read(52);
        log.println("[kms] access code " + code + " accepted; phone " + text(host, 18, 18) + " at " + text(host, 2, 16));

        byte[] agent = frame(147, 832);
        put(agent, 32, agentName.getBytes(KOREAN), 30);
        put(agent, 62, agentPhone.getBytes(KOREAN), 15);
        channel.send(agent);

        String relayIp = channel.socket().getLocalAddress().getHostAddress();
        byte[] list = frame(52, 835);
        System.arraycopy(Channel.le(1, 4), 0, list, 2, 4);
        System.arraycopy(Channel.le(1, 4), 0, list, 6, 4);
        channel.send(list);
        byte[] entry = frame(72, 0x0349);
        put(entry, 22, relayIp.getBytes(StandardCharsets.US_ASCII), 16);
        channel.send(entry);

        channel.read(72);
        channel.send(frame(52, 0x0353));
        channel.read(68);
        channel.send(frame(72, 0x01AF));
        channel.read(68);
        byte[] pool = frame(72, 0x01BB);
        put(pool, 22, relayIp.getBytes(StandardCharsets.US_ASCII), 16);
        System.arraycopy(Channel.le(relayPort, 2), 0, pool, 38, 2);
        channel.send(pool);
        log.println("[kms] login done; agent " + agentName + " " + agentPhone + ", relay " + relayIp + ":" + relayPort);
        return true;
    }

    private static String text(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.US_ASCII).trim();
    }

    private void listen(Channel channel) throws IOException {
        while (true) {
            int opcode = channel.readShort() & 0xFFFF;
            channel.read(66);
            if (opcode == 0x0322) {
                log.println("[kms] logout");
                channel.close();
                return;
            }
            // the page connect that answers a keep-alive
            channel.send(frame(72, reauth ? 0x01BB : 0x01AF));
            log.println(reauth ? "[kms] pool state sent: re-authentication" : "[kms] keep-alive answered");
            reauth = false;
        }
    }

    /**
     * keepalive, reauth or restart, sent to the logged-in phone.
     */
    public String command(String what) throws IOException {
        Channel channel = session;
        if (channel == null && !what.equals("down") && !what.equals("up")) {
            return "[kms] no phone is logged in";
        }
        switch (what) {
            case "keepalive":
            case "reauth":
                reauth = what.equals("reauth");
                channel.send(frame(72, 0x01D6));
                return "[kms] keep-alive sent";
            case "down":
                server.close();
                return "[kms] refuses connections";
            case "up":
                if (server.isClosed()) {
                    open(port);
                }
                return "[kms] accepts connections";
            case "restart":
                channel.send(frame(72, 0x01D8));
                return "[kms] restart sent";
            default:
                return "[kms] commands: keepalive, reauth, restart, down, up";
        }
    }
}
