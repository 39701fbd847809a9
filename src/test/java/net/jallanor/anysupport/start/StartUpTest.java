package net.jallanor.anysupport.start;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartUpTest extends PhoneCase {

    @Test
    public void launcherStartShowsTheSplashAndAsksForPermissions() throws Exception {
        String screen = run("start");
        assertTrue(screen, screen.contains("asks for android.permission.READ_PHONE_STATE"));
        assertTrue(screen, screen.contains("Remote Support"));
    }
}
