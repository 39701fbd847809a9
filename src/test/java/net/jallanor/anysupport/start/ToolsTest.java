/*
 * Checks the agent's device tools through the viewer. Each quick-settings menu from 1 to 12 is
 * answered, and setting changes are written to the system's settings tables and read back in later
 * menu replies. Process, memory, device, kill and app-label requests each get their numbered
 * reply.
 */
package net.jallanor.anysupport.start;

import android.content.ContentResolver;
import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToolsTest extends PhoneCase {

    @Test
    public void everyQuickSettingsMenuIsSentAndAChangeIsReadBack() throws Exception {
        session();
        // Each menu is answered on packet id 1 with a JSON object under its own number.
        for (int menu = 1; menu <= 12; menu++) {
            has(run("agent menu " + menu), "[viewer] packet id 1 | menu " + menu + " = {");
        }
        // hour_type starts false, so the later true shows that the set command changed it.
        has(run("agent menu 10"), "\"hour_type\":{\"value\":false");
        // the reply names the settings screen it opened, in the same packet
        has(run("agent set 1002 1"), "packet id 7 | value 15", "packet id 7 | result 1002 ok, value 2 | 17: android.settings.DATE_SETTINGS",
                "opens android.settings.DATE_SETTINGS");
        has(run("agent menu 10"), "\"hour_type\":{\"value\":true");

        // settings go to the tables the system keeps them in, and are read from there
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        run("agent set 1201 3", "agent set 1204 1", "agent set 1205 1", "agent set 401 1");
        // The values the agent set are read straight from Settings.Global and Settings.Secure.
        assertEquals(3, Settings.Global.getInt(resolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN));
        assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.SHOW_PROCESSES));
        assertEquals(1, Settings.Secure.getInt(resolver, Settings.Secure.TOUCH_EXPLORATION_ENABLED));
        has(run("agent menu 12"), "\"stay_display\":{\"value\":true", "\"touch_exploration\":{\"value\":true", "\"usage_cpu\":{\"value\":true");
        Intent airplane = null;
        // Keeps the last airplane-mode broadcast, whose state extra must be true after the agent's
        // change.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            airplane = Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction()) ? intent : airplane;
        }
        assertTrue(airplane.getBooleanExtra("state", false));
        // Location mode is written here, outside the app, to check that menu 7 reads it from
        // Settings.Secure.
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, 1);
        has(run("agent menu 7"), "\"google_location\":{\"value\":true");
        // no notification sound
        RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_NOTIFICATION, null);
        has(run("agent menu 5"), "menu 5 = {");
    }

    @Test
    public void processesMemoryDeviceAndAppLabels() throws Exception {
        session();
        has(run("agent processes", "wait 1000"), "| 20: [{\"pid\":", "\"name\":\"net.jallanor.anysupportMobile.bonabank\"");
        has(run("agent memory"), "| 21: {\"MemoryUsage\":");
        has(run("agent device"), "| 22: {\"PhoneNumber\":");
        // The kill result echoes the pid it was given.
        has(run("agent kill 99999", "wait 1500"), "result 23 ok, value 99999");
        has(run("agent label net.jallanor.anysupportMobile.bonabank"), "| 24: Remote Support");
    }
}
