/*
 * Runs one scripted phone session in Robolectric. It reads the KMS and relay ports and the access
 * codes from system properties and builds a Device on them. Each script line is then echoed, run
 * and followed by a screen print, and the device is closed however the loop ends.
 */
package net.jallanor.anysupport.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * One run of the phone: the stand-in KMS (port kms.port, default 7002, access codes kms.codes,
 * default 123456) and relay (relay.port, default 7003) on loopback, and the script's lines.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TetheringShadow.class)
public class PhoneRun {
    @Test
    public void run() throws Exception {
        String script = System.getProperty("phone.script", "");
        // The codes are comma-separated and trimmed, so "123456, 654321" gives two codes; a
        // non-number throws here, before any Device exists.
        String[] codes = System.getProperty("kms.codes", "123456").split(",");
        Integer[] accessCodes = new Integer[codes.length];
        for (int i = 0; i < codes.length; i++) {
            accessCodes[i] = Integer.parseInt(codes[i].trim());
        }
        Device device = new Device(System.out, Integer.getInteger("kms.port", 7002), Integer.getInteger("relay.port", 7003), accessCodes);
        // Phone passes an empty path when it has no argument, so the lines then come from standard
        // input.
        try (BufferedReader lines = new BufferedReader(script.isEmpty() ? new InputStreamReader(System.in) : new FileReader(script))) {
            String line;
            while ((line = lines.readLine()) != null) {
                // Blank and # lines are not echoed, not run and get no screen print.
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                try {
                    device.run(line);
                } catch (IllegalArgumentException e) {
                    System.out.println("! " + e.getMessage());
                }
                // Lines starting with screen or shot, screenshot among them, get no automatic
                // screen print.
                if (!line.trim().startsWith("screen") && !line.trim().startsWith("shot")) {
                    device.screen();
                }
            }
        } finally {
            device.close();
        }
    }
}
