/*
 * Keeps the real screen size, read through MainUtils.getRealScreenSize. It refreshes the size on a
 * change to any display, since displayId isn't checked. The constructor reads it once, so getSize
 * has a value before listening starts. startListening registers callbacks on the main looper and
 * stopListening removes them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the default display and keeps its real size for the managers.
 */
public class DisplayManager implements android.hardware.display.DisplayManager.DisplayListener {
    private Context context;
    private android.hardware.display.DisplayManager displayManager;
    /**
     * Volatile because onDisplayChanged writes it on the main thread while getSize may read it
     * from others; each update replaces the reference.
     */
    private volatile Point size;

    public DisplayManager(Context context, NativePacketQueue sender) {
        this.context = context;
        this.displayManager = (android.hardware.display.DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        update();
    }

    public void startListening() {
        displayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
    }

    public void stopListening() {
        displayManager.unregisterDisplayListener(this);
    }

    public Point getSize() {
        return size;
    }

    private void update() {
        size = MainUtils.getRealScreenSize(context);
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        update();
    }
}
