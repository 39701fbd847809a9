package net.jallanor.anysupport.start;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import unnamed.RemoteControlConfig;

import static org.junit.Assert.assertTrue;

/**
 * A phone (Device) with its stand-in KMS (access code 123456) and relay on free loopback ports.
 * run() carries out script lines and returns what was printed meanwhile, screens included.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TetheringShadow.class)
public abstract class PhoneCase {
    protected Device device;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private int read;

    @Before
    public void startPhone() throws Exception {
        device = new Device(new PrintStream(output, true), 0, 0, 123456);
        // the app's server setting points at the stand-in KMS
        RemoteControlConfig.getInstance().saveServerUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + device.kms.port());
    }

    @After
    public void stopPhone() throws Exception {
        device.close();
    }

    /**
     * Logs in with the right code; the agent's viewer joins and the screen-capture consent is
     * answered with grant, and the connected screen closed. Returns what was printed.
     */
    protected String session() throws Exception {
        return run("start", "grant", "overlay on", "tap button_intro_connect", "type edit_dialer_code 123456",
                "tap button_dialer_connect", "wait 1000", "grant", "tap button_alert_ok");
    }

    /**
     * Fails unless text holds every part.
     */
    protected static void has(String text, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in:\n" + text, text.contains(part));
        }
    }

    protected String run(String... lines) throws Exception {
        for (String line : lines) {
            device.run(line);
        }
        device.screen();
        String text = output.toString();
        String added = text.substring(read);
        read = text.length();
        return added;
    }
}
