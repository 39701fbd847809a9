package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.nio.ByteBuffer;

/**
 * Screen capture through MediaProjection (Lollipop and later). The user's consent comes through
 * DialogActivity type 2; the screen is then mirrored into an ImageReader, whose RGBA frames go to
 * the listener, scaled to the viewer's size once the viewer gives it (sendPoint).
 */
public class LollipopCapture extends CaptureCore {
	private RemoteControlConfig settings = RemoteControlConfig.getInstance();
	private MediaProjection projection;
	private VirtualDisplay display;
	private ImageReader reader;
	private HandlerThread frameThread;
	private int targetWidth;
	private int targetHeight;

	public LollipopCapture(Context context, FrameListener listener) {
		super(context, listener);
	}

	/**
	 * Prepares: the scale is computed now, the projection is asked for when the session needs it.
	 */
	@Override
	public void startCapture() {
		calcScreenCaptureScale();
		listener.onState(true);
	}

	/**
	 * Asks the user for the projection on the handler's thread.
	 */
	public void startCapture(Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				InputManager.showDialog(context, 2, 0, 0);
			}
		});
	}

	public synchronized void onProjectionGranted(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			Logger.error("AnySupport", "[Main] LollipopCapture - projection refused");
			return;
		}
		MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		projection = manager.getMediaProjection(resultCode, data);
		if (projection == null) {
			return;
		}
		settings.capturePermitted = true;
		// the system stops the projection (another app took it, or the user did)
		projection.registerCallback(new MediaProjection.Callback() {
			@Override
			public void onStop() {
				stopCapture();
			}
		}, null);
		startMirror();
	}

	private void startMirror() {
		Point screen = MainUtils.getRealScreenSize(context);
		int width = targetWidth > 0 ? targetWidth : (int) (screen.x / settings.scaleX);
		int height = targetHeight > 0 ? targetHeight : (int) (screen.y / settings.scaleX);
		frameThread = new HandlerThread("LollipopCapture");
		frameThread.start();
		reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
		reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
			@Override
			public void onImageAvailable(ImageReader imageReader) {
				sendImage(imageReader);
			}
		}, new Handler(frameThread.getLooper()));
		display = projection.createVirtualDisplay("LollipopCapture", width, height,
				context.getResources().getDisplayMetrics().densityDpi,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
		running = true;
	}

	private void sendImage(ImageReader imageReader) {
		Image image = imageReader.acquireLatestImage();
		if (image == null) {
			return;
		}
		try {
			int width = image.getWidth();
			int height = image.getHeight();
			Image.Plane plane = image.getPlanes()[0];
			ByteBuffer buffer = plane.getBuffer();
			byte[] frame = new byte[width * height * 4];
			for (int row = 0; row < height; row++) {
				buffer.position(row * plane.getRowStride());
				buffer.get(frame, row * width * 4, width * 4);
			}
			listener.onFrame(frame, frame.length, MainUtils.getDisplayRotation(context), config.format);
		} finally {
			image.close();
		}
	}

	private void stopMirror() {
		running = false;
		if (display != null) {
			display.release();
			display = null;
		}
		if (reader != null) {
			reader.close();
			reader = null;
		}
		if (frameThread != null) {
			frameThread.quitSafely();
			frameThread = null;
		}
	}

	/**
	 * The screen turned: the mirror is made again at the new size.
	 */
	public synchronized void onConfigChanged() {
		if (running && projection != null) {
			int width = targetWidth;
			targetWidth = targetHeight;
			targetHeight = width;
			stopMirror();
			startMirror();
		}
	}

	/**
	 * The viewer's size: frames are sent at it from now on.
	 */
	@Override
	public synchronized void sendPoint(int x, int y) {
		targetWidth = x;
		targetHeight = y;
		if (running && projection != null) {
			stopMirror();
			startMirror();
		}
	}

	@Override
	public synchronized void stopCapture() {
		stopMirror();
	}

	@Override
	public synchronized void release() {
		stopMirror();
		if (projection != null) {
			projection.stop();
			projection = null;
		}
		settings.capturePermitted = false;
	}

	@Override
	public void reset() {
		release();
	}
}
