/*
 * Starts a one-second speakerphone poll whenever start is called. The screenshot-folder observer
 * is added only when the config reports SCREEN_CAPTURE_NOT_PERMITTED. Observer events run
 * captureImage while holding the monitor's lock, so setMode waits until a capture attempt, which
 * can take up to ten seconds, finishes. stop interrupts the poll thread and replaces it with a
 * fresh one, because a finished Thread cannot be started again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.FileObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Watches the screenshots folder for new files and, depending on CaptureMode, passes a JPEG of
 * each one to the callback. It also polls the speakerphone every second and reports changes.
 */
public class ScreenshotMonitor
{
    private static final String SCREENSHOT_DIR = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Screenshots";

    public enum CaptureMode {
        NONE,
        ONCE,
        CONINUE
    }

    private boolean speakerphoneOn;
    /**
     * Read and changed only under this object's lock. A successful ONCE capture resets it to NONE.
     */
    private CaptureMode mode = CaptureMode.NONE;

    private Context context;

    private ScreenshotObserver observer;
    private boolean observing;

    /**
     * A zero width or height makes captureImage fall back to half the image's own size.
     */
    private int captureWidth;
    private int captureHeight;

    private ScreenshotCallback callback;
    private SpeakerphoneMonitorThread monitorThread;

    public ScreenshotMonitor(Context context, ScreenshotCallback callback)
    {
        this.callback = callback;
        this.context = context;
        // This value is the baseline, and onSpeakerphoneChanged fires only when a later poll differs
        // from it.
        this.speakerphoneOn = MainUtils.isSpeakerphoneOn(context);

        monitorThread = new SpeakerphoneMonitorThread();
        observer = new ScreenshotObserver(SCREENSHOT_DIR);
        observing = false;
    }

    public synchronized void setMode(CaptureMode mode)
    {
        this.mode = mode;
    }

    public void setCaptureSize(int width, int height)
    {
        captureWidth = width;
        captureHeight = height;
    }

    /**
     * Repeated calls while the thread is alive do not start it twice. After stop, a fresh thread
     * is started.
     */
    public void start()
    {
        if(!monitorThread.isAlive()){
            monitorThread.start();
        }

        RemoteControlConfig settings = RemoteControlConfig.getInstance();
        if(settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED) {
            observing = true;
            observer.startWatching();
        }
    }

    public void stop()
    {
        monitorThread.interrupt();
        try {
            monitorThread.join(3000);
        }
        catch (InterruptedException e) {
            Logger.error("AnySupport", String.format("[Main] Stop App Access Manager Thread <error : %s>",    e.toString()));
        }

        if (observing) {
            observing = false;
            observer.stopWatching();
        }

        // A new, unstarted thread is created so that a later start() can run the poll again.
        monitorThread = new SpeakerphoneMonitorThread();
    }

    private void checkSpeakerphone()
    {
        boolean currentSpeakerphone = MainUtils.isSpeakerphoneOn(context);
        if (currentSpeakerphone != speakerphoneOn) {
            callback.onSpeakerphoneChanged(currentSpeakerphone);
            speakerphoneOn = currentSpeakerphone;
        }
    }

    /**
     * Retries up to 20 times at 500 ms intervals, about 10 seconds in all, until the file decodes.
     * An interrupt during sleep is only logged, and the loop continues. Returns null if no attempt
     * succeeds.
     */
    private byte[] captureImage(String path, int maxWidth, int maxHeight) {
        for(int i = 0; i < 20; i++)
        {
            try {
                Thread.sleep(500);
            } catch(InterruptedException e) {
                Logger.error("AnySupport", String.format("[Main] Image Captured <image : %s>", e.toString()));
            }

            if(isFileReadable(path)) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if(bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    // For example, a 1080x2340 screenshot with a 0 size becomes 540x1170.
                    // Otherwise the bitmap is scaled to exactly the given width and height,
                    // without keeping its aspect ratio.
                    if(maxWidth == 0 || maxHeight == 0) {
                        maxWidth = bitmap.getWidth() / 2;
                        maxHeight = bitmap.getHeight() / 2;
                    }

                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG quality is fixed at 50.
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);

                    return stream.toByteArray();
                }
            }
        }

        return null;
    }

    private boolean isFileReadable(String path) {
        File file = new File(path);
        return (file != null) ? file.canRead() : false;
    }

    public interface ScreenshotCallback
    {
        void onCaptured(byte[] data);
        void onSpeakerphoneChanged(boolean speakerphoneOn);
    }


    class SpeakerphoneMonitorThread extends Thread {
        private SpeakerphoneMonitorThread() { }

        /**
         * The loop ends either when sleep throws on interrupt or when the interrupt flag is
         * already set at the loop check.
         */
        public void run() {
            try {
                while (Thread.currentThread().isInterrupted() == false) {
                    checkSpeakerphone();

                    sleep(1000);
                }
            }

            catch (InterruptedException e) {
                Logger.error("AnySupport", String.format("[Main] MonitoringThread <error : %s>",    e.toString()));
            }
        }
    }

    class ScreenshotObserver extends FileObserver
    {
        ScreenshotObserver(String path)
        {
            super(path, FileObserver.CREATE);

            Logger.info("AnySupport", String.format("[Main] NewScreenshotObserver %s", path));
        }

        @Override
        public void onEvent(int event, String path)
        {
            Logger.info("AnySupport", String.format("[Main] Detected new file added %s", path));

            // FileObserver passes a name relative to the watched folder, so the full path is
            // rebuilt from SCREENSHOT_DIR.
            String path2 = SCREENSHOT_DIR + File.separator + path;
            synchronized (ScreenshotMonitor.this)
            {
                // ONCE drops to NONE only after a successful capture, so a file that cannot be
                // decoded leaves ONCE waiting for the next screenshot.
                if (mode == CaptureMode.ONCE) {
                    byte[] captured = captureImage(path2, captureWidth, captureHeight);
                    if(captured != null) {
                        callback.onCaptured(captured);
                        mode = CaptureMode.NONE;
                    }
                }
                else if(mode == CaptureMode.CONINUE) {
                    byte[] captured = captureImage(path2, captureWidth, captureHeight);
                    if(captured != null) {
                        callback.onCaptured(captured);
                    }
                }
            }
        }
    }
}
