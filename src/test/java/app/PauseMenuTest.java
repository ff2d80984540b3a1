/*
 * Walks a running stage's pause menu row by row: resume, sound, hints, replay, music and quit. It
 * also checks that hiding the canvas pauses the stage. All steps run in one stage and in this
 * order, each starting from the state the last step left.
 */
package app;

import static app.Phone.DOWN;
import static app.Phone.LEFT;
import static app.Phone.LEFT_SOFT;
import static app.Phone.RIGHT_SOFT;
import static app.Phone.UP;
import static app.Phone.hold;
import static app.Phone.press;
import static app.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {

    /** Opens the pause menu in a running stage and picks a row. */
    static void pauseRow(CollisionChecker stage, int row) throws Exception {
        // RIGHT_SOFT opens the menu, and the loop steps down until the wanted row is selected.
        press(RIGHT_SOFT);
        waitUntil(() -> stage.pauseMenuOpen, 2000);
        while (stage.pauseMenu.getSelected() != row) {
            press(DOWN);
        }
        press(LEFT_SOFT);
    }

    @Test
    public void pauseMenuRows() throws Exception {
        GameCanvas game = Phone.game();
        CollisionChecker stage = Phone.startStage(0, 0);

        pauseRow(stage, 0);
        waitUntil(() -> !stage.pauseMenuOpen, 2000);
        int z = stage.ballPos.z;
        hold(UP, 600);
        // Rolling forward after resuming lowers the ball's z.
        assertTrue(stage.ballPos.z < z);

        int setting = game.soundSetting;
        pauseRow(stage, 1);
        waitUntil(() -> stage.soundMenuOpen, 2000);
        // LEFT changes the sound mode inside the stage; DOWN and LEFT_SOFT then close the sound
        // menu and return to the pause menu.
        press(LEFT);
        assertNotEquals(setting, game.soundSetting);
        press(DOWN);
        press(LEFT_SOFT);
        waitUntil(() -> !stage.soundMenuOpen && stage.pauseMenuOpen, 2000);
        // UP moves the selection from row 1 to row 0, so LEFT_SOFT resumes.
        press(UP);
        press(LEFT_SOFT);
        waitUntil(() -> !stage.pauseMenuOpen, 2000);

        boolean hints = game.hintsOn;
        pauseRow(stage, 2);
        waitUntil(() -> game.hintsOn != hints, 2000);
        // hintMode is 1 when hints were on before the toggle and 0 when they were off. The menu
        // stays open, so row 3 is picked without reopening it.
        assertEquals(hints ? 1 : 0, stage.pauseMenu.hintMode);

        while (stage.pauseMenu.getSelected() != 3) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        waitUntil(() -> stage.replaying && stage.scriptPlaying && !stage.pauseMenuOpen, 2000);
        // The replay runs briefly before the camera's z is sampled; holding UP must then move the
        // free camera.
        Thread.sleep(100);
        int cameraZ = stage.freeCamera.posZ;
        hold(UP, 300);
        assertNotEquals(cameraZ, stage.freeCamera.posZ);
        press(RIGHT_SOFT);
        waitUntil(() -> stage.pauseMenuOpen && !stage.scriptPlaying && !stage.replaying, 2000);

        pauseRow(stage, 4);
        waitUntil(() -> game.state == 17, 2000);
        // Row 4 opens the music track menu (state 17); RIGHT_SOFT returns to the stage with the
        // pause menu closed.
        press(RIGHT_SOFT);
        waitUntil(() -> game.state == 3, 2000);

        pauseRow(stage, 5);
        waitUntil(() -> stage.quitConfirm, 2000);
        // RIGHT_SOFT turns the quit down and keeps row 5 selected, so the next LEFT_SOFT asks
        // again and the last one ends at the main menu.
        press(RIGHT_SOFT);
        waitUntil(() -> stage.pauseMenuOpen && !stage.quitConfirm, 2000);
        press(LEFT_SOFT);
        waitUntil(() -> stage.quitConfirm, 2000);
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 2, 2000);
        assertFalse(game.inLevel);
    }

    @Test
    public void hidingTheCanvasInAStagePausesIt() throws Exception {
        GameCanvas game = Phone.game();
        CollisionChecker stage = Phone.startStage(0, 0);
        hold(UP, 300);
        // A hide followed by a show must leave the pause menu open.
        game.hideNotify();
        game.showNotify();
        waitUntil(() -> stage.pauseMenuOpen, 2000);
        pauseRow(stage, 5);
        waitUntil(() -> stage.quitConfirm, 2000);
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 2, 2000);
    }
}
