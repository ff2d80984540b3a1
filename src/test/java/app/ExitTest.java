package app;

import static app.Phone.LEFT_SOFT;
import static app.Phone.RIGHT_SOFT;
import static app.Phone.mainMenuRow;
import static app.Phone.press;
import static app.Phone.waitUntil;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** Runs alone in its JVM, since the MIDlet is gone afterwards. */
public class ExitTest {

    @Test
    public void exitAsksThenSavesAndEndsTheMidlet() throws Exception {
        GameCanvas game = Phone.game();
        mainMenuRow(5);
        waitUntil(() -> game.state == 13, 2000);
        // RIGHT_SOFT turns down the exit prompt first, and the game goes back to the main menu.
        press(RIGHT_SOFT);
        waitUntil(() -> game.state == 2, 2000);
        // The emulator started from the command line quits with the MIDlet; here it shows its
        // launcher instead, so the test run goes on.
        Field exit = Common.class.getDeclaredField("exitOnMIDletDestroy");
        exit.setAccessible(true);
        exit.setBoolean(MIDletBridge.getMicroEmulator(), false);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // Hints are flipped so the saved header must differ from the last stored one, which proves
        // the exit saved.
        game.hintsOn = !game.hintsOn;
        mainMenuRow(5);
        waitUntil(() -> game.state == 13, 2000);
        press(LEFT_SOFT);
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
        // The hundreds digit is 1 with hints on and 2 with hints off.
        assertEquals(game.hintsOn ? 1 : 2, MenuJobsTest.storedHeader() / 100 % 10);
    }
}
