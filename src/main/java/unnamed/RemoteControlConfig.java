package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupportMobile.bonabank.R;

/**
 * Process-wide settings and session state. Stored values live in one SharedPreferences file; the
 * managers of the running session are published here by MainController.
 */
public class RemoteControlConfig {

    public enum ScreenCaptureMode {
        SCREEN_CAPTURE_NOT_PERMITTED,
        SCREEN_CAPTURE_ADDON_SERVICE,
        SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP,
        SCREEN_CAPTURE_SAMSUNG_ELM_OLD,
        SCREEN_CAPTURE_SAMSUNG_ELM,
        SCREEN_CAPTURE_LOLLIPOP,
        SCREEN_CAPTURE_LOLLIPOP_SAMSUNG
    }

    // KMS port used when neither the deep link nor the server URL names one
    public static final int DEFAULT_KMS_PORT = 7002;

    private static final String PREFERENCES = "anysupport_config";
    private static final String ADDON_PACKAGE = "net.jallanor.anysupport.addon";

    private static RemoteControlConfig instance;

    // managers of the running session, published by MainController
    public InputManager inputManager;
    public AppAccessManager appAccessManager;
    public ChatManager chatManager;
    public FileTransferHandler fileTransferHandler;
    public RemoteEventManager remoteEventManager;

    // session flags
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final AtomicBoolean busy = new AtomicBoolean(false);
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final AtomicBoolean connectedFlag = new AtomicBoolean(false);
    public final AtomicBoolean enabled = new AtomicBoolean(true);
    // EndFragment notifies on it once the end screen is up
    public final Object endScreenShown = new Object();

    public long startTime;
    public long endTime;
    public String agentName = "";
    public String agentPhone = "";
    public int agentId;
    public short featureFlags;

    // relay address, relay port and server number that the login gives
    public String relayIp = "";
    public int relayPort;
    public int serverNumber;
    // rotation asked by the agent, and the last rotation applied
    public int rotationByAgent;
    public int appliedRotation;

    // KMS address, and the deep link's overrides
    public String serverIp = "";
    public int serverPort;
    public String domainOverride = "";
    public int serverPortOverride;
    public String serverUrlOverride = "";
    public String accessCodeOverride = "";
    public String ap2pIp = "";
    public int ap2pPort;

    public ScreenCaptureMode screenCaptureMode = ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP;
    public double scaleX = 1.0;
    public boolean cryptEnabled = true;
    public int httpsPort = 443;
    public int listenPort;
    public int defaultOrientation;
    public boolean capturePermitted;
    public boolean samsungDedicated;

    private final ArrayList<Activity> activities = new ArrayList<Activity>();

    public static synchronized RemoteControlConfig getInstance() {
        if (instance == null) {
            instance = new RemoteControlConfig();
        }
        return instance;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The phone's Knox API level, 0 where there is no Knox.
     */
    public static int getKnoxApiLevel() {
        return EnterpriseDeviceManager.getAPILevel();
    }

    /**
     * The host's first address, or the host itself when it cannot be resolved.
     */
    public static String resolveHostAddress(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            Logger.error("AnySupport", String.format("[Main] resolve host <host : %s><error : %s>", host, e.toString()));
            return host;
        }
    }

    private SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void loadCryptSetting(Context context) {
        SharedPreferences prefs = preferences(context);
        cryptEnabled = prefs.getBoolean("CRYPT", true);
        httpsPort = prefs.getInt("HTTPS_PORT", 443);
        listenPort = prefs.getInt("LISTEN_PORT", 0);
    }

    public void loadSamsungDedicatedSetting(Context context) {
        samsungDedicated = MainUtils.isApplicationInstalled(context, SamsungElmCapture.SAMSUNG_SERVICE_PACKAGE);
    }

    /**
     * The capture rule: the add-on when it is installed, a Samsung mode on Samsung devices, and
     * the Lollipop projection everywhere else.
     */
    public void selectScreenCaptureMode(Context context) {
        if (MainUtils.isApplicationInstalled(context, ADDON_PACKAGE)) {
            screenCaptureMode = ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE;
        } else if (getManufacturer().equalsIgnoreCase("samsung")) {
            if (samsungDedicated) {
                screenCaptureMode = ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP;
            } else if (getKnoxApiLevel() > 0) {
                screenCaptureMode = ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM;
            } else {
                screenCaptureMode = ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD;
            }
        } else {
            screenCaptureMode = ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP;
        }
    }

    /**
     * Sets serverIp and serverPort from the deep link's kmsAddr and kmsPort, or else from the
     * server URL. Returns false when no server address is known.
     */
    public boolean loadServerAddress(Context context) {
        String serverUrl = getServerUrl(context);
        Uri url = Uri.parse(serverUrl.contains("://") ? serverUrl : "https://" + serverUrl);
        String host = domainOverride.isEmpty() ? url.getHost() : domainOverride;
        if (host == null || host.isEmpty()) {
            return false;
        }
        serverIp = resolveHostAddress(host);
        serverPort = serverPortOverride > 0 ? serverPortOverride : (url.getPort() > 0 ? url.getPort() : DEFAULT_KMS_PORT);
        return true;
    }

    public String getAddonPackageName() {
        return ADDON_PACKAGE;
    }

    public void savePreference(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public void savePreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public long getLongPreference(Context context, String key) {
        return preferences(context).getLong(key, 0);
    }

    public String getStringPreference(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    /**
     * Screen masking is a brand setting: the string screenmask set to "use".
     */
    public boolean isScreenMaskEnabled(Context context) {
        return context.getResources().getString(R.string.screenmask).equalsIgnoreCase("use");
    }

    // feature bits the viewer gives with the connection (featureFlags)
    public boolean isFullControlEnabled() {
        return (featureFlags & 0x01) != 0;
    }

    public boolean isRemoteInputEnabled() {
        return (featureFlags & 0x02) != 0;
    }

    public boolean isLollipopControl() {
        return (featureFlags & 0x04) != 0;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void finishAllActivities() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Closes the consent dialogs that are open.
     */
    public synchronized void finishDialogs() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity instanceof DialogActivity) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    /**
     * An access code is a positive number of at most nine digits.
     */
    public boolean checkAccessCode(Context context, int accessCode) {
        return accessCode > 0 && accessCode <= 999999999;
    }

    public void savePrivateIp(Context context, String ip) {
        savePreference(context, "PRIVATE_IP", ip);
    }

    public String getPrivateIp(Context context) {
        return preferences(context).getString("PRIVATE_IP", "0.0.0.0");
    }

    public String getMainAppSignature(Context context) {
        return MainUtils.getSignatureHash(context, context.getPackageName());
    }

    public String getAddonAppSignature(Context context) {
        return MainUtils.getSignatureHash(context, ADDON_PACKAGE);
    }

    public boolean getSaveChat(Context context) {
        return preferences(context).getBoolean("SAVE_CHAT", true);
    }

    public void setSaveChat(Context context, boolean save) {
        preferences(context).edit().putBoolean("SAVE_CHAT", save).apply();
    }

    /**
     * The deep link's urlAddr wins over the stored URL, which defaults to default_server_url,
     * until the user saves a URL.
     */
    public String getServerUrl(Context context) {
        if (!serverUrlOverride.isEmpty()) {
            return serverUrlOverride;
        }
        return preferences(context).getString("SERVER_URL", context.getResources().getString(R.string.default_server_url));
    }

    public void saveServerUrl(Context context, String url) {
        serverUrlOverride = "";
        preferences(context).edit().putString("SERVER_URL", url).apply();
    }
}
