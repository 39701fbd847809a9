/*
 * Polls the foreground app every 500 ms on a background thread. When the foreground package
 * changes, it either reports the change to the listener or starts a lock-screen activity for that
 * package. A package passes if it is this app or the system UI, a home launcher found at
 * construction, a one-shot ignored package, a session-only allowed package, or one stored in the
 * accessible-app database. start() reloads the stored list and starts the thread, and stop()
 * interrupts it and prepares a fresh one. The allowed lists are shared with the check thread
 * through synchronized methods.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import net.jallanor.anysupport.addoption.appacesscontrol.LockAppActivity;
import net.jallanor.anysupportMobile.bonabank.R;

public class AppAccessManager {

    /**
     * Called only for allowed packages that are neither this app, the system UI nor a home
     * launcher.
     */
    public interface AppChangeListener {
        public void onAppChanged(String appPackageName);
    }

    class AccessCheckThread extends Thread {
        /**
         * Sleeps before each check, so the first check runs 500 ms after start; an interrupt
         * during the sleep ends the loop through the catch, and one arriving during a check is
         * seen by the loop condition.
         */
        @Override
        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    Thread.sleep(500);
                    checkForegroundApp();
                }
            } catch (InterruptedException error) {
                Logger.error("AnySupport", String.format("[Main] App Accessible Check Thread <error : %s>", error.toString()));
            }
        }
    }

    private Context context = null;
    private AccessCheckThread thread = null;
    private AppChangeListener listener = null;
    private AccessibleAppDatabase accessibleAppDb = null;

    /**
     * Last foreground package seen; it starts empty, so the first non-empty detection always
     * counts as a change.
     */
    private String currentPackage = "";
    /**
     * One-shot pass consumed and cleared by isTemporarilyAllowed.
     */
    private String ignoredPackage = "";

    private ArrayList<String> homePackages = null;
    private ArrayList<String> allowedApps = null;
    private ArrayList<String> accessibleApps = null;

    public AppAccessManager(Context context, AppChangeListener listener) {
        this.context = context;
        this.thread = new AccessCheckThread();
        this.homePackages = queryHomeApps();
        this.accessibleAppDb = new AccessibleAppDatabase(context);
        this.allowedApps = new ArrayList<String>();
        this.accessibleApps = accessibleAppDb.getAllApps();
        this.listener = listener;
    }

    public void start() {
        // the always-allowed list may have been changed on the settings screen since
        this.accessibleApps = accessibleAppDb.getAllApps();
        this.thread.start();
    }

    public void stop() {
        thread.interrupt();

        try {
            thread.join(3000);
        } catch (InterruptedException error) {
            Logger.error("AnySupport", String.format("[Main] Stop App Access Manager Thread <error : %s>", error.toString()));
        }

        // A Java Thread can be started only once, so a new one is created here so that a later
        // start() works.
        thread = new AccessCheckThread();
    }

    /**
     * Kept only in memory, unlike saveAccessibleApp, so it lasts only as long as this object.
     */
    public synchronized void addAllowedApp(String packageName) {
        allowedApps.add(packageName);
    }

    public synchronized void saveAccessibleApp(String packageName) {
        accessibleAppDb.addApp(packageName);
        // Also added to the in-memory list so the running check thread sees it without a reload.
        accessibleApps.add(packageName);
    }

    public void setIgnoredPackage(String packageName) {
        ignoredPackage = packageName;
    }

    /**
     * Removes, in place, every package that PackageManager no longer knows, from both the list and
     * the database, and returns the same list.
     */
    public static ArrayList<String> removeMissingApps(Context context, ArrayList<String> apps) {
        for (int index = 0; index < apps.size(); ++index) {
            try {
                context.getPackageManager().getApplicationInfo(apps.get(index), 0);
            } catch (PackageManager.NameNotFoundException error) {
                Logger.error("AnySupport", String.format("[Main] check Exist App <error : %s>", error.toString()));
                new AccessibleAppDatabase(context).removeApp(apps.get(index));
                apps.remove(index);
                // Steps back after the removal shifted later items left; with [a, b, c] and b
                // missing, index goes 1 to 0 and then back to 1, which is now c, so c is still
                // checked.
                index--;
            }
        }
        return apps;
    }

    private void checkForegroundApp() throws InterruptedException {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName;
        // API 22 and later use ForegroundAppResolver, API 21 takes the first running process name,
        // and older versions take the top activity of the running task.
        if (Build.VERSION.SDK_INT >= 22) {
            packageName = ForegroundAppResolver.getForegroundPackageName(this.context);
        } else {
            if (Build.VERSION.SDK_INT < 21) {
                packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            } else {
                packageName = ((ActivityManager.RunningAppProcessInfo) activityManager.getRunningAppProcesses().get(0)).processName;
            }
        }

        if (packageName != null && !packageName.isEmpty() && !(currentPackage.equalsIgnoreCase(packageName))) {
            // Updated before the decision, so a blocked app opens the lock screen once per switch;
            // the lock activity belongs to this app's package, so returning to the blocked app
            // counts as a new change.
            currentPackage = packageName;

            if (isAllowed(packageName)) {
                if (!isOwnApp(packageName) && !isInHomeList(packageName)) {
                    listener.onAppChanged(this.currentPackage);
                }
            } else {
                showLockScreen(packageName);
            }
        }
    }

    private boolean isAllowed(String packageName) {
        // Because of short-circuit evaluation, the one-shot ignored pass is consumed only when
        // none of the earlier checks already allowed the package.
        return (isOwnApp(packageName) || isInHomeList(packageName) || isTemporarilyAllowed(packageName));
    }

    private boolean isOwnApp(String packageName) {
        return (packageName.equalsIgnoreCase(context.getPackageName()) || packageName.equalsIgnoreCase(context.getResources().getString(R.string.systemUI_package_name)));
    }

    private boolean isInHomeList(String packageName) {
        for (String appPackageName : homePackages) {
            if (packageName.equalsIgnoreCase(appPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized with addAllowedApp and saveAccessibleApp, which change these lists from other
     * threads while the check thread reads them.
     */
    private synchronized boolean isTemporarilyAllowed(String packageName) {
        if (!packageName.equalsIgnoreCase(ignoredPackage)) {
            for (String savedPackageName : allowedApps) {
                if (packageName.equalsIgnoreCase(savedPackageName)) {
                    return true;
                }
            }

            for (String savedPackageName : accessibleApps) {
                if (packageName.equalsIgnoreCase(savedPackageName)) {
                    return true;
                }
            }
        } else {
            // The ignored package passes once, then is cleared
            ignoredPackage = "";
            return true;
        }
        return false;
    }

    /**
     * Collects the package of every activity answering MAIN with category HOME; it runs only from
     * the constructor, so a launcher installed later is not included.
     */
    private ArrayList<String> queryHomeApps() {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

        ArrayList<String> packageNames = new ArrayList<String>();
        for (ResolveInfo info : resolveInfo) {
            packageNames.add(info.activityInfo.packageName);
        }
        return packageNames;
    }

    private void showLockScreen(String packageName) {
        Intent intent = new Intent();
        intent.setClass(context, LockAppActivity.class);
        intent.putExtra("PACKAGE_NAME", packageName);
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP with
        // SINGLE_TOP reuses an existing lock activity at the top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
