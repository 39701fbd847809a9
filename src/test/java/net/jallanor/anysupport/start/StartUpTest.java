/*
 * Covers the app's start: permission refusals and the retry dialog, the overlay permission, a deep
 * link that fills the dialer and the server settings, and the message shown without a network.
 */
package net.jallanor.anysupport.start;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.RemoteControlConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends PhoneCase {

    @Test
    public void refusedPermissionsAskAgainThenTheIntroShows() throws Exception {
        // left before the refusal's message shows
        assertTrue(run("start", "deny", "back", "wait 600").contains("[home screen]"));
        assertTrue(run("start").contains("asks for android.permission.READ_PHONE_STATE"));
        assertTrue(run("deny", "wait 600").contains("The app needs these permissions to run."));
        // OK on the refusal message asks for the permissions again rather than quitting.
        assertTrue(run("tap button_ok").contains("asks for android.permission.READ_PHONE_STATE"));
        // Once the permissions are granted, the app sends the user to the overlay settings, and
        // turning the overlay on shows the intro.
        assertTrue(run("grant").contains("opens android.settings.action.MANAGE_OVERLAY_PERMISSION"));
        String intro = run("overlay on");
        assertTrue(intro, intro.contains("button_intro_connect: Enter access code"));
    }

    @Test
    public void refusedOverlayShowsTheRetryDialogWhoseCancelClosesTheApp() throws Exception {
        // With the overlay refused the same retry dialog appears, and its cancel leaves the app.
        assertTrue(run("start", "grant", "overlay off", "wait 600").contains("The app needs these permissions to run."));
        assertTrue(run("tap button_cancel").contains("[home screen]"));
    }

    @Test
    public void deepLinkGoesToTheDialerWithItsCodeAndServers() throws Exception {
        String dialer = run("open jallanor://connect?accessCode=123456&kmsAddr=127.0.0.1&kmsPort=7100&ap2pAddr=localhost&ap2pPort=7200&urlAddr=http://127.0.0.1:7300",
                "grant", "overlay on");
        assertTrue(dialer, dialer.contains("edit_dialer_code: 123456"));
        RemoteControlConfig settings = RemoteControlConfig.getInstance();
        // Each address and port in the link's query goes into a RemoteControlConfig field, and
        // urlAddr is saved as the server URL.
        assertEquals("127.0.0.1:7100", settings.serverIp + ":" + settings.serverPort);
        assertEquals("localhost:7200", settings.ap2pIp + ":" + settings.ap2pPort);
        assertEquals("http://127.0.0.1:7300", settings.getServerUrl(RuntimeEnvironment.getApplication()));
        // a link into the running app
        has(run("open jallanor://connect?accessCode=654321"), "edit_dialer_code: 654321");
    }

    @Test
    public void withoutNetworkTheStartStopsWithAMessage() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadowed ConnectivityManager report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String screen = run("start", "grant", "overlay on");
        assertTrue(screen, screen.contains("There is no network connection."));
        assertTrue(run("tap dialog_single_button").contains("[home screen]"));
    }
}
