/*
 * Runs one remote-support session on the device. init builds the native bridge, the packet queue
 * and the input, chat, overlay, display, file-transfer and remote-event managers, then points the
 * native event dispatcher at them. Client Messengers send requests through MessageHandler into
 * handleClientMessage, and results go back to every registered client through broadcast. Native
 * and KMS callbacks drive the lifecycle: onConnected calls startRemoteSession, disconnects and
 * failures call cleanRemoteSession or restartNative, and a network change starts
 * SessionRestoreThread, which retries authentication until it succeeds or times out. Session state
 * (busy, paused, connectedFlag, rotation, capture mode) lives on the shared RemoteControlConfig
 * singleton.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.jallanor.anysupport.Native.NativeAnySupport;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.MainActivity;
import net.jallanor.anysupportMobile.bonabank.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implemented interfaces make this controller the receiver for native session events, app
 * changes, captured frames, KMS results, consent answers and screenshot results. That is why most
 * public methods below are callbacks rather than entry points called by the owning service.
 */
public class MainController implements NativeEventListener, AppAccessManager.AppChangeListener, CaptureCore.FrameListener, KmsListener, ConsentListener, ScreenshotMonitor.ScreenshotCallback {
    private Handler handler;
    private MessageHandler messageHandler;
    private Context context;
    private RemoteControlConfig settings;
    private AnySupportMainService service;
    private KmsClient kmsClient;
    private NativeAnySupport nativeSupport;
    private EventDispatcher eventDispatcher;
    private NativePacketQueue packetSender;
    private CaptureCore captureCore;
    private RemoteEventManager remoteEventManager;
    private AppAccessManager appAccessManager;
    private ScreenshotMonitor screenshotMonitor;
    private InputManager inputManager;
    private ChatManager chatManager;
    private OverlayManager overlayManager;
    private DisplayManager displayManager;
    private FileTransferHandler fileTransferHandler;
    /**
     * Holds the last orientation code sent to the viewer. The value -1 means nothing has been sent
     * yet, and updateRotation resets it to -1 to force a resend.
     */
    private int lastOrientationType = -1;
    private int lastRotation = -1;
    /**
     * Holds the agent rotation last applied by updateRotation. When settings.rotationByAgent
     * differs from it, updateRotation adds the agent offset.
     */
    private int rotationByAgentOld = 0;

    /**
     * Stores the quality value computed in onViewerSizeChanged.
     */
    private int scalePercent = 100;
    /**
     * Holds the Messengers registered with message 1 and removed with message 2. broadcast also
     * drops any Messenger that throws RemoteException.
     */
    private ArrayList<Messenger> clients;

    private SessionRestoreThread restoreThread;
    /**
     * Counts the restore attempts still allowed. onNetworkChanged sets it to 3, and each onRetry
     * uses one until it reaches zero.
     */
    private int restoreRetryCount = 0;

    /**
     * MessageHandler uses the no-argument Handler constructor, so it binds to the Looper of the
     * thread that constructs this controller. Every Runnable posted through it later runs on that
     * thread.
     */
    public MainController(Context context, AnySupportMainService service, Handler handler) {
        this.context = context;
        this.service = service;
        this.handler = handler;

        // The handler is created before init because init wires the managers, and later code posts
        // UI work and capture restarts through messageHandler.
        this.messageHandler = new MessageHandler(this);

        init(context);
    }


    /**
     * The construction order matters. nativeSupport must exist before packetSender, and
     * packetSender must exist before any manager that sends packets. The dispatcher listeners are
     * attached only after every target exists. Calling init again replaces every component and
     * empties the client list.
     */
    public void init(Context context) {
        settings = RemoteControlConfig.getInstance();
        clients = new ArrayList<>();

        nativeSupport = new NativeAnySupport(context.getApplicationContext());
        eventDispatcher = new EventDispatcher();
        packetSender = new NativePacketQueue(nativeSupport);
        // This first KmsClient is replaced each time a client sends message 4. stopNativeService
        // and the restore thread always use whichever instance is current.
        kmsClient = new KmsClient(this.context);

        displayManager = new DisplayManager(this.context, packetSender);
        chatManager = new ChatManager(packetSender, this.context, handler);
        inputManager = new InputManager(this.context, handler, packetSender, chatManager, displayManager, this);
        overlayManager = new OverlayManager(this.context, handler);
        fileTransferHandler = new FileTransferHandler(this.context, packetSender, chatManager);
        remoteEventManager = new RemoteEventManager(this.context, displayManager, handler);

        appAccessManager = new AppAccessManager(this.context, this);
        screenshotMonitor = new ScreenshotMonitor(this.context, this);


        kmsClient.setListener(this);
        // Native events reach Java only through this dispatcher. Session events come to this
        // controller, while control, display, text, app and extension events go to the managers
        // set below.
        nativeSupport.setEventDispatcher(eventDispatcher);

        eventDispatcher.setSessionListener(this);
        eventDispatcher.setControlListener(remoteEventManager);
        eventDispatcher.setDisplayListener(overlayManager);
        eventDispatcher.setTextListener(chatManager);
        eventDispatcher.setAppListener(inputManager);
        eventDispatcher.setExtensionListener(fileTransferHandler);

        // These managers are published on the shared RemoteControlConfig instance so other code can reach
        // them through the singleton.
        settings.inputManager = inputManager;
        settings.appAccessManager = appAccessManager;
        settings.chatManager = chatManager;
        settings.fileTransferHandler = fileTransferHandler;
        settings.remoteEventManager = remoteEventManager;

        settings.loadCryptSetting(this.context);
        settings.loadSamsungDedicatedSetting(this.context);

        if (displayManager != null) {
            displayManager.startListening();
        }
    }

    /**
     * After release, settings is null, so no other method of this controller may be called again.
     */
    public void release() {
        if (captureCore != null && captureCore.isRunning()) {
            captureCore.stopCapture();
        }

        if (displayManager != null) {
            displayManager.stopListening();
        }

        if (overlayManager != null) {
            overlayManager.hideStatus();
            overlayManager.hideDrawView();
            overlayManager.hideTouchView();
            overlayManager.hideLaserView();
        }

        if (inputManager != null) {
            inputManager.startQuickSettings();
        }

        // Stops any reconnect loop before settings is cleared, because the restore thread reads
        // settings.
        stopRestoreThread();
        // logs out of the KMS as Cancel does, which ends the keep-alive thread too
        stopNativeService();

        // Once settings is null, any later callback that reads settings would throw, so the owner
        // must stop delivering events after release.
        settings = null;
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * The viewer receives 0x01 when all packets should be sent and 0x00 otherwise.
     */
    public void setPacketMode(boolean sendAll) {
        if (sendAll) {
            packetSender.sendVideoState((byte) 0x01);
        } else {
            packetSender.sendVideoState((byte) 0x00);
        }
    }

    /**
     * Converts the device orientation and rotation, plus any agent-requested rotation, into an
     * orientation code and a rotation. The code goes to the viewer and the rotation goes to native
     * code. When BrandUtil.isChunjae or BrandUtil.isAutoLogin is true, the method does nothing
     * unless settings.paused and settings.busy are both set, which holds only between
     * startRemoteSession and cleanRemoteSession.
     */
    public void updateRotation(int orientation, int rotation) {
        if ((BrandUtil.isChunjae(context) || BrandUtil.isAutoLogin())
                && (!settings.paused.get() || !settings.busy.get())) {
            return;
        }

        // The offset is added and the orientation swapped only on a call where the agent value
        // differs from rotationByAgentOld. Later calls with the same agent value pass the device
        // rotation through unchanged. For example, with agent 90, old 0, device rotation 270 and
        // landscape: 270 + 90 = 360, 360 % 360 = 0, landscape becomes portrait, and the code sent
        // is 1.
        if (settings.rotationByAgent != rotationByAgentOld) {
            rotation += settings.rotationByAgent;
            rotation %= 360;

            if (settings.rotationByAgent == 90 || settings.rotationByAgent == 270) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                }
            }

            Logger.error("AnySupportService", String.format("mRotationByAgent : %d, mOldRotationByAgent : %d, mOldRotation : %d, newRotation : %d", settings.rotationByAgent, rotationByAgentOld, lastRotation, rotation));

            rotationByAgentOld = settings.rotationByAgent;
            // Resetting the cached values guarantees that the orientation packet is sent after an
            // agent rotation, even if the resulting code matches the previous one.
            lastOrientationType = -1;
            lastRotation = -1;
        }

        // orientation code sent to the viewer: 1/2 upright portrait/landscape, 3/4 turned by 180 degrees
        int orientationType = -1;

        // A rotation of 0 or 90 counts as upright and anything else as turned. For example,
        // landscape at 270 gives 4. Any other orientation value leaves -1, which is sent as byte
        // -1 if it differs from the last code.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {

                if (rotation == 0 || rotation == 90) {
                    orientationType = 2;
                } else {
                    orientationType = 4;
                }
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {

                if (rotation == 0 || rotation == 90) {
                    orientationType = 1;
                } else {
                    orientationType = 3;
                }
                break;
            }

        }

        // The packet goes out only when the code changes. For both Lollipop capture modes, the
        // capture is also told to reconfigure, so its frames follow the new orientation.
        if (lastOrientationType != orientationType) {
            if (packetSender != null) {
                packetSender.sendOrientation((byte) orientationType);
            }

            if (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP || settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
                if (captureCore != null)
                    ((LollipopCapture) captureCore).onConfigChanged();
            }
        }

        // The rotation goes to native code and to settings on every call, even when the orientation
        // code is unchanged.
        nativeSupport.setRotation(rotation);
        settings.appliedRotation = rotation;
        lastOrientationType = orientationType;
        lastRotation = rotation;
    }

    /**
     * An added package that matches the add-on package name makes every client get message 3. A
     * removed package is reported to the viewer by name.
     */
    public void onPackageChanged(String action, String pkgName) {
        if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            if (pkgName.equals(settings.getAddonPackageName())) {
                broadcast(Message.obtain(null, 3));
            }
        } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
            packetSender.sendAppRemoved(pkgName, context);
        }
    }

    /**
     * Picks the capture backend from settings.screenCaptureMode, and demo mode always forces the
     * add-on service. The two SAMSUNG_ELM modes and the dedicated-app mode share one backend, and
     * both Lollipop modes use LollipopCapture. A mode with no case leaves captureCore as it was.
     */
    public void initCaptureMethod() {
        if (BrandUtil.isDemoMode()) {
            settings.screenCaptureMode = RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE;
        }

        switch (settings.screenCaptureMode) {
            case SCREEN_CAPTURE_NOT_PERMITTED: {
                Logger.error("AnySupportService", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_NOT_PERMITTED>"));
                captureCore = new NotPermittedCapture(context, this);
                break;
            }
            case SCREEN_CAPTURE_ADDON_SERVICE: {
                Logger.error("AnySupportService", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_ADDON_SERVICE>"));
                captureCore = new AddonServiceCapture(context, this);
                break;
            }
            case SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP:
            case SCREEN_CAPTURE_SAMSUNG_ELM_OLD:
            case SCREEN_CAPTURE_SAMSUNG_ELM: {
                Logger.error("AnySupportService", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_SAMSUNG_ELM>"));
                captureCore = new SamsungElmCapture(context, this);
                break;
            }
            case SCREEN_CAPTURE_LOLLIPOP: {
                Logger.error("AnySupportService", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_LOLLIPOP>"));
                captureCore = new LollipopCapture(context, this);
                break;
            }

            case SCREEN_CAPTURE_LOLLIPOP_SAMSUNG: {
                Logger.error("AnySupportService", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_LOLLIPOP_SAMSUNG>"));
                captureCore = new LollipopCapture(context, this);
                break;
            }
        }
        // This runs after every choice, so remoteEventManager always forwards events to the newest
        // captureCore rather than one it replaced.
        remoteEventManager.setEventListener(captureCore);
    }

    @Override
    public void onState(boolean result) {
        // Receives the capture preparation result. In the two SAMSUNG_ELM modes and the
        // dedicated-app mode, a failure is retried with SCREEN_CAPTURE_LOLLIPOP_SAMSUNG on the
        // handler thread and no result is broadcast yet. The new capture reports through onState
        // again.
        if (!result) {
            if (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP
                    || settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD
                    || settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM) {
                // Samsung capture could not be prepared: fall back to the Lollipop projection
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error("AnySupportService", String.format("[Main] CoreManager  Preparing is Failed, Change ScreenCapture Method <SCREEN_CAPTURE_LOLLIPOP_SAMSUNG>"));
                        Logger.error("AnySupportService", String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_LOLLIPOP_SAMSUNG>"));
                        settings.screenCaptureMode = RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG;
                        initCaptureMethod();
                        captureCore.startCapture();
                    }
                });

                return;
            }

            // A failure in any other mode switches to the not-permitted backend and reports false
            // to clients.
            settings.screenCaptureMode = RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED;
            captureCore = new NotPermittedCapture(context, this);
        }

        // Clients receive message 4 with arg1 set to 1 for success and 0 for failure.
        sendPrepareResult(result);
    }

    @Override
    public void onFrame(byte[] data, int size, int rotation, int format) {
        // Every captured frame goes straight to native code with its size, rotation and pixel
        // format. No copy or queue sits between them.
        nativeSupport.SetScreenData(data, size, rotation, format);
    }

    private void sendPrepareResult(boolean result) {
        Message msg = Message.obtain(null, 4);
        msg.arg1 = result ? 1 : 0;

        broadcast(msg);
    }

    /**
     * Each registered client gets its own copy of the Message; clients whose Messenger throws
     * RemoteException are removed.
     */
    private void broadcast(Message msg) {
        for (int i = 0; i < clients.size(); ++i) {
            try {
                // Message.obtain(msg) makes a fresh copy for each client, because one Message
                // instance cannot be sent more than once.
                clients.get(i).send(Message.obtain(msg));
            } catch (RemoteException e) {
                // dead client: drop it and stay on the same index for the next one
                clients.remove(i--);
            }
        }
    }

    /**
     * Runs on the MessageHandler thread for each client request. arg1, arg2, obj and replyTo carry
     * parameters according to msg.what. A what value with no case is ignored.
     */
    private void handleClientMessage(Message msg) {

        switch (msg.what) {
            case 1:
                Logger.error("AnySupportService", String.format("[Main] register client"));
                // No duplicate check is made, so a Messenger registered twice receives every
                // broadcast twice. Message 2 removes only one occurrence.
                clients.add(msg.replyTo);
                break;
            case 2:
                Logger.error("AnySupportService", String.format("[Main] unregister client"));
                clients.remove(msg.replyTo);
                break;
            case 3: {
                Logger.error("AnySupportService", String.format("[Main] MSG_REQ_PREPARE_SCREEN_CAPTURE"));
                boolean running = false;

                if (captureCore != null) {
                    Logger.error("AnySupportService", String.format("[Main] CoreManager is not null"));
                    running = captureCore.isRunning();
                }

                // If capture is already running, success is reported at once through
                // onState(true). Otherwise a backend is built and started, and its result arrives
                // later through onState. This message must come before message 9 or a connect
                // result, because sendSessionConfig reads captureCore.
                if (running) {
                    Logger.error("AnySupportService", String.format("[Main] CoreManager is already prepared"));
                    onState(true);
                } else {
                    Logger.error("AnySupportService", String.format("[Main] CoreManager is not prepared"));
                    initCaptureMethod();
                    captureCore.startCapture();
                }

                break;
            }
            case 4:
                int connectType = msg.arg1;

                // A new KmsClient is made for each connect request. The request's arg1 is passed
                // on as the connection type.
                kmsClient = new KmsClient(this.context);
                kmsClient.setListener(this);
                kmsClient.startConnection(connectType, false);

                break;
            case 5:
                stopNativeService();
                break;
            case 6:
                // Message 6 ends the session even when it is not busy, because showEndScreen is
                // true here.
                cleanRemoteSession(false, false, true);
                break;
            case 7:
                // A nonzero arg1 means the screen is on.
                packetSender.sendScreenOn(msg.arg1 != 0);
                break;
            case 9: {
                // The values are kept in settings so that the restore path can resend the same
                // configuration.
                settings.relayIp = (String) msg.obj;
                settings.relayPort = msg.arg1;
                settings.serverNumber = msg.arg2;
                // Sends the session configuration without the restore flag.
                sendSessionConfig(false);

                break;
            }
            case 10: {
                int connetionType = msg.arg1;
                Logger.error("AnySupportService", String.format("[Main] SDK->Service : MSG_INVITE_AGENT recved <connectionType : %d>", connetionType));
                // arg1 holds the connection type, which goes unchanged to the native invite.
                startInviteSession(connetionType);

                break;
            }
            case 11: {
                int connetionType = msg.arg1;
                Logger.error("AnySupportService", String.format("[Main] SDK->Service : MSG_DUMMY_CONNECTION recved <connectionType : %d>", connetionType));
                startDummyConnection(connetionType);
                break;
            }
        }

    }

    /**
     * captureCore must be non-null here because its config is read. restore is 1 only when called
     * from the restore thread. addonCapture covers the addon and Samsung modes, and
     * projectionCapture covers the two Lollipop modes, so at most one of them is 1.
     */
    private synchronized void sendSessionConfig(boolean restore) {
        // Copies relay, capture and crypto settings into one SessionConfig and applies it to
        // native code. onConnectResult calls this with restore false after a successful connect,
        // and the restore thread calls it with restore true after re-authentication.
        SessionConfig config = new SessionConfig();

        config.relayIp = settings.relayIp;
        config.relayPort = settings.relayPort;
        config.nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        config.serverNumber = settings.serverNumber;
        config.captureConfig = captureCore.getConfig();
        config.displayRotation = MainUtils.getDisplayRotation(context);
        config.restore = (restore ? 1 : 0);
        config.addonCapture = (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE)
                || (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP)
                || (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM)
                || (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) ? 1 : 0;
        config.projectionCapture = (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP) || (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) ? 1 : 0;
        config.crypt = (settings.cryptEnabled) ? 1 : 0;
        config.httpsPort = settings.httpsPort;

        nativeSupport.applySessionConfig(config);

        // For these builds, updateRotation ignores calls outside an active session, so the current
        // display rotation is pushed to native code here.
        if ((BrandUtil.isChunjae(context) || BrandUtil.isAutoLogin())) {
            int displayRotation = MainUtils.getDisplayRotation(context);
            nativeSupport.setRotation(displayRotation);
        }
    }

    /**
     * Runs when native code reports a connection. If a session is already busy, only the
     * mobile-init packet is resent with the current screen size. Otherwise a full start runs:
     * clients are told to close the main screen, the flags are set, chat starts, remote events
     * start, capture starts or is released, the sender restarts, the monitors start, the init and
     * orientation packets go out, clients get message 2, and then the overlays appear.
     */
    private synchronized void startRemoteSession() {
        Logger.error("AnySupportService", "startRemoteSession1");

        if (settings.busy.get()) {

            Logger.error("AnySupportService", "startRemoteSession1.5");
            Point screenSize = MainUtils.getRealScreenSize(context);
            packetSender.sendMobileInit(context, screenSize.x, screenSize.y, false);
        } else {

            Logger.error("AnySupportService", "startRemoteSession2");

            sendStopSessionRequest();

            // busy and paused are set together here and cleared together in cleanRemoteSession.
            // The updateRotation guard relies on this.
            settings.running.set(false);
            settings.busy.set(true);
            settings.paused.set(true);

            // connectedFlag is true only while a SessionRestoreThread has run. A reconnect then
            // keeps the existing chat and start time and just clears the flag. A new session
            // records its start time and opens chat.
            if(!settings.connectedFlag.get()) {
                settings.startTime = System.currentTimeMillis();
                settings.savePreference(context, "START_TIME", settings.startTime);
                chatManager.startChat();
            } else {
                settings.connectedFlag.set(false);
            }

            Logger.error("AnySupportService", "startRemoteSession2.1");

            remoteEventManager.start();

            Logger.error("AnySupportService", "startRemoteSession2.2");

            // Only plain LOLLIPOP starts projection here, using the message handler. Every other
            // mode releases captureCore, and a null captureCore would throw at that release.
            if (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP){
                if(captureCore != null) {
                    ((LollipopCapture)captureCore).startCapture(messageHandler);
                }
            } else {
                captureCore.release();
            }

            Logger.error("AnySupportService", "startRemoteSession2.3");

            // The sender is restarted before the mobile-init packet, so that packet goes out on
            // the new session.
            packetSender.restartSender();

            Logger.error("AnySupportService", "startRemoteSession2.4");

            // The app-access monitor runs only with screen masking in the add-on service,
            // SAMSUNG_ELM, SAMSUNG_ELM_OLD or dedicated-app modes. cleanRemoteSession stops it
            // under the same condition, so the mode must not change between start and stop.
            if (settings.isScreenMaskEnabled(context) && (
                    (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE)
                            || (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP)
                            || (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM)
                            || (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD)
            )) {
                appAccessManager.start();
            }

            Logger.error("AnySupportService", "startRemoteSession2.5");

            screenshotMonitor.start();

            Point screenSize = MainUtils.getRealScreenSize(context);
            Logger.error("AnySupportService", "startRemoteSession3");
            packetSender.sendMobileInit(context, screenSize.x, screenSize.y, false);

            if ((BrandUtil.isChunjae(context) || BrandUtil.isAutoLogin())) {
                int orientation = context.getResources().getConfiguration().orientation;
                int orientationType = -1;
                int displayRotation = MainUtils.getDisplayRotation(context);

                // The mapping is the same as in updateRotation, but without the agent offset. For
                // example, portrait at rotation 180 gives code 3.
                switch (orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE: {

                        if (displayRotation == 0 || displayRotation == 90) {
                            orientationType = 2;
                        } else {
                            orientationType = 4;
                        }


                        break;
                    }
                    case Configuration.ORIENTATION_PORTRAIT: {

                        if (displayRotation == 0 || displayRotation == 90) {
                            orientationType = 1;
                        } else {
                            orientationType = 3;
                        }
                        break;
                    }
                }

                packetSender.sendOrientation((byte) orientationType);
            }


            // Clients get message 2 with arg1 0 once the session has started.
            Message msg = Message.obtain(null, 2);
            msg.arg1 = 0;

            broadcast(msg);

            Logger.error("AnySupportService", "startRemoteSession4");

            // Notification and overlay views are created on the handler thread. Demo mode skips
            // the notification, and full-control mode skips every overlay.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!BrandUtil.isDemoMode()) {
                        NotificationHelper.showConnectionNotification(service);
                    }

                    if(!settings.isFullControlEnabled() && !BrandUtil.isDemoMode() && !BrandUtil.isRootCheckSkipped()) {
                        overlayManager.showStatus();
                        overlayManager.showTouchView();
                    }

                    if(!settings.isFullControlEnabled()) {
                        overlayManager.showLaserView();
                        overlayManager.showDrawView();
                    }
                }
            });
        }
    }

    private synchronized void stopNativeService() {
        // KMS is always asked to stop and then disconnected. Native code is stopped and cleaned up
        // only when the KMS connection was still up.
        if (kmsClient.isConnected()) {
            kmsClient.requestStop();
            kmsClient.disconnect();
            nativeSupport.stopAnySupport();
            nativeSupport.cleanup();

        } else {
            kmsClient.requestStop();
            kmsClient.disconnect();
        }
    }

    /**
     * Tears down the session when it is busy, or when a restore timeout or an explicit end forces
     * it. The method is synchronized and may block inside showEndScreen for up to 5 seconds, so
     * other synchronized methods wait that long.
     */
    private synchronized void cleanRemoteSession(boolean restore, boolean reconnect, boolean showEndScreen) {
        if (settings.busy.get() || restore || showEndScreen) {

            // The flags are cleared first, so startRemoteSession and updateRotation treat the
            // device as idle from here on.
            settings.paused.set(false);

            settings.busy.set(false);

            settings.endTime = System.currentTimeMillis();
            settings.savePreference(context, "END_TIME", settings.endTime);
            chatManager.endChat();

            if (settings.isScreenMaskEnabled(context) && (
                    (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE)
                            || (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP)
                            || (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM)
                            || (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD)
            )) {
                appAccessManager.stop();
            }

            // When called from the restore thread itself, stopping that thread would interrupt and
            // join the calling thread, so that step is skipped.
            if (!restore) {
                stopRestoreThread();
            }

            Logger.error("AnySupportService", "cleanRemoteSession1");

            screenshotMonitor.stop();

            Logger.error("AnySupportService", "cleanRemoteSession2");

            remoteEventManager.stop();

            Logger.error("AnySupportService", "cleanRemoteSession3");

            // The capture is reset rather than released, so it can be used again for a later
            // session. The sender stops before native code, and native cleanup runs after the
            // dialogs are finished.
            captureCore.reset();

            Logger.error("AnySupportService", "cleanRemoteSession4");

            fileTransferHandler.resetSession();

            Logger.error("AnySupportService", "cleanRemoteSession5");

            packetSender.stopSender();

            Logger.error("AnySupportService", "cleanRemoteSession6");

            nativeSupport.stopAnySupport();

            Logger.error("AnySupportService", "cleanRemoteSession7");

            settings.finishDialogs();

            nativeSupport.cleanup();

            Logger.error("AnySupportService", "cleanRemoteSession8");

            // Demo mode keeps the KMS connection open.
            if (!BrandUtil.isDemoMode()) {
                kmsClient.disconnect();
            }

            Logger.error("AnySupportService", "cleanRemoteSession9");

            messageHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (!BrandUtil.isDemoMode()) {
                        NotificationHelper.hideConnectionNotification(service);
                        NotificationHelper.cancelFileTransferNotification(context);
                    }

                    if(!settings.isFullControlEnabled() && !BrandUtil.isDemoMode() && !BrandUtil.isRootCheckSkipped()) {
                        overlayManager.hideStatus();
                        overlayManager.hideTouchView();
                    }

                    if(!settings.isFullControlEnabled()) {
                        overlayManager.hideLaserView();
                        overlayManager.hideDrawView();
                    }
                }
            });

            // The flag arrives as showEndScreen's restore parameter. A call with true, such as
            // message 6, skips the 5 second wait. A call with false waits unless the brand check
            // applies.
            showEndScreen(showEndScreen);
        }
    }

    /**
     * Stops and cleans up native code without touching session flags. Clients then get message 8
     * with arg1 1.
     */
    private synchronized void restartNative() {
        nativeSupport.stopAnySupport();
        nativeSupport.cleanup();

        Message msg = Message.obtain(null, 8);
        msg.arg1 = 1;

        broadcast(msg);
    }

    /**
     * Any earlier restore thread is stopped before a new one starts, so only one thread retries at
     * a time. The file-transfer reset runs after the new thread has started, and an exception from
     * it is only logged.
     */
    private void startRestoreThread() {
        if (restoreThread != null) {
            stopRestoreThread();
        }

        restoreThread = new SessionRestoreThread();
        restoreThread.start();

        try {
            fileTransferHandler.resetSession();
        } catch (Exception e) {
            Logger.error("AnySupportService", String.format("[Main] startSessionRestoreThread - FileTransferManager <error : %s>", e.toString()));
        }
    }

    private void stopRestoreThread() {
        // Clearing connectedFlag makes the next startRemoteSession treat the connection as a new
        // session, with a new start time and chat.
        settings.connectedFlag.set(false);

        if (restoreThread != null && restoreThread.isAlive()) {
            // The thread is interrupted and then joined for at most 3 seconds. The reference is
            // dropped even if it has not finished by then.
            restoreThread.interrupt();

            try {
                restoreThread.join(3000);
            } catch (InterruptedException e) {
                Logger.error("AnySupportService", String.format("[Main] Stop Reconnect Thread <error : %s>", e.toString()));
            }

            restoreThread = null;
        }
    }

    @Override
    public void onFreezeReleased() {
        // Clients get message 6.
        broadcast(Message.obtain(null, 6));
    }

    @Override
    public void onCaptureRequestAnswer(int answer, int unused) {
        // answer 1 selects CONINUE and 2 selects ONCE. Any other value leaves the mode
        // unchanged.
        if (answer == 1) {
            screenshotMonitor.setMode(ScreenshotMonitor.CaptureMode.CONINUE);
        } else if (answer == 2) {
            screenshotMonitor.setMode(ScreenshotMonitor.CaptureMode.ONCE);
        }
    }

    /**
     * Passes the screen projection permission result to the capture. This is valid only while
     * captureCore is a LollipopCapture, as the cast requires.
     */
    @Override
    public void onActivityResult(int resultCode, Intent data, int agentId) {
        ((LollipopCapture) captureCore).onProjectionGranted(resultCode, data);
    }

    @Override
    public void onCaptureSizeRequested(int width, int height) {

        // Forwards the viewer's requested screenshot size to the monitor.
        screenshotMonitor.setCaptureSize(width, height);
    }

    @Override
    public void onAppChanged(String appName) {
        // Sends the viewer a JSON object such as {"app_name": label} in a string packet with id 2.
        // If the put fails, the empty object is sent. The same label also appears as a system
        // message in chat.
        JSONObject obj = new JSONObject();
        try {
            obj.put("app_name", AppManager.getApplicationLabel(context, appName));
        } catch (JSONException e) {
            Logger.error("AnySupportService", String.format("[Main] start Application <error : %s>", e.toString()));
        }

        Packet appMsg = new Packet(-1);
        appMsg.setIdAndString(2, obj.toString());

        packetSender.enqueue(appMsg);

        String msg = String.format(context.getResources().getString(R.string.system_message_start_app), AppManager.getApplicationLabel(context, appName));
        chatManager.addMessage(msg);
    }

    @Override
    public void onSpeakerphoneChanged(boolean speakerphoneOn) {
        // The viewer receives 0x01 when the speakerphone is on and 0x00 when it is off.
        packetSender.sendAudioState((byte) (speakerphoneOn ? 0x01 : 0x00));
    }

    @Override
    public void onCaptured(byte[] data) {
        // Screenshot bytes go to the viewer as raw data.
        packetSender.sendRawData(data);
    }

    @Override
    public void onConnectResult(int result) {
        // Clients get message 1 with the connect result in arg1. A result of 0 counts as success
        // and triggers the session configuration.
        Message msg = Message.obtain(null, 1);
        msg.arg1 = result;

        broadcast(msg);

        if (result == 0) {
            sendSessionConfig(false);
        }
    }

    @Override
    public void onRestart() {
        // Cleans up the session without the forced end screen, so nothing is torn down unless a
        // session is busy.
        cleanRemoteSession(false, false, false);
    }


    @Override
    public void onDisconnected() {
        Logger.error("AnySupportService", String.format("[KMS -> Main] Main Server Connection Disconnected"));
    }

    @Override
    public void onReauthRequired() {
        // Re-authentication is done by starting a new invite with connection type 443.
        startInviteSession(443);
    }

    public void startInviteSession(int connectionType) {
        Logger.error("AnySupportService", String.format("[Main] session Invite Thread is started <connectionType : %d>", connectionType));
        nativeSupport.startInvite(connectionType);
    }

    public void startDummyConnection(int connectionType) {
        Logger.error("AnySupportService", String.format("[Main] session Dummy Connection Thread is started <connectionType : %d>", connectionType));
        nativeSupport.startDummyConnection(connectionType);
    }

    @Override
    public void onConnected(short mobileSetting) {
        // The mobile settings value is logged before the session starts.
        Logger.error("AnySupportService", String.format("[Native -> Main] connected <mobileSetting : %d>", mobileSetting));
        // featureFlags is stored before startRemoteSession, which reads settings.
        settings.featureFlags = mobileSetting;
        startRemoteSession();
    }

    @Override
    public void onConnectFail() {
        Logger.error("AnySupportService", String.format("[Native -> Main] connect fail (single connection is processing)"));
        // Native code is restarted only when it is not already running. Otherwise another
        // connection is in progress and this failure is only logged.
        if (!nativeSupport.isRunning()) {
            restartNative();
        } else {
            Logger.error("AnySupportService", String.format("[Native -> Main] connect fail (anothrer connection is processing"));
        }
    }

    @Override
    public void onSessionReady(short sessionState) {
        Point screenSize = MainUtils.getRealScreenSize(context);
        // The final argument is true here, unlike the false used in startRemoteSession.
        packetSender.sendMobileInit(context, screenSize.x, screenSize.y, true);
    }

    @Override
    public void onInviteFail(short sessionState) {
        Logger.error("AnySupportService", String.format("[Native -> Main] Session Invite Connect Fail"));
    }

    @Override
    public void onSessionDisconnected() {
        Logger.error("AnySupportService", String.format("[Native -> Main] disconnected"));
        // For this brand the cleanup is posted to the handler thread. Otherwise it runs on the
        // thread that delivered the event.
        if (BrandUtil.isChunjae(context)) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    cleanRemoteSession(false, false, false);
                }
            });
        } else {
            cleanRemoteSession(false, false, false);
        }


        // In demo mode, clients also get message 8 with arg1 1, the same message that
        // restartNative sends.
        if (BrandUtil.isDemoMode()) {
            Message msg = Message.obtain(null, 8);
            msg.arg1 = 1;

            broadcast(msg);
        }
    }

    @Override
    public void onSegmentFail() {
        Logger.error("AnySupportService", String.format("[Native -> Main] onSegmentFail"));
        // Outside a busy session, only native code is restarted. During a busy session, the whole
        // session is torn down.
        if (!settings.busy.get()) {
            restartNative();
        } else {
            cleanRemoteSession(false, true, false);
        }
    }

    @Override
    public void onRetry() {
        // restoreRetryCount acts as a budget. After onNetworkChanged sets it to 3, three onRetry
        // calls restart the restore thread (3 to 2, 2 to 1, 1 to 0), and the fourth call ends the
        // session.
        if (restoreRetryCount == 0) {
            cleanRemoteSession(false, false, false);
        } else {
            --restoreRetryCount;
            startRestoreThread();
        }
    }

    @Override
    public void onNetworkChanged() {
        // Demo mode treats a network change as a disconnect.
        if (BrandUtil.isDemoMode()) {
            onSessionDisconnected();
        } else {
            settings.paused.set(false);
            restoreRetryCount = 3;

            // busy is cleared before restoring, so on reconnection startRemoteSession takes the
            // full start path. The restore thread's connectedFlag keeps the chat and start time.
            if (settings.busy.get()) {
                settings.busy.set(false);

                startRestoreThread();
            }
        }
    }

    @Override
    public void onViewerSizeChanged(int width, int height) {
        // The real screen size is divided by settings.scaleX on both axes before being passed with
        // the viewer size to the capture's quality calculation.
        Point screenSize = MainUtils.getRealScreenSize(context);
        int quality = captureCore.calcQuality((int) (screenSize.x / settings.scaleX), (int) (screenSize.y / settings.scaleX), width, height);

        Logger.error("AnySupportService", String.format("[Native -> Main] Viewer Size Changed <width : %d><height : %d><scalePercent : %d>", width, height, quality));

        // The quality is applied to native code and stored in scalePercent. The capture and
        // remote-event manager then learn the viewer frame size.
        nativeSupport.setScalePercent(quality);
        scalePercent = quality;

        captureCore.sendPoint(width, height);
        remoteEventManager.setFrameSize(width, height);
    }

    @Override
    public void onCtosReady() {
        Logger.error("AnySupportService", String.format("[Native -> Main] onCTOSReady"));
    }

    @Override
    public void onScreenRotateByAgent(short channelIndex, int rotationType, int rotationAngle) {
        Logger.error("AnySupportService", String.format("[Native -> Main] onScreenRotateByAgent <clientId : %d><rotateType : %d><angle : %d>", channelIndex, rotationType, rotationAngle));

        // rotation types: 1 right, 2 left, 3 absolute, 4 refresh
        if (rotationType == 3) {
            settings.rotationByAgent = rotationAngle;
            settings.rotationByAgent %= 360;
            Logger.error("AnySupportService", String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_ABSOLUTE <RotationByAgent : %d>", settings.rotationByAgent));

        } else if (rotationType == 2) {
            settings.rotationByAgent -= rotationAngle;
            // Adding 360 before the last modulo keeps the result non-negative. For example, from
            // 0, a left turn of 90 gives -90, then (-90 % 360 + 360) % 360 = 270.
            settings.rotationByAgent = (settings.rotationByAgent % 360 + 360) % 360;
            Logger.error("AnySupportService", String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_LEFT <RotationByAgent : %d>", settings.rotationByAgent));

        } else if (rotationType == 1) {
            settings.rotationByAgent += rotationAngle;
            // For example, from 270, a right turn of 180 gives 450 % 360 = 90.
            settings.rotationByAgent %= 360;
            Logger.error("AnySupportService", String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_RIGHT <RotationByAgent : %d>", settings.rotationByAgent));

        } else if (rotationType == 4) {
            Logger.error("AnySupportService", String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_REFRESH"));

        }

        // updateRotation runs with the current device orientation and rotation, so the changed
        // agent value takes effect at once. For a refresh, it just re-evaluates the current state.
        updateRotation(context.getResources().getConfiguration().orientation, MainUtils.getDisplayRotation(context));
    }

    @Override
    public void onScreenRefreshByAgent(short channelIndex) {
        // A refresh request is only logged.
        Logger.error("AnySupportService", String.format("[Native -> Main] onScreenRefreshByAgent <clientId : %d>", channelIndex));

    }

    /**
     * Unless the device is Chunjae or restore is true, this waits up to 5 seconds on
     * settings.endScreenShown, returning early if notified. Outside demo mode the service then stops itself;
     * in demo mode capture is stopped instead.
     */
    private void showEndScreen(boolean restore) {
        // Outside demo mode, every activity is finished and MainActivity is opened on the end
        // fragment as a new task. The wait that follows lets that screen appear before the service
        // stops itself.
        if (!BrandUtil.isDemoMode()) {
            settings.finishAllActivities();
            Intent intent = new Intent(service.getApplication(), MainActivity.class);
            intent.putExtra("fragmentID", MainActivity.FragmentId.FRAGMENT_END.ordinal());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

            if (!BrandUtil.isChunjae(context) && !restore) {
                synchronized (settings.endScreenShown) {
                    try {
                        settings.endScreenShown.wait(5000);
                    } catch (InterruptedException e) {
                        Logger.error("AnySupportService", String.format("[Main] EndFragment Wait <error : %s>", e.toString()));
                    }
                }
            }
        }

        Logger.error("AnySupportService", "cleanRemoteSession10");

        // Demo mode keeps the service running and only stops the capture.
        if (BrandUtil.isDemoMode()) {
            captureCore.stopCapture();
        }


        if (!BrandUtil.isDemoMode()) {
            service.stopSelf();
        }

        Logger.error("AnySupportService", "cleanRemoteSession11");
    }

    /**
     * Called once by the restore thread after 10 seconds without success. The laser view is hidden
     * on the handler thread and, outside demo mode, MainActivity is opened on the main fragment.
     */
    private void showRestoringScreen() {
        Logger.error("AnySupportService", String.format("[Main] showRemotesessionRestroing"));

        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!settings.isFullControlEnabled()) {
                    overlayManager.hideLaserView();
                }
            }
        });

        if (!BrandUtil.isDemoMode()) {
            settings.finishAllActivities();
            Intent intent = new Intent(service.getApplication(), MainActivity.class);
            intent.putExtra("fragmentID", MainActivity.FragmentId.FRAGMENT_MAIN.ordinal());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Message 12 with arg1 1 asks the main screen to finish, as the session starts anew.
     */
    private void sendStopSessionRequest() {
        Message msg = Message.obtain(null, 12);
        msg.arg1 = 1;

        broadcast(msg);
    }

    /**
     * Retries KMS authentication with settings.agentId every 100 ms after each failed attempt. On
     * success it resends the session configuration with the restore flag, and after 120 seconds it
     * tears the session down. An interrupt ends the loop either at its check or during the sleep.
     */
    class SessionRestoreThread extends Thread {
        private long startTime = 0;

        @Override
        public void run() {
            startTime = System.currentTimeMillis();
            // Setting connectedFlag marks that a restore has run, so the next startRemoteSession
            // keeps the chat.
            settings.connectedFlag.set(true);

            boolean waiting = false;

            try {
                while (!Thread.currentThread().isInterrupted()) {
                    // The timeout is checked before each attempt, so one slow attempt can run past
                    // 120 seconds before the loop notices.
                    if (isTimedOut()) {
                        Logger.error("AnySupportService", String.format("[Main] SessionRestoreThread <error : timeout>"));
                        // Passing restore true forces the cleanup even when busy is already false,
                        // and skips stopping this thread from within itself.
                        cleanRemoteSession(true, false, false);
                        break;
                    }

                    if (restoreSession()) {
                        sendSessionConfig(true);
                        break;
                    }

                    Thread.sleep(100);

                    // The waiting flag makes the restoring screen open only once per thread, the
                    // first time an attempt ends more than 10 seconds after the start.
                    if (isRestoreSlow() && !waiting) {
                        showRestoringScreen();
                        waiting = true;
                    }
                }
            } catch (InterruptedException e) {
                Logger.error("AnySupportService", String.format("[Main] SessionRestoreThread <error : %s>", e.toString()));
            }
        }

        private boolean restoreSession() {
            // Uses whichever kmsClient is current at each attempt, and a result of 0 means
            // success.
            int result = kmsClient.connectAndAuthenticate(settings.agentId, true);
            Logger.error("AnySupportService", String.format("[Main] Session Restore <result : %d>", result));
            return result == 0;
        }

        private boolean isTimedOut() {
            return System.currentTimeMillis() - startTime > 120000;
        }

        private boolean isRestoreSlow() {
            return System.currentTimeMillis() - startTime > 10000;
        }
    }

    /**
     * Holds only a weak reference, so pending messages do not keep the controller alive. Messages
     * that arrive after the controller has been collected are dropped.
     */
    public static class MessageHandler extends Handler {
        private final WeakReference<MainController> owner;

        public MessageHandler(MainController owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MainController controller = owner.get();
            if (controller != null) {
                controller.handleClientMessage(msg);
            }
        }
    }
}
