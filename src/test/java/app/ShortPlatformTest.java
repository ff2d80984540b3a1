package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Runs in its own JVM, on a device whose platform names no model. */
public class ShortPlatformTest {

    @Test
    public void startsToTheMainMenuOnADeviceWithAShortPlatformName() throws Exception {
        // Set before Phone.game(), since this test runs in its own JVM.
        Phone.device = "org/microemu/device/default/short.xml";
        assertEquals(2, Phone.game().state);
    }
}
