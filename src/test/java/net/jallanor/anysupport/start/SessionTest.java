/*
 * Follows a support session from login to the end screen, checking what reaches the viewer and the
 * server on the way. It covers pause toggling, screen power, rotation, a session the agent ends
 * and a connection restored after a cut.
 */
package net.jallanor.anysupport.start;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class SessionTest extends PhoneCase {

    @Test
    public void sessionRunsFromLoginToTheEndScreen() throws Exception {
        has(session(), "[viewer] packet id -1 | mobile-init = {", "result 33 ok");
        has(run("notification"), "screen_main_text_name: Agent Kim", "screen_main_text_phone: 02-1234-5678", "elapsed)");
        // The first tap on pause reports screen-on 1 and the second reports 0, so the button
        // toggles.
        has(run("tap button_main_app_pause"), "screen-on = 1", "[x] button_main_app_pause");
        has(run("tap button_main_app_pause"), "screen-on = 0");
        has(run("tap button_end"), "End the remote support session?");
        has(run("tap button_ok", "wait 300"), "[viewer] session closed", "[kms] logout", "button_end_app_exit: Exit",
                "screen_end_text_start_time: ", "screen_end_text_name: Agent Kim");
    }

    @Test
    public void theAgentEndsTheSession() throws Exception {
        session();
        has(run("agent end", "wait 300"), "[kms] logout", "button_end_app_exit: Exit");
    }

    @Test
    public void screenPowerAndRotationReachTheViewer() throws Exception {
        session();
        has(run("power off"), "video-state = 1");
        has(run("power on"), "video-state = 0");
        has(run("rotate land"), "orientation = 4", "[viewer] rotation 270");
        // a left turn by the agent stays within 0..359 and swaps the orientation
        String left = run("agent rotate left 90");
        has(left, "[viewer] rotation 180", "orientation = 3");
        // A negative rotation in the output would show the left turn was not wrapped into 0..359.
        assertFalse(left, left.contains("rotation -"));
    }

    @Test
    public void aLostConnectionIsRestoredWhileTheUserHadPaused() throws Exception {
        session();
        run("notification", "tap button_main_app_pause", "kms down");
        // each failed attempt waits for the old keep-alive thread, so the restoring screen comes after ~12 s
        has(run("agent cut", "wait 13500"), "Restoring the connection", "[x] button_main_app_pause");
        // Once the server is back, the app logs in again as a re-authentication and the viewer
        // learns the session is restored.
        has(run("kms up", "wait 4000"), "login request 0x0363 (re-authentication)", "[toast] The session is reconnected.",
                "[viewer] session on server 1: restore=1");
    }
}
