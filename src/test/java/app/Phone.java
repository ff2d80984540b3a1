package app;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test run in MicroEmulator's headless device, as the README's start
 * does, and drives the canvas it shows with key codes.
 */
final class Phone {
    /**
     * These are the key codes the emulated device sends. The soft keys and the arrow keys are
     * negative.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static GameCanvas game;

    /** The device descriptor the MIDlet starts on. */
    static String device = "org/microemu/device/default/k750.xml";

    /**
     * One MIDlet serves the whole JVM. Every test shares its state and should end back at the main
     * menu.
     */
    static synchronized GameCanvas game() throws Exception {
        if (game == null) {
            Headless.main(new String[] {"--device", device, "--usesystemclassloader", "app.Mobile3DevMIDlet"});
            waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Mobile3DevMIDlet, 20000);
            game = ((Mobile3DevMIDlet) MIDletBridge.getCurrentMIDlet()).game;
            // The start-up screens are answered in order: RIGHT_SOFT on state 12, then key '0' on
            // state 1.
            waitUntil(() -> game.state == 12, 20000);
            press(RIGHT_SOFT);
            waitUntil(() -> game.state == 1, 5000);
            press('0');
            waitUntil(() -> game.state == 2, 5000);
        }
        return game;
    }

    /** Presses and releases a key, giving the game thread a few frames to see it. */
    static void press(int key) throws InterruptedException {
        game.keyPressed(key);
        // The 120 ms hold lets the game thread see the key over several frames. The 60 ms after
        // release keeps the next press separate.
        Thread.sleep(120);
        game.keyReleased(key);
        Thread.sleep(60);
    }

    /** Holds a key for the given time. */
    static void hold(int key, long ms) throws InterruptedException {
        game.keyPressed(key);
        Thread.sleep(ms);
        game.keyReleased(key);
    }

    /** Holds up until the condition holds. */
    static void rollUntil(BooleanSupplier done, long ms) throws InterruptedException {
        game.keyPressed(UP);
        // The finally block releases UP even after a timeout, so the key is not left held for
        // later tests.
        try {
            waitUntil(done, ms);
        } finally {
            game.keyReleased(UP);
        }
    }

    static void waitUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            // Polling every 20 ms, this fails with an AssertionError once ms milliseconds have
            // passed.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Selects a main menu row from the main menu. */
    static void mainMenuRow(int row) throws InterruptedException {
        waitUntil(() -> game.state == 2, 5000);
        while (game.mainMenu.getSelected() != row) {
            press(DOWN);
        }
        press(LEFT_SOFT);
    }

    /** Starts a stage from the level menu of a world and waits until it can be played. */
    static CollisionChecker startStage(int theme, int row) throws InterruptedException {
        return skipIntro(openStage(theme, row));
    }

    /** Opens a stage from the level menu of a world and leaves it in the intro. */
    static CollisionChecker openStage(int theme, int row) throws InterruptedException {
        mainMenuRow(0);
        waitUntil(() -> game.state == 5, 2000);
        while (game.currentMenu.getSelected() != theme) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 6, 2000);
        LevelMenu levels = (LevelMenu) game.screens[6];
        while (levels.menu.getFocusRow() != row) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        return loaded();
    }

    /** Waits for a stage to load and leaves its loading screen for the camera path's intro. */
    static CollisionChecker loaded() throws InterruptedException {
        // frameCounter rests at 100 while the loading screen waits for FIRE. Above 100, the intro
        // is running.
        waitUntil(() -> game.state == 3 && GameCanvas.frameCounter == 100, 20000);
        press(FIRE);
        waitUntil(() -> GameCanvas.frameCounter > 100, 2000);
        return (CollisionChecker) game.screens[3];
    }

    static CollisionChecker skipIntro(CollisionChecker stage) throws InterruptedException {
        press(FIRE);
        waitUntil(() -> !stage.scriptPlaying, 2000);
        return stage;
    }

    /** Rolls forward to the finish and confirms it, up to the end of the finish lift or the stage. */
    static void rollToTheFinish(CollisionChecker stage) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // UP is pressed again every 100 ms for up to 30 seconds. If the goal never opens, FIRE is
        // still pressed with no failure.
        while (!stage.goalOpen && System.currentTimeMillis() < end) {
            game.keyPressed(UP);
            Thread.sleep(100);
        }
        game.keyReleased(UP);
        press(FIRE);
        waitUntil(() -> stage.liftFrame > 50 || game.screens[3] != stage || game.state != 3, 10000);
    }

    /** Leaves a running stage for the main menu through the pause menu. */
    static void quitStage(CollisionChecker stage) throws InterruptedException {
        waitUntil(() -> GameCanvas.frameCounter >= 100, 20000);
        // A stage can still be on its loading screen or in its intro. Both are skipped before
        // pausing.
        if (GameCanvas.frameCounter == 100) {
            loaded();
        }
        if (stage.scriptPlaying) {
            skipIntro(stage);
        }
        press(RIGHT_SOFT);
        waitUntil(() -> stage.pauseMenuOpen, 2000);
        while (stage.pauseMenu.getSelected() != 5) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        // The first LEFT_SOFT picks Quit and the second confirms it.
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 2, 2000);
    }

    /** Writes the progress record: header, 30 best times and 30 four-letter names. */
    static void storeRecord(int header, long[] times, String names) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeInt(header);
        for (long time : times) {
            out.writeLong(time);
        }
        // writeBytes keeps only the low byte of each char. names must be 120 single-byte
        // characters to match the offsets read back.
        out.writeBytes(names);
        new template.RecordStorage("Scores").write(bytes.toByteArray());
    }
}
