/*
 * Stand-in for Samsung Knox's device manager, which only Samsung devices carry. It has the one
 * member the app calls: the phone's Knox API level, which the phone gives in the system property
 * knox.api_level (0 where there is none).
 */
package com.samsung.android.knox;

import android.os.SystemProperties;

public class EnterpriseDeviceManager {

    public static int getAPILevel() {
        return SystemProperties.getInt("knox.api_level", 0);
    }
}
