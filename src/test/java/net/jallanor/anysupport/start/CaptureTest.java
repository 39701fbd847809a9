/*
 * Drives the phone through scripted lines and checks the printed output and the app's capture
 * config. One test follows add-on frames and remote input. One covers projection consent, and
 * another answers the agent's freeze, capture, invite and record dialogs. One covers screenshots
 * sent when capture is refused, and the last two cover the maker's capture mode and its fallback.
 */
package net.jallanor.anysupport.start;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import net.jallanor.anysupport.core.AnySupportDeviceAdminReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.RemoteControlConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CaptureTest extends PhoneCase {

    @Test
    public void addOnFramesFollowTheViewersSizeAndTakeRemoteControl() throws Exception {
        run("addon install");
        has(session(), "[addon] capture started", "addonCapture=1", "[viewer] screen frames: ");
        // Frames at 160x235 take 150400 bytes, which is 160 × 235 × 4.
        has(run("agent size 160 235", "wait 1200"), "[addon] frames at 160x235", "[viewer] scale 100%", "[viewer] screen frames: 150400 bytes");
        // positions in the frame's space land on the 320x470 screen
        has(run("agent tap 80 117"), "[addon] touch down at 160,234", "[addon] touch up at 160,234");
        // no projection backend runs: the agent's request fails at once
        has(run("agent projection"), "result 33 failed");
        // Key and stop-app requests reach the add-on as given.
        has(run("agent key 4", "agent stopapp com.example.mail"), "[addon] key 4", "[addon] stop app com.example.mail");
    }

    @Test
    public void projectionConsentGrantedOrRefused() throws Exception {
        // Consent given at session start makes the app mark capture as permitted.
        has(session(), "result 33 ok");
        assertTrue(RemoteControlConfig.getInstance().capturePermitted);
        has(run("notification"), "button_main_app_pause: Pause");
        // Refusing the agent's later projection request reports the same result as failed.
        has(run("agent projection", "deny"), "result 33 failed");
    }

    @Test
    public void consentDialogsAnswerTheAgent() throws Exception {
        session();
        run("notification", "tap button_main_app_pause");
        String freeze = run("agent freeze", "tap button_ok");
        // After the freeze is confirmed, the screen-on flag is 0 and the pause button shows
        // unchecked.
        has(freeze, "result 31 ok", "screen-on = 0", "[ ] button_main_app_pause");
        // released while the chat is open: the main screen shows it on return
        has(run("tap button_main_app_pause", "tap button_chat", "agent freeze", "tap button_ok"), "screen-on = 0");
        String main = run("back");
        has(main, "[ ] button_main_app_pause");
        // The main screen must not show the screen turning back on after the return.
        assertFalse(main, main.contains("screen-on = 1"));
        // The neutral button answers the capture request with value 2.
        has(run("agent capture 100 150", "tap button_neutral"), "result 32 ok, value 2");
        has(run("agent invite", "tap button_cancel"), "result 34 failed");
        // The record request's dialog is still shown after turning to landscape.
        has(run("agent record 1", "rotate land"), "The agent wants to record the screen. Allow?");
        has(run("tap button_ok"), "result 35 ok, value 1");
    }

    @Test
    public void withoutCaptureTheAgentGetsTheUsersScreenshotsAsAsked() throws Exception {
        run("addon refuse");
        has(session(), "[addon] capture refused", "addonCapture=0 projectionCapture=0");
        // A refused capture request means a user screenshot sends nothing.
        String refused = run("agent capture 100 150", "tap button_cancel", "screenshot", "wait 1200");
        has(refused, "result 32 failed");
        assertFalse(refused, refused.contains("screenshot ="));
        // After the neutral answer, the screenshot goes out at the requested 100x150.
        has(run("agent capture 100 150", "tap button_neutral", "screenshot", "wait 1200"), "screenshot = ", "image 100x150");
        // One request covers one screenshot: the next sends nothing.
        assertFalse(run("screenshot", "wait 1200").contains("screenshot ="));
    }

    @Test
    public void samsungModeRegistersTheAdminAndFallsBackWhenTheLicenseIsRefused() throws Exception {
        // This mode first asks for device admin. The second grant then gets the capture license
        // refused and falls back to the intro's connect button.
        has(run("maker samsung", "start", "grant", "overlay on"), "opens android.app.action.ADD_DEVICE_ADMIN");
        has(run("grant"), "[samsung] capture refused", "button_intro_connect");
        DevicePolicyManager policy = (DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertTrue(policy.isAdminActive(new ComponentName(RuntimeEnvironment.getApplication(), AnySupportDeviceAdminReceiver.class)));
        // The capture mode stays this maker's mode even though the license was refused.
        assertEquals(RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG, RemoteControlConfig.getInstance().screenCaptureMode);
    }

    @Test
    public void withAKnoxLevelTheElmModeRunsAndFallsBackWhenTheLicenseIsRefused() throws Exception {
        String started = run("maker samsung 30", "start", "grant", "overlay on");
        // With a level given after the maker, no device-admin request is opened, yet the refusal
        // and fallback still follow.
        assertFalse(started, started.contains("ADD_DEVICE_ADMIN"));
        has(started, "[samsung] capture refused", "button_intro_connect");
        assertEquals(RemoteControlConfig.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG, RemoteControlConfig.getInstance().screenCaptureMode);
    }
}
