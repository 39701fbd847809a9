/*
 * Stand-in for Samsung Knox's enterprise license manager, which only Samsung devices carry. It
 * has the members the app calls and refuses every activation.
 */
package com.samsung.android.knox.license;

import android.content.Context;

public class EnterpriseLicenseManager {
    private static EnterpriseLicenseManager instance;

    public static synchronized EnterpriseLicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseLicenseManager();
        }
        return instance;
    }

    public void activateLicense(String key) {
        throw new SecurityException("license refused");
    }

    public void activateLicense(String key, String packageName) {
        throw new SecurityException("license refused");
    }
}
