/*
 * Script lines reach act through run, and each line that acts then pumps for 300 ms. During a
 * pump, system() turns what the app started into activity controllers on a stack, holds requests
 * for a result until a grant, deny or overlay line answers them, and destroys finished activities
 * and a stopped service. The stack, the pending requests and the service controller are the state
 * these steps share, and endProcess clears them when the app calls System.exit. Each pump ends by
 * rendering the windows into lastScreen, which pixels() scales for capture hosts on their own
 * threads. Build the device before running lines, and close it at the end.
 */
package net.jallanor.anysupport.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import net.jallanor.anysupport.service.AnySupportMainService;

import unnamed.AddonServiceCapture;
import unnamed.RemoteControlConfig;
import unnamed.SamsungElmCapture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.AddonHost;
import standin.KmsServer;
import standin.RelayViewer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone around the app inside Robolectric: it launches the activities the app starts
 * and keeps their stack, creates and binds the service, answers the system's requests, and runs
 * the stand-in KMS and relay on loopback. Each script line is one thing a person (or the agent)
 * does; see HELP.
 */
public class Device {
    /**
     * The commands act understands; the whole list is printed when a line starts with an unknown
     * word. Lines are split into at most three words, so a trailing TEXT or TITLE keeps its
     * spaces.
     */
    public static final String HELP = String.join("\n",
            "start | open URI | tap ID[:N] | type ID TEXT | back | wait MS | screen | shot FILE",
            "grant | deny | overlay on|off | agent COMMAND | kms keepalive|reauth|restart|down|up",
            "notification [TITLE] | power off|on | rotate land|port | screenshot | addon install|refuse | maker NAME [KNOX LEVEL]",
            "app PACKAGE [LABEL] (install another app) | uninstall PACKAGE | front PACKAGE (bring an app to the front)");
    /**
     * The home app installed by the constructor; usage events name it whenever none of the app's
     * activities is on top.
     */
    private static final String LAUNCHER = "com.android.launcher";
    /**
     * Where the screenshot line writes its PNG files; the constructor creates the folder.
     */
    private static final File SCREENSHOTS = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
    /**
     * The platform's action for a runtime permission request; system() sets aside requests with
     * this action, and started() ignores them.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * The extra that lists the asked permissions; system() prints it and answer() returns it with
     * the results.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrintStream out;
    /**
     * Activity controllers from bottom to top; the last one is the top activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Requests for a result made to screens outside the app, kept in order until grant, deny or
     * overlay answers them.
     */
    private final List<Pending> pending = new ArrayList<>();
    /**
     * Null until the first launch, and again once system() or endProcess destroys the service.
     */
    private ServiceController<AnySupportMainService> service;
    /**
     * Only the latest permission request is held, and grant or deny answers it before any pending
     * request.
     */
    private Pending permissionRequest;
    /**
     * Stays set across rounds, because a stop can arrive while a client is still bound; it is
     * cleared once the service is destroyed.
     */
    private boolean stopRequested;
    /**
     * The number of toasts already printed, so a round prints only when a new one has been shown.
     */
    private int toasts;
    public final KmsServer kms;
    public final RelayViewer viewer;

    /** A system screen that the app started for a result. */
    private static class Pending {
        final Activity activity;
        final ShadowActivity.IntentForResult request;

        Pending(Activity activity, ShadowActivity.IntentForResult request) {
            this.activity = activity;
            this.request = request;
        }
    }

    /**
     * The trailing access codes are the ones the KMS server accepts; for example, new Device(out,
     * 7002, 7003, 123456) accepts only 123456.
     */
    public Device(PrintStream out, int kmsPort, int relayPort, Integer... accessCodes) throws IOException, ReflectiveOperationException {
        this.out = out;
        // Resets the settings singleton so the app starts with defaults, as a new process would.
        resetSettings();
        // the app as the device installed it, with its signing certificate
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100c3a1".getBytes(StandardCharsets.US_ASCII))};
        // The viewer is made first because the KMS server is given its port.
        viewer = new RelayViewer(relayPort, 2, out);
        kms = new KmsServer(kmsPort, new HashSet<>(Arrays.asList(accessCodes)), viewer.port(), out);
        // From here on, System.exit throws ProcessEnded instead of ending the JVM, and run turns
        // that into endProcess.
        trapExit();
        SCREENSHOTS.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers external storage with 1048576 blocks in all, of which 524288 are free and
        // available, so free-space checks see half of it free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // what a phone has: default sounds, a battery, and the app's process
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, "content://media/internal/audio/media/2");
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/3");
        // As a sticky broadcast, a receiver registered later for ACTION_BATTERY_CHANGED gets it at
        // once: 80 of 100, which is 80 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // The process list holds only the app's own process, under the JVM's real pid and the
        // app's package name.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), (int) ProcessHandle.current().pid(), new String[]{app.getPackageName()});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        // The home app is an installed package with a MAIN, HOME, DEFAULT activity, so a home
        // intent resolves to it and started() reports it as opened outside the app.
        install(LAUNCHER, "Home", null);
        ComponentName home = new ComponentName(LAUNCHER, LAUNCHER + ".Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
    }

    /**
     * The exit trap is removed first; otherwise a later System.exit outside run would throw
     * ProcessEnded with nothing to catch it.
     */
    public void close() throws IOException {
        System.setSecurityManager(null);
        kms.close();
        viewer.close();
    }

    /** The app ended its process (System.exit). */
    private static class ProcessEnded extends SecurityException {
    }

    /**
     * checkPermission allows everything, so installing this manager breaks nothing else; only
     * checkExit is changed, and it refuses every exit.
     */
    @SuppressWarnings("removal")
    private static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessEnded();
            }
        });
    }

    /**
     * What the system does when the app's process ends: its activities and service are gone,
     * and a new start begins with fresh state.
     */
    private void endProcess() throws ReflectiveOperationException {
        out.println("[system] the app's process ended");
        // Controllers are taken down bottom first, through pause, stop and destroy, as the process
        // goes.
        for (ActivityController<? extends Activity> controller : stack) {
            controller.pause().stop().destroy();
        }
        stack.clear();
        pending.clear();
        if (service != null) {
            service.destroy();
            service = null;
        }
        resetSettings();
    }

    /**
     * The app's settings singleton starts anew with its process (it outlives a test in
     * Robolectric's class loader).
     */
    private static void resetSettings() throws ReflectiveOperationException {
        // The private static field is cleared by reflection, so the next getInstance builds a new
        // config with default fields.
        Field instance = RemoteControlConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Carries out one script line.
     */
    public void run(String line) throws Exception {
        // ProcessEnded can come from anywhere in act, including its pump; whatever the line had
        // left to do is skipped, and the process is ended.
        try {
            act(line);
        } catch (ProcessEnded ended) {
            endProcess();
        }
    }

    private void act(String line) throws Exception {
        // For example, "type name Hello world" gives ["type", "name", "Hello world"].
        String[] w = line.trim().split(" +", 3);
        switch (w[0]) {
            case "start":
                // the launcher brings a running app's task to the front
                if (stack.isEmpty()) {
                    launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                }
                break;
            case "open":
                // The VIEW intent goes out as any start does; started() resolves it against the
                // app's filters, and a URI the app does not take is printed as opened by the
                // system.
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])));
                break;
            case "tap":
                tap(w[1]);
                break;
            case "type":
                ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "back":
                if (top() != null) {
                    top().onBackPressed();
                }
                break;
            case "wait":
                // wait pumps for its own time, and screen and shot only look, so none of them adds
                // the 300 ms pump.
                pump(Long.parseLong(w[1]));
                return;
            case "screen":
                screen();
                return;
            case "shot":
                shot(new File(w[1]));
                return;
            case "grant":
            case "deny":
                answer(w[0].equals("grant"));
                break;
            case "overlay":
                // canDrawOverlays changes first; every pending overlay-settings request is then
                // answered RESULT_CANCELED, so the app can learn the state only by checking again.
                ShadowSettings.setCanDrawOverlays(w[1].equals("on"));
                answerSettings(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                break;
            case "agent":
                // substring(5) drops the word agent; the rest goes to the viewer, and its reply is
                // printed.
                out.println(viewer.command(line.trim().substring(5).trim()));
                break;
            case "notification":
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                for (Notification notification : shadowOf(manager).getAllNotifications()) {
                    CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
                    // substring(13) drops "notification " with its space, so "notification Chat"
                    // fires the first notification whose title starts with Chat. With no title
                    // given, the first one that has a content intent fires.
                    if (notification.contentIntent != null && (w.length == 1 || title != null && title.toString().startsWith(line.trim().substring(13)))) {
                        notification.contentIntent.send();
                        break;
                    }
                }
                break;
            case "power":
                // Delivered at once to matching receivers, without the broadcast queue.
                broadcast(new Intent(w[1].equals("off") ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
                break;
            case "rotate":
                boolean land = w[1].equals("land");
                // The qualifiers and the display rotation change together (90 for land, 0 for
                // port). The service hears of it first, then each activity in stack order.
                RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
                shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
                        .setRotation(land ? Surface.ROTATION_90 : Surface.ROTATION_0);
                if (service != null) {
                    service.get().onConfigurationChanged(app.getResources().getConfiguration());
                }
                // an activity that does not handle the change itself is recreated from its saved state
                for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                    controller.configurationChange(app.getResources().getConfiguration());
                }
                break;
            case "screenshot":
                // Named by the current milliseconds, so each screenshot line makes a new file in
                // the screenshots folder.
                shot(new File(SCREENSHOTS, "Screenshot_" + System.currentTimeMillis() + ".png"));
                break;
            case "addon":
                // The host's flag is true only for "addon install". It reads the screen through
                // pixels.
                install(RemoteControlConfig.getInstance().getAddonPackageName(), "Capture add-on",
                        new AddonHost("addon", w[1].equals("install"), app, this::pixels, out).binder());
                break;
            case "front":
                // Records a usage event only; the app's own stack is not changed.
                foreground(w[1]);
                break;
            case "app":
                install(w[1], w.length > 2 ? w[2] : w[1], null);
                break;
            case "uninstall":
                // The package is removed first, so receivers of PACKAGE_REMOVED no longer find it.
                shadowOf(app.getPackageManager()).deletePackage(w[1]);
                broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + w[1])));
                break;
            case "maker":
                ShadowBuild.setManufacturer(w[1]);
                // a Samsung phone's Knox level, which Knox's device manager reads
                ShadowSystemProperties.override("knox.api_level", w.length > 2 ? w[2] : "0");
                // The maker name matches in any case; the service bound here is given a false
                // flag, unlike "addon install".
                if (w[1].equalsIgnoreCase("samsung")) {
                    // Samsung's remote-control service, part of the system: it refuses without a Knox license
                    String samsung = SamsungElmCapture.SAMSUNG_SERVICE_PACKAGE;
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                            new Intent(AddonServiceCapture.ACTION_CAPTURE).setPackage(samsung),
                            new ComponentName(samsung, samsung + ".RemoteService"), new AddonHost("samsung", false, app, this::pixels, out).binder());
                }
                break;
            case "kms":
                // Only one word is passed on, so KMS commands take no arguments.
                out.println(kms.command(w[1]));
                break;
            default:
                // An unknown line prints the help and skips the pump.
                out.println("lines: " + HELP);
                return;
        }
        // Each acting line gives the app 300 ms of real time, so its effects are visible to the
        // next line.
        pump(300);
    }

    /**
     * Installs another app, with its capture service when it has one, and tells the apps.
     */
    public void install(String packageName, String label, IBinder captureService) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label is what the package manager shows as the app's name; the app line uses the
        // package name when no label is given.
        info.applicationInfo.nonLocalizedLabel = label;
        // each app signed with a certificate of its own
        info.signatures = new Signature[]{new Signature(packageName.getBytes(StandardCharsets.US_ASCII))};
        shadowOf(app.getPackageManager()).installPackage(info);
        if (captureService != null) {
            // The capture host is registered as "<package>.CaptureService" with an ACTION_CAPTURE
            // filter. bindService for that action in that package then gets the given binder.
            ComponentName component = new ComponentName(packageName, packageName + ".CaptureService");
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                    new IntentFilter(AddonServiceCapture.ACTION_CAPTURE));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(AddonServiceCapture.ACTION_CAPTURE).setPackage(packageName), component, captureService);
        }
        // Sent after installing, so receivers can already find the package.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    /**
     * onReceive runs on the caller's thread for each registered receiver whose filter matches,
     * before the next pump.
     */
    private void broadcast(Intent intent) {
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
    }

    private volatile Bitmap lastScreen;
    private Activity lastTop;

    /**
     * An app comes to the front: the system's usage events record it.
     */
    private void foreground(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is stamped with the current wall-clock time, so the newest call is the latest
        // event.
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /**
     * The screen's RGBA pixels at this size, as the last pump left it (any thread).
     */
    private byte[] pixels(int width, int height) {
        // lastScreen is read once, so a pump that swaps it meanwhile does not mix two frames. For
        // 360 by 640 the buffer is 921600 bytes, four per pixel in the bitmap's ARGB_8888 byte
        // order.
        Bitmap screen = lastScreen;
        Bitmap scaled = Bitmap.createScaledBitmap(screen, width, height, true);
        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
        scaled.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    private void launch(Intent intent) {
        // The service is created on the first launch, and its binder is registered so the app's
        // bindService to it returns that binder; onBind runs only this once.
        if (service == null) {
            service = Robolectric.buildService(AnySupportMainService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AnySupportMainService.class),
                    service.get().onBind(new Intent()));
        }
        // The app context is no activity, so a new task is needed; system() picks the start up at
        // the next round.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    public Activity top() {
        // Null when the stack is empty; callers check for it.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Lets real time pass while the main looper runs, and does what the system does meanwhile.
     */
    public void pump(long milliseconds) throws InterruptedException {
        // The do-while runs at least one round, so pump(0) still idles, handles the system and
        // renders once.
        long end = System.currentTimeMillis() + milliseconds;
        do {
            // Each round runs the main looper's tasks for 10 ms of its clock, then background
            // loopers, the system, and 10 ms of real sleep for threads outside the loopers.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // Robolectric's background loopers run only when told to
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The main looper was just idled; a looper whose thread has ended is skipped.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (NullPointerException | IllegalStateException starting) {
                        // a looper that its thread is creating at this moment: idled at the next round
                    }
                }
            }
            system();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        // A last idle and system pass follow the time limit, so the render sees the settled state.
        ShadowLooper.idleMainLooper();
        system();
        // Rendered after the last pass, so pixels serves the screen as this pump left it.
        lastScreen = render();
    }

    /**
     * The order matters: result requests are taken before plain starts, so started() can see which
     * starts are pending. Finished activities go before the service check, and the top is
     * recomputed after both.
     */
    private void system() {
        ShadowActivity.IntentForResult request;
        // requests for a result are recorded in one list: the top activity made them
        while (top() != null && (request = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            if (REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
                // The top activity is saved with the request, so answer() can dispatch the result
                // to it later.
                permissionRequest = new Pending(top(), request);
                out.println("[system] asks for " + String.join(", ", request.intent.getStringArrayExtra(PERMISSION_NAMES)));
            } else if (!isOwn(request.intent)) {
                pending.add(new Pending(top(), request));
            }
        }
        Intent intent;
        // Every start is drained here, including starts for a result; started() skips those
        // already pending.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started(intent);
        }
        // A copy is walked because finished controllers are removed; when the top one goes, the
        // one below is resumed.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) {
                boolean wasTop = controller.get() == top();
                stack.remove(controller);
                controller.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).resume();
                }
            }
        }
        // Each round takes at most one recorded stop.
        stopRequested |= shadowOf(app).getNextStoppedService() != null;
        // a stopped service goes once no client is bound to it
        if (service != null && (shadowOf(service.get()).isStoppedBySelf() || stopRequested) && !bound()) {
            // the system destroys it after what the main thread already has queued
            ShadowLooper.idleMainLooper();
            service.destroy();
            service = null;
            stopRequested = false;
        }
        // When the top changes, the app or the home app is recorded as in front.
        if (top() != lastTop) {
            lastTop = top();
            foreground(lastTop == null ? LAUNCHER : app.getPackageName());
        }
        // When several toasts were shown since the last print, only the latest text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Whether a client is bound to the app's service: the service's own bindings to capture
     * hosts do not count.
     */
    private boolean bound() {
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            // The service's capture backends are themselves connections, so they are skipped.
            if (!(connection instanceof AddonServiceCapture)) {
                return true;
            }
        }
        return false;
    }

    private void started(Intent intent) {
        ComponentName component = intent.getComponent();
        // Permission requests were already set aside by system(); nothing opens for them.
        if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return;
        }
        for (Pending waiting : pending) {
            // A start already held as a pending request only prints that the system screen opened.
            if (waiting.request.intent.filterEquals(intent)) {
                out.println("[system] opens " + describe(intent));
                return;
            }
        }
        // An implicit intent that resolves into the app gets the app's component set, so it is
        // launched like an explicit one.
        ResolveInfo resolved = component == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (resolved != null && resolved.activityInfo.packageName.equals(app.getPackageName())) {
            component = new ComponentName(app, resolved.activityInfo.name);
            intent.setComponent(component);
        }
        // A home intent brings the home app to the front even when it is only printed.
        if (intent.hasCategory(Intent.CATEGORY_HOME)) {
            foreground(LAUNCHER);
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            out.println("[system] opens " + describe(intent));
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            int flags = intent.getFlags();
            ActivityController<? extends Activity> same = null;
            // The last match wins, so same is the topmost live instance of that class.
            for (ActivityController<? extends Activity> controller : stack) {
                if (controller.get().getClass() == type && !controller.get().isFinishing()) {
                    same = controller;
                }
            }
            // Reorder-to-front, or single-top together with clear-top, moves the existing instance
            // to the top and pauses the old top. Only the second form delivers the new intent.
            if (same != null && ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
                    || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                stack.remove(same);
                if (top() != null) {
                    stack.get(stack.size() - 1).pause();
                }
                stack.add(same);
                if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) == 0) {
                    same.newIntent(intent);
                }
                same.resume();
                return;
            }
            // Clear-top alone finishes the old instance, and a new one is built; the finished one
            // leaves the stack at the next round.
            if (same != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                same.get().finish();
            }
            if (top() != null) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            // setup carries the activity through create, start and resume, so it is on screen
            // after this.
            controller.setup();
        } catch (ClassNotFoundException e) {
            out.println("[system] no activity " + component.getClassName());
        }
    }

    private boolean isOwn(Intent intent) {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        // An explicit intent counts by its component's package; an implicit one counts by what it
        // resolves to, and one that resolves to nothing is not the app's.
        return intent.getComponent() != null ? intent.getComponent().getPackageName().equals(app.getPackageName())
                : resolved != null && resolved.activityInfo.packageName.equals(app.getPackageName());
    }

    private static String describe(Intent intent) {
        // Prints the action when there is one, otherwise the component's class name, then the data
        // URI.
        return (intent.getAction() != null ? intent.getAction() : intent.getComponent().getClassName())
                + (intent.getData() != null ? " " + intent.getData() : "");
    }

    private void answer(boolean granted) throws Exception {
        if (permissionRequest != null) {
            Pending request = permissionRequest;
            permissionRequest = null;
            String[] names = request.request.intent.getStringArrayExtra(PERMISSION_NAMES);
            // Results start as zeros, the platform's grant code; a deny fills them with -1, its
            // deny code.
            int[] results = new int[names.length];
            if (granted) {
                shadowOf(app).grantPermissions(names);
            } else {
                Arrays.fill(results, -1);
            }
            Intent data = new Intent().putExtra(PERMISSION_NAMES, names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            // The activity's hidden dispatch method is called, so its permission callback runs the
            // way a result from the system runs it.
            Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
            dispatch.setAccessible(true);
            dispatch.invoke(request.activity, request.request.requestCode, data);
            return;
        }
        // The oldest pending request that is not for overlay settings is answered; overlay
        // requests wait for the overlay line.
        for (Pending waiting : new ArrayList<>(pending)) {
            if (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(waiting.request.intent.getAction())) {
                pending.remove(waiting);
                // A granted device-admin request makes the admin named in its extra active before
                // the result arrives.
                if (granted && DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(waiting.request.intent.getAction())) {
                    DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    shadowOf(policy).setActiveAdmin(waiting.request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
                }
                // Any granted request returns RESULT_OK with the projection data, whatever it
                // asked for; a deny returns RESULT_CANCELED with no data.
                shadowOf(waiting.activity).callOnActivityResult(waiting.request.requestCode,
                        granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, granted ? consent() : null);
                return;
            }
        }
        out.println("[system] nothing is asked");
    }

    /**
     * What the system's screen-capture consent hands back: a media projection of this device.
     */
    private static Intent consent() throws ClassNotFoundException {
        // The proxy answers asBinder with this binder, any boolean method with true, any int
        // method with 0 and the rest with null. queryLocalInterface hands back the proxy, so the
        // app's asInterface gets it without a transaction.
        Class<?> projection = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder() {
            private final Object local = Proxy.newProxyInstance(projection.getClassLoader(), new Class<?>[]{projection},
                    (proxy, method, args) -> method.getName().equals("asBinder") ? this
                            : method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null);

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) local;
            }
        };
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
    }

    private void answerSettings(String action) {
        // Every pending request with this action is answered, not just the first.
        for (Pending waiting : new ArrayList<>(pending)) {
            if (action.equals(waiting.request.intent.getAction())) {
                pending.remove(waiting);
                shadowOf(waiting.activity).callOnActivityResult(waiting.request.requestCode, Activity.RESULT_CANCELED, null);
            }
        }
    }

    /**
     * The windows on screen, bottom first: the top activity and what is shown over it.
     */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        try {
            // The platform keeps the root views of all windows in this private list; a copy is
            // sorted, so the platform's list is left as it is.
            Field field = WindowManagerGlobal.class.getDeclaredField("mViews");
            field.setAccessible(true);
            List<View> all = new ArrayList<>((List<View>) field.get(WindowManagerGlobal.getInstance()));
            List<View> shown = new ArrayList<>();
            // system overlays stay above the app's windows
            all.sort((a, b) -> Boolean.compare(overlay(a), overlay(b)));
            for (View root : all) {
                boolean covered = false;
                for (ActivityController<? extends Activity> controller : stack) {
                    // The decor views of activities below the top are left out, as the top covers
                    // them.
                    if (controller.get() != top() && controller.get().getWindow().getDecorView() == root) {
                        covered = true;
                    }
                }
                if (!covered && root.getVisibility() == View.VISIBLE) {
                    shown.add(root);
                }
            }
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean overlay(View root) {
        // Window types from FIRST_SYSTEM_WINDOW upward are system windows.
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) root.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
    }

    private String idName(View view) {
        try {
            // Views with no id, or an id with no resource name, give null and match nothing.
            return view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The view with this id name, topmost window first; ID:N is the N-th of several.
     */
    public View find(String id) {
        String[] parts = id.split(":");
        List<View> matches = new ArrayList<>();
        List<View> windows = windows();
        // Windows are searched from the top down, and the search stops at the first window with
        // any match. For example, "row:1" is the second row in that window, in tree order.
        for (int i = windows.size() - 1; i >= 0; i--) {
            collect(windows.get(i), parts[0], matches);
            if (!matches.isEmpty()) {
                break;
            }
        }
        // An index past the matches, or a name nowhere on screen, throws.
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        if (index >= matches.size()) {
            throw new IllegalArgumentException("no view " + id + " on screen");
        }
        return matches.get(index);
    }

    private void collect(View view, String id, List<View> matches) {
        // A hidden view hides its whole subtree from the search.
        if (!view.isShown()) {
            return;
        }
        if (id.equals(idName(view))) {
            matches.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, matches);
            }
        }
    }

    private void tap(String id) {
        View view = find(id);
        View row = view;
        // Walks up from a view that is not clickable until the parent is a list or there is no
        // parent view.
        while (!view.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // When the walk stopped at a list, the row's position and item id go to the list's item
        // click.
        if (!view.isClickable() && row.getParent() instanceof AdapterView) {
            // a list row: the list takes the tap
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            // A view that is neither clickable nor in a list still gets performClick.
            view.performClick();
        }
    }

    public void screen() {
        // With no window shown, the home screen is printed before the notifications.
        if (windows().isEmpty()) {
            out.println("[home screen]");
        }
        for (View window : windows()) {
            out.println("[window " + window.getClass().getSimpleName() + "]");
            print(window, "  ");
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            out.println("[notification] " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        // Text views print their kind, a check box state for compound buttons, their id and text,
        // and a disabled mark. A text view with neither id nor text is skipped.
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            String kind = view instanceof EditText ? "edit " : view.isClickable() ? "button " : "";
            if (id != null || !text.isEmpty()) {
                out.println(indent + kind + state + (id != null ? id + ": " : "") + text + (view.isEnabled() ? "" : " (disabled)"));
            }
        } else if (!(view instanceof ViewGroup) && id != null) {
            out.println(indent + id);
        } else if (!(view instanceof ViewGroup)) {
            out.println(indent + view.getClass().getSimpleName());
        }
        // Groups print only through their children, at the same indent, so the output is flat.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * The screen as the user sees it: every window drawn at its place.
     */
    public Bitmap render() {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The grey background shows wherever no window is drawn.
        canvas.drawColor(0xFF404040);
        for (View window : windows()) {
            Rect frame = new Rect();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            // A window without gravity is placed top-left; otherwise its gravity and x and y
            // offsets place it within the display.
            Gravity.apply(params.gravity == 0 ? Gravity.TOP | Gravity.LEFT : params.gravity,
                    window.getWidth(), window.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    public void shot(File file) throws IOException {
        try (FileOutputStream png = new FileOutputStream(file)) {
            // Draws a fresh render instead of lastScreen; the quality argument does not change
            // lossless PNG output.
            render().compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.println("[shot] " + file);
    }
}
