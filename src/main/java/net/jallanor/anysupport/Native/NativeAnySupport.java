package net.jallanor.anysupport.Native;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import unnamed.BlastSocket;
import unnamed.ByteUtils;
import unnamed.EventDispatcher;
import unnamed.Logger;
import unnamed.Packet;
import unnamed.RemoteControlConfig;
import unnamed.SessionConfig;

/**
 * The session engine. It connects to the relay that the login gave, sends the phone's packets,
 * screen frames and state to the agent's viewer, and hands the viewer's events to the
 * EventDispatcher.
 *
 * Wire form, over BlastSocket: every message is sent with its length. Phone to viewer: a kind
 * byte, then its payload (HELLO text, PACKET bytes, SCREEN size/rotation/format int32 LE and the
 * data, or one int32 LE for ROTATION, SCALE, INVITE and DUMMY). Viewer to phone: one event as
 * UTF-8 text (see EventDispatcher).
 */
public class NativeAnySupport {
    public static final byte HELLO = 1;
    public static final byte PACKET = 2;
    public static final byte SCREEN = 3;
    public static final byte ROTATION = 4;
    public static final byte SCALE = 5;
    public static final byte INVITE = 6;
    public static final byte DUMMY = 7;

    private Context context;
    private EventDispatcher dispatcher;
    private RemoteControlConfig settings = RemoteControlConfig.getInstance();
    private SessionConfig config;
    private volatile BlastSocket socket;
    private volatile boolean stopping;
    private Thread sessionThread;

    public NativeAnySupport(Context context) {
        this.context = context;
    }

    public void setEventDispatcher(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Opens the session with this config on a new thread; a running one is stopped first.
     */
    public synchronized void applySessionConfig(final SessionConfig config) {
        stopAnySupport();
        this.config = config;
        stopping = false;
        sessionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runSession(config);
            }
        });
        sessionThread.start();
    }

    private void runSession(SessionConfig config) {
        BlastSocket connected;
        try {
            connected = connect(config, (byte) 1);
        } catch (IOException e) {
            Logger.error("AnySupport", String.format("[Native] connect <error : %s>", e.toString()));
            if (!stopping) {
                // this thread has failed: the session no longer runs, so it may be restarted
                sessionThread = null;
                dispatcher.getSessionListener().onConnectFail();
            }
            return;
        }
        socket = connected;
        send(HELLO, String.format("restore=%d addonCapture=%d projectionCapture=%d rotation=%d width=%d height=%d",
                config.restore, config.addonCapture, config.projectionCapture, config.displayRotation,
                config.captureConfig.videoWidth, config.captureConfig.videoHeight).getBytes(StandardCharsets.UTF_8));
        try {
            while (!stopping) {
                byte[] length = new byte[4];
                connected.receiveFully(length);
                byte[] event = new byte[ByteUtils.readIntLE(length, 0)];
                connected.receiveFully(event);
                dispatcher.dispatch(new String(event, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Logger.error("AnySupport", String.format("[Native] session <error : %s>", e.toString()));
            if (!stopping && socket == connected) {
                // the relay connection is lost while the session runs
                socket = null;
                dispatcher.getSessionListener().onNetworkChanged();
            }
        }
    }

    /**
     * Relay connection as the file transfer makes it: listen mode for https port 441, the
     * server number (opcode 700) for 443, then the session key when crypt is on.
     */
    private BlastSocket connect(SessionConfig config, byte channel) throws IOException {
        BlastSocket connected = config.httpsPort == 441 ? new BlastSocket(settings.listenPort)
                : new BlastSocket(config.relayIp, config.relayPort);
        if (config.httpsPort == 443) {
            if (!connected.initCrypt(BlastSocket.BlastSocketOp.BLASTSOCK_CRYPT_RECVAESKEY)) {
                connected.close();
                throw new IOException("relay crypt refused");
            }
            byte[] data = new byte[52];
            ByteUtils.writeShort((short) 700, data, 0);
            ByteUtils.writeInt(config.serverNumber, data, 2);
            data[6] = channel;
            connected.send(data);
        }
        if (config.crypt == 1 && !connected.initCrypt(BlastSocket.BlastSocketOp.BLASTSOCK_CRYPT_RECVAESKEY)) {
            connected.close();
            throw new IOException("session crypt refused");
        }
        return connected;
    }

    private void send(byte kind, byte[] payload) {
        BlastSocket connected = socket;
        if (connected == null) {
            return;
        }
        byte[] data = new byte[1 + payload.length];
        data[0] = kind;
        System.arraycopy(payload, 0, data, 1, payload.length);
        try {
            connected.sendWithLength(data);
        } catch (IOException e) {
            Logger.error("AnySupport", String.format("[Native] send <kind : %d><error : %s>", kind, e.toString()));
        }
    }

    private static byte[] ints(int... values) {
        byte[] data = new byte[4 * values.length];
        for (int i = 0; i < values.length; i++) {
            ByteUtils.writeIntLE(data, 4 * i, values[i]);
        }
        return data;
    }

    public void sendPacket(Packet packet) {
        send(PACKET, packet.toBytes());
    }

    public void SetScreenData(byte[] data, int size, int rotation, int format) {
        byte[] payload = new byte[12 + size];
        System.arraycopy(ints(size, rotation, format), 0, payload, 0, 12);
        System.arraycopy(data, 0, payload, 12, size);
        send(SCREEN, payload);
    }

    public void setRotation(int rotation) {
        send(ROTATION, ints(rotation));
    }

    public void setScalePercent(int scalePercent) {
        send(SCALE, ints(scalePercent));
    }

    public void startInvite(int connectionType) {
        send(INVITE, ints(connectionType));
    }

    /**
     * Opens a connection to the relay that only announces itself, then closes it.
     */
    public void startDummyConnection(final int connectionType) {
        final SessionConfig dummy = config;
        if (dummy == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BlastSocket connected = connect(dummy, (byte) 3);
                    byte[] data = new byte[5];
                    data[0] = DUMMY;
                    ByteUtils.writeIntLE(data, 1, connectionType);
                    connected.sendWithLength(data);
                    connected.close();
                } catch (IOException e) {
                    Logger.error("AnySupport", String.format("[Native] dummy connection <error : %s>", e.toString()));
                }
            }
        }).start();
    }

    public boolean isRunning() {
        Thread thread = sessionThread;
        return thread != null && thread.isAlive();
    }

    public void stopAnySupport() {
        stopping = true;
        BlastSocket connected = socket;
        socket = null;
        if (connected != null) {
            connected.close();
        }
        Thread thread = sessionThread;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(3000);
            } catch (InterruptedException e) {
                Logger.error("AnySupport", String.format("[Native] stop <error : %s>", e.toString()));
            }
        }
    }

    public void cleanup() {
        config = null;
        sessionThread = null;
    }
}
