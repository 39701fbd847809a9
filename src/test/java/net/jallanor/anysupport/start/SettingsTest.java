/*
 * Checks the settings screens. The server address is stored only after the given address answers.
 * An address saved after a deep link's address replaces it. Back discards an unsaved address while
 * the save-chat toggle stays, and the info screen shows two differing signatures and opens the
 * website.
 */
package net.jallanor.anysupport.start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.RemoteControlConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends PhoneCase {
    /**
     * The message shown both for a malformed address and for one where nothing answers.
     */
    private static final String FAILED = "The server address cannot be reached.";

    private String stored() {
        return RemoteControlConfig.getInstance().getServerUrl(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serverAddressIsSavedOnlyWhenItAnswers() throws Exception {
        run("start", "grant", "overlay on", "tap button_intro_settings");
        // Each failure opens a single-button dialog that is closed before the next attempt.
        assertTrue(run("type screen_option_settings_urledit not a url", "tap screen_option_settings_urlbtn").contains(FAILED));
        assertTrue(run("tap dialog_single_button", "type screen_option_settings_urledit http://127.0.0.1:1",
                "tap screen_option_settings_urlbtn", "wait 300").contains(FAILED));
        // Written with localhost, so the stored text is checked exactly as typed.
        String reachable = "http://localhost:" + device.kms.port();
        String saved = run("tap dialog_single_button", "type screen_option_settings_urledit " + reachable,
                "tap screen_option_settings_urlbtn", "wait 300");
        assertTrue(saved, saved.contains("The server address is saved."));
        assertEquals(reachable, stored());
        assertTrue(run("tap dialog_single_button").contains("[home screen]"));
    }

    @Test
    public void anAddressSavedAfterADeepLinksAddressIsUsed() throws Exception {
        // The deep link first sets an unreachable address, and the address typed afterwards must
        // win.
        run("open jallanor://connect?urlAddr=http://127.0.0.1:1", "grant", "overlay on", "back", "start", "tap button_intro_settings");
        String saved = "http://127.0.0.1:" + device.kms.port();
        run("type screen_option_settings_urledit " + saved, "tap screen_option_settings_urlbtn", "wait 300", "tap dialog_single_button");
        assertEquals(saved, stored());
    }

    @Test
    public void backRestoresTheStoredAddressAndTheToggleIsKept() throws Exception {
        run("start", "grant", "overlay on", "tap button_intro_settings", "type screen_option_settings_urledit http://elsewhere",
                "tap screen_option_settings_chatcheck");
        // The toggle is stored at once, before the screen is left.
        assertFalse(RemoteControlConfig.getInstance().getSaveChat(RuntimeEnvironment.getApplication()));
        assertTrue(run("back").contains("button_intro_settings"));
        // Reopening settings shows the stored address again, not the typed one.
        assertTrue(run("tap button_intro_settings").contains("screen_option_settings_urledit: http://127.0.0.1:" + device.kms.port()));
        assertTrue(run("tap screen_option_settings_delprogrambtn").contains("opens android.intent.action.DELETE package:"));
    }

    @Test
    public void infoShowsTheSignatureAndOpensTheWebsite() throws Exception {
        String info = run("start", "grant", "overlay on", "addon install", "tap button_intro_info");
        // Both values must be 28-character Base64 strings, and the negative lookahead on
        // backreference 1 makes the add-on's differ from the app's.
        assertTrue(info, info.matches("(?s).*screen_option_info_appver: ([A-Za-z0-9+/]{27}=)\\s+screen_option_info_addonver: (?!\\1)[A-Za-z0-9+/]{27}=.*"));
        assertTrue(run("tap button_option_info_web").contains("opens android.intent.action.VIEW https://www.example.com/"));
        assertTrue(run("back").contains("button_intro_info"));
    }
}
