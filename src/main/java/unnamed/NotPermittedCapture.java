package unnamed;

import android.content.Context;

/**
 * Backend for devices whose screen may not be captured: it sends no frames. The agent's capture
 * requests are answered with the user's screenshots instead (ScreenshotMonitor).
 */
public class NotPermittedCapture extends CaptureCore {

	public NotPermittedCapture(Context context, FrameListener listener) {
		super(context, listener);
	}

	@Override
	public void startCapture() {
		running = true;
		listener.onState(true);
	}

	@Override
	public void sendPoint(int x, int y) {
	}

	@Override
	public void stopCapture() {
		running = false;
	}

	@Override
	public void release() {
		running = false;
	}

	@Override
	public void reset() {
		running = false;
	}
}
