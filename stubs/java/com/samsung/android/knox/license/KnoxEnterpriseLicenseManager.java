/*
 * Stand-in for Samsung Knox's Knox license manager, which only Samsung devices carry. It has the
 * members the app calls and refuses every activation.
 */
package com.samsung.android.knox.license;

import android.content.Context;

public class KnoxEnterpriseLicenseManager {
    private static KnoxEnterpriseLicenseManager instance;

    public static synchronized KnoxEnterpriseLicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new KnoxEnterpriseLicenseManager();
        }
        return instance;
    }

    public void activateLicense(String key, String packageName) {
        throw new SecurityException("license refused");
    }
}
