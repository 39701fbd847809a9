package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Screen capture and input through a host service (the add-on app), reached with a Messenger.
 * Requests: START, STOP, SIZE (arg1 x arg2), TOUCH (arg1 down, "x"/"y"), KEY (arg1), SWIPE
 * ("x0".."y1", arg1 duration), STOP_APP and UNINSTALL ("package"). The host answers STATE (arg1 1
 * ready, 0 refused) and FRAME ("data", arg1 rotation). When the host cannot be bound or refuses,
 * onState(false) lets MainController fall back.
 */
public class AddonServiceCapture extends CaptureCore implements ServiceConnection {
	public static final String ACTION_CAPTURE = "net.jallanor.anysupport.action.CAPTURE";
	public static final int START = 1, STOP = 2, SIZE = 3, TOUCH = 4, KEY = 5, SWIPE = 6, STOP_APP = 7, UNINSTALL = 8;
	public static final int STATE = 100, FRAME = 101;

	private Messenger host;
	private boolean bound;
	private final Messenger replies;
	private final HandlerThread thread;

	public AddonServiceCapture(Context context, FrameListener listener) {
		super(context, listener);
		// frames go on to the network, so the host's answers are taken off the main thread
		thread = new HandlerThread("AddonServiceCapture");
		thread.start();
		replies = new Messenger(new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onHostMessage(msg);
			}
		});
	}

	protected String hostPackage() {
		return RemoteControlConfig.getInstance().getAddonPackageName();
	}

	@Override
	public void startCapture() {
		calcScreenCaptureScale();
		Intent intent = new Intent(ACTION_CAPTURE).setPackage(hostPackage());
		bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		if (!bound) {
			listener.onState(false);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (service == null) {
			refused();
			return;
		}
		host = new Messenger(service);
		send(Message.obtain(null, START));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		host = null;
		running = false;
	}

	private void refused() {
		unbind();
		listener.onState(false);
	}

	private void onHostMessage(Message msg) {
		if (msg.what == STATE) {
			if (msg.arg1 == 1) {
				running = true;
				listener.onState(true);
			} else {
				refused();
			}
		} else if (msg.what == FRAME && running) {
			byte[] data = msg.getData().getByteArray("data");
			listener.onFrame(data, data.length, msg.arg1, config.format);
		}
	}

	private void send(Message msg) {
		if (host == null) {
			return;
		}
		msg.replyTo = replies;
		try {
			host.send(msg);
		} catch (RemoteException e) {
			Logger.error("AnySupport", String.format("[Main] capture host <error : %s>", e.toString()));
		}
	}

	private void send(int what, int arg1, int arg2, Bundle data) {
		Message msg = Message.obtain(null, what, arg1, arg2);
		if (data != null) {
			msg.setData(data);
		}
		send(msg);
	}

	private void unbind() {
		thread.quitSafely();
		running = false;
		if (bound) {
			bound = false;
			context.unbindService(this);
		}
		host = null;
	}

	@Override
	public void injectTouch(boolean down, int x, int y) {
		Bundle data = new Bundle();
		data.putInt("x", x);
		data.putInt("y", y);
		send(TOUCH, down ? 1 : 0, 0, data);
	}

	@Override
	public void injectKey(int keyCode) {
		send(KEY, keyCode, 0, null);
	}

	@Override
	public void injectSwipe(int x0, int y0, int x1, int y1, int duration) {
		Bundle data = new Bundle();
		data.putInt("x0", x0);
		data.putInt("y0", y0);
		data.putInt("x1", x1);
		data.putInt("y1", y1);
		send(SWIPE, duration, 0, data);
	}

	private boolean sendPackage(int what, String packageName) {
		Bundle data = new Bundle();
		data.putString("package", packageName);
		send(what, 0, 0, data);
		return host != null;
	}

	@Override
	public boolean denyStopApplication(String packageName) {
		return sendPackage(STOP_APP, packageName);
	}

	@Override
	public boolean denyUninstallApplication(String packageName) {
		return sendPackage(UNINSTALL, packageName);
	}

	@Override
	public void sendPoint(int x, int y) {
		send(SIZE, x, y, null);
	}

	@Override
	public void stopCapture() {
		send(STOP, 0, 0, null);
		thread.quitSafely();
		running = false;
	}

	/**
	 * The host keeps streaming for the session; only stopCapture and reset end it.
	 */
	@Override
	public void release() {
	}

	@Override
	public void reset() {
		stopCapture();
		unbind();
	}
}
