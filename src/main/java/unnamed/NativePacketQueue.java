/*
 * Queues outgoing packets and sends them to the native layer on one background thread: enqueue
 * puts a Packet on an unbounded LinkedBlockingQueue, and PacketSenderThread repeatedly takes the
 * head and passes it to NativeAnySupport.sendPacket. Each send* helper builds one or two packets
 * with id -1 and goes through enqueue, so each depends on settings.paused being true.
 * restartSender must run before anything is delivered, and stopSender followed by restartSender
 * gives a fresh thread with an emptied queue.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.util.concurrent.LinkedBlockingQueue;

import net.jallanor.anysupport.Native.NativeAnySupport;

import org.json.JSONException;
import org.json.JSONObject;

public class NativePacketQueue {
    private NativeAnySupport nativeSupport;
    private RemoteControlConfig settings;
    private PacketSenderThread senderThread;
    private LinkedBlockingQueue<Packet> packetQueue;

    public NativePacketQueue(NativeAnySupport nativeSupport) {
        this.nativeSupport = nativeSupport;
        // Unbounded, so put never waits for space.
        this.packetQueue = new LinkedBlockingQueue();
        // Created here but not started until restartSender.
        this.senderThread = new PacketSenderThread();
        this.settings = RemoteControlConfig.getInstance();
    }

    /**
     * Packets queued while the thread was stopped are discarded. start is skipped for a running
     * thread, since starting a live thread throws IllegalThreadStateException.
     */
    public void restartSender() {
        this.packetQueue.clear();
        if(!this.senderThread.isAlive()) {
            this.senderThread.start();
        }
    }

    public void stopSender() {
        // The interrupt makes a blocked take throw InterruptedException, which ends the run loop;
        // join waits at most 3000 ms and does not force the thread down if it is still inside
        // sendPacket.
        this.senderThread.interrupt();
        try {
            this.senderThread.join(3000);
        }
        catch(InterruptedException e) {
            Logger.error("AnySupport", String.format("[Main] Stop Native Packet Sender Thread <error : %s>", e.toString()));
        }
        // A Thread cannot be started twice, so a fresh one is prepared for the next restart.
        this.senderThread = new PacketSenderThread();
    }

    public void enqueue(Packet packet) {
        // Packets are queued only while settings.paused is true; otherwise they are dropped
        // without any log.
        if(this.settings.paused.get()) {
            try {
                this.packetQueue.put(packet);
            }
            catch(InterruptedException e) {
                Logger.error("AnySupport", String.format("[Main] Put Native Part Packet <error : %s>", e.toString()));
            }
        }
    }

    private void sendNextPacket() throws InterruptedException {
        // Blocks until a packet is available; the interrupt from stopSender ends the wait.
        Packet packet = this.packetQueue.take();
        this.nativeSupport.sendPacket(packet);
    }

    public void sendAudioState(byte state) {
        // The audio, video, orientation, screen and raw-data helpers all use id -1 and differ only
        // in the type byte and the payload.
        Packet packet = new Packet(-1);
        packet.setTypedByte((byte) 9, state);
        this.enqueue(packet);
    }

    public void sendVideoState(byte state) {
        Packet packet = new Packet(-1);
        packet.setTypedByte((byte) 6, state);
        this.enqueue(packet);
    }

    public void sendAppRemoved(String packageName, Context context) {
        Packet packet = new Packet(-1);
        // Two packets go out: the package name as a typed string, then a JSON object with the app
        // label under id 9. If building the JSON fails, the first packet is already queued and the
        // second is not.
        packet.setTypedString((byte) 15, packageName);
        this.enqueue(packet);
        JSONObject data = new JSONObject();
        try {
            data.put("app_name", AppManager.getApplicationLabel(context.getApplicationContext(), packageName));
        }
        catch(JSONException e) {
            Logger.error("AnySupport", String.format("[Main] Send Application Removed <error : %s>", e.toString()));
            return;
        }

        Packet namePacket = new Packet(-1);
        namePacket.setIdAndString(9, data.toString());
        this.enqueue(namePacket);
    }

    public void sendMobileInit(Context context, int width, int height, boolean invited) {
        try {
            // The current orientation is stored on settings before the message is built.
            this.settings.defaultOrientation = MainUtils.getScreenOrientation(context);
            JSONObject data = new JSONObject();
            boolean speakerphoneOn = MainUtils.isSpeakerphoneOn(context);
            data.put("speakerphoneon", speakerphoneOn);
            data.put("width", width);
            data.put("height", height);
            data.put("FTRootFolder", "/");
            data.put("SDCardFolder", Environment.getExternalStorageDirectory().getAbsolutePath());
            data.put("networktype", DeviceInfo.getNetworkTypeName(context));
            // True for the add-on service mode and the three Samsung capture modes.
            boolean addonSupported = this.settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE || this.settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP || (this.settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM) || (this.settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD);
            data.put("addonSupported", addonSupported);
            data.put("speakerPhoneEnable", DeviceInfo.isSimReady(context));
            // True for LOLLIPOP mode with isLollipopControl, or for LOLLIPOP_SAMSUNG on a device
            // whose manufacturer equals samsung ignoring case; false otherwise.
            if(this.settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP && this.settings.isLollipopControl()) {
                data.put("lollipopScreenControl", true);
            }
            else if (this.settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG && RemoteControlConfig.getManufacturer().equalsIgnoreCase("samsung")) {
                data.put("lollipopScreenControl", true);
            }
            else {
                data.put("lollipopScreenControl", false);
            }
            boolean lollipopScreenshotSupported = this.settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP ||  (this.settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG);
            data.put("lollipopScreenshotSupported", lollipopScreenshotSupported);
            data.put("lollipopScreenCaptureStarted", this.settings.capturePermitted);
            // && binds tighter than ||, so ADDON_SERVICE mode alone gives true, while LOLLIPOP
            // mode also needs a manufacturer other than samsung and the kiosk, multi-user,
            // screen-locked and support-enabled checks all false; any other mode gives false.
            boolean regular = this.settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE || this.settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP && !RemoteControlConfig.getManufacturer().equalsIgnoreCase("samsung") && !BrandUtil.isKioskMode() && !BrandUtil.isMultiUser() && !BrandUtil.isScreenLocked() && !BrandUtil.isSupportEnabled();
            data.put("multitouchEnable", regular);
            int vestApplicationVersionCode = MainUtils.getAppVersionCode(context, context.getPackageName());
            data.put("mainAppVersion", vestApplicationVersionCode);
            data.put("defaultOrientation", MainUtils.getScreenOrientation(context));
            data.put("androidSDKVersion", Build.VERSION.SDK_INT);
            data.put("isInvited", invited);
            boolean secureAccess = BrandUtil.isSecureAccess();
            data.put("useFileTransferComplete", secureAccess);
            // Offline and kiosk modes add keys that are otherwise absent rather than set to false.
            if(BrandUtil.isOfflineMode()) {
                data.put("useAskRecoding", true);
                data.put("useRotateByAgent", true);
            }

            if(BrandUtil.isKioskMode()) {
                data.put("Customize", "SampleVendor");
            }

            Logger.error("AnySupport", String.format("[Main] mobile init <data : %s>", data.toString()));
            Packet packet = new Packet(-1);
            // The whole init message travels as one JSON string under type byte 0; a JSONException
            // anywhere above means nothing is queued.
            packet.setTypedString((byte) 0, data.toString());
            this.enqueue(packet);
        }
        catch(JSONException e) {
            Logger.error("AnySupport", String.format("[Main] mobile init <error : %s>", e.toString()));
        }
    }

    public void sendOrientation(byte orientation) {
        Packet packet = new Packet(-1);
        packet.setTypedByte((byte) 5, orientation);
        this.enqueue(packet);
    }

    public void sendScreenOn(boolean screenOn) {
        Packet packet = new Packet(-1);
        byte type = (byte) 1;
        // true is sent as 1 and false as 0.
        byte value = (byte) (screenOn ? 1 : 0);
        packet.setTypedByte(type, value);
        this.enqueue(packet);
    }

    public void sendRawData(byte[] data) {
        Packet packet = new Packet(-1);
        packet.setTypedBytes((byte) 21, data);
        this.enqueue(packet);
    }

    // Hands queued packets to the native layer until interrupted.
    class PacketSenderThread extends Thread {
        /**
         * The private constructor means only NativePacketQueue creates these threads.
         */
        private PacketSenderThread() {
        }

        @Override
        public void run() {
            try {
                // The loop ends on an interrupt caught either by this check or by take throwing. A
                // finished thread cannot be started again, so stopSender replaces it with a new
                // one.
                while(!Thread.currentThread().isInterrupted()) {
                    NativePacketQueue.this.sendNextPacket();
                }
            }
            catch(InterruptedException e) {
                Logger.error("AnySupport", String.format("[Main] Get Native Part Packet <error : %s>", e.toString()));
            }
        }
    }
}
