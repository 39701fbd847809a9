package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Blocking TCP socket. Every write goes out as one frame, its length (int32 LE) and its bytes;
 * after initCrypt the frame bytes are AES-encrypted one frame at a time. Reads decrypt whole
 * frames into a ByteQueue, from which receive and receiveFully take exactly the bytes asked for.
 */
public class BlastSocket {

    public enum BlastSocketOp {
        // receive the AES session key from the peer, under a fresh RSA key pair
        BLASTSOCK_CRYPT_RECVAESKEY
    }

    private static final int MAX_FRAME = 54576;

    private Socket socket;
    private DataInputStream input;
    private OutputStream output;
    private KmsCrypto crypto = null;
    private final ByteQueue queue = new ByteQueue(MAX_FRAME * 2);
    private final byte[] frame = new byte[MAX_FRAME];

    public BlastSocket(String ip, int port) throws IOException {
        open(new Socket(ip, port));
    }

    /**
     * Listen mode: waits for the peer on listenPort and takes its first connection.
     */
    public BlastSocket(int listenPort) throws IOException {
        ServerSocket server = new ServerSocket(listenPort);
        try {
            open(server.accept());
        } finally {
            server.close();
        }
    }

    private void open(Socket connected) throws IOException {
        socket = connected;
        socket.setTcpNoDelay(true);
        input = new DataInputStream(socket.getInputStream());
        output = socket.getOutputStream();
    }

    public String getLocalAddress() {
        return socket.getLocalAddress().getHostAddress();
    }

    public void setTimeout(int milliseconds) {
        try {
            socket.setSoTimeout(milliseconds);
        } catch (IOException e) {
            Logger.error("AnySupport", String.format("[Socket] set timeout <error : %s>", e.toString()));
        }
    }

    /**
     * Sends a fresh RSA public key, takes back the RSA-encrypted session key (key hex followed by
     * IV hex) and encrypts every later frame with it. False when the exchange fails.
     */
    public boolean initCrypt(BlastSocketOp op) {
        try {
            KmsCrypto newCrypto = new KmsCrypto();
            newCrypto.generateKeyPair();
            crypto = null;
            sendFrame(newCrypto.getPublicKey().getBytes(StandardCharsets.UTF_8));
            String sealed = new String(readFrame(), StandardCharsets.UTF_8);
            String sessionKey = newCrypto.rsaDecrypt(sealed, newCrypto.getPrivateKey());
            if (sessionKey == null || sessionKey.length() < 64) {
                return false;
            }
            newCrypto.setSessionKey(sessionKey);
            crypto = newCrypto;
            return true;
        } catch (Exception e) {
            Logger.error("AnySupport", String.format("[Socket] init crypt <error : %s>", e.toString()));
            return false;
        }
    }

    public void sendShort(short value) throws IOException {
        byte[] data = new byte[2];
        ByteUtils.writeShortLE(data, 0, value);
        send(data);
    }

    public short readShort() throws IOException {
        byte[] data = new byte[2];
        receiveFully(data);
        return ByteUtils.readShortLE(data, 0);
    }

    public void send(byte[] data) throws IOException {
        sendFrame(crypto != null ? crypto.aesEncrypt(data) : data);
    }

    /**
     * The bytes preceded by their length as int32 LE.
     */
    public void sendWithLength(byte[] data) throws IOException {
        byte[] framed = new byte[4 + data.length];
        ByteUtils.writeIntLE(framed, 0, data.length);
        System.arraycopy(data, 0, framed, 4, data.length);
        send(framed);
    }

    /**
     * Fills the whole buffer and returns it.
     */
    public byte[] receive(byte[] buffer) throws IOException {
        receiveFully(buffer);
        return buffer;
    }

    public void receiveFully(byte[] buffer) throws IOException {
        while (queue.getSize() < buffer.length) {
            byte[] data = readFrame();
            if (crypto != null) {
                data = crypto.aesDecrypt(data);
            }
            queue.enQueue(data, data.length);
        }
        queue.deQueue(buffer, buffer.length);
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            Logger.error("AnySupport", String.format("[Socket] close <error : %s>", e.toString()));
        }
    }

    private synchronized void sendFrame(byte[] data) throws IOException {
        byte[] header = new byte[4];
        ByteUtils.writeIntLE(header, 0, data.length);
        output.write(header);
        output.write(data);
        output.flush();
    }

    private byte[] readFrame() throws IOException {
        input.readFully(frame, 0, 4);
        int length = ByteUtils.readIntLE(frame, 0);
        if (length < 0 || length > MAX_FRAME) {
            throw new IOException("bad frame length " + length);
        }
        byte[] data = new byte[length];
        input.readFully(data);
        return data;
    }
}
