/*
 * Drives the main menu's pages and the sound menu through the shared game and checks what each
 * choice saves. Settings live in the int header of the "Scores" record: the thousands digit holds
 * the sound mode, the hundreds digit holds hints, and the last two digits hold the unlocked level.
 * A test reads this through storedHeader after soundMenuBack, because leaving the sound menu is
 * what writes the record.
 */
package app;

import static app.Phone.DOWN;
import static app.Phone.LEFT_SOFT;
import static app.Phone.RIGHT;
import static app.Phone.RIGHT_SOFT;
import static app.Phone.UP;
import static app.Phone.hold;
import static app.Phone.mainMenuRow;
import static app.Phone.press;
import static app.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

import template.MidiPlayer;
import template.RecordStorage;

public class MenuJobsTest {

    /**
     * Returns only the header int from the first 4 bytes of the record.
     */
    static int storedHeader() throws Exception {
        byte[] record = new RecordStorage("Scores").read();
        return new DataInputStream(new ByteArrayInputStream(record)).readInt();
    }

    /** Opens a sound menu row from the main menu. */
    static void soundMenuRow(GameCanvas game, int row) throws Exception {
        // Main menu row 3 opens the sound menu (state 9); focus is then moved down only, row by
        // row, until it reaches row.
        mainMenuRow(3);
        waitUntil(() -> game.state == 9, 2000);
        while (game.soundMenu.getFocusRow() != row) {
            press(DOWN);
        }
        press(LEFT_SOFT);
    }

    static void soundMenuBack(GameCanvas game) throws Exception {
        // Row 4 leads back to the main menu (state 2), and the settings are saved on the way.
        while (game.soundMenu.getFocusRow() != 4) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 2, 2000);
    }

    @Test
    public void startsThroughSplashLanguageAndSoundPromptToTheMainMenu() throws Exception {
        // Phone.game() already steps through the splash, the language choice and the sound prompt,
        // so the main menu must be showing.
        assertEquals(2, Phone.game().state);
    }

    @Test
    public void levelsPageScrollsAndGoesBack() throws Exception {
        GameCanvas game = Phone.game();
        mainMenuRow(1);
        waitUntil(() -> game.state == 7, 2000);
        // Holding DOWN for 150 ms must scroll the text by at least one line.
        hold(DOWN, 150);
        assertTrue(game.currentMenu.scrollLine > 0);
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 2, 2000);
    }

    @Test
    public void optionsPageScrollsAndGoesBack() throws Exception {
        GameCanvas game = Phone.game();
        mainMenuRow(4);
        waitUntil(() -> game.state == 4, 2000);
        hold(DOWN, 150);
        assertTrue(game.currentMenu.scrollLine > 0);
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 2, 2000);
    }

    @Test
    public void soundModeCyclesAndBackSavesIt() throws Exception {
        GameCanvas game = Phone.game();
        soundMenuRow(game, 0);
        waitUntil(() -> game.state == 23, 2000);
        int before = game.soundSetting;
        press(RIGHT);
        // RIGHT steps through the three modes and wraps: from 2 it goes to 0.
        assertEquals((before + 1) % 3, game.soundSetting);
        while (game.soundSetting != 1) {
            press(RIGHT);
        }
        // Mode 1 turns on sound effects only; once saved, its thousands digit is 2.
        assertTrue(game.sfxOn);
        assertFalse(game.musicOn);
        press(DOWN);
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 9, 2000);
        soundMenuBack(game);
        assertEquals(2, storedHeader() / 1000);
        soundMenuRow(game, 0);
        waitUntil(() -> game.state == 23, 2000);
        while (game.soundSetting != 2) {
            press(RIGHT);
        }
        press(DOWN);
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 9, 2000);
        soundMenuBack(game);
        // Mode 2 turns both sounds off, and its thousands digit is 0; reloading must then leave
        // music and effects off.
        assertEquals("no sound is stored as such", 0, storedHeader() / 1000);
        game.loadSettings("Scores");
        assertFalse(game.musicOn || game.sfxOn);
    }

    @Test
    public void hintsToggleAndAreReadBackAtTheNextStart() throws Exception {
        GameCanvas game = Phone.game();
        boolean before = game.hintsOn;
        soundMenuRow(game, 2);
        // Row 2 toggles hints at once, with no new screen.
        waitUntil(() -> game.hintsOn != before, 2000);
        soundMenuBack(game);
        // The hundreds digit is 1 when hints end up on and 2 when they end up off.
        assertEquals(before ? 2 : 1, storedHeader() / 100 % 10);
        // The field is reset before the reload, so the toggled value can only come from the
        // record.
        game.hintsOn = before;
        game.loadSettings("Scores");
        assertEquals(!before, game.hintsOn);
    }

    @Test
    public void restoreDefaultScoresAsksFirstThenWritesTheDefaults() throws Exception {
        GameCanvas game = Phone.game();
        long[] times = game.defaultTimes.clone();
        times[0] = 101000;
        Phone.storeRecord(1131, times, BestTimesTest.names("ZZZZ", 0));
        soundMenuRow(game, 1);
        waitUntil(() -> game.state == 21, 2000);
        // RIGHT_SOFT turns the question down and returns to the sound menu with the scores
        // untouched; focus is then moved back up to row 1 for the second try.
        press(RIGHT_SOFT);
        waitUntil(() -> game.state == 9, 2000);
        while (game.soundMenu.getFocusRow() != 1) {
            press(UP);
        }
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 21, 2000);
        // Confirming goes straight to the main menu, and slot 0's time and name are back to the
        // defaults.
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 2, 2000);
        assertEquals(game.defaultTimes[0], BestTimesTest.storedTime(0));
        assertEquals("XXXX", BestTimesTest.storedName(0));
    }

    @Test
    public void musicTracksPreviewAndPick() throws Exception {
        GameCanvas game = Phone.game();
        soundMenuRow(game, 3);
        waitUntil(() -> game.state == 17, 2000);
        int first = game.currentMenu.getFocusRow();
        press(DOWN);
        int next = game.currentMenu.getFocusRow();
        assertTrue(next != first);
        // Moving the focus starts a preview of the focused track.
        assertTrue(game.musicTracks[next].playing);
        // The private player field is read by reflection, so its state can still be checked after
        // the menu closes it.
        Field player = MidiPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        Player preview = (Player) player.get(game.musicTracks[next]);
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 9, 2000);
        assertEquals("leaving the menu closes the previews", Player.CLOSED, preview.getState());
        // Leaving picks the focused track and turns music on.
        assertEquals(next, game.selectedTrack);
        assertTrue(game.musicOn);
        soundMenuBack(game);
    }

    @Test
    public void settingsHeaderDigitsAreDecodedAtStart() throws Exception {
        GameCanvas game = Phone.game();
        // The header 2217 must come back as level 17, hints off (hundreds digit 2) and effects on
        // (thousands digit 2).
        Phone.storeRecord(2217, game.defaultTimes, BestTimesTest.names("XXXX", 0));
        // sfxOn starts false, so a true value after the reload can only come from the record.
        game.sfxOn = false;
        game.loadSettings("Scores");
        assertEquals(17, game.unlockedLevel);
        assertFalse(game.hintsOn);
        assertTrue(game.sfxOn);
    }
}
