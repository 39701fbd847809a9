package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * Takes the agent's remote-control events (the engine's control events) while a session runs and
 * hands them to the capture backend. Positions come in the frame's space and are mapped onto the
 * phone's screen.
 * <ul>
 * <li>onTouch(down, x, y): touch down or move (true), or release (false)</li>
 * <li>onSwipe(x0, y0, x1, y1, duration, 0): swipe</li>
 * <li>onKey(keyCode): key press</li>
 * <li>onStopApplication(package): stop an app</li>
 * <li>onUninstallApplication(package): uninstall an app</li>
 * </ul>
 * The other events carry nothing for the phone and are ignored.
 */
public class RemoteEventManager implements StatusCallback {
    private DisplayManager displayManager;
    private RemoteControlConfig settings = RemoteControlConfig.getInstance();
    private volatile ControlEventListener listener;
    private volatile boolean started;
    // the viewer's size, at which frames are made once the viewer gives it
    private volatile int frameWidth;
    private volatile int frameHeight;

    public RemoteEventManager(Context context, DisplayManager displayManager, Handler handler) {
        this.displayManager = displayManager;
    }

    public void setEventListener(ControlEventListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    private ControlEventListener target() {
        return started ? listener : null;
    }

    /**
     * A position in the frame's space on the screen: by the frame's size once the viewer gave
     * it, else by the capture scale.
     */
    private int map(int position, int limit, int frame) {
        return frame > 0 ? position * limit / frame : (int) (position * settings.scaleX);
    }

    private int x(int position) {
        return map(position, displayManager.getSize().x, frameWidth);
    }

    private int y(int position) {
        return map(position, displayManager.getSize().y, frameHeight);
    }

    @Override
    public void onTouch(boolean down, short x, short y) {
        ControlEventListener target = target();
        if (target != null) {
            target.injectTouch(down, x(x), y(y));
        }
    }

    @Override
    public void onSwipe(int x0, int y0, int x1, int y1, int duration, int unused) {
        ControlEventListener target = target();
        if (target != null) {
            target.injectSwipe(x(x0), y(y0), x(x1), y(y1), duration);
        }
    }

    @Override
    public void onKey(int keyCode) {
        ControlEventListener target = target();
        if (target != null) {
            target.injectKey(keyCode);
        }
    }

    @Override
    public void onStopApplication(String packageName) {
        ControlEventListener target = target();
        if (target != null) {
            target.denyStopApplication(packageName);
        }
    }

    @Override
    public void onUninstallApplication(String packageName) {
        ControlEventListener target = target();
        if (target != null) {
            target.denyUninstallApplication(packageName);
        }
    }

    @Override
    public void setLevel(int level) {
    }

    @Override
    public void setCount(int count) {
    }

    @Override
    public void setIndex(int index) {
    }

    @Override
    public void setPriority(int priority) {
    }
}
