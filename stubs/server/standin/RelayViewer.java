/*
 * Stand-in for the relay and the agent's viewer, in one server. It takes the engine's session
 * connection and the file transfer's command and data channels, prints, decoded, everything the
 * phone sends, and sends the agent's commands: a command for every event the engine can deliver
 * (see HELP), plus the file-transfer commands, whose replies are printed when the phone answers.
 */
package standin;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RelayViewer {
    public static final String HELP = String.join("\n",
            "session: chat TEXT | notice TEXT | code N | end | size W H | rotate right|left|abs N | rotate refresh",
            "  refresh | cut | event NAME ARGS (any engine event, e.g. event onNetworkChanged)",
            "marks: draw line|box|rect X0 Y0 X1 Y1 | draw width N | draw color RRGGBB | draw clear | draw hide",
            "  laser start | laser X Y | laser stop | touch X Y | touch up X Y",
            "tools: menu N | set SETTING VALUE | processes | memory | device | kill PID | label PACKAGE",
            "consent: freeze | capture W H | projection | invite | record AGREETYPE",
            "control: tap X Y | key CODE | swipe X0 Y0 X1 Y1 MS | stopapp PACKAGE | uninstall PACKAGE",
            "files: files | ls | cd DIR | mkdir NAME | rename OLD NEW | rm NAME | rmdir NAME | total | free",
            "  filesize NAME | pwd | root | data, then on the data channel: dls | dcd DIR | dmkdir NAME",
            "  | upload LOCAL PHONEPATH | download PHONEPATH LOCAL",
            "  (SDCARD in a file command stands for the phone's storage folder)");
    private static final int AGENT = 7;

    private final ServerSocket server;
    private final PrintStream log;
    private final int mobileSetting;
    private volatile Channel session;
    private volatile Channel command;
    private volatile Channel data;
    private final ExecutorService commandQueue = Executors.newSingleThreadExecutor(daemon("ft-command"));
    private final ExecutorService dataQueue = Executors.newSingleThreadExecutor(daemon("ft-data"));
    private int frameSize;
    // the phone's storage folder (mobile-init), which SDCARD in a file command stands for
    private volatile String sdCard = "";

    public RelayViewer(int port, int mobileSetting, PrintStream log) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.mobileSetting = mobileSetting;
        this.log = log;
        Channel.accept(server, "relay", this::serve);
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try {
            Channel channel = new Channel(socket, socket.getInputStream());
            byte[] hello = channel.read(52);
            int serverNum = (hello[2] & 0xFF) | (hello[3] & 0xFF) << 8;
            switch (hello[6]) {
                case 1:
                    runSession(channel, serverNum);
                    break;
                case 3:
                    log.println("[viewer] dummy connection, type " + channel.readWithLength()[1]);
                    break;
                default:
                    channel.awaitKey();
                    if (command == null || !command.socket().isConnected() || command.socket().isClosed()) {
                        command = channel;
                        log.println("[viewer] file transfer command channel open");
                    } else {
                        data = channel;
                        log.println("[viewer] file transfer data channel open");
                    }
            }
        } catch (IOException e) {
            log.println("[viewer] connection closed: " + e.getMessage());
        }
    }

    private void runSession(Channel channel, int serverNum) throws IOException {
        byte[] hello = channel.readWithLength();
        session = channel;
        frameSize = 0;
        log.println("[viewer] session on server " + serverNum + ": " + new String(hello, 1, hello.length - 1, StandardCharsets.UTF_8));
        event("onConnected " + mobileSetting);
        try {
            while (true) {
                print(channel.readWithLength());
            }
        } finally {
            if (session == channel) {
                session = null;
                log.println("[viewer] session closed");
            }
        }
    }

    private static int int32(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8 | (data[at + 2] & 0xFF) << 16 | data[at + 3] << 24;
    }

    private void print(byte[] message) {
        switch (message[0]) {
            case 2:
                String packet = Packets.describe(message, 1);
                java.util.regex.Matcher folder = java.util.regex.Pattern.compile("\"SDCardFolder\":\"(.*?)\"").matcher(packet);
                if (folder.find()) {
                    sdCard = folder.group(1).replace("\\/", "/");
                }
                log.println("[viewer] packet " + packet);
                break;
            case 3:
                if (int32(message, 1) != frameSize) {
                    frameSize = int32(message, 1);
                    log.println("[viewer] screen frames: " + frameSize + " bytes, rotation " + int32(message, 5) + ", format " + int32(message, 9));
                }
                break;
            case 4:
                log.println("[viewer] rotation " + int32(message, 1));
                break;
            case 5:
                log.println("[viewer] scale " + int32(message, 1) + "%");
                break;
            case 6:
                log.println("[viewer] invite, connection type " + int32(message, 1));
                break;
            default:
                log.println("[viewer] message kind " + message[0]);
        }
    }

    private String event(String line) throws IOException {
        Channel channel = session;
        if (channel == null) {
            return "[viewer] no session";
        }
        channel.sendWithLength(line.getBytes(StandardCharsets.UTF_8));
        return "[viewer] sent " + line;
    }

    /**
     * One agent command (see HELP); returns what it did.
     */
    public String command(String line) throws IOException {
        try {
            return run(line);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            return "[viewer] missing or bad arguments: " + line;
        }
    }

    private String run(String line) throws IOException {
        String[] w = line.trim().replace("SDCARD", sdCard).split(" +");
        String rest = line.trim().contains(" ") ? line.trim().substring(line.trim().indexOf(' ') + 1) : "";
        switch (w[0]) {
            case "event": return event(rest);
            case "chat": return event("onCodeText 0 " + rest);
            case "notice": return event("onText " + rest);
            case "code": return event("onCode " + w[1]);
            case "end": return event("onSessionDisconnected");
            case "size": return event("onViewerSizeChanged " + w[1] + " " + w[2]);
            case "rotate":
                int type = w[1].equals("right") ? 1 : w[1].equals("left") ? 2 : w[1].equals("abs") ? 3 : 4;
                return event("onScreenRotateByAgent 0 " + type + " " + (w.length > 2 ? w[2] : "0"));
            case "refresh": return event("onScreenRefreshByAgent 0");
            case "cut":
                Channel channel = session;
                session = null;
                if (channel != null) {
                    channel.close();
                }
                return "[viewer] connection cut";
            case "draw": return draw(w);
            case "laser":
                if (w[1].equals("start")) return event("onLaser 1 0 0");
                if (w[1].equals("stop")) return event("onLaser 3 0 0");
                return event("onLaser 2 " + w[1] + " " + w[2]);
            case "touch":
                if (w[1].equals("up")) return event("onTouchTrail false " + w[2] + " " + w[3]);
                return event("onTouchTrail true " + w[1] + " " + w[2]);
            case "menu": return event("onQuickSettingMenuRequest " + AGENT + " " + w[1]);
            case "set": return event("onQuickSettingChange " + AGENT + " " + w[1] + " " + w[2]);
            case "processes": return event("onProcessListRequest " + AGENT + " 0");
            case "memory": return event("onMemoryInfoRequest " + AGENT + " 0");
            case "device": return event("onDeviceInfoRequest " + AGENT);
            case "kill": return event("onKillProcessRequest " + AGENT + " " + w[1]);
            case "label": return event("onAppLabelRequest " + AGENT + " " + w[1]);
            case "freeze": return event("onScreenFreezeRequest " + AGENT);
            case "capture": return event("onCaptureRequest " + AGENT + " " + w[1] + " " + w[2]);
            case "projection": return event("onProjectionRequest " + AGENT + " true");
            case "invite": return event("onScreenInviteRequest " + AGENT);
            case "record": return event("onScreenRecordingRequest " + AGENT + " " + w[1]);
            case "tap":
                event("onTouch true " + w[1] + " " + w[2]);
                return event("onTouch false " + w[1] + " " + w[2]);
            case "key": return event("onKey " + w[1]);
            case "swipe": return event("onSwipe " + w[1] + " " + w[2] + " " + w[3] + " " + w[4] + " " + w[5] + " 0");
            case "stopapp": return event("onStopApplication " + w[1]);
            case "uninstall": return event("onUninstallApplication " + w[1]);
            case "files": return event("sendCommand 1");
            default:
                return FileCommands.run(this, w) ? "[viewer] file command " + w[0] + " sent" : "[viewer] commands:\n" + HELP;
        }
    }

    private String draw(String[] w) throws IOException {
        switch (w[1]) {
            case "line": case "box": case "rect":
                int type = w[1].equals("line") ? 5 : w[1].equals("box") ? 7 : 8;
                return event("onDrawShape " + type + " " + w[2] + " " + w[3] + " " + w[4] + " " + w[5] + " 0 0");
            case "width": return event("onDrawShape 11 0 0 0 0 " + w[2] + " 0");
            case "color": return event("onDrawShape 12 0 0 0 0 0 " + (0xFF000000 | Integer.parseInt(w[2], 16)));
            case "clear": return event("onDrawShape 10 0 0 0 0 0 0");
            default: return event("onDrawShape 2 0 0 0 0 0 0");
        }
    }

    Channel commandChannel() {
        return command;
    }

    Channel dataChannel() {
        return data;
    }

    ExecutorService commandQueue() {
        return commandQueue;
    }

    ExecutorService dataQueue() {
        return dataQueue;
    }

    PrintStream log() {
        return log;
    }
}
