package unnamed;

import android.content.Context;

/**
 * Capture through Samsung's remote-control service, which needs the Knox licenses: they are
 * activated first (the enterprise license in the ELM modes, the Knox license for the dedicated
 * app), then the service is bound like the add-on's.
 */
public class SamsungElmCapture extends AddonServiceCapture {
	public static final String SAMSUNG_SERVICE_PACKAGE = "com.samsung.android.remoteservice";

	public SamsungElmCapture(Context context, FrameListener listener) {
		super(context, listener);
	}

	@Override
	protected String hostPackage() {
		return SAMSUNG_SERVICE_PACKAGE;
	}

	@Override
	public void startCapture() {
		RemoteControlConfig settings = RemoteControlConfig.getInstance();
		if (settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP) {
			MainUtils.activateKnoxLicense(context);
		} else {
			MainUtils.activateEnterpriseLicense(context, settings.screenCaptureMode == RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD);
		}
		super.startCapture();
	}
}
