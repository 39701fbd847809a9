/*
 * Checks that the agent's drawing, laser pointer and touch marks are painted over the phone's
 * screen and that stopping them removes them, by sampling pixels of device.render().
 */
package net.jallanor.anysupport.start;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class MarksTest extends PhoneCase {

    /**
     * A pixel matches when each of red, green and blue differs by less than 80; alpha is ignored.
     */
    private static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 80 && Math.abs(Color.green(pixel) - Color.green(color)) < 80
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 80;
    }

    @Test
    public void theAgentsDrawingLaserAndTouchShowOverTheScreenUntilCleared() throws Exception {
        session();
        run("notification", "agent draw color FF0000", "agent draw width 6", "agent draw line 20 300 200 300",
                "agent draw color 0000FF", "agent draw rect 40 340 280 420", "agent draw box 60 250 200 280",
                "agent laser start", "agent laser 160 200", "agent touch 10 450", "agent touch 100 450");
        Bitmap screen = device.render();
        assertTrue(near(screen.getPixel(100, 300), Color.RED));
        assertTrue(near(screen.getPixel(40, 380), Color.BLUE));
        // Both shape points lie on an edge: x 40 is the rectangle's left side, and y 250 is the
        // box's top.
        assertTrue(near(screen.getPixel(130, 250), Color.BLUE));
        assertTrue(near(screen.getPixel(160, 200), 0xFFFF2020));
        assertTrue(near(screen.getPixel(50, 450), 0xFF1E90FF));

        run("agent touch up 100 450", "agent laser stop", "agent draw clear");
        screen = device.render();
        // After the touch ends, the laser stops and the drawing is cleared, none of the sampled
        // points may keep its mark.
        assertTrue(!near(screen.getPixel(100, 300), Color.RED) && !near(screen.getPixel(40, 380), Color.BLUE));
        assertTrue(!near(screen.getPixel(160, 200), 0xFFFF2020) && !near(screen.getPixel(50, 450), 0xFF1E90FF));
    }
}
