/*
 * Static Android helpers that each take a Context, Resources, View, Fragment or Signature and act
 * on one system service or package query: audio routing, launching browser, camera, uninstall and
 * store screens, reading display size and rotation, checking network and URL reachability, looking
 * up installed packages and their tasks, managing device-admin status, activating enterprise
 * licenses, detecting a vendor UI version and hashing signing certificates. The only shared state
 * is the constant hostnameVerifier, which isUrlReachable installs on HTTPS connections. Many
 * methods catch their exceptions, log them through Logger, and return a sentinel such as false,
 * -1, null, an empty string or (0,0) instead of throwing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import net.jallanor.anysupport.core.AnySupportDeviceAdminReceiver;
import net.jallanor.anysupportMobile.bonabank.R;

public class MainUtils {
    // Host name verifier that delegates to the platform's default verifier
    final static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Enabling puts the audio manager into MODE_IN_CALL before turning the speaker on; disabling
     * always resets the mode to MODE_NORMAL, whatever mode was set before the call.
     */
    public static void setSpeakerphone(Context context, boolean speakerphone) {
        AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (speakerphone == true) {
            audiomanager.setMode(AudioManager.MODE_IN_CALL);
        } else {
            audiomanager.setMode(AudioManager.MODE_NORMAL);
        }

        audiomanager.setSpeakerphoneOn(speakerphone);
    }

    /**
     * Reads only the speaker routing flag; it does not check the audio mode that setSpeakerphone
     * sets.
     */
    public static boolean isSpeakerphoneOn(Context context) {
        AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audiomanager.isSpeakerphoneOn();
    }

    public static void openUrlInBrowser(Context context, String url) {
        try {
            URL validatedUrl = new URL(url);

            Uri uri = Uri.parse(validatedUrl.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setFlags replaces any existing flags; FLAG_ACTIVITY_NEW_TASK lets the call start an
            // activity from a non-activity context such as a service or the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (MalformedURLException e) {
            Logger.error("AnySupport", String.format("[Main] url is invalid <url : %s>", url));
        }
    }

    /**
     * Starts the image capture screen without EXTRA_OUTPUT and not for a result, so the caller
     * receives no picture back.
     */
    public static void openCamera(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the notification shade through reflection on the hidden StatusBarManager class, using
     * the object returned for the "statusbar" service. Returns true only after the reflective call
     * completes; a null service, a missing class or method, an access failure or an exception
     * thrown inside the call yields false.
     */
    @SuppressLint("PrivateApi")
    public static boolean expandStatusBar(Context context) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        Object sbservice = context.getSystemService("statusbar");
        try {
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            if( statusbarManager != null ) {
                Logger.error("AnySupport", "statusbarManager != null");
            } else {
                Logger.error("AnySupport", "statusbarManager == null");
            }
            if( sbservice != null ) {
                Logger.error("AnySupport","sbservice != null");
            } else {
                Logger.error("AnySupport","sbservice == null");
            }
            // The class lookup and logging above run even when the service is null, but the method
            // is only invoked on a non-null service; otherwise control falls to the final return
            // false.
            if( sbservice != null ) {
                Method showsb ;
                // Above API 16 the method looked up is expandNotificationsPanel, at 16 and below
                // it is expand; on the newer path every declared method of the class is logged as
                // well.
                if (currentapiVersion > 16) {
                    showsb = statusbarManager.getMethod("expandNotificationsPanel");
                    Class<?>[] mypvaluetype = new Class[1];
                    mypvaluetype[0] = Boolean.class;
                    Method[] allMethods = statusbarManager.getDeclaredMethods();
                    for (Method each : allMethods) {
                        Logger.error("AnySupport", "statusbarManager/methods : " + each.toString());
                    }
                    if (showsb != null) {
                        Logger.error("AnySupport", "expandNotificationsPanel != null");
                    } else {
                        Logger.error("AnySupport", "expandNotificationsPanel == null");
                    }
                } else {
                    showsb = statusbarManager.getMethod("expand");
                }
                showsb.setAccessible(true);

                // Both names are looked up with no parameter types, so the call passes no
                // arguments.
                showsb.invoke(sbservice);

                return true;
            }
        } catch (ClassNotFoundException e) {
            Logger.error("AnySupport", String.format("[Main] statusbarDown <error : %s>", e.toString()));
            return false;
        } catch (NoSuchMethodException e) {
            Logger.error("AnySupport", String.format("[Main] statusbarDown <error : %s>", e.toString()));
            return false;
        } catch (IllegalArgumentException e) {
            Logger.error("AnySupport", String.format("[Main] statusbarDown <error : %s>", e.toString()));
            return false;
        } catch (IllegalAccessException e) {
            Logger.error("AnySupport", String.format("[Main] statusbarDown <error : %s>", e.toString()));
            return false;
        } catch (InvocationTargetException e) {
            Logger.error("AnySupport", String.format("[Main] statusbarDown <error : %s>", e.toString()));
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS from the application context; it returns at once and
     * reports nothing about whether any dialog closed.
     */
    public static void closeSystemDialogs(Context context) {
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.getApplicationContext().sendBroadcast(it);
    }

    /**
     * Scales by the display density: 16 dp at density 2.0 gives 32.0 px; the float result is not
     * rounded.
     */
    public static float dpToPx(Context context, float valueDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueDp, metrics);
    }

    /**
     * Converts the Surface rotation to degrees with 90 and 270 swapped, so the result equals (360
     * - rotation degrees) % 360: ROTATION_90 yields 270, ROTATION_270 yields 90, and unknown
     * values map to 0.
     */
    public static int getDisplayRotation(Context context) {
        int rotation;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int deviceRotation = display.getRotation();
        switch (deviceRotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 270;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 90;
                break;
            default:
                rotation = 0;
                break;
        }

        return rotation;
    }

    /**
     * Combines the configuration orientation with getDisplayRotation into a code from 1 to 4, or
     * -1 when the configuration is neither portrait nor landscape. Because of the swap in
     * getDisplayRotation, the first code of each pair covers Surface ROTATION_0 and ROTATION_270;
     * for example landscape at ROTATION_90 gives rotation 270 and so code 4.
     */
    public static int getScreenOrientation(Context context) {
        int screenOrientation = -1;

        int orientation = context.getResources().getConfiguration().orientation;
        int rotation = getDisplayRotation(context);

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == 0 || rotation == 90) {
                    screenOrientation = 1;
                } else {
                    screenOrientation = 3;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == 0 || rotation == 90) {
                    screenOrientation = 2;
                } else {
                    screenOrientation = 4;
                }
                break;
        }

        return screenOrientation;
    }

    /**
     * At ROTATION_0 or ROTATION_180 the current orientation equals the natural one, and at
     * ROTATION_90 or ROTATION_270 it is the opposite, so landscape unrotated or portrait rotated
     * means a landscape-natural device. An undefined configuration orientation falls to portrait.
     */
    public static int getNaturalOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Configuration config = context.getResources().getConfiguration();
        int rotation = wm.getDefaultDisplay().getRotation();

        // if the device's natural orientation is landscape:
        boolean naturalLandscape = ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT);

        return naturalLandscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Display.getRealSize reports the full display in pixels, including areas used by system
     * decorations; it exists from API 17.
     */
    public static Point getRealScreenSize(Context context) {
        Point point = new Point();

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        display.getRealSize(point);

        return point;
    }

    /**
     * getMetrics gives the area available to the app, which can be smaller than getRealScreenSize
     * when system bars take space; both sizes follow the current rotation.
     */
    public static Point getScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        Point point = new Point(outMetrics.widthPixels, outMetrics.heightPixels);
        return point;
    }

    /**
     * Returns false when the connectivity service or the active network is missing, otherwise the
     * active network's connected state; each outcome is logged.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                Logger.error("AnySupport", String.format("[Main] isNetWorkAvailable result : %b", networkInfo.isConnected()));
                return networkInfo.isConnected();
            }
        }

        Logger.error("AnySupport", String.format("[Main] isNetWorkAvailable result : %b", false));
        return false;
    }

    /**
     * Opens the system uninstall confirmation for the package; the app is removed only if the user
     * confirms, and this call returns before that.
     */
    public static void uninstallApp(Context context, String nameOfAppPkg) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity in the task
        // instead of stacking a second one, and NEW_TASK allows a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.parse("package:" + nameOfAppPkg));
        context.startActivity(intent);
    }

    /**
     * Tries one HTTP or HTTPS connection to the URL; a null url throws NullPointerException before
     * any check. Any exception while opening, connecting or reading the status, including a
     * connect that takes over 3 seconds, returns false.
     */
    public static boolean isUrlReachable(String url) {
        if (url.isEmpty() || url.equals("")) {
            return false;
        } else {
            boolean isHttps = false;
            if (url.startsWith("http://")) {
            } else if (url.startsWith("https://")) {
                isHttps = true;
            } else {
                isHttps = true;
                url = "https://" + url;
            }

            // Declared outside the try so the finally block can disconnect whatever connection was
            // opened, on success and on error.
            HttpURLConnection con = null;
            try {
                URL validatedUrl = new URL(url);
                if (isHttps) {
                    HttpsURLConnection httpsCon = ((HttpsURLConnection) validatedUrl.openConnection());
                    httpsCon.setHostnameVerifier(hostnameVerifier);
                    con = httpsCon;
                } else {
                    con = (HttpURLConnection) validatedUrl.openConnection();
                }

                // The 3000 ms limit covers only establishing the connection; no read timeout is
                // set here.
                con.setConnectTimeout(3 * 1000);
                con.setDoOutput(true);
                con.setUseCaches(false);

                // openConnection does not connect; getResponseCode sends the request and waits for
                // the status line, so this is the first point where network errors are thrown.
                Logger.error("AnySupport", String.format("[Main<->Web] Url Check <url : %s><status : %d>", validatedUrl, con.getResponseCode()));

                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return true;
                } else {
                    return true;
                }
            } catch (Exception e) {
                Logger.error("AnySupport", String.format("[Main] Url Check <error : %s>", e.toString()));
                return false;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }
    }

    /**
     * Accepts text matching Patterns.WEB_URL; otherwise text that URLUtil.isNetworkUrl accepts as
     * http or https and that java.net.URL can parse is accepted too. Null or empty input gives
     * false.
     */
    public static boolean isValidUrl(CharSequence target)
    {
        if (TextUtils.isEmpty(target))
        {
            return false;
        } else {
            boolean result = Patterns.WEB_URL.matcher(target).matches();
            if (result == false) {
                String url = "" + target;
                if( URLUtil.isNetworkUrl(url) ) {

                    try {
                        // The URL object is built only to see whether parsing throws; an exception
                        // leaves result false.
                        new URL(url);
                        return true;
                    } catch (Exception e) {}
                }
            }

            return result;
        }
    }

    /**
     * Scans every installed application and compares names case-insensitively, so
     * "COM.EXAMPLE.APP" matches "com.example.app"; the cost grows with the number of installed
     * packages.
     */
    public static boolean isApplicationInstalled(Context context, String packageName) {
        Logger.error("AnySupport", String.format("[Main] checkApplicationInstall start <packageName : %s>", packageName));
        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                Logger.error("AnySupport", String.format("[Main] Application has been Installed <packageName : %s>", packageName));
                return true;
            }
        }
        Logger.error("AnySupport", String.format("[Main] Application has not been Installed <packageName : %s>", packageName));
        return false;
    }

    // Get the version code of the given package
    public static int getAppVersionCode(Context context, String pPackage) {
        // -1 stays as the result when the package is not found or getPackageInfo gives null.
        int versionCode = -1;
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info =
                    manager.getPackageInfo(pPackage, 0);

            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (NameNotFoundException e) {
            Logger.error("AnySupport", String.format("[Main] check application version <error : %s>", e.toString()));
        }

        return versionCode;
    }

    // Get the version name of the given package
    public static String getAppVersionName(Context context, String pPackage) {
        // null is returned when the package is not found, and a found package may also report a
        // null versionName.
        String versionName = null;
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info =
                    manager.getPackageInfo(pPackage, 0);

            if (info != null) {
                versionName = info.versionName;
            }
        } catch (NameNotFoundException e) {
            Logger.error("AnySupport", String.format("[Main] check application version <error : %s>", e.toString()));
        }

        return versionName;
    }

    /**
     * Opens the store details page through a market: URI; if no app handles that scheme,
     * startActivity throws ActivityNotFoundException, which is not caught here.
     */
    public static void openPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + packageName));

        context.startActivity(intent);
    }

    /**
     * Finds the first task whose base intent targets the package and moves it to the front
     * together with home; below API 11 it does nothing. Before API 21 it searches recent tasks of
     * all apps, while from API 21 getAppTasks lists only this app's own tasks, so other packages
     * are not found there.
     */
    public static void bringAppToFront(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.RecentTaskInfo task = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Integer.MAX_VALUE asks for every recent task, and RECENT_IGNORE_UNAVAILABLE
                // drops tasks not currently available to the user.
                List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                for (ActivityManager.RecentTaskInfo each : tasks) {
                    if( each.baseIntent.getComponent().getPackageName().equals(packageName) ) {
                        task = each;
                        break;
                    }
                }
            } else {
                List<ActivityManager.AppTask> tasks = am.getAppTasks();
                for (ActivityManager.AppTask each : tasks) {
                    ActivityManager.RecentTaskInfo info = each.getTaskInfo();
                    if( info.baseIntent.getComponent().getPackageName().equals(packageName) ) {
                        task = info;
                        break;
                    }
                }
            }

            if (task != null) {
                // A RecentTaskInfo id of -1 means the task is not running, so only a running task
                // is moved; the move itself uses persistentId.
                if (task.id > -1) {
                    am.moveTaskToFront(task.persistentId, ActivityManager.MOVE_TASK_WITH_HOME);
                }
            }
        }
    }

    /**
     * Needs a fragment attached to an activity. When the admin receiver is not active yet, it
     * starts the system add-admin screen for a result, so the outcome arrives later in the
     * fragment's onActivityResult with requestCode, and returns true; when it is already active it
     * starts nothing and returns false.
     */
    public static boolean registerDeviceAdmin(Fragment fragment, int requestCode) {
        ComponentName deviceAdmin = new ComponentName(fragment.getActivity(), AnySupportDeviceAdminReceiver.class);
        DevicePolicyManager mDPM = (DevicePolicyManager) fragment.getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);

        if (!mDPM.isAdminActive(deviceAdmin)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    fragment.getResources().getString(R.string.device_admin_explanation));
            fragment.startActivityForResult(intent, requestCode);
            Logger.error("AnySupport", String.format("[Main] registerDeviceAdmin"));
            return true;
        }

        return false;
    }

    public static void unregisterDeviceAdmin(Context context) {
        ComponentName deviceAdmin = new ComponentName(context, AnySupportDeviceAdminReceiver.class);
        DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        // The active check makes a repeated call a no-op.
        if (mDPM.isAdminActive(deviceAdmin)) {
            Logger.error("AnySupport", String.format("[Main] unregisterDeviceAdmin"));
            mDPM.removeActiveAdmin(deviceAdmin);
        }
    }

    /**
     * Decrypts the blob from KeyVault.getSecretBlob, turns it into a key string with the platform
     * default charset, and passes it to the license manager. The flag only picks between the
     * one-argument call and the call that also passes the package name. Any failure is logged and
     * swallowed, and the method returns nothing, so callers cannot see a failure.
     */
    public static void activateEnterpriseLicense(Context context, boolean notUseGoogleDrive) {
        EnterpriseLicenseManager elm = EnterpriseLicenseManager.getInstance(context);

        try {
            KeyVault keyVault = new KeyVault();
            byte[] data = keyVault.decrypt(keyVault.getSecretBlob());
            String elmKey = new String(data);

            if (notUseGoogleDrive) {
                elm.activateLicense(elmKey);
            } else {
                elm.activateLicense(elmKey, context.getPackageName());
                Logger.error("AnySupport", String.format("[Main] context.getPackageName() <getPackageName : %s>", context.getPackageName()));
            }
        } catch (Exception e) {
            Logger.error("AnySupport", String.format("[Main] ativate elm <error : %s>", e.toString()));
        }
    }

    /**
     * Same flow as activateEnterpriseLicense, but with the blob from getIvBlob and the second
     * license manager, always passing the package name.
     */
    public static void activateKnoxLicense(Context context) {
        KnoxEnterpriseLicenseManager klm = KnoxEnterpriseLicenseManager.getInstance(context);

        try {
            KeyVault keyVault = new KeyVault();
            byte[] data = keyVault.decrypt(keyVault.getIvBlob());
            // trim drops every leading and trailing char at or below U+0020, which includes
            // control characters such as NUL as well as spaces.
            String klmKey = new String(data).trim(); // Remove spaces at both ends
            klm.activateLicense(klmKey, context.getPackageName());
            Logger.error("AnySupport", String.format("[Main] ativate klm <getPackageName : %s>", context.getPackageName()));
        } catch (Exception e) {
            Logger.error("AnySupport", String.format("[Main] ativate klm <error : %s>", e.toString()));
        }
    }

    /**
     * Size values 1 to 4 sit in the low bits of screenLayout, and only xlarge (4) has the bit that
     * SCREENLAYOUT_SIZE_XLARGE tests, so this is true only on xlarge screens, not on small, normal
     * or large ones.
     */
    public static boolean isLongScreen(Context context) {
        boolean isLong = 
                (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == 
                Configuration.SCREENLAYOUT_SIZE_XLARGE;

        return isLong;
    }

    /**
     * Looks up the framework dimension by name at run time; getIdentifier returns 0 when it does
     * not exist, and the result is then 0 px. The value comes from the current configuration's
     * resources and does not say whether the bar is shown.
     */
    public static int getNavigationBarHeight(Resources r) {
        int navigationBarHeight = 0;
        int id = r.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            navigationBarHeight = r.getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

    /**
     * Same lookup as getNavigationBarHeight for the width resource, with 0 px when it is missing.
     */
    public static int getNavigationBarWidth(Resources r) {
        int navigationBarWidth = 0;
        int id = r.getIdentifier("navigation_bar_width", "dimen", "android");
        if (id > 0) {
            navigationBarWidth = r.getDimensionPixelSize(id);
        }
        return navigationBarWidth;
    }

    /**
     * Reads the framework boolean config by name; a missing resource gives false without calling
     * getBoolean.
     */
    public static boolean hasNavigationBar(Resources r) {
        int id = r.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && r.getBoolean(id);
    }

    /**
     * Returns the view's top-left corner in screen pixels; if getLocationOnScreen throws, (0,0) is
     * returned, which a caller cannot tell apart from a view that really is at the origin.
     */
    public static Point getViewScreenLocation(View view) {
        Point location = new Point(0,0);
        try {
            final int[] l = new int[2];
            view.getLocationOnScreen(l);
            location.x = l[0];
            location.y = l[1];
        } catch (Exception exception) {
            location.x = 0;
            location.y = 0;
        }

        return location;
    }

    /**
     * Reads the hidden Build.VERSION field SEM_PLATFORM_INT by reflection and subtracts 90000,
     * then takes major = value / 10000 and minor = (value % 10000) / 100; for example 100500 gives
     * 10500 and so "1.5". Returns "" when the feature check fails, the field is missing, or the
     * field is below 90000.
     */
    public static String getOneUiVersionString(Context context) {
        String oneUiVersionString = "";

        try {
            if (!isSamsungExperience(context.getApplicationContext()))
                return "";
            Field field = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT");
            int value = field.getInt(null) - 90000;
            if (value >= 0) {
                oneUiVersionString = ((value / 10000) + "." + ((value % 10000) / 100));
            }
        } catch (Exception e) {
            Logger.error("AnySupport", String.format("[Util] getOneUiVersion <error : %s>", e.toString()));
        }

        return oneUiVersionString;
    }

    /**
     * Uses the same field and offset as getOneUiVersionString and is true when the major part is
     * at least 1, that is a field value of at least 100000; for example 110000 gives major 2.
     */
    public static boolean isOneUi(Context context) {
        boolean isOneUi = false;

        try {
            if (!isSamsungExperience(context.getApplicationContext())) {
                return isOneUi;
            }

            Field field = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT");
            int value = field.getInt(null) - 90000;

            if (value >= 0) {
                if ((value / 10000) >= 1) {
                    isOneUi = true;
                }
            }
        } catch (Exception e) {
            Logger.error("AnySupport", String.format("[Util] getOneUiVersion <error : %s>", e.toString()));
        }

        return isOneUi;
    }

    /**
     * True when the package manager reports either of the two named system features; a null
     * context gives false without touching the package manager.
     */
    public static boolean isSamsungExperience(Context context) {
        return
            context != null &&
            (
                context.getPackageManager()
                    .hasSystemFeature("com.samsung.feature.samsung_experience_mobile") ||
                    context.getPackageManager()
                        .hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite")
            );
    }

    /**
     * SHA-1 yields 20 bytes, which Base64.DEFAULT encodes to 28 characters followed by a line
     * break that stays in the result. Any failure returns an empty string.
     */
    public static String getSha1Hash(Signature signature)
    {
        String sha1Hash = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(signature.toByteArray());
            sha1Hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
        } catch (Exception e) {
            Logger.error("AnySupport", String.format("[Util] getSha1Hash <error : %s>", e.toString()));
        }

        return sha1Hash;
    }

    /**
     * Returns the hash of the first signing certificate whose hash is not empty, with the trailing
     * line break from getSha1Hash removed by trim. A missing package, null signatures or any other
     * error is logged and gives an empty string.
     */
    public static String getSignatureHash(Context context, String packageName) {
        String sha1Api28 = "";

        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            for (final Signature signature : signatures)
            {
                sha1Api28 = getSha1Hash(signature).toString();

                // An empty string means hashing failed, so the loop moves on to the next
                // certificate.
                if (!sha1Api28.isEmpty()) {
                    break;
                }
            }

            sha1Api28 = sha1Api28.trim();
        }
        catch (Exception e)
        {
            Logger.error("AnySupport", String.format("[Util] getIssuerDN <packagename : %s><error : %s>", packageName, e.toString()));
        }

        return sha1Api28;
    }
}
