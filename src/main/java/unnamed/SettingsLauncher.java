/*
 * Maps a numeric settings category to a system Settings action and starts that screen as a new
 * task. An unknown category starts nothing and gives back an empty string. A failure to start the
 * screen is only logged, and the action is returned anyway.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class SettingsLauncher {

    /**
     * Opens the system settings screen of the quick-settings category, so the user sees what the
     * agent changed, and returns its action (empty for an unknown category).
     */
    public static String openSettings(Context context, int category) {
        String action;
        // Only 1, 2, 3, 6, 10, 11, 12, 16, 17 and 18 have a screen; any other value, such as 4 or
        // 13, returns "" before any intent is built. For example, 10 opens
        // Settings.ACTION_WIFI_SETTINGS.
        switch (category) {
            case 1:
                action = Settings.ACTION_BLUETOOTH_SETTINGS;
                break;
            case 2:
                action = Settings.ACTION_WIRELESS_SETTINGS;
                break;
            case 3:
                action = Settings.ACTION_DISPLAY_SETTINGS;
                break;
            case 6:
                action = Settings.ACTION_SECURITY_SETTINGS;
                break;
            case 10:
                action = Settings.ACTION_WIFI_SETTINGS;
                break;
            case 11:
                action = Settings.ACTION_DATA_ROAMING_SETTINGS;
                break;
            case 12:
                action = Settings.ACTION_SOUND_SETTINGS;
                break;
            case 16:
                action = Settings.ACTION_LOCALE_SETTINGS;
                break;
            case 17:
                action = Settings.ACTION_DATE_SETTINGS;
                break;
            case 18:
                action = Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS;
                break;
            default:
                return "";
        }
        // A device with no activity for the action throws here; the error is logged and the caller
        // still gets the action it asked for.
        try {
            Intent intent = new Intent(action);
            // The context may not be an activity, and starting an activity from such a context
            // needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("AnySupport", String.format("[Main] open settings <action : %s><error : %s>", action, e.toString()));
        }
        return action;
    }
}
