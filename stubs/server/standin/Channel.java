/*
 * Stand-in servers' side of the app's BlastSocket: frames (int32 LE length and bytes), the
 * session-key exchange (the peer's RSA public key in, the AES key and IV sealed with it out), and
 * AES on each frame after that. Used by the KMS and relay stand-ins.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.function.Consumer;

import javax.crypto.Cipher;

import unnamed.AesCipher;

public class Channel {
    private static final String PEM = "-----BEGIN PUBLIC KEY-----";

    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private AesCipher aes;
    private byte[] pending = new byte[0];
    private int pendingAt = 0;

    public Channel(Socket socket, InputStream in) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(in);
        this.out = socket.getOutputStream();
    }

    /**
     * Serves each connection to server on a thread of its own.
     */
    public static void accept(ServerSocket server, String name, Consumer<Socket> serve) {
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread thread = new Thread(() -> serve.accept(socket), name + "-client");
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, name);
        accept.setDaemon(true);
        accept.start();
    }

    public Socket socket() {
        return socket;
    }

    /**
     * The next frame's bytes, decrypted; a key exchange on the way is answered and skipped.
     */
    public byte[] readFrame() throws IOException {
        while (true) {
            int length = Integer.reverseBytes(in.readInt());
            byte[] raw = new byte[length];
            in.readFully(raw);
            if (new String(raw, 0, Math.min(raw.length, PEM.length()), StandardCharsets.ISO_8859_1).equals(PEM)) {
                sealKey(new String(raw, StandardCharsets.UTF_8));
                continue;
            }
            return aes != null ? aes.decrypt(raw) : raw;
        }
    }

    private void sealKey(String pem) throws IOException {
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        String keys = AesCipher.toHex(random);
        try {
            String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(body)));
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, key);
            writeRaw(Base64.getEncoder().encode(rsa.doFinal(keys.getBytes(StandardCharsets.US_ASCII))));
            aes = new AesCipher();
            aes.setKeys(keys);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("key exchange: " + e);
        }
    }

    /**
     * Answers the key exchange that the peer starts now (the phone waits for it before going on).
     */
    public void awaitKey() throws IOException {
        int length = Integer.reverseBytes(in.readInt());
        byte[] raw = new byte[length];
        in.readFully(raw);
        sealKey(new String(raw, StandardCharsets.UTF_8));
    }

    public void readFully(byte[] buffer) throws IOException {
        int filled = 0;
        while (filled < buffer.length) {
            if (pendingAt == pending.length) {
                pending = readFrame();
                pendingAt = 0;
            }
            int n = Math.min(buffer.length - filled, pending.length - pendingAt);
            System.arraycopy(pending, pendingAt, buffer, filled, n);
            pendingAt += n;
            filled += n;
        }
    }

    public byte[] read(int length) throws IOException {
        byte[] data = new byte[length];
        readFully(data);
        return data;
    }

    public int readByte() throws IOException {
        return read(1)[0];
    }

    public short readShort() throws IOException {
        byte[] data = read(2);
        return (short) ((data[0] & 0xFF) | (data[1] << 8));
    }

    public int readInt() throws IOException {
        byte[] data = read(4);
        return (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | data[3] << 24;
    }

    public long readLong() throws IOException {
        return (readInt() & 0xFFFFFFFFL) | ((long) readInt() << 32);
    }

    /**
     * A message the phone sent with its length.
     */
    public byte[] readWithLength() throws IOException {
        return read(readInt());
    }

    public synchronized void send(byte[] data) throws IOException {
        writeRaw(aes != null ? aes.encrypt(data) : data);
    }

    public void sendWithLength(byte[] data) throws IOException {
        ByteArrayOutputStream framed = new ByteArrayOutputStream();
        framed.write(le(data.length, 4));
        framed.write(data);
        send(framed.toByteArray());
    }

    private synchronized void writeRaw(byte[] data) throws IOException {
        out.write(le(data.length, 4));
        out.write(data);
        out.flush();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * value as size bytes, little-endian.
     */
    public static byte[] le(long value, int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (value >> (8 * i));
        }
        return data;
    }
}
