/*
 * Stand-in for the capture host the app binds to: the add-on app's capture service, or Samsung's
 * remote-control service. It answers the app's Messenger requests (see AddonServiceCapture):
 * ready or refused, frames of the screen it is given at the size asked (the screen's until then)
 * with the display's rotation, twice a second, and it prints the input it would inject.
 */
package standin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.PrintStream;
import java.util.function.BiFunction;

public class AddonHost {
    private final Messenger messenger;
    private final PrintStream log;
    private final boolean ready;
    private final Context context;
    private volatile Messenger client;
    // the size the app asked for, 0 until it asks
    private volatile int width;
    private volatile int height;

    /**
     * screen gives the screen's RGBA pixels at a width and height.
     */
    public AddonHost(String name, boolean ready, Context context, BiFunction<Integer, Integer, byte[]> screen, PrintStream log) {
        this.ready = ready;
        this.context = context;
        this.log = log;
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer(name, msg, this, screen);
            }
        };
        messenger = new Messenger(handler);
    }

    public IBinder binder() {
        return messenger.getBinder();
    }

    private void answer(String name, Message msg, Handler handler, BiFunction<Integer, Integer, byte[]> screen) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case 1:
                client = msg.replyTo;
                reply(Message.obtain(null, 100, ready ? 1 : 0, 0));
                log.println("[" + name + "] capture " + (ready ? "started" : "refused"));
                if (ready) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (client == null) {
                                return;
                            }
                            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                            // the rotation as the app reports it: the turn that brings the frame upright
                            Message frame = Message.obtain(null, 101, (360 - rotation * 90) % 360, 0);
                            frame.getData().putByteArray("data", width > 0 ? screen.apply(width, height)
                                    : screen.apply(metrics.widthPixels, metrics.heightPixels));
                            reply(frame);
                            handler.postDelayed(this, 500);
                        }
                    });
                }
                break;
            case 2:
                client = null;
                log.println("[" + name + "] capture stopped");
                break;
            case 3:
                width = msg.arg1;
                height = msg.arg2;
                log.println("[" + name + "] frames at " + width + "x" + height);
                break;
            case 4:
                log.println("[" + name + "] touch " + (msg.arg1 == 1 ? "down" : "up") + " at " + data.getInt("x") + "," + data.getInt("y"));
                break;
            case 5:
                log.println("[" + name + "] key " + msg.arg1);
                break;
            case 6:
                log.println("[" + name + "] swipe " + data.getInt("x0") + "," + data.getInt("y0") + " to " + data.getInt("x1") + "," + data.getInt("y1") + " in " + msg.arg1 + " ms");
                break;
            case 7:
                log.println("[" + name + "] stop app " + data.getString("package"));
                break;
            case 8:
                log.println("[" + name + "] uninstall " + data.getString("package"));
                break;
            default:
                log.println("[" + name + "] request " + msg.what);
        }
    }

    private void reply(Message msg) {
        Messenger to = client;
        if (to != null) {
            try {
                to.send(msg);
            } catch (RemoteException e) {
                client = null;
            }
        }
    }
}
