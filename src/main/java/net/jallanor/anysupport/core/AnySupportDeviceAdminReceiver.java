package net.jallanor.anysupport.core;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator, which the older Samsung capture mode (ELM) needs.
 */
public class AnySupportDeviceAdminReceiver extends DeviceAdminReceiver {
}
