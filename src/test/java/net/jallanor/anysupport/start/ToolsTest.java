package net.jallanor.anysupport.start;

import org.junit.Test;

public class ToolsTest extends PhoneCase {

    @Test
    public void everyQuickSettingsMenuIsSentAndAChangeIsReadBack() throws Exception {
        session();
        for (int menu = 1; menu <= 12; menu++) {
            has(run("agent menu " + menu), "[viewer] packet id 1 | menu " + menu + " = {");
        }
        has(run("agent menu 10"), "\"hour_type\":{\"value\":false");
        // the reply names the settings screen it opened, in the same packet
        has(run("agent set 1002 1"), "packet id 7 | value 15", "packet id 7 | result 1002 ok, value 2 | 17: android.settings.DATE_SETTINGS",
                "opens android.settings.DATE_SETTINGS");
        has(run("agent menu 10"), "\"hour_type\":{\"value\":true");
    }

    @Test
    public void processesMemoryDeviceAndAppLabels() throws Exception {
        session();
        has(run("agent processes", "wait 1000"), "| 20: [{\"pid\":", "\"name\":\"net.jallanor.anysupportMobile.bonabank\"");
        has(run("agent memory"), "| 21: {\"MemoryUsage\":");
        has(run("agent device"), "| 22: {\"PhoneNumber\":");
        has(run("agent kill 99999", "wait 1500"), "result 23 ok, value 99999");
        has(run("agent label net.jallanor.anysupportMobile.bonabank"), "| 24: Remote Support");
    }
}
