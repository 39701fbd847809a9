package net.jallanor.anysupport.start;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's tethering service, which Robolectric lacks (its TetheringManager waits for a
 * service that never starts): no interface can be tethered.
 */
@Implements(className = "android.net.TetheringManager", isInAndroidSdk = false)
public class TetheringShadow {

    @Implementation
    protected String[] getTetherableIfaces() {
        return new String[0];
    }

    @Implementation
    protected int tether(String iface) {
        // TETHER_ERROR_UNKNOWN_IFACE
        return 1;
    }
}
