/*
 * Checks the access-code dialer. An empty code is stopped on screen before any request reaches the
 * server, and a wrong code is refused by the server. A right code stores the agent's name, phone
 * and relay port in RemoteControlConfig. Further tests cover an unreachable server, leaving while
 * logged in, and the server's keep-alive, re-authentication and restart commands.
 */
package net.jallanor.anysupport.start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.RemoteControlConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DialerTest extends PhoneCase {

    private String dialer() throws Exception {
        return run("start", "grant", "overlay on", "tap button_intro_connect");
    }

    @Test
    public void codesAreCheckedOnScreenThenByTheServerAndTheAgentIsStored() throws Exception {
        dialer();
        String empty = run("tap button_dialer_connect");
        assertTrue(empty, empty.contains("Enter the access code the agent gave you"));
        // No [kms] line means the empty code never reached the server.
        assertFalse(empty, empty.contains("[kms]"));
        String wrong = run("type edit_dialer_code 999", "tap button_dialer_connect", "wait 500");
        assertTrue(wrong, wrong.contains("[kms] access code 999 refused"));
        assertTrue(wrong, wrong.contains("The server refused the login."));
        String right = run("type edit_dialer_code 123456", "tap button_dialer_connect", "wait 500");
        assertTrue(right, right.contains("[kms] login done; agent Agent Kim 02-1234-5678"));
        RemoteControlConfig settings = RemoteControlConfig.getInstance();
        // The agent's name is kept as a stored preference, while the phone and relay port are kept
        // as RemoteControlConfig fields.
        assertEquals("Agent Kim", settings.getStringPreference(RuntimeEnvironment.getApplication(), "AGENT_NAME"));
        assertEquals("02-1234-5678", settings.agentPhone);
        assertEquals(device.viewer.port(), settings.relayPort);
    }

    @Test
    public void anUnreachableServerIsReportedAndCancelKeepsTheDialer() throws Exception {
        // Nothing listens on loopback port 1, so the login cannot connect.
        RemoteControlConfig.getInstance().saveServerUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
        dialer();
        assertTrue(run("tap button_dialer_cancel").contains("button_dialer_connect: Connect"));
        String refused = run("type edit_dialer_code 123456", "tap button_dialer_connect", "wait 500");
        assertTrue(refused, refused.contains("Cannot connect to the server"));
    }

    @Test
    public void leavingWhileLoggedInLogsOut() throws Exception {
        // the relay cannot be reached, so the dialer waits for the agent
        run("open jallanor://connect?accessCode=123456&ap2pAddr=127.0.0.1&ap2pPort=1", "grant", "overlay on",
                "tap button_dialer_connect", "wait 1000");
        // Backing out of the waiting dialer logs out from the server and leaves the app.
        has(run("back"), "[kms] logout", "[home screen]");
    }

    @Test
    public void serverKeepAliveReauthenticationAndRestart() throws Exception {
        dialer();
        run("type edit_dialer_code 123456", "tap button_dialer_connect", "wait 1000");
        assertTrue(run("kms keepalive").contains("[kms] keep-alive answered"));
        assertTrue(run("kms reauth").contains("[viewer] invite, connection type 443"));
        // A restart from the server logs the app out and brings it to the end screen.
        String restarted = run("kms restart", "wait 500");
        assertTrue(restarted, restarted.contains("[kms] logout"));
        assertTrue(restarted, restarted.contains("button_end_app_exit: Exit"));
    }
}
