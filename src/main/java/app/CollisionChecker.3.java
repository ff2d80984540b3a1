package app;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class CollisionChecker implements Screen {
    boolean goalConfirmed;
    boolean exitStarted;
    int bonusCount = 0;
    int liftHeight = 0;
    int tickCount = 0;
    long startTime = 0L;
    boolean goalReached = false;
    boolean paused;
    boolean introDone = true;
    int slideOffset;
    int slideState;
    boolean goalOpen = false;
    boolean flagged = false;
    boolean bouncing = false;
    int frameCount = 0;
    int landingCount = 0;
    int spinAngle;
    boolean ready;
    int[] slots;
    boolean hit = false;
    boolean animating;
    boolean visible2;
    boolean soundMenuOpen;
    boolean quitConfirm;
    int health = 5;
    int animStepValue = 0;
    int pageIndex = 0;
    int selectionIndex = 0;
    template.MidiPlayer medalEffect = null;
    int deathCount;
    template.Model3D[] objectModels;
    template.Model3D[] effectModels;
    BoundingBox[] triggerBoxes;
    boolean[] pickupFlags;
    BoundingBox cursor;
    Image gaugeFrame = null;
    Image arrowImage = null;
    Image messageImage = null;
    Image introImage = null;
    Image iconImage = null;
    Image crown = null;
    Image panelImage = null;
    int imageIndex = 0;
    boolean newRecord = false;
    boolean active;
    boolean finished;
    boolean goingForward;
    boolean goingBack;
    boolean[] launcherHits;
    double closestDist = 5E06;
    Image screenshot = null;
    public boolean screenshotTaken = false;
    int dxToTarget = -1;
    int dyToTarget = -1;
    int dzToTarget = -1;
    GameCanvas midlet;
    public static Vector3D cameraTarget;
    public boolean resetPending;
    public boolean falling = false;
    public int fallThreshold = -137;
    int pointTotal = 0;
    Vector3D cameraPosition;
    int deltaX;
    int colCount;
    boolean disabled;
    Vector3D ballPosition = new Vector3D(0, 0, 0);
    int rollAngle;
    Vector3D rollAxis;
    int[] angles;
    Vector3D[] enemyPositions;
    int[] animStep;
    int[] doorTimers;
    boolean hintShowing = false;
    boolean[] hintShown;
    boolean atStart = true;
    boolean[] doneFlags;
    Vector3D tempVector;
    int layoutX;
    int layoutY;
    int layoutWidth;
    int layoutHeight;
    int layoutOffsetX;
    int layoutOffsetY;
    boolean[] alive;
    boolean[] cellVisible;
    boolean[] cellLocked;
    public Texture redTexture = null;
    public Texture blueTextureV = null;
    public Texture blueTexture = null;
    public Texture enemyTexture = null;
    public Texture playerTexture = null;
    public Texture itemTexture = null;
    int bonusValue;
    int hundredths = 99;
    int timer;
    int displayScore = 0;
    float maxTime;
    RigidBody camera;
    BoundingBox[] effectSprites;
    MenuScreen settings;
    template.RailTrack counter;
    public static int counterValue;
    boolean[] launcherFlags;
    boolean atGoal;
    int goalTimer;
    int slideTimer = 0;
    boolean beaconHit;
    boolean panelFell;
    boolean doorFell;
    int cameraOffsetX;
    int cameraOffsetZ;
    int cameraOffsetY;
    int ballRadius = 128;
    int angleUp;
    public static int cameraMode;
    int cameraIndex;
    public int levelNumber = 0;
    int bonusRound;
    template.Camera sceneCamera;
    template.Camera freeCamera;
    boolean bonusMode = false;
    AffineTrans affine = new AffineTrans();
    public template.LevelConfig config;
    Vector3D[] savedSpawnPositions;
    int[] cachedPhase;
    int[] cachedCount;
    boolean[] cachedActive;
    ParticleSystem effects;
    BoundingBox probe;
    template.Model3D beamModel;
    PhysicsSolver physics = new PhysicsSolver();
    int animState = 0;
    int bobTicks = 0;
    template.Model3D[] gateModels;
    public Vector3D[] anchors;
    public boolean[] anchorFlags;
    public int[] anchorTimer;
    public boolean ballVisible;
    int[] anchorCount;
    public int syncTicks;
    public boolean alternating;
    public int alternateTicks;
    public int blinkTicks;
    int ballIndex;
    ParticleEmitter[] buttons;
    ParticleEmitter armRight;
    ParticleEmitter arrowB;
    ParticleEmitter arrowC;
    ParticleEmitter buttonPause;
    template.BSplineCurve script;
    boolean scriptPlaying;
    int scriptFrame;
    boolean[] itemFlags;
    boolean gameOver;
    public Vector3D panStart = new Vector3D(0, 0, 0);
    public Vector3D panEnd = new Vector3D(0, 0, 0);
    public Vector3D panStep = new Vector3D(0, 0, 0);
    int panSteps = 15;
    boolean respawnPan = false;

    public final void update() {
        try {
            // While loading, only step the loader and drop any pressed keys
            if (GameCanvas.frameCounter < 101 && crown != null) {
                runLoadStep();
                for (int i = 0; i < 20; i++) {
                    midlet.keyStates[i] = false;
                }
                return;
            }

            // ---- Pause menu opened ----
            if (midlet.isKeyHeld(GameCanvas.keySoftRight) && !animating && goalTimer < 1000 && !quitConfirm
                    && ballPosition.y >= midlet.level.minY - 12000 && !bonusMode && !gameOver && bonusCount <= 0
                    || visible2) {
                settings.reset();
                visible2 = false;
                animating = true;
                // hintMode mirrors hintsEnabled inverted: 0 means hints on, 1 means off. Case 2
                // below toggles between the two.
                if (midlet.hintsEnabled) {
                    settings.hintMode = 0;
                } else {
                    settings.hintMode = 1;
                }
                // The looping track in medalEffect runs only in music-only mode, so it is only
                // stopped and released here under that condition. Resume (case 0) recreates it
                // under the same condition.
                if (midlet.musicEnabled && !midlet.soundEffectsEnabled) {
                    medalEffect.stop();
                    medalEffect.release();
                }
                // The key is consumed so the next update does not open the menu again.
                midlet.keyStates[GameCanvas.keySoftRight] = false;
            }
            // The menu stays modal while animating holds. Every branch below returns, so no
            // gameplay code runs during a paused frame.
            if (animating && !soundMenuOpen && ballPosition.y >= midlet.level.minY - 13000 && goalTimer < 1000
                    && !gameOver) {
                boolean launcherHit = false;
                for (int i = 0; i < midlet.level.launcherTotal; i++) {
                    if (launcherHits[i]) {
                        launcherHit = true;
                    }
                }

                // The full item list (linesPerItem.length + 2) is offered only when the ball is
                // settled: grounded, on a launcher or on a surface, visible, and not in the goal
                // or lift. Otherwise forwardsReverse limits the menu to 3 entries.
                if (goalTimer <= 0 && bonusCount <= 0 && (camera.grounded || launcherHit || camera.onSurface)
                        && ballVisible) {
                    settings.forwardsReverse = settings.linesPerItem.length + 2;
                } else {
                    settings.forwardsReverse = 3;
                }

                if (midlet.isKeyHeld(GameCanvas.keyDown)) {
                    settings.moveDown();
                    midlet.keyStates[GameCanvas.keyDown] = false;
                    return;
                }
                if (midlet.isKeyHeld(GameCanvas.keyUp)) {
                    settings.moveUp();
                    midlet.keyStates[GameCanvas.keyUp] = false;
                    return;
                }
                if (midlet.isKeyHeld(GameCanvas.keySoftLeft) || midlet.isKeyHeld(GameCanvas.keyFire)) {
                    midlet.keyStates[GameCanvas.keySoftLeft] = false;
                    midlet.keyStates[GameCanvas.keyFire] = false;
                    switch (settings.getSelected()) {
                        // Resume restarts the track from the start with loop count -1 (endless).
                        // Progress is saved on every resume.
                        case 0: {                          // ---- Resume ----
                            animating = false;
                            if (midlet.musicEnabled && !midlet.soundEffectsEnabled) {
                                midlet.stopSounds();
                                medalEffect = new template.MidiPlayer(midlet.currentTrackPath);
                                medalEffect.setLoopCount(-1);
                                medalEffect.playing = true;
                                medalEffect.play();
                            }
                            midlet.saveData(true);
                            return;
                        }
                        case 1: {                          // ---- Sound settings ----
                            // soundMode encodes the two flags: 0 is music only, 1 is effects only,
                            // 2 is silent. The left/right handlers below map it back.
                            if (midlet.musicEnabled) {
                                midlet.soundMode = 0;
                            } else if (midlet.soundEffectsEnabled) {
                                midlet.soundMode = 1;
                            } else if (!midlet.musicEnabled && !midlet.soundEffectsEnabled) {
                                midlet.soundMode = 2;
                            }
                            soundMenuOpen = true;
                            midlet.settingsMenu.reset();
                            return;
                        }
                        case 2: {                          // ---- Hints on/off ----
                            if (settings.hintMode == 0) {
                                midlet.hintsEnabled = false;
                                settings.hintMode = 1;
                            } else if (settings.hintMode == 1) {
                                midlet.hintsEnabled = true;
                                settings.hintMode = 0;
                            }
                            return;
                        }
                        // The replay saves every spawn particle's position, count, phase and
                        // active flag so the ending paths can snapshot them again. It then marks
                        // all done, item, launcher and pickup flags true before loading the curve.
                        case 3: {                          // ---- Scripted camera replay ----
                            bonusMode = true;
                            freeCamera = new template.Camera(new Vector3D(0, 0, 500), new Vector3D(0, 0, -500),
                                    new Vector3D(0, 4096, 0));
                            for (int i = 0; i < midlet.level.spawnTotal; i++) {
                                savedSpawnPositions[i].x = effects.particles[i].position.x;
                                savedSpawnPositions[i].y = effects.particles[i].position.y;
                                savedSpawnPositions[i].z = effects.particles[i].position.z;
                                cachedCount[i] = effects.particles[i].count;
                                cachedPhase[i] = effects.particles[i].phase;
                                cachedActive[i] = effects.particles[i].active;
                            }
                            for (int i = 0; i < LevelLoader.vertexCount; i++) {
                                doneFlags[i] = true;
                            }
                            for (int i = 0; i < config.itemTotal; i++) {
                                itemFlags[i] = true;
                            }
                            for (int i = 0; i < midlet.level.launcherTotal; i++) {
                                launcherFlags[i] = true;
                            }
                            for (int i = 0; i < config.pickupTotal; i++) {
                                pickupFlags[i] = true;
                            }
                            new String();
                            try {
                                // For example, levelNumber 5 loads "/BSScript5.dat".
                                String scriptPath = "/" + "BSScript" + levelNumber + ".dat";
                                script = new template.BSplineCurve();
                                script.load(scriptPath);
                            } catch (Exception e) {
                                System.out.println("Exception Game : No Scripted File Found");
                                scriptPlaying = false;
                                midlet.debugLog = " G7 " + e.toString();
                            }

                            setCinematicMode(true);
                            scriptPlaying = true;
                            animating = false;
                            return;
                        }
                        // Opens the level-select menu with five track names from string ids 127 to
                        // 131. It starts the selected level's music and hands control to state 17.
                        case 4: {                           // ---- Level Select ----
                            midlet.trackItems = new String[5];
                            for (int i = 0; i < midlet.trackItems.length; i++) {
                                midlet.trackItems[i] = BitmapFont.getString(i + 127);
                            }
                            midlet.currentMenu = new MenuScreen(midlet.trackItems, midlet.insideImage, "BACK",
                                    "", 50, 5, 5, null, null, false, 5, 15);
                            midlet.currentMenu.banner = midlet.textFieldImage;
                            midlet.currentMenu.slot = midlet.greenBall;
                            midlet.currentMenu.slot2 = midlet.greenGlow;
                            midlet.currentMenu.slot3 = midlet.redGlow;
                            midlet.loadTracks();
                            midlet.levelSelecting = true;
                            midlet.currentMenu.setFocusRow(midlet.selectedLevel);
                            midlet.musicTracks[midlet.selectedLevel].playing = true;
                            midlet.musicTracks[midlet.selectedLevel].play();
                            midlet.state = 17;
                            return;
                        }
                        // The quit prompt is handled by the quitConfirm block further down.
                        // Soft-right is consumed so the prompt does not immediately cancel itself.
                        case 5: {                           // ---- Quit prompt ----
                            animating = false;
                            midlet.keyStates[GameCanvas.keySoftRight] = false;
                            quitConfirm = true;
                            return;
                        }
                        default:
                            return;
                    }
                }
                return;
            }
            // Reached only when the pause menu is not active this frame, so animating is cleared
            // before gameplay and the sound submenu run.
            animating = false;
            if (soundMenuOpen) {
                if (midlet.isKeyHeld(GameCanvas.keyDown)) {
                    midlet.settingsMenu.moveDown();
                    midlet.keyStates[GameCanvas.keyDown] = false;
                    midlet.keyStates[GameCanvas.keySoftLeft] = false;
                    midlet.keyStates[GameCanvas.keyFire] = false;
                } else if (midlet.isKeyHeld(GameCanvas.keyUp)) {
                    midlet.settingsMenu.moveUp();
                    midlet.keyStates[GameCanvas.keyUp] = false;
                    midlet.keyStates[GameCanvas.keySoftLeft] = false;
                    midlet.keyStates[GameCanvas.keyFire] = false;
                }
                // Row 0 cycles soundMode with left/right and wraps 0→2 and 2→0. Row 1 closes the
                // submenu and goes back to the pause menu.
                switch (midlet.settingsMenu.getSelected()) {
                    case 0: {
                        if (midlet.isKeyHeld(GameCanvas.keyLeft)) {
                            // Wrapping keeps soundMode in 0..2. The two flags are set from it so
                            // they never disagree with the stored mode.
                            --midlet.soundMode;
                            if (midlet.soundMode < 0) {
                                midlet.soundMode = 2;
                            }
                            if (midlet.soundMode == 0) {
                                midlet.soundEffectsEnabled = false;
                                midlet.musicEnabled = true;
                            } else if (midlet.soundMode == 1) {
                                midlet.soundEffectsEnabled = true;
                                midlet.musicEnabled = false;
                            } else if (midlet.soundMode == 2) {
                                midlet.soundEffectsEnabled = false;
                                midlet.musicEnabled = false;
                            }
                            midlet.keyStates[GameCanvas.keyLeft] = false;
                            return;
                        } else if (midlet.isKeyHeld(GameCanvas.keyRight)) {
                            ++midlet.soundMode;
                            if (midlet.soundMode > 2) {
                                midlet.soundMode = 0;
                            }
                            if (midlet.soundMode == 0) {
                                midlet.soundEffectsEnabled = false;
                                midlet.musicEnabled = true;
                            } else if (midlet.soundMode == 1) {
                                midlet.soundEffectsEnabled = true;
                                midlet.musicEnabled = false;
                            } else if (midlet.soundMode == 2) {
                                midlet.soundEffectsEnabled = false;
                                midlet.musicEnabled = false;
                            }
                            midlet.keyStates[GameCanvas.keyRight] = false;
                            return;
                        }
                        if (midlet.isKeyHeld(GameCanvas.keyFire) || midlet.isKeyHeld(GameCanvas.keySoftLeft)) {
                            midlet.keyStates[GameCanvas.keySoftLeft] = false;
                            midlet.keyStates[GameCanvas.keyFire] = false;
                            return;
                        }
                        return;
                    }
                    case 1: {
                        if (midlet.isKeyHeld(GameCanvas.keyFire) || midlet.isKeyHeld(GameCanvas.keySoftLeft)) {
                            soundMenuOpen = false;
                            animating = true;
                            midlet.keyStates[GameCanvas.keySoftLeft] = false;
                            midlet.keyStates[GameCanvas.keyFire] = false;
                        }
                        return;
                    }
                    default:
                        return;
                }
            }

            // First movement key pressed in this attempt
            if (!hit && !animating && (midlet.keyStates[GameCanvas.keyNum2] || midlet.keyStates[GameCanvas.keyNum4]
                    || midlet.keyStates[GameCanvas.keyNum6] || midlet.keyStates[GameCanvas.keyNum8]
                    || midlet.keyStates[GameCanvas.keyNum5] || midlet.keyStates[GameCanvas.keyLeft]
                    || midlet.keyStates[GameCanvas.keyRight] || midlet.keyStates[GameCanvas.keyUp]
                    || midlet.keyStates[GameCanvas.keyDown] || midlet.keyStates[GameCanvas.keyFire])) {
                hit = true;
                timer--;
            }

            // ---- New-record initials entry ----
            if (newRecord && bonusCount > 50) {
                if (midlet.isKeyHeld(GameCanvas.keyUp)) {
                    // Cycles the letter at unusedIndex backwards through A–Z. Adding 26 keeps the
                    // operand of % non-negative, so 'A' (65) gives (65-1+26-65)%26 = 25, which is
                    // 'Z'.
                    midlet.playerInitials = midlet.playerInitials.substring(0, midlet.unusedIndex)
                            + (char) (65 + (midlet.playerInitials.charAt(midlet.unusedIndex) - 1 + 26 - 65) % 26)
                            + midlet.playerInitials.substring(midlet.unusedIndex + 1);
                    midlet.keyStates[GameCanvas.keyUp] = false;
                } else if (midlet.isKeyHeld(GameCanvas.keyDown)) {
                    // Cycles forwards: 'Z' (90) gives (90+1-65)%26 = 0, which is 'A'.
                    midlet.playerInitials = midlet.playerInitials.substring(0, midlet.unusedIndex)
                            + (char) (65 + (midlet.playerInitials.charAt(midlet.unusedIndex) + 1 - 65) % 26)
                            + midlet.playerInitials.substring(midlet.unusedIndex + 1);
                    midlet.keyStates[GameCanvas.keyDown] = false;
                } else if (midlet.isKeyHeld(GameCanvas.keyLeft)) {
                    // unusedIndex is the cursor over the four initials ("AAAA") and wraps within
                    // 0..3.
                    --midlet.unusedIndex;
                    if (midlet.unusedIndex < 0) {
                        midlet.unusedIndex = 3;
                    }
                    midlet.keyStates[GameCanvas.keyLeft] = false;
                } else if (midlet.isKeyHeld(GameCanvas.keyRight)) {
                    ++midlet.unusedIndex;
                    if (midlet.unusedIndex > 3) {
                        midlet.unusedIndex = 0;
                    }
                    midlet.keyStates[GameCanvas.keyRight] = false;
                } else if (midlet.isKeyHeld(GameCanvas.keyFire) || midlet.isKeyHeld(GameCanvas.keySoftLeft)) {
                    midlet.keyStates[GameCanvas.keyFire] = false;
                    midlet.keyStates[GameCanvas.keySoftLeft] = false;
                    liftHeight = 0;

                    bonusCount = 0;

                    midlet.saveData(false);
                    releaseResources();
                    GameCanvas.frameCounter = 0;

                    // Some level numbers are remapped before the next screen is built: 37→0 builds
                    // level 1, 14→15 builds 16, 16→17 builds 18, 21→22 builds 23. Level 26 builds
                    // no next level and switches to state 8. The remapped value is also what the
                    // record table and menu logic below see.
                    if (levelNumber == 37) {
                        levelNumber = 0;
                        midlet.screens[3] = new CollisionChecker(midlet, levelNumber + 1);
                    } else if (levelNumber == 14) {
                        levelNumber = 15;
                        midlet.screens[3] = new CollisionChecker(midlet, levelNumber + 1);
                    } else if (levelNumber == 16) {
                        levelNumber = 17;
                        midlet.screens[3] = new CollisionChecker(midlet, levelNumber + 1);
                    } else if (levelNumber == 21) {
                        levelNumber = 22;
                        midlet.screens[3] = new CollisionChecker(midlet, levelNumber + 1);
                    } else if (levelNumber == 26) {
                        GameCanvas.frameCounter = 0;

                        midlet.saveData(true);
                        midlet.state = 8;

                    } else {
                        midlet.screens[3] = new CollisionChecker(midlet, levelNumber + 1);
                    }

                    float percentageScore = 0;
                    long awardStarTime = 0;

                    // startTime is in hundredths and maxTime in seconds, so the ratio is a
                    // percentage of the limit. The tier is stored in the hundred-thousands digit.
                    // For example, startTime 4000 with maxTime 100 gives 40, which is stored as
                    // 104000. The comparison at the lift strips this digit again with % 100000.
                    percentageScore = startTime / maxTime;
                    if (percentageScore <= 50) {
                        awardStarTime = startTime + 100000;
                    } else if (percentageScore > 50 && percentageScore <= 65) {
                        awardStarTime = startTime + 200000;
                    } else if (percentageScore > 65) {
                        awardStarTime = startTime + 300000;
                    }

                    // Converts the possibly remapped levelNumber into a record-table index. For
                    // example, 15 → 21, 18..20 → 23..25, 22 → 26, 0..13 → 7..20, and above 30 →
                    // levelNumber-30.
                    if (levelNumber > 30) {
                        ((HighScoreManager) midlet.screens[15]).registerNewRecord(midlet.playerInitials, awardStarTime, levelNumber - 30);
                    } else if (levelNumber == 15) {
                        ((HighScoreManager) midlet.screens[15]).registerNewRecord(midlet.playerInitials, awardStarTime, levelNumber + 6);
                    } else if (levelNumber == 17) {
                        ((HighScoreManager) midlet.screens[15]).registerNewRecord(midlet.playerInitials, awardStarTime, levelNumber + 5);
                    } else if (levelNumber >= 18 && levelNumber <= 20) {
                        ((HighScoreManager) midlet.screens[15]).registerNewRecord(midlet.playerInitials, awardStarTime, levelNumber + 5);
                    } else if (levelNumber == 22) {
                        ((HighScoreManager) midlet.screens[15]).registerNewRecord(midlet.playerInitials, awardStarTime, levelNumber + 4);
                    } else if (levelNumber > 22 && levelNumber < 27) {
                        ((HighScoreManager) midlet.screens[15]).registerNewRecord(midlet.playerInitials, awardStarTime, levelNumber + 4);
                    } else if (levelNumber >= 0 && levelNumber < 14) {
                        ((HighScoreManager) midlet.screens[15]).registerNewRecord(midlet.playerInitials, awardStarTime, levelNumber + 7);
                    }

                    midlet.playerInitials = "AAAA";
                    midlet.unusedIndex = 0;

                    // Finishing level 3 or 13 moves to world 1 or 2 and jumps the level menu to
                    // entry 10 or 20. Any other level just advances the menu by one.
                    if (levelNumber == 3) {
                        GameCanvas.worldIndex = 1;
                        ((LevelMenu) midlet.screens[6]).selected = 10;
                    } else if (levelNumber == 13) {
                        GameCanvas.worldIndex = 2;
                        ((LevelMenu) midlet.screens[6]).selected = 20;
                    } else {
                        ++((LevelMenu) midlet.screens[6]).selected;
                    }

                    // Loads the stored time of the newly selected level for the next attempt.
                    // After level 26 the menu selection wraps to 0 instead.
                    if (levelNumber != 26) {
                        midlet.elapsedTime = ((LevelMenu) midlet.screens[6]).levelTimes[((LevelMenu) midlet.screens[6]).selected];
                        return;
                    }
                    ((LevelMenu) midlet.screens[6]).selected = 0;
                    return;
                }
            } else if (bonusCount > 50) {
                liftHeight = 0;
                bonusCount = 0;

                midlet.saveData(false);
                releaseResources();
                GameCanvas.frameCounter = 0;

                if (levelNumber == 26) {
                    GameCanvas.frameCounter = 0;

                    midlet.saveData(true);
                    midlet.state = 8;

                } else if (levelNumber == 37) {
                    levelNumber = 0;
                    midlet.screens[3] = new CollisionChecker(midlet, levelNumber + 1);
                } else if (levelNumber == 14) {
                    levelNumber = 15;
                    midlet.screens[3] = new CollisionChecker(midlet, levelNumber + 1);
                } else if (levelNumber == 16) {
                    levelNumber = 17;
                    midlet.screens[3] = new CollisionChecker(midlet, levelNumber + 1);
                } else if (levelNumber == 21) {
                    levelNumber = 22;
                    midlet.screens[3] = new CollisionChecker(midlet, levelNumber + 1);
                } else {
                    midlet.screens[3] = new CollisionChecker(midlet, levelNumber + 1);
                }
                if (levelNumber == 3) {
                    GameCanvas.worldIndex = 1;
                } else if (levelNumber == 13) {
                    GameCanvas.worldIndex = 2;
                }

                midlet.playerInitials = "AAAA";
                midlet.unusedIndex = 0;

                if (levelNumber == 3) {
                    GameCanvas.worldIndex = 1;
                    ((LevelMenu) midlet.screens[6]).selected = 10;
                } else if (levelNumber == 13) {
                    GameCanvas.worldIndex = 2;
                    ((LevelMenu) midlet.screens[6]).selected = 20;
                } else {
                    ++((LevelMenu) midlet.screens[6]).selected;
                }

                if (levelNumber != 26) {
                    midlet.elapsedTime = ((LevelMenu) midlet.screens[6]).levelTimes[((LevelMenu) midlet.screens[6]).selected];
                    return;
                }
                ((LevelMenu) midlet.screens[6]).selected = 0;
                return;
            }

            // ---- Quit confirmation ----
            if (quitConfirm) {
                // Only fire/soft-left confirms the quit. Soft-right cancels and returns to the
                // pause menu with the cursor on the quit row (index 5).
                if (!midlet.isKeyHeld(GameCanvas.keySoftLeft) && !midlet.isKeyHeld(GameCanvas.keyFire)) {
                    if (midlet.isKeyHeld(GameCanvas.keySoftRight)) {
                        midlet.keyStates[GameCanvas.keySoftRight] = false;
                        quitConfirm = false;
                        animating = true;
                        settings.selectedIndex = 5;
                    }
                    return;
                }
                midlet.keyStates[GameCanvas.keySoftLeft] = false;
                midlet.keyStates[GameCanvas.keyFire] = false;
                releaseResources();
                GameCanvas.frameCounter = 0;
                midlet.saveData(true);
                midlet.mainMenu.reset();
                midlet.mainMenu.resetSlide();
                midlet.state = 2;
                return;
            }
            // Once the ball is airborne more than 1000 below minY, its downward speed is
            // multiplied by 20. This carries it quickly to the respawn depth of minY - 23000.
            if (!camera.grounded && ballPosition.y < midlet.level.minY - 1000) {
                camera.velocity.y = camera.velocity.y * 20;
                camera.setOffset(new Vector3D(camera.velocity.x, camera.velocity.y * 2, camera.velocity.z));
            }

            // ---- Fell out of the level: respawn at the nearest usable start point ----
            if (ballPosition.y < midlet.level.minY - 23000) {
                goalTimer = 0;
                atGoal = false;
                int nearest = 0;
                resetPending = false;
                for (int i = 0; i < LevelLoader.vertexCount; i++) {
                    if ((LevelLoader.objectTypes[i] < 15 || LevelLoader.objectTypes[i] > 25)
                            && LevelLoader.objectTypes[i] != 5 && LevelLoader.objectTypes[i] != 6) {
                        double distance;
                        if (LevelLoader.objectTypes[i] != 14) {
                            distance = Math.abs(LevelLoader.starts[i].x - physics.position.x)
                                    + Math.abs(LevelLoader.starts[i].y - physics.position.y)
                                    + Math.abs(LevelLoader.starts[i].z - physics.position.z);
                        } else {
                            distance = Math.abs(midlet.trackMeshes[i].offsetX - physics.position.x)
                                    + Math.abs(midlet.trackMeshes[i].offsetY - physics.position.y)
                                    + Math.abs(midlet.trackMeshes[i].offsetZ - physics.position.z);
                        }
                        // closestDist keeps the smallest distance seen. It is reset to 5E06 after
                        // the respawn so the next fall starts a fresh search.
                        if (distance < closestDist) {
                            closestDist = distance;
                            nearest = i;
                        }
                    }
                }

                // Per-level overrides: when the nearest point is a type-14 object, pressed
                // switches move the respawn to a fixed later index (10/11 on level 8, 7 on level
                // 10, 12 on level 9). Level 26 maps 24–26 back to 23.
                if (levelNumber == 8 && LevelLoader.objectTypes[nearest] == 14) {
                    if (config.switches[0].pressed) {
                        nearest = 10;
                    }
                    if (config.switches[1].pressed) {
                        nearest = 11;
                    }
                }
                if (levelNumber == 10) {
                    boolean allPressed = true;
                    if (LevelLoader.objectTypes[nearest] == 14) {
                        for (int i = 0; i < midlet.level.switchTotal; i++) {
                            if (!config.switches[i].pressed) {
                                allPressed = false;
                            }
                        }
                        if (allPressed) {
                            nearest = 7;
                        }
                    }
                }
                if (levelNumber == 9 && LevelLoader.objectTypes[nearest] == 14 && config.switches[0].pressed
                        && config.switches[1].pressed) {
                    nearest = 12;
                }
                if (levelNumber == 26 && (nearest == 24 || nearest == 26 || nearest == 25)) {
                    nearest = 23;
                }

                boolean blocked = false;
                int tries = 0;
                // Walks backwards from nearest until it reaches a start of type 0, 1 or 3. A start
                // within 2000 of a launcher is rejected, and so is one while a locked kind-0 panel
                // exists and ballIndex is 1. tries caps the walk at vertexCount steps.
                while (true) {
                    if (tries < LevelLoader.vertexCount) {
                        if (LevelLoader.objectTypes[nearest] != 0 && LevelLoader.objectTypes[nearest] != 1
                                && LevelLoader.objectTypes[nearest] != 3) {
                            nearest--;
                            tries++;
                            continue;
                        }
                        ballPosition.x = LevelLoader.starts[nearest].x;
                        ballPosition.y = LevelLoader.starts[nearest].y;
                        ballPosition.z = LevelLoader.starts[nearest].z;
                        for (int i = 0; i < midlet.level.launcherTotal; i++) {
                            if (Math.abs(ballPosition.x - midlet.level.launchers[i].position.x)
                                    + Math.abs(ballPosition.y - midlet.level.launchers[i].position.y)
                                    + Math.abs(ballPosition.z - midlet.level.launchers[i].position.z) < 2000) {
                                blocked = true;
                            }
                        }
                        resolveCollisions();
                        for (int i = 0; i < midlet.level.panelTotal; i++) {
                            if (cellLocked[i] && midlet.level.floorPanels[i].collider.kind == 0 && ballIndex == 1) {
                                blocked = true;
                            }
                        }
                        if (blocked) {
                            blocked = false;
                            nearest--;
                            tries++;
                            continue;
                        }
                        // Re-copied after resolveCollisions so the ball is placed exactly on the
                        // chosen start point.
                        ballPosition.x = LevelLoader.starts[nearest].x;
                        ballPosition.y = LevelLoader.starts[nearest].y;
                        ballPosition.z = LevelLoader.starts[nearest].z;
                    }
                    if (levelNumber == 19) {
                        ballPosition.y -= 1000;
                    }

                    // Nudge panels lying on the respawn point
                    new Vector3D(0, 0, 0);
                    // Panels within 1000 (Manhattan) of the respawn point get a 150,0,150 impulse
                    // so they do not sit on the ball. A kind-0 panel is left alone when ballIndex
                    // is 1.
                    Vector3D reset = new Vector3D(150, 0, 150);
                    for (int i = 0; i < midlet.level.panelTotal; i++) {
                        Vector3D panelPosition = midlet.level.floorPanels[i].collider.position;
                        double resetDistance = Math.abs(panelPosition.x - ballPosition.x)
                                + Math.abs(panelPosition.y - ballPosition.y)
                                + Math.abs(panelPosition.z - ballPosition.z);
                        if (resetDistance < 1000.0
                                && (midlet.level.floorPanels[i].collider.kind != 0 || ballIndex != 1)) {
                            midlet.level.floorPanels[i].body.applyImpulse(reset);
                        }
                    }

                    // The ball is lifted 2000 above the start point and drops onto it. Held keys
                    // are cleared so the new attempt does not inherit motion.
                    ballPosition.y += 2000;
                    for (int i = 0; i < 20; i++) {
                        midlet.keyStates[i] = false;
                    }

                    hit = false;

                    // Respawn costs one unit of timer except when timer is exactly 1. For example,
                    // 3 → 2 and 0 → -1. Any value at or below 0 is clamped to 0 and ends the game.
                    if (timer >= 2 || timer < 1) {
                        timer--;
                    }
                    if (timer <= 0) {
                        timer = 0;
                        hundredths = 0;
                        gameOver = true;
                    }
                    camera.resetTo(ballPosition);
                    closestDist = 5E06;

                    panStart.x = cameraPosition.x;
                    panStart.y = cameraPosition.y;
                    panStart.z = cameraPosition.z;

                    panEnd.x = ballPosition.x + cameraOffsetX;
                    panEnd.y = ballPosition.y + cameraOffsetY;
                    panEnd.z = ballPosition.z + cameraOffsetZ;

                    // Integer step per frame of the camera pan from its old place to the new
                    // ball-relative place, over panSteps (15) frames. For example, a 3000 gap
                    // gives 200 per frame.
                    panStep.x = (panStart.x - panEnd.x) / panSteps;
                    panStep.y = (panStart.y - panEnd.y) / panSteps;
                    panStep.z = (panStart.z - panEnd.z) / panSteps;

                    // The pan only runs while more than two timer units remain. Otherwise the
                    // camera is just reset to the ball.
                    if (timer > 2) {
                        respawnPan = true;
                    }
                    falling = false;
                    fallThreshold = -137;

                    try {
                        midlet.heavyBalls[ballIndex].axis.x = 4096;
                        midlet.heavyBalls[ballIndex].axis.y = 0;
                        midlet.heavyBalls[ballIndex].axis.z = 0;

                        // The ball's roll axis is reset to the unit x axis (4096 is 1.0 in this
                        // fixed-point scale) before spinning resumes.
                        normalizeVector(midlet.heavyBalls[ballIndex].axis, midlet.heavyBalls[ballIndex].axis);
                        normalizeVector(rollAxis, rollAxis);
                        ballVisible = true;

                        if (counterValue > 0) {
                            counter.reset();
                        }

                        // Every rotation zone is returned to its start: anchors, flags, a timer of
                        // -1 (idle) and count 0. The mesh bound to each zone is re-centred and
                        // re-oriented on its stored start. The outer loop repeats the zone reset
                        // once per mesh and the state ends the same. The while loop always exits
                        // after this single pass through break.
                        for (int mesh = 0; mesh < LevelLoader.vertexCount; mesh++) {
                            for (int zone = 0; zone < midlet.level.zoneTotal; zone++) {
                                anchors[zone].x = midlet.level.zoneStarts[zone].x;
                                anchors[zone].y = midlet.level.zoneStarts[zone].y;
                                anchors[zone].z = midlet.level.zoneStarts[zone].z;

                                anchorFlags[zone] = true;
                                anchorTimer[zone] = -1;
                                midlet.level.rotationZones[zone].touching = false;
                                midlet.level.rotationZones[zone].triggered = false;
                                anchorCount[zone] = 0;

                                if (mesh == midlet.level.zoneVertexIndices[zone]) {
                                    midlet.trackMeshes[mesh].setCenter(GameCanvas.centerX, GameCanvas.centerY);
                                    midlet.trackMeshes[mesh].setFieldOfView(128, 32767, 70);
                                    midlet.trackMeshes[mesh].setPitch(0);
                                    midlet.trackMeshes[mesh].setRoll(0);

                                    if (LevelLoader.objectAngles[mesh].y != 0) {
                                        if (LevelLoader.objectAngles[mesh].y < 0) {
                                            midlet.trackMeshes[mesh].setYaw(-LevelLoader.objectYaws[mesh]);
                                        } else {
                                            midlet.trackMeshes[mesh].setYaw(LevelLoader.objectYaws[mesh]);
                                        }
                                    }
                                    midlet.trackMeshes[mesh].offsetX = LevelLoader.starts[mesh].x;
                                    midlet.trackMeshes[mesh].offsetY = LevelLoader.starts[mesh].y;
                                    midlet.trackMeshes[mesh].offsetZ = LevelLoader.starts[mesh].z;

                                    midlet.level.zoneStarts[zone] = LevelLoader.starts[mesh];
                                }
                            }
                        }
                        break;
                    } catch (Exception e) {
                        System.out.println(" Exception in reset" + e);
                        e.printStackTrace();
                        midlet.debugLog = " 10 " + e.toString();
                        break;
                    }
                }
            }
            // The game-over screen waits for fire/soft-left, then frees the level and moves to
            // state 19.
            if (gameOver) {
                if (midlet.musicEnabled && !midlet.soundEffectsEnabled) {
                    medalEffect.stop();
                }
                if (!midlet.isKeyHeld(GameCanvas.keySoftLeft) && !midlet.isKeyHeld(GameCanvas.keyFire)) {
                    return;
                }
                midlet.keyStates[GameCanvas.keySoftLeft] = false;
                midlet.keyStates[GameCanvas.keyFire] = false;

                releaseResources();
                GameCanvas.frameCounter = 0;
                midlet.state = 19;
                return;
            }

            // ---- Skip the scripted camera / leave the free camera ----
            if ((midlet.isKeyHeld(GameCanvas.keySoftLeft) || midlet.isKeyHeld(GameCanvas.keyFire)) && scriptPlaying
                    && !bonusMode || midlet.isKeyHeld(GameCanvas.keySoftRight) && bonusMode) {
                scriptPlaying = false;
                script.release();
                script = null;
                scriptFrame = 0;
                midlet.keyStates[GameCanvas.keySoftLeft] = false;
                midlet.keyStates[GameCanvas.keyFire] = false;
                // After an intro the particle state is snapshotted and the title slide-in starts
                // (introDone false). After a replay control returns to the pause menu.
                if (!bonusMode) {
                    for (int i = 0; i < midlet.level.spawnTotal; i++) {
                        savedSpawnPositions[i].x = effects.particles[i].position.x;
                        savedSpawnPositions[i].y = effects.particles[i].position.y;
                        savedSpawnPositions[i].z = effects.particles[i].position.z;

                        cachedCount[i] = effects.particles[i].count;
                        cachedPhase[i] = effects.particles[i].phase;
                        cachedActive[i] = effects.particles[i].active;
                    }
                    introDone = false;
                }
                setCinematicMode(false);
                if (bonusMode) {
                    freeCamera.release();
                    freeCamera = null;
                    animating = true;
                    midlet.keyStates[GameCanvas.keySoftRight] = false;
                }
                bonusMode = false;
                for (int i = 0; i < 20; i++) {
                    midlet.keyStates[i] = false;
                }
            }
            if (screenshotTaken) {
                screenshotTaken = false;
                screenshot = null;
            }
            // Normal gameplay runs here. The else branches further down play the camera script one
            // sample per frame and take a screenshot once it ends.
            if (!scriptPlaying) {
                if (animState == 0) {
                    // Input and heading are frozen while the goal has been held past 1000 ms,
                    // during game over and during the respawn pan.
                    if (goalTimer < 1000 && !gameOver && !respawnPan) {
                        updateControls();
                        updateHeading();
                    } else if (goalTimer > 1000) {
                        rollAngle = 0;
                        spinAngle = 0;
                    }

                    if (!atGoal && !gameOver && hit && ballPosition.y >= midlet.level.minY - 10000) {
                        checkSpecialHit();
                    }
                    if (!respawnPan) {
                        updateMovement();
                    } else {
                        updateShake();
                    }
                } else {
                    if (midlet.isKeyHeld(GameCanvas.keySoftLeft) || midlet.isKeyHeld(GameCanvas.keyFire)) {
                        midlet.keyStates[GameCanvas.keySoftLeft] = false;
                        midlet.keyStates[GameCanvas.keyFire] = false;
                        animState = 29;
                    }
                    updateSpin();
                }
                updateTriangles();
                if (gameOver) {
                    return;
                }

                // Gravity boxes: level 14 has three effect sprites that act on the ball; levels 19
                // and 36 use only the first.
                if (levelNumber == 14) {
                    for (int i = 0; i < 3; i++) {
                        if (effectSprites[i].intersectsBox(probe)) {
                            camera.applyImpulse(effectSprites[i].computeGravity(probe, camera.velocity.y));
                        }
                    }
                } else if ((levelNumber == 19 || levelNumber == 36) && effectSprites[0].intersectsBox(probe)) {
                    camera.applyImpulse(effectSprites[0].computeGravity(probe, camera.velocity.y));
                }

                // falling latches when the ball drops faster than fallThreshold (-137) with no
                // support. It is cleared by the landing bob finishing, by a rotation zone reaching
                // 1500 ms, or by a respawn.
                if (camera.velocity.y < fallThreshold && !camera.isSpinning() && !probe.active && !camera.grounded
                        && !camera.onSurface && !falling) {
                    falling = true;
                }
                if (camera.grounded && falling) {
                    bobCamera();

                    if (bobTicks == 0) {
                        falling = false;
                        bouncing = false;
                    }
                }
                // On landing, deathCount is adjusted by the ground velocity along the current up
                // direction, scaled down by 32. angleUp is in units where 4096 is a full turn. For
                // example, deltaX -320 at angleUp 1024 adds 10.
                if (camera.landed && animState == 0) {
                    if (angleUp == 1024 && !disabled) {
                        deathCount += -deltaX >> 5;
                    } else if (angleUp == 3072 && !disabled) {
                        deathCount += deltaX >> 5;
                    } else if (angleUp == 2048 && !disabled) {
                        deathCount += -colCount >> 5;
                    } else if ((angleUp == 4096 || angleUp == 0) && !disabled) {
                        deathCount += colCount >> 5;
                    }
                }

                // ---- Rotation zones ----
                try {
                    for (int i = 0; i < midlet.level.zoneTotal; i++) {
                        if (anchorFlags[i]) {
                            if (midlet.level.rotationZones[i].contains(probe) && anchorTimer[i] < 0) {
                                anchorTimer[i] = 1;
                            }
                            // Zone timers start at 1 on first contact and advance by the frame
                            // time. The step is capped at 50 ms, fixed at 40 ms on levels 25–26,
                            // and cut to 2/3 while spinning. Ball 0 fires after 650 ms, so at 50
                            // ms steps it fires on the 14th step (1+13×50 = 651). Ball 1 needs 850
                            // ms, and at 1500 ms the zone is forced on.
                            if (anchorTimer[i] > 0 && anchorTimer[i] < 1500) {
                                int time;
                                if (midlet.elapsedMs > 50) {
                                    time = 50;
                                } else {
                                    time = midlet.elapsedMs;
                                }
                                if (levelNumber == 25 || levelNumber == 26) {
                                    time = 40;
                                }
                                if (camera.isSpinning()) {
                                    anchorTimer[i] += time * 2 / 3;
                                } else {
                                    anchorTimer[i] += time;
                                }

                                // Ball 0 also triggers a zone at once when it lands in it falling
                                // faster than 100. The sound plays only on the transition, before
                                // triggered is set.
                                if (ballIndex == 0 && camera.velocity.y < -100) {
                                    if (!midlet.level.rotationZones[i].triggered && midlet.soundEffectsEnabled) {
                                        midlet.sounds[5].playing = true;
                                        midlet.sounds[5].play();
                                        midlet.sounds[5].playing = false;
                                    }
                                    midlet.level.rotationZones[i].activate();
                                }
                                if (ballIndex == 0 && anchorTimer[i] > 650 || ballIndex == 1 && anchorTimer[i] > 850) {
                                    if (!midlet.level.rotationZones[i].triggered && midlet.soundEffectsEnabled) {
                                        midlet.sounds[5].playing = true;
                                        midlet.sounds[5].play();
                                        midlet.sounds[5].playing = false;
                                    }
                                    midlet.level.rotationZones[i].activate();
                                }
                            } else if (anchorTimer[i] >= 1500) {
                                midlet.level.rotationZones[i].activate();
                                falling = false;
                            }
                        }
                    }
                    // ballVisible ends false if the ball is inside any triggered zone. Otherwise
                    // it is set true on each pass, so with zoneTotal 0 the flag is left as it was.
                    for (int i = 0; i < midlet.level.zoneTotal; i++) {
                        if (midlet.level.rotationZones[i].contains(probe) && midlet.level.rotationZones[i].triggered) {
                            ballVisible = false;
                            break;
                        }
                        ballVisible = true;
                    }
                    if (midlet.level.zoneTotal > 0) {
                        checkCollisions();
                    }
                } catch (Exception e) {
                    System.out.println("Rot detection" + e.toString());
                    midlet.debugLog = " 7 " + e.toString();
                }

                // ---- Tutorial hints ----
                if (GameCanvas.worldIndex == 0 && levelNumber > 30 && !animating) {
                    for (int i = 0; i < config.hintTotal; i++) {
                        if (config.hintActive[i]) {
                            if (config.hintZones[i].intersectsBox(probe)) {
                                if (!hintShown[i]) {
                                    if (midlet.hintsEnabled) {
                                        hintShowing = true;
                                        triggerDoor(i);
                                        hintShown[i] = true;
                                        return;
                                    }
                                    config.hintActive[i] = false;
                                    hintShowing = false;
                                    return;
                                }
                            } else if (hintShown[i]) {
                                try {
                                    config.hintActive[i] = false;
                                    hintShowing = false;
                                    midlet.softKeyBar.bottomRight = true;
                                } catch (Exception e) {
                                    System.out.println(" LeftSoft display ");
                                    midlet.debugLog = " 20 " + e.toString();
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // Push panels and doors out of the goal area
                for (int p = 0; p < midlet.level.panelTotal; p++) {
                    // cursor is the goal box. Panels and doors inside it are pushed out along
                    // their dominant horizontal axis: a base of 20 in the direction they already
                    // move plus a third of their velocity. For example, vx -60 gives a force x of
                    // -40. The push applies only while they are not rising (last vy < 10).
                    if (cellVisible[p] && cursor.intersectsBox(midlet.level.floorPanels[p].collider)) {
                        Vector3D force = new Vector3D(0, 0, 0);
                        int xForce = 20;
                        int zForce = 20;

                        if (Math.abs(midlet.level.floorPanels[p].body.velocity.x) > Math.abs(midlet.level.floorPanels[p].body.velocity.z)) {
                            if (midlet.level.floorPanels[p].body.velocity.x > 0) {
                                zForce = 0;
                            } else {
                                zForce = 0;
                                xForce = -20;
                            }
                        } else if (midlet.level.floorPanels[p].body.velocity.z > 0) {
                            xForce = 0;
                        } else {
                            xForce = 0;
                            zForce = -20;
                        }

                        force.x = midlet.level.floorPanels[p].body.velocity.x / 3 + xForce;
                        force.z = midlet.level.floorPanels[p].body.velocity.z / 3 + zForce;

                        if (midlet.level.floorPanels[p].body.lastVelocity.y < 10) {
                            midlet.level.floorPanels[p].body.applyImpulse(force);
                        }
                    }
                }

                for (int d = 0; d < midlet.level.doorTotal; d++) {
                    if (alive[d] && cursor.intersectsBox(midlet.level.doors[d].collider)) {
                        Vector3D force = new Vector3D(0, 0, 0);
                        int xForce = 20;
                        int zForce = 20;

                        if (Math.abs(midlet.level.doors[d].body.velocity.x) > Math.abs(midlet.level.doors[d].body.velocity.z)) {
                            if (midlet.level.doors[d].body.velocity.x > 0) {
                                zForce = 0;
                            } else {
                                zForce = 0;
                                xForce = -20;
                            }
                        } else if (midlet.level.doors[d].body.velocity.z > 0) {
                            xForce = 0;
                        } else {
                            xForce = 0;
                            zForce = -20;
                        }

                        force.x = midlet.level.doors[d].body.velocity.x / 3 + xForce;
                        force.z = midlet.level.doors[d].body.velocity.z / 3 + zForce;

                        if (midlet.level.doors[d].body.lastVelocity.y < 10) {
                            midlet.level.doors[d].body.applyImpulse(force);
                        }
                    }
                }

                // ---- Ball inside the goal ----
                if (cursor.intersectsBox(probe)) {
                    // goalTimer accumulates while the ball stays in the goal. After 2000 ms the
                    // goal counts as reached and the ball body is frozen. atStart marks the first
                    // frame so the arrival sound plays once.
                    if (goalTimer == 0) {
                        atStart = true;
                    }
                    goalTimer += midlet.elapsedMs;
                    if (goalTimer > 2000) {
                        goalReached = true;
                    }
                    if (goalTimer > 2000) {
                        camera.active = false;
                    }
                    atGoal = true;
                    // displayScore is the time used, maxTime minus the remaining timer.
                    displayScore = (int) maxTime - timer;

                    if (!goalConfirmed && (dxToTarget != 0 || dzToTarget != 0)) {
                        template.Model3D goalMesh = midlet.trackMeshes[midlet.level.startVertexIndex];
                        // Pulls the ball toward the goal mesh by a tenth of the gap plus one per
                        // frame. The +1 guarantees progress and never overshoots, since dx/10+1 ≤
                        // dx for dx ≥ 1. For example, 95 → 85 → 76. Only x and z must reach 0 for
                        // the goal to be centred.
                        dxToTarget = Math.abs(goalMesh.offsetX - ballPosition.x);
                        dyToTarget = Math.abs(goalMesh.offsetY - ballPosition.y);
                        dzToTarget = Math.abs(goalMesh.offsetZ - ballPosition.z);

                        if (dxToTarget > 0) {
                            ballPosition.x = ballPosition.x + (goalMesh.offsetX < ballPosition.x ? -1 : 1) * (dxToTarget / 10 + 1);
                        }
                        if (dyToTarget > 0) {
                            ballPosition.y = ballPosition.y + (goalMesh.offsetY < ballPosition.y ? -1 : 1) * (dyToTarget / 10 + 1);
                        }
                        if (dzToTarget > 0) {
                            ballPosition.z = ballPosition.z + (goalMesh.offsetZ < ballPosition.z ? -1 : 1) * (dzToTarget / 10 + 1);
                        }
                        camera.setPosition(ballPosition);
                    }
                    if (dxToTarget == 0 && dzToTarget == 0) {
                        rollAngle = 0;
                        spinAngle = 0;
                        midlet.heavyBalls[ballIndex].spin = 0;

                        if (midlet.musicEnabled && !midlet.soundEffectsEnabled) {
                            medalEffect.stop();
                        }
                        if (midlet.musicEnabled && atStart) {
                            midlet.sounds[4].playing = true;
                            midlet.sounds[4].play();
                            midlet.sounds[4].playing = false;
                        }
                        goalTimer += midlet.elapsedMs;
                        if (midlet.soundEffectsEnabled && atStart) {
                            midlet.sounds[4].playing = true;
                            midlet.sounds[4].play();
                            midlet.sounds[4].playing = false;
                            landingCount = 0;
                        }
                        atStart = false;
                    }
                } else {
                    goalTimer = 0;
                    // Outside the goal the probe is kept at 560 per side and the camera index
                    // follows the current camera mode.
                    probe.setSize(new Vector3D(560, 560, 560));
                    cameraIndex = cameraMode;
                }

                // ---- Goal lift and score ----
                if (dxToTarget == 0 && dzToTarget == 0) {
                    // First fire/soft-left at the centred goal sets slideState 4. A later press
                    // once goalOpen holds starts the exit lift.
                    if ((midlet.isKeyHeld(GameCanvas.keySoftLeft) || midlet.isKeyHeld(GameCanvas.keyFire)) && !exitStarted) {
                        liftHeight = midlet.level.goalPosition.y;
                        goalConfirmed = true;
                        midlet.keyStates[GameCanvas.keySoftLeft] = false;
                        midlet.keyStates[GameCanvas.keyFire] = false;

                        if (slideState != 4) {
                            slideState = 4;
                        } else if (goalOpen) {
                            exitStarted = true;
                        }
                    }
                    if (slideState == 0) {
                        slideOffset += 30;
                    } else if (slideState == 1) {
                        slideOffset -= 30;
                    }

                    // The exit lift needs the camera to be in mode cameraIndex, the goal open and
                    // at least two landings. Until the camera matches, a camera key (num3, or num7
                    // in bonus round 2) is simulated each frame.
                    if (exitStarted && cameraMode == cameraIndex && goalOpen && landingCount > 1) {
                        if (bonusCount == 0) {
                            buttonPause.start();
                        }
                        // The lift runs 50 frames, raising by bonusCount×10 each. That totals
                        // 10×(0+…+49) = 12250, applied to the ball, lifted doors, goal mesh,
                        // emitter and beam alike.
                        if (bonusCount < 50) {
                            liftHeight += bonusCount * 10;

                            Vector3D lifted = new Vector3D(0, 0, 0);
                            for (int i = 0; i < midlet.level.doorTotal; i++) {
                                if (doorTimers[i] >= 100) {
                                    lifted.x = midlet.level.doors[i].body.position.x;
                                    lifted.y = midlet.level.doors[i].body.position.y;
                                    lifted.z = midlet.level.doors[i].body.position.z;
                                    lifted.y += bonusCount * 10;
                                    midlet.level.doors[i].body.position.x = lifted.x;
                                    midlet.level.doors[i].body.position.y = lifted.y;
                                    midlet.level.doors[i].body.position.z = lifted.z;
                                    midlet.trackMeshes[midlet.level.doorVertexIndices[i]].offsetY = liftHeight;
                                }
                            }
                            ballPosition = camera.position;
                            ballPosition.y += bonusCount * 10;
                            camera.setPosition(ballPosition);

                            midlet.heavyBalls[ballIndex].offsetY = liftHeight;
                            midlet.trackMeshes[midlet.level.startVertexIndex].offsetY = liftHeight;
                            buttonPause.setOffsetY(liftHeight - 1400);
                            beamModel.offsetY = liftHeight;

                            bonusCount++;
                        } else {
                            midlet.keyStates[GameCanvas.keyNum7] = false;
                            midlet.keyStates[GameCanvas.keyNum3] = false;

                            // Final time in hundredths. For example, displayScore 12 with
                            // hundredths 40 gives 1100 + 60 = 1160.
                            startTime = (displayScore - 1) * 100;
                            startTime += (long) (100 - hundredths);

                            // maxTime is scaled by 100 to hundredths. The stored best has its tier
                            // digit stripped with % 100000 before comparing.
                            if (startTime <= maxTime * 100.0F) {
                                newRecord = startTime < midlet.elapsedTime % 100000L;
                            } else {
                                newRecord = false;
                            }

                            // 51 is above the > 50 checks, so the next update runs the
                            // level-advance path.
                            bonusCount = 51;
                        }
                    } else if (bonusRound != 2) {
                        midlet.keyStates[GameCanvas.keyNum3] = true;
                    } else {
                        midlet.keyStates[GameCanvas.keyNum7] = true;
                    }
                    if (exitStarted && cameraMode != cameraIndex) {
                        if (bonusRound != 2) {
                            midlet.keyStates[GameCanvas.keyNum3] = true;
                        } else {
                            midlet.keyStates[GameCanvas.keyNum7] = true;
                        }
                    }
                }

                try {
                    if (midlet.level.panelTotal > 0 || midlet.level.doorTotal > 0) {
                        resolveCollisions();
                        refreshObjects();
                        if (midlet.level.panelTotal > 0) {
                            updatePositions();
                        }
                        if (midlet.level.doorTotal > 0) {
                            updateDoors();
                        }
                    }
                    if (midlet.level.launcherTotal > 0) {
                        applyForces();
                    }
                    if (midlet.level.switchTotal > 0) {
                        updateSwitches();
                    }
                    if (config.pickupTotal > 0) {
                        updateRotations();
                    }
                    if (config.moverTotal > 0) {
                        updateEnemyMovement();
                    }
                    if (config.itemTotal > 0) {
                        checkHits();
                    }
                    updateEffects();
                    if (midlet.level.triggerTotal > 0) {
                        updateToggles();
                    }
                    decayVectors();

                    // Something fell out: a beacon restores the fallen panels and doors
                    if (panelFell || doorFell) {
                        for (int i = 0; i < midlet.level.beaconTotal; i++) {
                            beaconHit = midlet.level.beacons[i].contains(probe);
                            if (beaconHit) {
                                if (midlet.soundEffectsEnabled) {
                                    midlet.sounds[10].playing = true;
                                    midlet.sounds[10].play();
                                    midlet.sounds[10].playing = false;
                                }
                                armRight.setVisible(false);
                                armRight.setValue(midlet.level.beacons[i].value);
                                arrowB.setVisible(false);
                                arrowB.setValue(midlet.level.beacons[i].value);
                                arrowC.setVisible(false);
                                arrowC.setValue(midlet.level.beacons[i].value);

                                for (int j = 0; j < midlet.level.panelTotal; j++) {
                                    if (!cellVisible[j]) {
                                        midlet.trackMeshes[midlet.level.panelVertexIndices[j]].spin = 0;
                                        if (midlet.level.panelDirs[j] == 0) {
                                            midlet.level.floorPanels[j].placeAt(midlet.level.panelPositions[j]);
                                            midlet.level.floorPanels[j].flipped = false;
                                        } else if (midlet.level.panelDirs[j] == 1) {
                                            midlet.level.floorPanels[j].placeAt(midlet.level.panelPositions[j]);
                                            midlet.level.floorPanels[j].flipped = true;
                                        }
                                        cellVisible[j] = true;
                                        beaconHit = false;
                                    }
                                }
                                panelFell = false;
                                for (int j = 0; j < midlet.level.doorTotal; j++) {
                                    if (!alive[j]) {
                                        angles[j] = 0;
                                        animStep[j] = 0;
                                        if (midlet.level.doors[j].flipped) {
                                            midlet.level.doors[j].placeAt(midlet.level.doorPositions[j]);
                                            midlet.level.doors[j].flipped = true;
                                        } else if (!midlet.level.doors[j].flipped) {
                                            midlet.level.doors[j].placeAt(midlet.level.doorPositions[j]);
                                            midlet.level.doors[j].flipped = false;
                                        }
                                        alive[j] = true;
                                        beaconHit = false;
                                    }
                                }
                                doorFell = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Exception in Update" + e.toString());
                    midlet.debugLog = " 8 " + e.toString();
                }
            } else if (scriptFrame < script.sampleCount) {
                if (!bonusMode) {
                    sceneCamera.posX = (int) script.curveX[scriptFrame];
                    sceneCamera.posY = (int) script.curveY[scriptFrame];
                    sceneCamera.posZ = (int) script.curveZ[scriptFrame];
                    sceneCamera.setPitch(script.tangentX[scriptFrame]);
                    sceneCamera.setRoll(script.tangentZ[scriptFrame]);
                    sceneCamera.setYaw(script.tangentY[scriptFrame]);
                    scriptFrame++;

                    // The backlight is flashed each script frame, probably to keep it lit during
                    // the non-interactive playback.
                    Display.getDisplay(midlet.midlet).flashBacklight(200);
                } else {
                    freeCamera.posX = (int) script.curveX[scriptFrame];
                    freeCamera.posY = (int) script.curveY[scriptFrame];
                    freeCamera.posZ = (int) script.curveZ[scriptFrame];
                    freeCamera.setPitch(script.tangentX[scriptFrame]);
                    freeCamera.setRoll(script.tangentZ[scriptFrame]);
                    freeCamera.setYaw(script.tangentY[scriptFrame]);
                    // In the replay, up/down scrub through the curve and wrap at both ends, so
                    // scriptFrame always stays within 0..sampleCount-1.
                    if (midlet.keyStates[GameCanvas.keyUp]) {
                        if (scriptFrame == script.sampleCount - 1) {
                            scriptFrame = 0;
                        } else {
                            scriptFrame++;
                        }
                    }
                    if (midlet.keyStates[GameCanvas.keyDown]) {
                        scriptFrame--;
                        if (scriptFrame < 0) {
                            scriptFrame = script.sampleCount - 1;
                        }
                    }
                }
            } else {
                // When the intro script ends, the current frame buffer is kept as a screenshot for
                // one frame. Particle state is snapshotted and the title slide starts.
                screenshot = Image.createImage(midlet.buffer);
                screenshotTaken = true;
                scriptPlaying = false;
                script.release();
                script = null;
                scriptFrame = 0;
                introDone = false;
                for (int i = 0; i < midlet.level.spawnTotal; i++) {
                    savedSpawnPositions[i].x = effects.particles[i].position.x;
                    savedSpawnPositions[i].y = effects.particles[i].position.y;
                    savedSpawnPositions[i].z = effects.particles[i].position.z;
                    cachedCount[i] = effects.particles[i].count;
                    cachedPhase[i] = effects.particles[i].phase;
                    cachedActive[i] = effects.particles[i].active;
                }
                setCinematicMode(false);
            }
            // Blinking launcher cycle: on at tick 0, off at 40. At 80 the counter is set to -1 so
            // the increment returns it to 0, giving an 81-tick period.
            if (config.blinking) {
                if (blinkTicks == 0) {
                    midlet.level.launchers[config.blinkIndex].active = true;
                } else if (blinkTicks == 40) {
                    midlet.level.launchers[config.blinkIndex].active = false;
                } else if (blinkTicks == 80) {
                    blinkTicks = -1;
                }
                blinkTicks++;
            }
            // Slides the title in by 8 per frame. On finish it parks at -80 and hands over to the
            // goal slide (slideState 0).
            if (!introDone) {
                slideOffset -= 8;
                if (slideOffset < 0) {
                    introDone = true;
                    introImage = null;
                    slideOffset = -80;
                    slideState = 0;
                }
            }
            // Alternates launcher pairs 0/2 and 1/3 every 40 ticks on the same 81-tick cycle as
            // blinking. It needs at least four launchers.
            if (alternating) {
                if (alternateTicks == 0) {
                    midlet.level.launchers[0].active = true;
                    midlet.level.launchers[2].active = true;
                    midlet.level.launchers[1].active = false;
                    midlet.level.launchers[3].active = false;
                } else if (alternateTicks == 40) {
                    midlet.level.launchers[0].active = false;
                    midlet.level.launchers[2].active = false;
                    midlet.level.launchers[1].active = true;
                    midlet.level.launchers[3].active = true;
                } else if (alternateTicks == 80) {
                    alternateTicks = -1;
                }
                alternateTicks++;
            }

            // Each launcher's particle emitter follows its active flag every frame.
            for (int i = 0; i < midlet.level.launcherTotal; i++) {
                if (midlet.level.launchers[i].active) {
                    buttons[i].start();
                } else {
                    buttons[i].stop();
                }
            }

            // Particles advance by 24× the frame time and are frozen while paused or in the
            // replay.
            if (midlet.level.spawnTotal > 0 && !bonusMode && !animating) {
                effects.update(midlet.elapsedMs * 24, probe);
                updatePositionsAll();
            }

            try {
                if (counter != null) {
                    counter.updateRail(camera, active, finished, goingForward, goingBack, this);
                }

                int gateIndex = 0;
                // During a script the scene is drawn at 1/8 scale, so gate meshes use positions
                // divided by 8. In play they use full positions with fixed vertical offsets of
                // -100 and -140.
                if (midlet.level.gateTotal > 0) {
                    if (!scriptPlaying) {
                        updateGates();
                    }
                    if (scriptPlaying) {
                        for (int i = 0; i < midlet.level.gateTotal; i++) {
                            midlet.trackMeshes[midlet.level.gateVertexIndices[i]].offsetX = midlet.level.gates[i].track.position.x / 8;
                            midlet.trackMeshes[midlet.level.gateVertexIndices[i]].offsetY = midlet.level.gates[i].track.position.y / 8;
                            midlet.trackMeshes[midlet.level.gateVertexIndices[i]].offsetZ = midlet.level.gates[i].track.position.z / 8;

                            gateModels[gateIndex].offsetX = midlet.level.gates[i].track.position.x / 8;
                            gateModels[gateIndex].offsetY = midlet.level.gates[i].track.position.y / 8;
                            gateModels[gateIndex].offsetZ = midlet.level.gates[i].track.position.z / 8;
                            gateIndex++;
                        }
                    } else {
                        for (int i = 0; i < midlet.level.gateTotal; i++) {
                            midlet.trackMeshes[midlet.level.gateVertexIndices[i]].offsetX = midlet.level.gates[i].track.position.x;
                            midlet.trackMeshes[midlet.level.gateVertexIndices[i]].offsetY = midlet.level.gates[i].track.position.y - 100;
                            midlet.trackMeshes[midlet.level.gateVertexIndices[i]].offsetZ = midlet.level.gates[i].track.position.z;

                            gateModels[gateIndex].offsetX = midlet.level.gates[i].track.position.x;
                            gateModels[gateIndex].offsetY = midlet.level.gates[i].track.position.y - 140;
                            gateModels[gateIndex].offsetZ = midlet.level.gates[i].track.position.z;
                            gateIndex++;
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("Exception in Update 2" + e.toString());
                midlet.debugLog = " 8.1 " + e.toString();
            }

            // Gates triggered one after another, 7 ticks apart
            try {
                // Triggers up to three gates 7 ticks apart (ticks 0, 7, 14). A two-entry list
                // stops after the second.
                if (config.syncDoors) {
                    switch (syncTicks) {
                        case 0: {
                            midlet.level.gates[config.syncDoorIds[0]].trigger();
                            break;
                        }
                        case 7: {
                            midlet.level.gates[config.syncDoorIds[1]].trigger();
                            if (config.syncDoorIds.length < 3) {
                                config.syncDoors = false;
                            }
                            break;
                        }
                        case 14: {
                            midlet.level.gates[config.syncDoorIds[2]].trigger();
                            config.syncDoors = false;
                            break;
                        }
                        default:
                            break;
                    }
                    syncTicks++;
                }
            } catch (Exception e) {
                System.out.println("Exception in Sync door" + e);
                midlet.debugLog = " 9 " + e.toString();
            }

            // Gates run at 1.5× the frame time during play and at real time during an intro
            // script. They do not run in the replay.
            if (midlet.level.gateTotal > 0) {
                if (scriptPlaying && !bonusMode) {
                    for (int i = 0; i < midlet.level.gateTotal; i++) {
                        midlet.level.gates[i].update(midlet.elapsedMs);
                    }
                } else if (!bonusMode) {
                    for (int i = 0; i < midlet.level.gateTotal; i++) {
                        midlet.level.gates[i].update(midlet.elapsedMs * 3 / 2);
                    }
                }
            }

            probe.setPosition(camera.position);

            // animStepValue is the vertical draw offset of the ball mesh: 700 on a surface, 0
            // during a script, otherwise 1000.
            if (camera.onSurface) {
                animStepValue = 700;
            } else if (scriptPlaying) {
                animStepValue = 0;
            } else if (dxToTarget == 0 && dzToTarget == 0) {
                animStepValue = 1000;
            } else {
                animStepValue = 1000;
            }

            // ---- Ball mesh follows the body ----
            if (scriptPlaying) {
                // In the intro the ball is drawn at 1/8 scale. It alternates +129 and +121 each
                // frame to bob and turns 5 per frame.
                midlet.heavyBalls[ballIndex].offsetX = camera.position.x / 8;

                if (!bonusMode) {
                    if (atStart) {
                        midlet.heavyBalls[ballIndex].offsetY = camera.position.y / 8 + 129;
                    } else {
                        midlet.heavyBalls[ballIndex].offsetY = camera.position.y / 8 + 121;
                    }
                    atStart = !atStart;
                    spinAngle += 5;

                    midlet.heavyBalls[ballIndex].setPitch(-spinAngle);
                    midlet.heavyBalls[ballIndex].setYaw(-spinAngle);
                } else {
                    midlet.heavyBalls[ballIndex].offsetY = camera.position.y / 8 + 50;
                }
                midlet.heavyBalls[ballIndex].offsetZ = camera.position.z / 8;
            } else {
                midlet.heavyBalls[ballIndex].offsetX = camera.position.x;
                midlet.heavyBalls[ballIndex].offsetY = camera.position.y + animStepValue;
                midlet.heavyBalls[ballIndex].offsetZ = camera.position.z;
            }

            if (goalTimer <= 1000) {
                normalizeVector(rollAxis, rollAxis);
                normalizeVector(midlet.heavyBalls[ballIndex].axis, midlet.heavyBalls[ballIndex].axis);

                // slideTimer adds up sliding time and clears once a slide has ended after more
                // than 350 ms. On level 13, spinning during 200–350 ms of sliding freezes the
                // ball.
                if (camera.isSliding()) {
                    slideTimer += midlet.elapsedMs;
                } else if (slideTimer > 350) {
                    slideTimer = 0;
                }
                if (slideTimer > 200 && slideTimer < 350 && camera.isSpinning() && levelNumber == 13) {
                    camera.active = false;
                    spinAngle = 0;
                    slideTimer = 0;
                }
                // Roll is shown only when a roll axis exists. Spin is the accumulated roll minus
                // spinAngle, and it is zeroed during spin animations or when no branch applies.
                // Horizontal speed exactly 21.0 is tested as its own case.
                if (magnitude(rollAxis) != 0) {
                    copyVector(midlet.heavyBalls[ballIndex].axis, rollAxis);
                    if (animState != 0) {
                        midlet.heavyBalls[ballIndex].spin = 0;
                    } else if (camera.active && Math.sqrt(camera.velocity.x * camera.velocity.x + camera.velocity.z * camera.velocity.z) != 21.0) {
                        midlet.heavyBalls[ballIndex].spin = rollAngle - spinAngle;
                    } else if (camera.isSpinning() && !camera.active) {
                        midlet.heavyBalls[ballIndex].spin = rollAngle - spinAngle;
                    } else if (Math.sqrt(camera.velocity.x * camera.velocity.x + camera.velocity.z * camera.velocity.z) == 21.0 && camera.active) {
                        midlet.heavyBalls[ballIndex].spin = rollAngle - spinAngle;
                    } else {
                        midlet.heavyBalls[ballIndex].spin = 0;
                    }
                }
            }

            // ---- Doors ----
            for (int i = 0; i < midlet.level.doorTotal; i++) {
                template.Model3D doorMesh = midlet.trackMeshes[midlet.level.doorVertexIndices[i]];
                // Doors copy their roll axis from enemyPositions and spin until their timer
                // reaches 1000. They are drawn at 1/8 scale with +60 in a script and +1000 in
                // play.
                normalizeVector(enemyPositions[i], enemyPositions[i]);
                normalizeVector(doorMesh.axis, doorMesh.axis);
                copyVector(doorMesh.axis, enemyPositions[i]);
                if (doorTimers[i] < 1000) {
                    doorMesh.spin = angles[i] - animStep[i];
                }
                if (alive[i]) {
                    if (scriptPlaying) {
                        doorMesh.offsetX = midlet.level.doors[i].body.position.x / 8;
                        doorMesh.offsetY = midlet.level.doors[i].body.position.y / 8 + 60;
                        doorMesh.offsetZ = midlet.level.doors[i].body.position.z / 8;
                    } else {
                        doorMesh.offsetX = midlet.level.doors[i].body.position.x;
                        doorMesh.offsetY = midlet.level.doors[i].body.position.y + 1000;
                        doorMesh.offsetZ = midlet.level.doors[i].body.position.z;
                    }
                    new Vector3D(0, 0, 0);
                    Vector3D velocity = midlet.level.doors[i].body.velocity;
                    // Squared horizontal speed as an int. Above minY a door is stepped again only
                    // while it slides or falls faster than 30. Below minY it is always stepped, so
                    // a door can get up to two integration steps per frame.
                    int speed = velocity.x * velocity.x + velocity.z * velocity.z;
                    if (midlet.level.doors[i].body.active && !bonusMode && animState == 0) {
                        physics.integrate(midlet, midlet.level.doors[i].body, midlet.elapsedMs, true);
                    }
                    if (midlet.level.doors[i].body.position.y > midlet.level.minY && !bonusMode && midlet.level.doors[i].body.active) {
                        if (speed > 0) {
                            physics.integrate(midlet, midlet.level.doors[i].body, midlet.elapsedMs, true);
                        } else if (velocity.y < -30) {
                            physics.integrate(midlet, midlet.level.doors[i].body, midlet.elapsedMs, true);
                        }
                    } else if (!bonusMode && midlet.level.doors[i].body.active) {
                        physics.integrate(midlet, midlet.level.doors[i].body, midlet.elapsedMs, true);
                    }
                }
                // Crossing minY - 10000 marks that a door fell, which enables beacon restoration.
                if (midlet.level.doors[i].body.position.y <= midlet.level.minY - 10000) {
                    doorFell = true;
                }
            }

            // ---- Panels ----
            for (int i = 0; i < midlet.level.panelTotal; i++) {
                // Only panels still in play are drawn and stepped, with their axis held upright
                // (4096 on y). They are drawn at 1/8 scale with +100 in a script and +1300 in
                // play.
                if (cellVisible[i]) {
                    template.Model3D panelMesh = midlet.trackMeshes[midlet.level.panelVertexIndices[i]];
                    if (scriptPlaying) {
                        panelMesh.offsetX = midlet.level.floorPanels[i].body.position.x / 8;
                        panelMesh.offsetY = midlet.level.floorPanels[i].body.position.y / 8 + 100;
                        panelMesh.offsetZ = midlet.level.floorPanels[i].body.position.z / 8;
                    } else {
                        panelMesh.offsetX = midlet.level.floorPanels[i].body.position.x;
                        panelMesh.offsetY = midlet.level.floorPanels[i].body.position.y + 1300;
                        panelMesh.offsetZ = midlet.level.floorPanels[i].body.position.z;
                    }
                    panelMesh.axis.x = 0;
                    panelMesh.axis.y = 4096;
                    panelMesh.axis.z = 0;
                    new Vector3D(0, 0, 0);
                    Vector3D velocity = midlet.level.floorPanels[i].body.velocity;
                    int speed = velocity.x * velocity.x + velocity.z * velocity.z;

                    if (midlet.level.floorPanels[i].body.active && !bonusMode) {
                        physics.integrate(midlet, midlet.level.floorPanels[i].body, midlet.elapsedMs, true);
                    }

                    if (midlet.level.floorPanels[i].body.position.y > midlet.level.minY && !bonusMode) {
                        if (speed > 0) {
                            physics.integrate(midlet, midlet.level.floorPanels[i].body, midlet.elapsedMs, true);
                        } else if (velocity.y < -30) {
                            physics.integrate(midlet, midlet.level.floorPanels[i].body, midlet.elapsedMs, true);
                        }
                    } else if (!bonusMode) {
                        physics.integrate(midlet, midlet.level.floorPanels[i].body, midlet.elapsedMs, true);
                    }
                }

                // Unlike doors, the panel fall check uses a strict < minY - 10000. It also runs
                // for panels already out of play.
                if (midlet.level.floorPanels[i].body.position.y < midlet.level.minY - 10000) {
                    panelFell = true;
                }
            }

        } catch (OutOfMemoryError o) {
            System.out.println("Out if memory in Update" + o.toString());
            midlet.debugLog = " OOM " + o.toString();
        }

        // The camera and ball pose are refreshed even when the update above stopped early on an
        // out-of-memory error.
        if (!bonusMode) {
            sceneCamera.update();
            affine.set(sceneCamera.view);
        } else {
            freeCamera.update();
            affine.set(freeCamera.view);
        }

        try {
            // Ball meshes are rebuilt each frame with the current ballRadius as the near value of
            // setFieldOfView.
            midlet.heavyBalls[ballIndex].setFieldOfView(ballRadius, 32767, 70);

            if (scriptPlaying) {
                midlet.heavyBalls[ballIndex].updatePoseScaled(affine, 0L, scriptPlaying);
            } else {
                midlet.heavyBalls[ballIndex].updatePoseTracked(affine, 0L);
            }
        } catch (Exception e) {
            System.out.println("Exception in Ball Rotation" + e.toString());
            midlet.debugLog = " 13 " + e.toString();
        }

        if (midlet.isKeyHeld(GameCanvas.keySoftLeft) && !scriptPlaying) {
            midlet.keyStates[GameCanvas.keySoftLeft] = false;
        }
        // The ball body is integrated last, after all objects and the camera are updated. It is
        // skipped while paused in an animation, during a script or during the respawn pan.
        if (camera.active && !scriptPlaying && animState == 0 && !respawnPan) {
            physics.integrate(midlet, camera, midlet.elapsedMs, ballVisible);
        }
    }
}
