/*
 * Checks the app lock during a session. The two listed apps are locked when brought to the front,
 * and allow once and allow always answer it differently. The settings list then shows only the
 * always-allowed app, and lifting it locks that app again.
 */
package net.jallanor.anysupport.start;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class AppAccessTest extends PhoneCase {

    @Test
    public void blockedAppsAreLockedUntilAllowedAndTheListLiftsThem() throws Exception {
        run("addon install", "app com.example.mail Mail", "app com.example.maps Maps");
        session();
        has(run("front com.example.mail", "wait 700"), "text_lock_app_name: Mail");
        has(run("tap button_lock_leave"), "opens android.intent.action.MAIN");
        has(run("front com.example.maps", "wait 700"), "text_lock_app_name: Maps");
        // After allow once, bringing Maps to the front again gives the expected text for Maps.
        has(run("tap button_lock_allow_once", "front com.example.maps", "wait 700"), "| 2: {\"app_name\":\"Maps\"}");
        // Mail stays locked.
        has(run("front com.example.mail", "wait 700"), "text_lock_app_name: Mail");
        has(run("tap button_lock_allow_always", "front com.example.mail", "wait 700"), "| 2: {\"app_name\":\"Mail\"}");

        run("agent end", "wait 300", "tap button_end_app_exit", "start", "tap button_intro_settings");
        String list = run("tap screen_option_settings_accessbtn");
        has(list, "row_app_name: Mail");
        // Maps was only allowed once, so the list holds Mail alone.
        assertFalse(list, list.contains("Maps"));
        has(run("tap btn_liftAll"), "No app is always allowed.");

        run("back", "back");
        session();
        // In a new session, Mail is locked again once the list has been lifted.
        has(run("front com.example.mail", "wait 700"), "text_lock_app_name: Mail");
    }
}
