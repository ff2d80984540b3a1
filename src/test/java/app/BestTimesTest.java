/*
 * Checks that best times and initials in the "Scores" record reach the quick-play table and the
 * level menu, and that a fast finish writes new initials back. Each test rewrites the record
 * through Phone.storeRecord, then drives the shared game with key presses and waits on state
 * numbers. The helpers read the record in the layout storeRecord writes: an int header, 30 longs,
 * then 30 four-byte names.
 */
package app;

import static app.Phone.DOWN;
import static app.Phone.FIRE;
import static app.Phone.LEFT_SOFT;
import static app.Phone.RIGHT_SOFT;
import static app.Phone.mainMenuRow;
import static app.Phone.press;
import static app.Phone.storeRecord;
import static app.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import template.RecordStorage;

public class BestTimesTest {

    /**
     * Builds the 120-character name block, with "XXXX" in every slot except slot; names("ABCD",
     * 10) puts ABCD at characters 40 to 43.
     */
    static String names(String first, int slot) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            all.append(i == slot ? first : "XXXX");
        }
        return all.toString();
    }

    /**
     * Skips the 4-byte header and then 8 bytes per earlier slot, so slot 3 reads the long that
     * starts at byte 28.
     */
    static long storedTime(int slot) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(new RecordStorage("Scores").read()));
        in.readInt();
        in.skipBytes(slot * 8);
        return in.readLong();
    }

    /**
     * Names follow the header and the 30 times, so slot 2 starts at byte 4 + 240 + 8 = 252.
     */
    static String storedName(int slot) throws Exception {
        byte[] record = new RecordStorage("Scores").read();
        return new String(record, 4 + 30 * 8 + slot * 4, 4);
    }

    @Test
    public void quickPlayShowsTheWorldsStoredTimesAndInitials() throws Exception {
        GameCanvas game = Phone.game();
        long[] times = game.defaultTimes.clone();
        times[10] = 104321;
        storeRecord(1131, times, names("ABCD", 10));
        mainMenuRow(2);
        waitUntil(() -> game.state == 5, 2000);
        // DOWN picks the second world, whose table starts at slot 10: entry 0 shows ABCD, and
        // 104321 shows as 43.21, from the 4321 left after 100000.
        press(DOWN);
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 15, 2000);
        HighScoreManager table = (HighScoreManager) game.screens[15];
        assertEquals("0ABCD43.21", table.entries[0]);
        assertEquals("1XXXX40.0", table.entries[1]);
        press(DOWN);
        assertEquals(1, table.menu.scrollLine);
        press(RIGHT_SOFT);
        waitUntil(() -> game.state == 5, 2000);
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 15, 2000);
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 2, 2000);
        assertFalse(game.quickPlay);
    }

    @Test
    public void aNewBestTimeAsksForInitialsAndStoresThemWithItsMedal() throws Exception {
        GameCanvas game = Phone.game();
        storeRecord(1131, game.defaultTimes, names("XXXX", 0));
        CollisionChecker stage = Phone.startStage(0, 0);
        Phone.rollToTheFinish(stage);
        assertTrue(stage.newRecord);
        // One DOWN before FIRE turns the first initial into B; the stored time's part above 100000
        // must then be 1.
        press(DOWN);
        press(FIRE);
        waitUntil(() -> game.screens[3] != stage, 5000);
        assertEquals("BAAA", storedName(0));
        assertEquals(1, storedTime(0) / 100000);
        Phone.quitStage((CollisionChecker) game.screens[3]);
    }

    @Test
    public void levelMenuLocksStagesBeyondProgressAndReadsTheirMedals() throws Exception {
        GameCanvas game = Phone.game();
        long[] times = game.defaultTimes.clone();
        times[0] = 201000;
        storeRecord(1131, times, names("XXXX", 0));
        // The record is rewritten after start, so the settings are reloaded before the level menu
        // reads 201000, whose part above 100000 is 2.
        game.loadSettings("Scores");
        mainMenuRow(0);
        waitUntil(() -> game.state == 5, 2000);
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 6, 2000);
        LevelMenu levels = (LevelMenu) game.screens[6];
        assertEquals(2, levels.levelTimes[levels.selected] / 100000);
        press(DOWN);
        waitUntil(() -> levels.menu.fixedCaret, 2000);
        // With the caret fixed on the next row, LEFT_SOFT starts nothing and the state stays 6.
        press(LEFT_SOFT);
        assertEquals(6, game.state);
        press(RIGHT_SOFT);
        waitUntil(() -> game.state == 5, 2000);
        press(RIGHT_SOFT);
        waitUntil(() -> game.state == 2, 2000);
    }
}
