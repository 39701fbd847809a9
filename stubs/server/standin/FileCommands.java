/*
 * The relay stand-in's file-transfer commands: each command byte the app's FileTransfer handles on
 * its command channel (ls 11, cd 7, mkdir 3, rename 4, rmdir 5, rm 6, total 8, free 9, pwd 10,
 * root 12, filesize 13, data 14) and on its data channel (dmkdir 3, dcd 7, dls 11, upload 16,
 * download 17). They run in order on their channel's queue, since the phone may wait for the
 * user's consent, and print the reply.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileCommands {

    private static byte[] name(String text) {
        return text.getBytes(StandardCharsets.UTF_16LE);
    }

    private static byte[] message(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof byte[]) {
                out.write((byte[]) part, 0, ((byte[]) part).length);
            } else if (part instanceof Short) {
                out.write(Channel.le((Short) part, 2), 0, 2);
            } else if (part instanceof Long) {
                out.write(Channel.le((Long) part, 8), 0, 8);
            } else {
                out.write((Integer) part);
            }
        }
        return out.toByteArray();
    }

    private static byte[] named(int command, String text) {
        byte[] bytes = name(text);
        return message(command, (short) bytes.length, bytes);
    }

    private static String status(byte code) {
        return code == 0 ? "ok" : code == 23 ? "refused" : code == 26 ? "refused (automatic)" : "status " + code;
    }

    private static long long64(byte[] data, int at) {
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            value = (value << 8) | (data[at + i] & 0xFF);
        }
        return value;
    }

    interface Step {
        String run(Channel channel) throws IOException;
    }

    public static boolean run(RelayViewer viewer, String[] w) {
        Step step = commandStep(w);
        boolean onData = step == null;
        if (onData) {
            step = dataStep(w);
        }
        if (step == null) {
            return false;
        }
        final Step work = step;
        PrintStream log = viewer.log();
        (onData ? viewer.dataQueue() : viewer.commandQueue()).submit(() -> {
            Channel channel = onData ? viewer.dataChannel() : viewer.commandChannel();
            try {
                log.println(channel == null ? "[viewer] no " + (onData ? "data" : "command") + " channel" : "[viewer] " + w[0] + ": " + work.run(channel));
            } catch (IOException e) {
                log.println("[viewer] " + w[0] + " failed: " + e.getMessage());
            }
        });
        return true;
    }

    private static String listing(Channel channel) throws IOException {
        StringBuilder text = new StringBuilder();
        while (true) {
            byte[] record = channel.readWithLength();
            if (record[0] == 2) {
                return text.length() == 0 ? "(empty)" : text.toString();
            }
            String entry = new String(channel.readWithLength(), StandardCharsets.UTF_16LE);
            boolean folder = record[1] == 16;
            text.append("\n    ").append(folder ? entry + "/" : entry + " (" + long64(record, 5) + " bytes)");
        }
    }

    private static Step commandStep(String[] w) {
        switch (w[0]) {
            case "ls": return c -> { c.send(message(11)); return listing(c); };
            case "cd": return c -> { c.send(named(7, w[1])); return status(c.readWithLength()[0]); };
            case "mkdir": return c -> { c.send(named(3, w[1])); return status(c.readWithLength()[0]); };
            case "rm": return c -> { c.send(named(6, w[1])); return status(c.readWithLength()[0]); };
            case "rmdir": return c -> { c.send(named(5, w[1])); return status(c.readWithLength()[0]); };
            case "rename": return c -> {
                byte[] from = name(w[1]), to = name(w[2]);
                c.send(message(4, (short) from.length, (short) to.length, from, to));
                return status(c.readWithLength()[0]);
            };
            case "total": return c -> { c.send(message(8)); return long64(c.readWithLength(), 1) + " bytes"; };
            case "free": return c -> { c.send(message(9)); return long64(c.readWithLength(), 1) + " bytes"; };
            case "filesize": return c -> { c.send(named(13, w[1])); return long64(c.readWithLength(), 1) + " bytes"; };
            case "pwd": return c -> {
                c.send(message(10));
                c.readWithLength();
                return new String(c.readWithLength(), StandardCharsets.UTF_16LE);
            };
            case "root": return c -> {
                c.send(message(12));
                c.readWithLength();
                String root = new String(c.readWithLength(), StandardCharsets.UTF_16LE);
                c.readWithLength();
                return root;
            };
            case "data": return c -> { c.send(message(14)); return "data channel asked for"; };
            default: return null;
        }
    }

    private static Step dataStep(String[] w) {
        switch (w[0]) {
            case "dls": return c -> { c.send(message(11)); return listing(c); };
            case "dcd": return c -> { c.send(named(7, w[1])); return status(c.readWithLength()[0]); };
            case "dmkdir": return c -> {
                byte[] folder = name(w[1]);
                c.send(message(3, (short) 1, (short) folder.length, folder));
                return status(c.readWithLength()[0]);
            };
            case "upload": return c -> {
                byte[] file = Files.readAllBytes(new File(w[1]).toPath());
                byte[] path = name(w[2]);
                c.send(message(16, (short) 1, (short) path.length, path, (long) file.length));
                byte answer = c.readWithLength()[0];
                if (answer != 0) {
                    return status(answer);
                }
                c.send(message(24));
                if (c.readWithLength()[0] == 18) {
                    c.readWithLength();
                    c.send(message(20));
                }
                for (int at = 0; at < file.length; at += 4096) {
                    c.send(java.util.Arrays.copyOfRange(file, at, Math.min(file.length, at + 4096)));
                }
                c.readWithLength();
                return file.length + " bytes sent to " + w[2];
            };
            case "download": return c -> {
                byte[] path = name(w[1]);
                c.send(message(17, (short) 1, (short) path.length, path));
                byte answer = c.readWithLength()[0];
                if (answer != 0) {
                    return status(answer);
                }
                c.send(message(25));
                if (c.readWithLength()[0] != 0) {
                    return "the phone cannot open it";
                }
                c.send(message(0));
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                c.socket().setSoTimeout(1000);
                try {
                    while (true) {
                        byte[] chunk = c.readFrame();
                        file.write(chunk, 0, chunk.length);
                        if (chunk.length < 4096) {
                            break;
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // an exact multiple of 4096 bytes ends in silence
                } finally {
                    c.socket().setSoTimeout(0);
                }
                c.send(message(27));
                try (FileOutputStream out = new FileOutputStream(w[2])) {
                    file.writeTo(out);
                }
                return file.size() + " bytes saved to " + w[2];
            };
            default: return null;
        }
    }
}
