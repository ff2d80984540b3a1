/*
 * Runs one level of a 3D ball game. The constructor reads stage data and loading images,
 * runLoadStep builds the level one numbered step per call, and update runs menus, input, physics,
 * respawn and the goal sequence each frame. render draws the loading, game-over, record or quit
 * screen, or else the 3D scene and HUD. State is shared through instance fields and the GameCanvas
 * game, whose level, meshes and key states are read and written everywhere.
 * GameCanvas.frameCounter must climb to 100 before render moves it on to 103, and releaseResources
 * runs before a new instance takes game.screens[3].
 */
package app;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import template.BSplineCurve;
import template.Camera;
import template.MidiPlayer;
import template.Model3D;
import template.RailTrack;
import template.StageData;

public final class CollisionChecker implements Screen
{
    boolean loaded;
    /**
     * Set only by a second confirm in the goal, made after render has set goalOpen. Once true, the
     * result panel text and shading stop drawing. Together with a matching facing, goalOpen and
     * turnCount above 1, it lets the exit lift run.
     */
    boolean confirmed;
    /**
     * Exit lift frame counter. It is 0 before the lift, counts 1 to 50 while the goal, ball and
     * beam rise, and is set to 51 once the final time is known. update treats any value above 50
     * as the signal to leave the level, and the pause key is ignored while it is positive.
     */
    int liftFrame = 0;
    /**
     * Holds cameraFacing while a camera cut shows a switch. updateCameraCut stores it on cut frame
     * 1 and writes it back on frame 30.
     */
    int savedFacing = 0;
    int idleTimer = 0;
    long lastTime = 0L;
    boolean inTransition = false;
    /**
     * True while a tutorial hint is on screen. render draws the hint panel only while this is set,
     * no script is playing and game.hintsOn is true. activateGroup also sets it when a switch
     * fires during a camera turn.
     */
    boolean hintShowing;
    /**
     * Used in two ways. In play it is a one-shot flag: set on the first goal frame, and cleared
     * after the goal sound has had its chance, so the sound plays once. While a script plays, it
     * toggles every frame so the ball model alternates between +129 and +121, an 8-unit bob.
     */
    boolean atStart = true;
    /**
     * End angle of the current camera turn, in units where 4096 is a full turn. updateCamera keeps
     * it in 1024..4096, and the camera height keys use it as the switch value that picks which
     * horizontal offset to change.
     */
    int targetAngle;
    /**
     * Frames per quarter turn. Each turning frame moves cameraAngle by 1024 / turnSteps, so the 16
     * set in step 0 gives 64 units per frame and a 16-frame quarter turn.
     */
    int turnSteps;
    /**
     * False until the first movement key of an attempt, which costs one second of time. A respawn
     * clears it again. While false the HUD shows whole seconds with .00, and checkGoalBox is not
     * called.
     */
    boolean moved = false;
    boolean allowed = false;
    /**
     * Flash state for the HUD time icon. render toggles it on even blinkTick values, which changes
     * it every other drawn frame while a bonus burst runs or under 10 seconds remain.
     */
    boolean blink = false;
    boolean animating2 = false;
    /**
     * Frame counter of the camera cut to a switch. 0 means no cut; activateGroup sets 1, and
     * updateCameraCut advances it to 30, where it returns to 0. While it is nonzero, update runs
     * the cut instead of controls and camera follow, and ball integration is skipped.
     */
    int cameraCutFrame = 0;
    /**
     * Step of the three-call landing bob in bobBall, cycling 0, 1, 2 and back to 0. update ends
     * the falling state when a bob call leaves it at 0 again.
     */
    int bobTicks = 0;
    int saveTimer;
    boolean active;
    /**
     * Per-slider roll angle in degrees, 0..359, advanced by updateRotations. prevRollAngles keeps
     * the previous frame's value, and the mesh spin each frame is the difference of the two.
     */
    int[] rollAngles;
    boolean cleared = false;
    /**
     * True while the quit confirmation is shown. It blocks the pause key and takes over update and
     * render. Fire or the left soft key quits to the main menu, and the right soft key reopens the
     * pause menu on its quit entry.
     */
    boolean quitConfirm;
    boolean bossAlive;
    /**
     * Set by collectDiamonds when a time bonus is taken. render then flies the bonus icon toward
     * the HUD and grants the time when it arrives. When the icon reaches the left of the screen,
     * render clears this flag and parks the icon again.
     */
    boolean bonusIconFlying;
    boolean grounded;
    int tallyCountdown = 5;
    int coins = 0;
    int blinkTick = 0;
    int timeline = 0;
    int state;
    /**
     * Two safety-barrier models per barrier. The x model is shifted 1700 along x and the z model
     * 1700 along z, with the sign chosen by barrierOnPlusX and barrierOnPlusZ. Step 20 places them
     * at world/8, and setCinematicMode moves them between scaled and world positions.
     */
    Model3D[] barrierModelsX;
    Model3D[] barrierModelsZ;
    /**
     * One collider per barrier, built in step 95 from copied positions. checkHits tests each
     * against the probe, every slider and every panel, and pushes overlapping bodies back out.
     */
    Actor[] barrierColliders;
    /**
     * Per slider, whether it still takes part in play. render clears it when the slider drops
     * 15000 below game.level.minY, and a beacon restores it. Sliders out of play are skipped by
     * collisions, launchers, rotation and drawing.
     */
    boolean[] sliderInPlay;
    /**
     * Collider at the goal position with the level's open side. Panels and sliders inside it are
     * pushed out, and the probe inside it drives goalTimer and the whole goal sequence.
     */
    Actor goalBox;

    // ================= IMAGES =================
    Image screenImage;
    /**
     * These first four images, with pressKeyImage, exist only for the loading screen. render sets
     * all five to null in one statement when frameCounter reaches 101.
     */
    Image loadingText = null;
    Image gaugeFill = null;
    Image loadingBackground = null;
    Image gaugeFrame = null;
    /**
     * Medal chosen by render from the share of maxTime used: gold, silver or bronze image from the
     * canvas. It stays null until the level-end panel is drawn.
     */
    Image medalImage = null;
    /**
     * Image drawn beside the sliding intro text while introDone is false. update sets it to null
     * when the intro slide ends, and render only draws it while introDone is false.
     */
    Image goMotion = null;
    Image bonusIcon = null;
    Image hudGreen = null;
    Image redBlinkIcon = null;
    Image blueBlinkIcon = null;
    Image pressKeyImage = null;
    Image medalBackground = null;

    int imageIndex = 0;
    /**
     * True while the probe is inside goalBox, and cleared by a respawn. While set, jumps and
     * direction pushes are ignored and checkGoalBox is not called.
     */
    boolean inGoal = false;
    /**
     * True while a scripted camera curve plays: the intro, which starts set from step 0, or a
     * replay chosen in the pause menu. While set, models are placed at 1/8 scale, gameplay updates
     * stop, and the ball and doors use their script positions.
     */
    boolean scriptPlaying;
    boolean aimFixed;
    boolean goingForward2;
    boolean finished2;
    /**
     * Per launcher, whether its force reached the ball in the last applyForces call. The pause
     * menu offers its full item list only when the ball is grounded, on a surface or pushed by one
     * of these.
     */
    boolean[] launcherPushing;
    double scoreLimit = 5E06;
    /**
     * Copy of game.buffer taken when the intro script reaches its last sample. The next update
     * call drops it again through screenshotTaken.
     */
    Image screenshot = null;
    public boolean screenshotTaken = false;
    /**
     * Absolute x, y and z distances from the ball to the goal mesh while the ball eases into the
     * goal. They start at -1, so the first goal frame measures them. x and z both at 0 mark the
     * ball as centred, which starts the confirm and lift logic.
     */
    int dxToTarget = -1;
    int dyToTarget = -1;
    int dzToTarget = -1;
    /**
     * Owning canvas. It supplies key states, sounds, fonts, images, the live level objects in
     * game.level, the track and ball meshes, and the debugLog and debugState strings that every
     * catch block writes to.
     */
    GameCanvas game;

    // ================= CAMERA =================
    public static Vector3D sidePush;
    /**
     * forwardPush follows the up and down keys and sidePush, declared just above, follows left and
     * right. updateControls hands whichever one changed to the ball through setOffset, and
     * decayVectors moves every x and z component 1024 toward zero each frame.
     */
    public static Vector3D forwardPush;

    public boolean crashing;
    public boolean demo = false;
    public int resetMarker = -137;
    /**
     * Hint number passed to game.hintView.paintMenu. handleKey sets it from the index of the hint
     * box the probe entered.
     */
    int hintIndex = 0;
    /**
     * Up direction of length 4096, passed to every GameCanvas.isInsideTriangle call in
     * updateTriangles. Step 65 creates it.
     */
    Vector3D upVector;
    /**
     * Current camera turn: 0 turning left, 1 turning right, -1 not turning. Besides updateCamera,
     * it selects the triangle set in updateTriangles and decides whether emitters get angle 0.
     * activateGroup uses it to choose between a camera cut and a hint.
     */
    int turnDirection;
    /**
     * Camera orbit angle around the ball, where 4096 is a full turn. It animates toward
     * targetAngle on a left turn or rightTurnTarget on a right turn. It also feeds the emitter
     * angle in render and the degree mapping in updateCameraCut.
     */
    int cameraAngle;
    boolean visible3;
    /**
     * Reused look-at vector for setCinematicMode: the ball position minus the camera position.
     */
    Vector3D delta = new Vector3D(0, 0, 0);
    /**
     * Camera movement in x over the last updateCamera call; shiftZ holds the z part. On landing,
     * update uses the component along the current facing to scroll the background. A finished turn
     * zeroes both.
     */
    int shiftX;
    /**
     * Camera position in world units, normally the ball position plus offsetX, offsetY and
     * offsetZ. updateTriangles builds its visibility triangles around it, and a camera cut moves
     * it to the switch.
     */
    Vector3D cameraPosition;
    int[] prevRollAngles;
    /**
     * Per-slider copy of its body position, written by updateRotations. update normalizes it to
     * length 4096 and copies it into the slider mesh axis each frame.
     */
    Vector3D[] sliderAxes;
    /**
     * One screen-wide row of fixed ARGB pixels. render draws it row by row with drawRGB and alpha
     * enabled to shade the result panel, the replay band, the pause menu and the hint area.
     */
    int[] overlayPixels;
    /**
     * Per-slider milliseconds spent braking without a break. At 1000 the slider body is
     * deactivated, at 100 or more it rides the exit lift, and below 1000 its mesh keeps spinning
     * by its roll difference.
     */
    int[] brakeTimes;
    /**
     * When set, updateTriangles uses four triangles chosen by facing and turn direction instead of
     * two. It also stops the camera following the ball while cameraFacing equals goalEntryFacing.
     */
    boolean isCollected = false;
    /**
     * Per hint box, whether its hint has been shown. Step 55 sizes it from level.hintBoxCount with
     * every entry false.
     */
    boolean[] hintShown;
    int aimPhase = 0;
    /**
     * False while the intro text slides across after the intro script ends or is skipped. update
     * sets it true when slideX passes 0. The HUD draws only while it is true.
     */
    boolean introDone = true;
    /**
     * Per trigger, whether the probe touched it on the last check. Step 90 starts every entry
     * true, so a trigger already under the ball does not flip the ball on the first frame.
     */
    boolean[] triggerTouched;
    /**
     * Per LevelLoader element, whether its mesh is drawn. updateTriangles overwrites every entry
     * from the view triangles. render then clears entries for fallen objects, inactive zones and
     * pickups it has drawn itself.
     */
    boolean[] vertexVisible;
    Vector3D targetPos;
    /**
     * Multiplier for the one triangle corner that uses it, in the two-triangle case with
     * cameraFacing 2048: 2000 × 9 puts that corner 18000 along x.
     */
    int animationSpeed = 9;
    /**
     * Camera height limits above the ball, with minOffsetY below. Keys 3 and 1 move offsetY by
     * offsetYStep (90) per frame between 4000 and 8000.
     */
    int maxOffsetY;
    int minOffsetY;
    int keyRepeat1;
    /**
     * Cursors into game.level.panels, game.level.sliders and rope.segments; sliderCursor is
     * declared further down. updateTriangles advances them while walking the loader elements.
     */
    int panelCursor;
    int segmentCursor;
    int keyCode1;
    /**
     * Camera height above the ball. offsetX and offsetZ are the horizontal orbit offsets,
     * recomputed from orbitRadius and cameraAngle during turns and nudged by the height keys.
     */
    int offsetY;
    /**
     * Per panel, whether it still takes part in play. render clears it when the panel drops 10000
     * below game.level.minY, and a beacon restores it. Panels out of play are skipped by
     * collisions, launchers and the goal push.
     */
    boolean[] panelInPlay;
    /**
     * Per panel, whether the probe touched it in the last resolveCollisions call. The respawn
     * search rejects a point while a touched panel has collider kind 0 and ballIndex is 1.
     */
    boolean[] panelTouched;
    /**
     * Per launcher, whether updateTriangles found it in view. Only launchers in view push the ball
     * and are drawn. Steps 87 and 1153 start every entry true.
     */
    boolean[] launcherInView;

    // ================= TEXTURES =================
    public Texture ballTexture = null;
    public Texture redTexture = null;
    /**
     * blueTextureV and blueTexture are loaded only when the level has launchers, and
     * releaseResources disposes them only under the same test.
     */
    public Texture blueTextureV = null;
    public Texture blueTexture = null;
    public Texture greenTexture = null;
    public Texture sparkRedTexture = null;
    public Texture purpleTexture = null;

    int shiftZ;
    /**
     * Share of the current 1500 ms timer step still left, as a percentage from 99 down to 0. The
     * HUD shows it as the decimals, and finalTime uses 100 minus it.
     */
    int hundredths = 99;
    String hundredthsText = "";
    int groundY;
    int timeUsed = 0;
    /**
     * Level time limit in seconds from StageData. It sets the starting timeLeft, the cap on bonus
     * time, and the medal thresholds at 50% and 65% of it.
     */
    float maxTime;
    /**
     * Pause menu built in step 99 from the six labels. update drives it and render paints it in a
     * framed, shaded box.
     */
    MenuScreen pauseMenu;
    /**
     * Boxes that add gravity impulses to the ball through computeGravity. Step 10 creates three on
     * level 14 and one on levels 19 and 36.
     */
    Actor[] gravityBoxes;
    /**
     * Moving platform simulator, built in step 60 when platformTotal is above 0. setCinematicMode
     * rebuilds it at scale 1 for scripts and 8 for play, seeded from the cached segment state.
     */
    RopeSimulator rope;
    String[] labels;
    /**
     * Looping music player. It is only created when music is on and effects are off, and it is
     * stopped or released at pause, goal and game over.
     */
    MidiPlayer musicPlayer;
    public static int railVertexCount;
    /**
     * Two fan models per launcher, fan2Models on the next line. An active launcher in view draws
     * them on alternating frames to animate its fan.
     */
    Model3D[] fan1Models;
    Model3D[] fan2Models;
    boolean[] fan1Drawn;
    boolean[] visibleParts;
    boolean soundMenuOpen;
    int bonusMode2;
    int comboCount1 = 0;
    /**
     * True while the pause menu is open. Each update returns from the menu handling while it
     * holds, so no gameplay runs, and rope updates and fan animation are held as well.
     */
    boolean pauseMenuOpen;
    boolean goingForward;
    boolean goingBack;
    /**
     * Milliseconds into the current 1500 ms countdown step. updateTimer adds elapsed time and
     * subtracts 1500 when a step completes.
     */
    int timerStepMs;
    /**
     * Horizontal pixel offset of the 2D background. Turns change it by 10 per frame and landings
     * by the camera movement / 32. render takes it modulo the screen width.
     */
    int backgroundScroll;
    int cachedCount80;
    int offsetZ;
    public Util3D renderUtil;
    /**
     * Near clip distance passed to the ball model's setFieldOfView every frame, 128.
     */
    int ballRadius = 128;
    /**
     * Upper limit of orbitRadius, 5400 after step 0; minOrbitRadius below is 2700. The height keys
     * move the radius by orbitStep (60) per frame between them.
     */
    int maxOrbitRadius;
    int minOrbitRadius;
    /**
     * Static like the push vectors, so the facing carries over between instances of this screen.
     */
    public static int cameraFacing;
    int cameraMax;
    /**
     * Horizontal distance of the camera from the ball. During a turn it gives offsetX =
     * orbitRadius × cos / 4096 and offsetZ = orbitRadius × sin / 4096.
     */
    int orbitRadius;
    /**
     * Near and far half sizes of the visibility triangles, together with cameraMinY, cameraMaxX
     * and cameraMaxY. setupStage sets them to 3500, 3500, 18000 and 20000.
     */
    int cameraMinX;
    int cameraMinY;
    /**
     * Ball position. updateCamera and the lift assign it ballBody.position, so from then on it is
     * the same object as the body's position and changes through either name show in both.
     */
    Vector3D ballPos = new Vector3D(0, 0, 0);
    /**
     * Level id. 1 to 30 read level<n>.dat, and values above 30 read levelt<n-30>.dat. Theme,
     * display number, score slot and rope script name are all derived from it.
     */
    public int levelNumber = 0;
    int cameraMaxX;
    int cameraMaxY;
    int orbitStep;
    /**
     * cameraFacing recorded on every frame the probe is outside the goal. The exit lift waits
     * until the camera faces this way again.
     */
    int goalEntryFacing;
    int timeCount2;
    /**
     * Main camera. updateCamera, camera cuts, respawn pans and the intro script move it, and
     * outside replays its view is copied into affine every frame.
     */
    Camera sceneCamera;
    Camera tileMapNext;
    /**
     * True during the camera pan after a respawn. While set, controls and camera follow are
     * skipped, the ball is not drawn and the body is not integrated.
     */
    boolean respawnPan = false;
    /**
     * View transform copied from the active camera at the end of update. Every model pose in
     * update and render uses it.
     */
    AffineTrans affine = new AffineTrans();
    public static int pushStep;
    public static int pushLimit;
    /**
     * Spawn point set by setupStage. ballBody and probe are created at it in step 75.
     */
    public Vector3D ballSpawn;
    int timeCount3;
    int progress2;
    /**
     * Stage data for this level. It supplies time limit, barrier, obstacle, time bonus, hint and
     * switch lists, alongside the live objects in game.level.
     */
    public StageData level;

    // ================= BALL CONTROL =================
    Vector3D[] prevSegmentPositions;
    Vector3D[] segmentDeltas;
    /**
     * Rope segment position, count, phase and active flag saved before a scale change.
     * setCinematicMode feeds them into the rebuilt rope, with positions multiplied or divided by 8
     * to match the new scale.
     */
    Vector3D[] cachedPositions;
    int[] cachedPhase;
    int[] cachedCount;
    boolean[] cachedActive;

    String statusText;
    Actor player;
    /**
     * Beam model at the goal position, stretched in y. It is drawn unlit only while the goal
     * element is visible, and raised with the lift.
     */
    Model3D beamModel;
    /**
     * Level collision geometry loaded in step 75 from the level file. integrate moves the ball,
     * panels and sliders against it, and rope segments become pillars in it.
     */
    CollisionMesh collisionMesh = new CollisionMesh();
    int totalScore = 0;
    int lastStarTime = 0;
    int totalComboScore = 0;
    /**
     * Two models per door, with doorFrames on the next line. Step 10 sizes both arrays,
     * setCinematicMode places them from type 15 loader elements, and update moves them with the
     * doors.
     */
    Model3D[] doorInnerFrames;
    Model3D[] doorFrames;
    /**
     * Per-pickup model for non-latching switches; latching switches all share switchModel.
     * setCinematicMode places these from type 25 loader elements.
     */
    Model3D[] switchFeedbacks;
    /**
     * Per pickup, whether its group is active. activateGroup sets it and deactivateGroup clears
     * it, and render draws a pressed pickup differently.
     */
    boolean[] switchPressed;
    Model3D switchModel;
    /**
     * Live positions of rotation zone platforms, copied from game.level.zonePositions.
     * lowerPlatforms lowers them, and a respawn puts them back.
     */
    public Vector3D[] platformPositions;
    public boolean[] platformInPlay;
    /**
     * Milliseconds since the probe first touched each zone, or -1 before any touch. update
     * triggers the zone once this passes the ball's threshold.
     */
    public int[] platformTimers;
    /**
     * Collision flag passed to collisionMesh.integrate for the ball. It is false while the ball is
     * inside a triggered zone, letting the ball drop through.
     */
    public boolean collideWithMesh;
    int[] anchorDelay;
    /**
     * Frame counter for the timed door sequence, which fires doors at ticks 0, 7 and 14.
     */
    public int syncTicks;
    /**
     * Copied from level.alternatingLaunchers in step 90. When set, launchers 0 and 2 and launchers
     * 1 and 3 take turns on an 81-frame cycle.
     */
    public boolean alternating;
    public int alternateTicks;
    public int displayCombo;
    int bonusIconY;

    // ================= BUTTONS =================
    ParticleEmitter[] jetEmitters;
    /**
     * Three bursts restarted at a time bonus when it is collected. sparkBurst1 to 3 below do the
     * same at beacons and triggers, and the per-launcher jets in jetEmitters are built in step 90.
     */
    ParticleEmitter diamondBurst1;
    ParticleEmitter diamondBurst2;
    ParticleEmitter diamondBurst3;
    ParticleEmitter sparkBurst1;
    ParticleEmitter sparkBurst2;
    ParticleEmitter sparkBurst3;
    /**
     * Emitter created at the goal in step 70. It is started when the lift begins and drawn only
     * while liftFrame is positive.
     */
    ParticleEmitter tailEmitter;

    /**
     * Camera curve loaded from BSScript<n>.dat for the intro and for replays. It is disposed and
     * set to null when playback ends or is skipped.
     */
    BSplineCurve script;
    boolean blocked3;
    int bulletCount;
    Actor[] obstacles;
    Model3D[] extraModels;
    /**
     * Hit boxes of the time bonuses, in world units, sized 80 × 100 × 80. diamondPresent drops to
     * false when one is collected.
     */
    Actor[] diamondBoxes;
    boolean[] diamondInView;
    boolean[] enemyActive;
    int comboCount2 = 0;
    public Vector3D aimUp = new Vector3D(0, 0, 0);
    public Vector3D panStep = new Vector3D(0, 0, 0);
    public Vector3D ballPos3 = new Vector3D(0, 0, 0);
    /**
     * Number of frames the respawn pan takes, 15 by default.
     */
    int panSteps = 15;
    boolean needsRedraw = false;

    boolean ready;
    boolean running;

    int frame = 0;
    /**
     * Finish time in hundredths of a second, computed when the lift ends and compared with the
     * stored best.
     */
    long finalTime = 0L;
    boolean waiting;
    int viewWidth;
    /**
     * Stage of the level-end panel, 0 to 4, advanced by render. A confirm in the goal jumps
     * straight to 4.
     */
    int slideState;
    /**
     * Set by render when the panel reaches stage 4. A further confirm in update then sets
     * confirmed.
     */
    boolean goalOpen = false;
    boolean moving = false;
    boolean dragging = false;
    int score = 0;
    
    /**
     * Heading of the previous frame. Subtracting it from rollAngle gives the ball model's spin for
     * the current frame.
     */
    int spinAngle;
    boolean stopped = false;
    boolean hitGoal;
    /**
     * When set, the next update opens the pause menu as if the right soft key had been pressed,
     * skipping the usual conditions.
     */
    boolean pauseRequested;
    int combo = 0;
    int bonusIconX = 0;
    boolean[] barrierInView;

    /**
     * Theme background chosen in step 0. render draws two copies side by side, shifted by
     * backgroundScroll.
     */
    Image background;
    Image panelImage = null;
    boolean isLoaded = false;
    boolean GoingBack;

    Vector3D rollAxis;
    int sliderCursor;
    /**
     * Whole seconds left. The first move, each respawn and each completed 1500 ms step take one, a
     * collected time bonus adds 20 up to maxTime - 1, and dropping below 0 ends the game.
     */
    int timeLeft;
    RigidBody ballBody;
    /**
     * Rail for levels that use one, created by setupStage. update passes it the ball body and the
     * four held direction flags each frame.
     */
    RailTrack railTrack;
    /**
     * Milliseconds the probe has spent in the goal, 0 outside it. Above 1000 controls stop, above
     * 2000 the body is deactivated, and above 2500 render shows the result panel.
     */
    int goalTimer;
    int offsetX;
    int rightTurnTarget;
    int offsetYStep;
    /**
     * Set to 2 when key 3 meets the height limit after goalTimer passes 100. The goal sequence
     * then simulates key 7 instead of key 3 to turn the camera.
     */
    int jumpState;
    int activeCount;
    String ropeScriptName;
    /**
     * Box actor that stands for the ball. update moves it to ballBody's position each frame, and
     * every trigger, zone, pickup, door and collider test uses it.
     */
    Actor probe;
    int[] platformAngles;
    public int blinkTicks;

    /**
     * Which ball is active, 0 or 1. It picks the ball model and changes jump strength, slope
     * limits, zone timing and launcher force. flipState toggles it and copies it into probe.kind.
     */
    int ballIndex;
    Model3D[] diamondModels;
    boolean[] diamondPresent;
    /**
     * Set when time runs out. update then only waits for a confirm to release the level and go to
     * state 19, and render shows the game-over screen.
     */
    boolean gameOver;
    /**
     * Set on the first confirm in the goal. It stops the per-frame easing of the ball toward the
     * goal mesh.
     */
    boolean goalConfirmed;
    /**
     * Height used for the goal mesh, ball model, beam and lifted sliders during the lift. It
     * starts at the goal's y on confirm and grows by liftFrame × 10 each frame.
     */
    int liftHeight = 0;
    int tickCount = 0;
    boolean goalReached = false;
    boolean paused;
    /**
     * Horizontal position of the sliding intro text and result panel lines. The intro moves it 8
     * per frame, and the panel moves it 30 per frame.
     */
    int slideX;
    boolean flagged = false;
    boolean bouncing = false;
    int frameCount = 0;
    /**
     * Count of left turns made by key 7. It is reset to 0 when the goal sound plays with effects
     * on, and the exit lift needs it above 1.
     */
    int turnCount = 0;
    int[] slots;
    int ballDrawOffsetY = 0;
    int selectionIndex = 0;
    Model3D[] objectModels;
    Model3D[] effectModels;
    Actor[] triggerBoxes;
    Image arrowImage = null;
    Image messageImage = null;
    Image iconImage = null;
    /**
     * Set when the lift ends with a final time inside the limit and below the stored best. While
     * set, initials entry is shown and confirms save a high score.
     */
    boolean newRecord = false;
    /**
     * Direction flags, set while their key is held and cleared together only when no key is down.
     * railTrack.update reads all four.
     */
    boolean leftHeld;
    /**
     * Smallest distance found in the respawn search. It is reset to 5E06 after each respawn so the
     * next search starts fresh.
     */
    double closestDist = 5E06;
    public boolean resetPending;
    /**
     * Set when the ball falls faster than fallThreshold while free of contact. After landing,
     * bobBall runs each frame until bobTicks returns to 0.
     */
    public boolean falling = false;
    public int fallThreshold = -137;
    int pointTotal = 0;
    boolean turning;
    /**
     * Ball heading in degrees, 0..359, advanced by updateHeading from horizontal speed.
     */
    int rollAngle;
    Vector3D tempVector;
    int layoutX;
    int layoutY;
    int layoutWidth;
    int layoutHeight;
    int layoutOffsetX;
    int layoutOffsetY;
    int bonusValue;
    /**
     * Milliseconds spent sliding. It resets once sliding stops after more than 350 ms. On level 13
     * a slide between 200 and 350 ms while spinning deactivates the body.
     */
    int slideTimer = 0;
    boolean beaconHit;
    /**
     * Set when a panel drops 10000 below minY; sliderFell does the same for sliders. A beacon
     * touched while either is set restores the fallen objects and clears both.
     */
    boolean panelFell;
    boolean sliderFell;
    /**
     * Camera for replays, created when a replay starts and disposed when it ends. The up and down
     * keys step it along the script samples.
     */
    Camera freeCamera;
    boolean replaying = false;
    /**
     * Index of the script sample used next. The intro advances it by one per frame, and a replay
     * moves it with up and down, wrapping at both ends.
     */
    int scriptFrame;
    /**
     * Start position of the respawn pan, moved toward panEnd by panStep on each updateRespawnPan
     * call.
     */
    public Vector3D panPosition = new Vector3D(0, 0, 0);
    public Vector3D panEnd = new Vector3D(0, 0, 0);
    int phase = 0;
    /**
     * While true, keys 9 and 1 do nothing in updateCamera.
     */
    boolean disabled = false;
    /**
     * When set, the next finished turn sets turnFinished to 1 and clears this flag.
     */
    boolean one;
    int index;
    /**
     * Set by a jump. While the ball is airborne above minY it raises pushStep to 2500.
     */
    boolean jumped = false;
    boolean slopeStarted;
    boolean goalZoom;
    boolean goalZoomDone;
    int frameDelay = 5;
    boolean upHeld;
    boolean downHeld;
    boolean rightHeld;
    public boolean fallSoundPlayed; // sound at falling below the level played once
    Vector3D lookDir = new Vector3D(0, 0, 0);
    int prevBallY; // ball height of the previous frame
    int slopeStartY;
    int turnFinished = 0;
    boolean halted;
    boolean levelCleared;
    int tick = 0;
    Actor actor;
    int progressOffset = 0;
    boolean confront;
    boolean[] visited;
    int angleIndex = -1;
    int targetIndex = -1;
    /**
     * Level number shown on screen. render derives it from theme and levelNumber on the loading
     * screen, and the pause menu title reuses it.
     */
    int displayLevel = 0;
    int[] xValues;
    int[] yValues;
    /**
     * Spin angle in degrees for the goal mesh and the time bonuses. It rises by 2 per drawn frame
     * and wraps at 360.
     */
    int pickupYaw = 0;
    /**
     * Index of the switch last fired by activateGroup. updateCameraCut reads that switch's
     * position and view yaw.
     */
    int currentGroup = 0;
    boolean active2 = false;
    boolean readyFlag;
    boolean doneFlag;
    boolean lockFlag;
    boolean holdFlag;
    int menuState = 5;
    int menuAnim = 0;
    int menuAngle = 0;
    int menuAngle2 = 0;
    int tempScore;
    Image extraImage = null;

    /**
     * Creates the screen for selectedLevel and records it as the canvas's saved level. Building
     * the level waits for runLoadStep, which starts from GameCanvas.frameCounter; callers in
     * update set that to 0 before constructing a new instance.
     */
    public CollisionChecker(GameCanvas game, int selectedLevel)
    {
        game.inLevel = true;
        loaded = false;
        confirmed = false;
        liftFrame = 0;
        hintShowing = false;
        this.game = game;
        this.levelNumber = selectedLevel;
        game.savedLevel = this.levelNumber;
        affine.setIdentity();

        // Load the stage data of the selected level
        try
        {
            // StageData supplies the time limit and the per-level lists of barriers, obstacles,
            // time bonuses, hints and switches used by the loading steps.
            level = new StageData(this.levelNumber);
        }
        catch (Exception e)
        {
            // The failure is only logged and recorded in game.debugLog; construction continues
            // past this catch rather than aborting.
            System.out.println((new StringBuffer()).append("Game : Comp Info").append(e.toString()).toString());
            game.debugLog = new StringBuffer().append(" G2 ").append(e.toString()).toString();
        }

        maxTime = level.timeLimit;

        try
        {
            // A failure skips the rest of this list, so images after the failing one stay null.
            // update runs loading steps only while pressKeyImage is not null.
            gaugeFrame = Image.createImage("/loading_bar.png");
            loadingBackground = Image.createImage("/BluBG.png");
            loadingText = Image.createImage("/loading_text.png");
            gaugeFill = Image.createImage("/loading_light.png");
            goMotion = Image.createImage("/go_motion.png");
            bonusIcon = Image.createImage("/20.png");
            hudGreen = Image.createImage("/hud_green.png");
            redBlinkIcon = Image.createImage("/effect_red.png");
            blueBlinkIcon = Image.createImage("/effect_blue.png");
            pressKeyImage = Image.createImage("/press any key.png");
            medalBackground = Image.createImage("/medal_flashing_bg.png");
        }
        catch (Exception e)
        {
            System.out.println("Check some image file missing" + e.toString());
        }
    }
	
    // Loads the level one step per call; GameCanvas.frameCounter holds the next step.
    public final void runLoadStep() {
        // Each case does one slice of work and stores the next step number. Where that assignment
        // sits inside a try, as in steps 25 and 55, a failure leaves the counter unchanged and the
        // step runs again on the next call. render draws the loading bar frameCounter pixels wide,
        // so the gaps between step numbers set how far the bar jumps.
        switch (GameCanvas.frameCounter) {
            case 0:
                // The up vector is (0, 4096, 0). The same 4096 unit length is used for the panel
                // axis in step 55 and for upVector in step 65.
                sceneCamera = new Camera(new Vector3D(0, 0, 500), new Vector3D(0, 0, -500), new Vector3D(0, 4096, 0));
                // Clears the canvas debug strings left by an earlier level before new failures are
                // logged.
                game.debugState = " ";
                game.debugLog = " ";
                needsRedraw = false;
                spinAngle = 0;
                scriptPlaying = true;
                hitGoal = false;
                pauseRequested = false;
                quitConfirm = false;
                soundMenuOpen = false;
                timerStepMs = 0;
                // ropeScriptName starts as a single space. Step 60 replaces it with the script file
                // name, or with null when the level has no spawns.
                ropeScriptName = new String(" ");
                try {
                    // Any theme other than 0, 1 or 2 leaves background as it was.
                    switch (GameCanvas.colorTheme) {
                        case 0:
                            background = Image.createImage("/bg176-220.png");
                            break;
                        case 1:
                            background = Image.createImage("/Super_Ball_176x220 city final.png");
                            break;
                        case 2:
                            background = Image.createImage("/Super_Ball_176x220 _cavefinal.png");
                            break;
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("Error in creating BG image").append(ex.toString()).toString());
                }

                cleared = false;
                bossAlive = false;
                grounded = false;
                syncTicks = 0;
                alternateTicks = 0;
                blinkTicks = 0;
                backgroundScroll = 0;

                // The counter moves on before the camera defaults below, which still run in this
                // same call.
                GameCanvas.frameCounter = 5;

                // cameraAngle 1024 is a quarter turn in 4096 units. There Util3D.cos is 0 and sin
                // is 4096, so a radius of 4000 gives offsetX 0 and offsetZ 4000, matching these
                // starting offsets.
                offsetX = 0;
                offsetY = 6000;
                offsetZ = 4000;
                orbitRadius = 4000;
                pushStep = 1500;
                pushLimit = 15000;
                turnDirection = -1;
                targetAngle = 1024;
                cameraFacing = 0;
                goalEntryFacing = 0;
                cameraAngle = 1024;
                rightTurnTarget = 1024;
                turnSteps = 16;
                maxOffsetY = 8000;
                minOffsetY = 4000;
                // 5400 and 2700. The radius changes by orbitStep 60 per frame, so moving from 4000
                // down to 2700 takes 22 frames.
                maxOrbitRadius = 600 * 9;
                minOrbitRadius = 3 * 900;
                offsetYStep = 90;
                orbitStep = 60;
                jumpState = 0;
                break;

            case 5:
                try {
                    // The ball texture is shared by most models created in later steps. A failure
                    // here is only logged, and those models get whatever ballTexture holds.
                    ballTexture = new Texture("/super_ball.bmp", true);
                } catch (Exception ex) {
                    System.out.println("Life indicator image not found");
                    game.debugLog = new StringBuffer().append(" G1 ").append(ex.toString()).toString();
                }
                // forwardPush and sidePush are static. Every new level load replaces them, so
                // any other instance that shares them sees the new vectors.
                forwardPush  = new Vector3D(0, 0, 0);
                sidePush = new Vector3D(0, 0, 0);
                // cameraPosition starts at the origin. updateCamera or setCinematicMode later puts
                // it at the ball plus the offsets.
                cameraPosition = new Vector3D(0, 0, 0);
                shiftX = 0;
                shiftZ = 0;
                GameCanvas.frameCounter = 10;
                break;

            case 10:
                try {
                    // createLevel fills game.level. Its totals size most of the arrays from here
                    // to step 99.
                    game.createLevel((short) levelNumber);
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append(" Exception in Level Reading  ").append(ex).toString());
                    game.debugLog = new StringBuffer().append(" G11 ").append(ex.toString()).toString();
                    ex.printStackTrace();
                }

                // Only levels 36, 14 and 19 create gravityBoxes. For any other level the array is
                // not assigned in this method.
                if (levelNumber == 36) {
                    gravityBoxes = new Actor[1];
                    gravityBoxes[0] = new Actor(new Vector3D(game.level.goalPosition.x, game.level.goalPosition.y - 200, game.level.goalPosition.z), new Vector3D(185, 150, 185));
                } else if (levelNumber == 14) {
                    gravityBoxes = new Actor[3];
                    gravityBoxes[0] = new Actor(new Vector3D(0, 4536, -9696), new Vector3D(185, 150, 185));
                    gravityBoxes[1] = new Actor(new Vector3D(-9696, 9176, -9696), new Vector3D(185, 150, 185));
                    gravityBoxes[2] = new Actor(new Vector3D(-9696, 13808, 0), new Vector3D(185, 150, 185));
                } else if (levelNumber == 19) {
                    gravityBoxes = new Actor[1];
                    gravityBoxes[0] = new Actor(new Vector3D(32, 4632, -19200), new Vector3D(185, 150, 185));
                }

                viewWidth = GameCanvas.screenWidth;

                {
                    try {
                        // The door and pickup arrays are sized from the live level totals. A
                        // single switchModel is created for all latching pickups.
                        doorInnerFrames = new Model3D[game.level.doorTotal];
                        doorFrames = new Model3D[game.level.doorTotal];
                        switchFeedbacks = new Model3D[game.level.pickupTotal];
                        switchPressed = new boolean[game.level.pickupTotal];
                        for (int i = 0; i < game.level.pickupTotal; i++) {
                            switchPressed[i] = false;
                        }
                        switchModel = new Model3D("/switch2.mbac", ballTexture, null, false);
                        switchModel.setCenter(GameCanvas.centerX, GameCanvas.centerY);
                        switchModel.setFieldOfView(game.nearClip, 32767, 70);
                    } catch (Exception ex) {
                        System.out.println(new StringBuffer().append(" Exception in Switch Feedback  ").append(ex).toString());
                        game.debugLog = new StringBuffer().append(" G11.1 ").append(ex.toString()).toString();
                        ex.printStackTrace();
                    }
                }

                GameCanvas.frameCounter = 20;
                break;

            case 20:
                try {
                    // Each barrier gets two safety-barrier models at world/8 scale, and step 95
                    // adds a collider for the same barrier.
                    barrierModelsX = new Model3D[level.barrierCount];
                    barrierModelsZ = new Model3D[level.barrierCount];
                    barrierInView = new boolean[level.barrierCount];
                    for (int i = 0; i < level.barrierCount; i++) {
                        barrierInView[i] = true;
                        barrierModelsX[i] = new Model3D("/safety_barrier.mbac", ballTexture, null, false);
                        barrierModelsX[i].setCenter(GameCanvas.centerX, GameCanvas.centerY);
                        barrierModelsX[i].setFieldOfView(game.nearClip, 32767, 70);
                        barrierModelsZ[i] = new Model3D("/safety_barrier.mbac", ballTexture, null, false);
                        barrierModelsZ[i].setCenter(GameCanvas.centerX, GameCanvas.centerY);
                        barrierModelsZ[i].setFieldOfView(game.nearClip, 32767, 70);
                        // Both models are pitched 180, and only the x model also gets a yaw of 90.
                        barrierModelsX[i].setPitch(180);
                        barrierModelsX[i].setYaw(90);
                        barrierModelsZ[i].setPitch(180);
                        if (level.barrierOnPlusX[i]) {
                            // Model offsets are world coordinates divided by 8, the same scale
                            // used everywhere in this method. barrierOnPlusX moves the first
                            // barrier +1700 on x, otherwise -1700. For example, a barrier at
                            // x = 3000, y = 0 gives offsetX (3000+1700)/8 = 587 and offsetY 500/8
                            // = 62.
                            barrierModelsX[i].offsetX = (level.barriers[i].x + 1700) / 8;
                            barrierModelsX[i].offsetY = (level.barriers[i].y + 500) / 8;
                            barrierModelsX[i].offsetZ = level.barriers[i].z / 8;
                        } else {
                            barrierModelsX[i].offsetX = (level.barriers[i].x - 1700) / 8;
                            barrierModelsX[i].offsetY = (level.barriers[i].y + 500) / 8;
                            barrierModelsX[i].offsetZ = level.barriers[i].z / 8;
                        }
                        // The second barrier is turned only by pitch and is shifted along z rather
                        // than x. barrierOnPlusZ chooses between +1700 and -1700.
                        if (level.barrierOnPlusZ[i]) {
                            barrierModelsZ[i].offsetX = level.barriers[i].x / 8;
                            barrierModelsZ[i].offsetY = (level.barriers[i].y + 500) / 8;
                            barrierModelsZ[i].offsetZ = (level.barriers[i].z + 1700) / 8;
                        } else {
                            barrierModelsZ[i].offsetX = level.barriers[i].x / 8;
                            barrierModelsZ[i].offsetY = (level.barriers[i].y + 500) / 8;
                            barrierModelsZ[i].offsetZ = (level.barriers[i].z - 1700) / 8;
                        }
                    }
                    // If a texture throws, the ones after it stay null. The six particle emitters
                    // below are still created.
                    redTexture = new Texture("/Forred.bmp", true);
                    if (game.level.launcherTotal > 0) {
                        blueTextureV = new Texture("/blarV.bmp", true);
                        blueTexture = new Texture("/blar.bmp", true);
                    } else {
                        blueTextureV = null;
                        blueTexture = null;
                    }
                    greenTexture = new Texture("/Green.bmp", true);
                    sparkRedTexture = new Texture("/spark_red.bmp", true);
                    purpleTexture = new Texture("/purple.bmp", true);
                } catch (Exception ex) {
                    System.out.println("Problem in texture creation");
                }
                // All six bursts start at the origin. restartAt moves them to a time bonus, beacon
                // or trigger when they fire.
                Vector3D origin = new Vector3D(0, 0, 0);
                diamondBurst1 = new ParticleEmitter("/PointsConScript3.txt", game, origin);
                diamondBurst2 = new ParticleEmitter("/PointsConScript4.txt", game, origin);
                diamondBurst3 = new ParticleEmitter("/PointsConScript5.txt", game, origin);
                sparkBurst1 = new ParticleEmitter("/PointsConScript.txt", game, origin);
                sparkBurst2 = new ParticleEmitter("/PointsConScript1.txt", game, origin);
                sparkBurst3 = new ParticleEmitter("/PointsConScript2.txt", game, origin);

                GameCanvas.frameCounter = 25;
                break;

            case 25:
                try {
                    // The counter moves to 55 only if loading succeeds; otherwise this step is
                    // tried again on every call.
                    game.loadLevelModels(ballTexture, levelNumber);
                    GameCanvas.frameCounter = 55;
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append(" Exception in Level Load  ").append(ex).toString());
                    game.debugLog = new StringBuffer().append(" G3 ").append(ex.toString()).toString();
                    ex.printStackTrace();
                }
                break;

            case 55:
                try {
                    for (int i = 0; i < game.level.panelTotal; i++) {
                        // Each panel mesh starts with a vertical axis and no spin.
                        copyVector(game.trackMeshes[game.level.panelVertexIndices[i]].axis, new Vector3D(0, 4096, 0));
                        game.trackMeshes[game.level.panelVertexIndices[i]].spin = 0;
                    }
                    sliderAxes = new Vector3D[game.level.sliderTotal];
                    rollAngles = new int[game.level.sliderTotal];
                    prevRollAngles = new int[game.level.sliderTotal];
                    brakeTimes = new int[game.level.sliderTotal];
                    for (int i = 0; i < game.level.sliderTotal; i++) {
                        sliderAxes[i] = new Vector3D(0, 0, 0);
                        rollAngles[i] = 0;
                        prevRollAngles[i] = 0;
                        brakeTimes[i] = 0;
                    }
                    rollAxis = new Vector3D(0, 0, 0);
                    // If any line above throws, the counter stays at 55 and the whole step repeats
                    // next call. The hintShown setup below runs on every attempt, whether or not
                    // the step succeeded.
                    GameCanvas.frameCounter = 60;
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("Exception while reading worldpos error").append(ex).toString());
                    ex.printStackTrace();
                    game.debugLog = new StringBuffer().append(" G4 ").append(ex.toString()).toString();
                }

                hintShown = new boolean[level.hintBoxCount];
                for (int i = 0; i < level.hintBoxCount; i++) {
                    hintShown[i] = false;
                }
                break;

            case 60:
                // The rope script name depends on theme and level. In theme 0, levels above 30 use
                // Script_info_t<n-30>, so level 33 reads Script_info_t3.txt. All others use
                // Script_info<n>, so level 12 reads Script_info12.txt.
                if (game.level.platformTotal > 0) {
                    if (GameCanvas.colorTheme == 0 && levelNumber > 30) {
                        ropeScriptName = new StringBuffer().append("Script_info_t").append(levelNumber - 30).append(".txt").toString();
                    } else {
                        ropeScriptName = new StringBuffer().append("Script_info").append(levelNumber).append(".txt").toString();
                    }
                    try {
                        // The second argument is the same scale value that setCinematicMode
                        // passes: 1 for the scaled script view, 8 for play.
                        rope = new RopeSimulator(ropeScriptName, 1);
                    } catch (Exception ex) {
                        System.out.println(new StringBuffer().append("Exception ").append(ex).toString());
                        ex.printStackTrace();
                    }
                } else {
                    ropeScriptName = null;
                }

                for (int i = 0; i < game.level.platformTotal; i++) {
                    // This loop relies on rope having been created in the branch above. If
                    // platformTotal > 0 but the RopeSimulator constructor threw, rope is not set
                    // by this step, so the first update call can throw outside any try. The loop
                    // body never runs when platformTotal is 0.
                    rope.setActive(i, level.activeFlags[i]);
                }

                GameCanvas.frameCounter = 65;
                break;

            case 65:
                String scriptPath;
                {
                    scriptPath = new String();
                    try {
                        // For level 12 the path is /BSScript12.dat.
                        scriptPath = new StringBuffer().append("/").append("BSScript").append(levelNumber).append(".dat").toString();
                        script = new BSplineCurve();
                        script.load(scriptPath);
                    } catch (Exception ex) {
                        System.out.println("Exception Game : No Scripted File Found");
                        // When the script file fails to load, this flag stays false, and step 99
                        // then calls setCinematicMode(false).
                        scriptPlaying = false;
                        game.debugLog = new StringBuffer().append(" G7 ").append(ex.toString()).toString();
                    }

                    // vertexVisible is sized here from LevelLoader.vertexCount and filled in step 70.
                    // Step 70 loops up to the same count, so the count must not change between the
                    // two steps.
                    vertexVisible = new boolean[LevelLoader.vertexCount];
                    upVector = new Vector3D(0, 4096, 0);
                    segmentCursor = 0;
                    sliderCursor = 0;
                    panelCursor = 0;
                    cameraMaxY = 0;
                    cameraMaxX = 0;
                    cameraMinY = 0;
                    cameraMinX = 0;
                    // Panel, slider, platform and zone arrays are sized from game.level totals.
                    // Their contents are filled by the loops below and by step 70.
                    panelInPlay = new boolean[game.level.panelTotal];
                    sliderInPlay = new boolean[game.level.sliderTotal];
                    panelTouched = new boolean[game.level.panelTotal];
                    isCollected = false;
                    prevSegmentPositions = new Vector3D[game.level.platformTotal];
                    segmentDeltas = new Vector3D[game.level.platformTotal];
                    cachedPositions = new Vector3D[game.level.platformTotal];
                    cachedPhase = new int[game.level.platformTotal];
                    cachedCount = new int[game.level.platformTotal];
                    cachedActive = new boolean[game.level.platformTotal];
                    platformPositions = new Vector3D[game.level.zoneTotal];
                    platformInPlay = new boolean[game.level.zoneTotal];
                    platformTimers = new int[game.level.zoneTotal];
                    platformAngles = new int[game.level.zoneTotal];
                    // The ball collides with the level mesh until it stands in a triggered
                    // rotation zone.
                    collideWithMesh = true;
                    for (int i = 0; i < game.level.zoneTotal; i++) {
                        platformPositions[i] = new Vector3D(0, 0, 0);
                        platformInPlay[i] = true;
                        platformPositions[i].x = game.level.zonePositions[i].x;
                        platformPositions[i].y = game.level.zonePositions[i].y;
                        platformPositions[i].z = game.level.zonePositions[i].z;
                        platformAngles[i] = 0;
                        // -1 marks a zone that has not been touched yet.
                        platformTimers[i] = -1;
                    }
                    activeCount = 0;
                    for (int i = 0; i < game.level.platformTotal; i++) {
                        prevSegmentPositions[i] = new Vector3D(0, 0, 0);
                        segmentDeltas[i] = new Vector3D(0, 0, 0);
                        cachedPositions[i] = new Vector3D(0, 0, 0);
                        cachedPhase[i] = 0;
                        cachedCount[i] = 0;
                        cachedActive[i] = false;
                    }
                    GameCanvas.frameCounter = 70;
                }
                break;

            case 70:
                for (int i = 0; i < LevelLoader.vertexCount; i++) {
                    vertexVisible[i] = true;
                }
                for (int i = 0; i < game.level.pickupTotal; i++) {
                    if (level.switches[i].latching) {
                        // For an enabled pickup, only the single shared switchModel moves, so only
                        // the last enabled pickup decides where it ends up. A disabled pickup
                        // writes to switchFeedbacks[i], which is only allocated in step 10 and is not
                        // filled here.
                        switchModel.offsetX = game.level.pickups[i].position.x / 8;
                        switchModel.offsetY = game.level.pickups[i].position.y / 8 + 20;
                        switchModel.offsetZ = game.level.pickups[i].position.z / 8;
                    } else {
                        switchFeedbacks[i].offsetY = game.level.pickups[i].position.y / 8 + 20;
                    }
                }
                for (int i = 0; i < game.level.panelTotal; i++) {
                    panelInPlay[i] = true;
                    panelTouched[i] = false;
                }
                for (int i = 0; i < game.level.sliderTotal; i++) {
                    sliderInPlay[i] = true;
                }
                // The tail emitter sits at the goal and stays idle until the lift starts it.
                tailEmitter = new ParticleEmitter("/tailScript.txt", game, game.level.goalPosition);
                tailEmitter.billboard = true;
                GameCanvas.frameCounter = 75;
                break;

            case 75: {
                    // setupStage sets the triangle sizes and ballSpawn, and creates railTrack on
                    // rail levels, so it has to run before the body and probe below.
                    setupStage();
                    // Initial probe size. Outside the goal, update resizes the probe to 560 per
                    // side every frame.
                    final Vector3D pos = new Vector3D(70, 70, 70);
                    // ballBody uses ballSpawn, which setupStage is expected to set just before this
                    // line.
                    ballBody = new RigidBody(-8384, ballSpawn, 185, true, true);
                    // Theme 2 uses actor variant 0, ballIndex 0 and starts the body accelerating.
                    // The other themes use variant 1 and start it not accelerating.
                    if (GameCanvas.colorTheme != 2) {
                        probe = new Actor(ballSpawn, pos, (short) 1);
                        ballIndex = 1;
                        ballBody.accelerating = false;
                    } else {
                        probe = new Actor(ballSpawn, pos, (short) 0);
                        ballIndex = 0;
                        ballBody.accelerating = true;
                    }
                    // The goal beam is placed at world/8 like the other models and stretched in y.
                    beamModel = new Model3D("/beamtest.mbac", ballTexture, null, false);
                    beamModel.setCenter(GameCanvas.centerX, GameCanvas.centerY);
                    beamModel.setFieldOfView(game.nearClip, 32767, 70);
                    beamModel.offsetX = game.level.goalPosition.x / 8;
                    beamModel.offsetY = game.level.goalPosition.y / 8;
                    beamModel.offsetZ = game.level.goalPosition.z / 8;
                    beamModel.stretchY = true;
                    // Level 12 reads level12.dat, and level 33 reads levelt3.dat.
                    if (levelNumber >= 1 && levelNumber <= 30) {
                        collisionMesh.buildFromFile(new StringBuffer().append("level").append(levelNumber).append(".dat").toString());
                    } else {
                        collisionMesh.buildFromFile(new StringBuffer().append("levelt").append(levelNumber - 30).append(".dat").toString());
                    }
                    GameCanvas.frameCounter = 83;
                    // Two collection requests follow the heaviest loading step.
                    System.gc();
                    Runtime.getRuntime().gc();
                }
                break;

            case 83:
                try {
                    // The ball starts off any rail.
                    ballBody.setOnRail(false);
                    railVertexCount = 0;
                    // railVertexCount is a static that other code can read. It is first cleared and
                    // then set to the vertex count, or to 0 when there is no counter.
                    railVertexCount = (railTrack != null) ? railTrack.getVertexCount() : 0;
                    if (railVertexCount > 0 && railTrack != null) {
                        railTrack.reset();
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("Exception in const").append(ex.toString()).toString());
                    game.debugLog = new StringBuffer().append(" G5 ").append(ex.toString()).toString();
                }
                // One screen-wide row of a fixed colour, drawn row after row later to shade
                // panels.
                overlayPixels = new int[GameCanvas.screenWidth];
                for (int i = 0; i < GameCanvas.screenWidth; i++) {
                    overlayPixels[i] = -1285266332;
                }
                crashing = false;
                GameCanvas.frameCounter = 87;
                break;

            case 87:
                fan1Models = new Model3D[game.level.launcherTotal];
                fan2Models = new Model3D[game.level.launcherTotal];
                fan1Drawn = new boolean[game.level.launcherTotal];
                launcherInView = new boolean[game.level.launcherTotal];
                launcherPushing = new boolean[game.level.launcherTotal];
                for (int i = 0; i < game.level.launcherTotal; i++) {
                    try {
                        fan1Models[i] = new Model3D("/fan1.mbac", ballTexture, null, false);
                        fan1Models[i].setCenter(GameCanvas.centerX, GameCanvas.centerY);
                        // The fans use a fixed near clip of 128 instead of game.nearClip.
                        fan1Models[i].setFieldOfView(128, 32767, 70);
                        fan2Models[i] = new Model3D("/fan2.mbac", ballTexture, null, false);
                        fan2Models[i].setCenter(GameCanvas.centerX, GameCanvas.centerY);
                        fan2Models[i].setFieldOfView(128, 32767, 70);
                        fan1Models[i].offsetX = game.level.launchers[i].position.x / 8;
                        fan2Models[i].offsetX = game.level.launchers[i].position.x / 8;
                        // A launcher rotated only about y keeps its height and takes its yaw. Any
                        // other orientation is rolled 90 and raised 2000 before the /8 scaling, so
                        // y 1000 gives 375.
                        if (game.level.launcherAngles[i].x == 0 && game.level.launcherAngles[i].z == 0 && game.level.launcherAngles[i].y != 0) {
                            fan1Models[i].setYaw(game.level.launcherYaws[i]);
                            fan1Models[i].offsetY = game.level.launchers[i].position.y / 8;
                            fan2Models[i].setYaw(game.level.launcherYaws[i]);
                            fan2Models[i].offsetY = game.level.launchers[i].position.y / 8;
                        } else {
                            fan1Models[i].setRoll(90);
                            fan1Models[i].offsetY = (game.level.launchers[i].position.y + 2000) / 8;
                            fan2Models[i].setRoll(90);
                            fan2Models[i].offsetY = (game.level.launchers[i].position.y + 2000) / 8;
                        }
                        fan1Models[i].offsetZ = game.level.launchers[i].position.z / 8;
                        fan2Models[i].offsetZ = game.level.launchers[i].position.z / 8;
                        fan1Drawn[i] = false;
                        launcherInView[i] = true;
                        launcherPushing[i] = false;
                    } catch (Exception ex) {
                        System.out.println("Exception in fans");
                        game.debugLog = new StringBuffer().append(" G6 ").append(ex.toString()).toString();
                    }
                }
                GameCanvas.frameCounter = 90;
                break;

            case 90:
                // The axes are crossed: x comes from centerY and y from centerX, as in the spot
                // where render parks the icon.
                bonusIconX = GameCanvas.centerY + 10;
                bonusIconY = GameCanvas.centerX - 45;
                triggerTouched = new boolean[game.level.triggerTotal];
                for (int i = 0; i < game.level.triggerTotal; i++) {
                    // Trigger meshes sit 20 units above their position at 1/8 scale.
                    game.trackMeshes[game.level.triggerVertexIndices[i]].offsetY = game.level.triggers[i].position.y / 8 + 20;
                    triggerTouched[i] = true;
                }
                jetEmitters = new ParticleEmitter[game.level.launcherTotal];
                for (int i = 0; i < game.level.launcherTotal; i++) {
                    Vector3D pos = new Vector3D(0, 0, 0);
                    // A launcher pushing vertically gets its jet 1500 above it. For the others the
                    // jet sits 300 below, with x and z set per push direction below, 1800 on the
                    // positive side and 2000 on the negative side.
                    if (game.level.launchers[i].direction.y != 0) {
                        pos.x = game.level.launchers[i].position.x;
                        pos.y = game.level.launchers[i].position.y + 1500;
                        pos.z = game.level.launchers[i].position.z;
                    } else {
                        pos.y = game.level.launchers[i].position.y - 300;
                    }
                    if (game.level.launchers[i].direction.y != 0) {
                        jetEmitters[i] = new ParticleEmitter("/jetScript.txt", game, pos);
                    } else if (game.level.launchers[i].direction.x != 0) {
                        // A launcher whose direction is all zero gets no emitter.
                        if (game.level.launchers[i].direction.x > 0) {
                            pos.x = game.level.launchers[i].position.x + 1800;
                            pos.z = game.level.launchers[i].position.z;
                            jetEmitters[i] = new ParticleEmitter("/PositiveX.txt", game, pos);
                        } else {
                            pos.x = game.level.launchers[i].position.x - 2000;
                            pos.z = game.level.launchers[i].position.z;
                            jetEmitters[i] = new ParticleEmitter("/NegativeX.txt", game, pos);
                        }
                    } else if (game.level.launchers[i].direction.z != 0) {
                        if (game.level.launchers[i].direction.z < 0) {
                            pos.x = game.level.launchers[i].position.x;
                            pos.z = game.level.launchers[i].position.z - 2000;
                            jetEmitters[i] = new ParticleEmitter("/NegativeZ.txt", game, pos);
                        } else {
                            pos.x = game.level.launchers[i].position.x;
                            pos.z = game.level.launchers[i].position.z + 1800;
                            jetEmitters[i] = new ParticleEmitter("/PositiveZ.txt", game, pos);
                        }
                    }
                }
                alternating = level.alternatingLaunchers;
                inGoal = false;
                goalTimer = 0;
                try {
                    if (level.launcherSettingCount != 0) {
                        for (int i = 0; i < level.launcherSettingCount; i++) {
                            // Each launcher setting copies its timing and power onto the launcher it
                            // names. A launcherIndex outside the launcher range throws, and the
                            // catch stops every remaining entry.
                            game.level.launchers[level.launcherSettings[i].launcherIndex].reach = level.launcherSettings[i].reach;
                            game.level.launchers[level.launcherSettings[i].launcherIndex].halfWidth = level.launcherSettings[i].halfWidth;
                            game.level.launchers[level.launcherSettings[i].launcherIndex].extendedReach = level.launcherSettings[i].extendedReach;
                            game.level.launchers[level.launcherSettings[i].launcherIndex].extendedHalfWidth = level.launcherSettings[i].extendedHalfWidth;
                            game.level.launchers[level.launcherSettings[i].launcherIndex].power = level.launcherSettings[i].power;
                            game.level.launchers[level.launcherSettings[i].launcherIndex].extendedPower = level.launcherSettings[i].extendedPower;
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("Exception Game : jetset  error");
                }

                GameCanvas.frameCounter = 95;
                break;

            case 95:
                try {
                    obstacles = new Actor[level.obstacleCount];
                    for (int i = 0; i < level.obstacleCount; i++) {
                        Vector3D pos;
                        pos = new Vector3D(0, 0, 0);
                        pos.x = level.obstaclePositions[i].x;
                        pos.y = level.obstaclePositions[i].y;
                        pos.z = level.obstaclePositions[i].z;
                        // Obstacle actors get fresh copies of the positions, so moving them does not
                        // change the level data.
                        obstacles[i] = new Actor(pos, level.obstacleAlongX[i]);
                    }
                    barrierColliders = new Actor[level.barrierCount];
                    goalBox = new Actor(game.level.goalPosition, level.goalOpenSide);
                    for (int i = 0; i < level.barrierCount; i++) {
                        Vector3D pos;
                        pos = new Vector3D(0, 0, 0);
                        pos.x = level.barriers[i].x;
                        pos.y = level.barriers[i].y;
                        pos.z = level.barriers[i].z;
                        barrierColliders[i] = new Actor(pos, level.barrierOnPlusX[i], level.barrierOnPlusZ[i]);
                    }
                } catch (Exception ex) {
                    System.out.println("Exception in OBS Rails");
                    game.debugLog = new StringBuffer().append(" G8 ").append(ex.toString()).toString();
                }
                GameCanvas.frameCounter = 99;
                break;

            case 99:
                try {
                    gameOver = false;
                    // Time bonus arrays are sized from level.timeBonusCount, and every bonus
                    // starts present and in view.
                    diamondModels = new Model3D[level.timeBonusCount];
                    diamondBoxes = new Actor[level.timeBonusCount];
                    bonusIconFlying = false;
                    diamondInView = new boolean[level.timeBonusCount];
                    diamondPresent = new boolean[level.timeBonusCount];
                    for (int i = 0; i < level.timeBonusCount; i++) {
                        Vector3D pos = new Vector3D(0, 0, 0);
                        Vector3D size = new Vector3D(80, 100, 80);
                        // The models use world/8, while the hit box below uses the bonus's full
                        // world coordinates.
                        pos.x = level.timeBonuses[i].x / 8;
                        pos.y = level.timeBonuses[i].y / 8;
                        pos.z = level.timeBonuses[i].z / 8;
                        diamondModels[i] = new Model3D("/diamond.mbac", ballTexture, null, false);
                        diamondModels[i].setCenter(GameCanvas.centerX, GameCanvas.centerY);
                        diamondModels[i].setFieldOfView(game.nearClip, 32767, 70);
                        diamondModels[i].offsetX = pos.x;
                        diamondModels[i].offsetY = pos.y;
                        diamondModels[i].offsetZ = pos.z;
                        pos.y += pos.y + 700;
                        diamondBoxes[i] = new Actor(new Vector3D(level.timeBonuses[i].x, level.timeBonuses[i].y, level.timeBonuses[i].z), size);
                        diamondInView[i] = true;
                        diamondPresent[i] = true;
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("Exception in LIves ").append(ex.toString()).toString());
                    game.debugLog = new StringBuffer().append(" G10 ").append(ex.toString()).toString();
                }

                // The countdown starts at the full limit, truncated to whole seconds.
                timeLeft = (int) maxTime;
                labels = new String[6];
                // The entries line up with the cases in update: 0 resume, 1 sound settings, 2
                // hints, 3 replay, 4 the track menu, and 5 quit.
                for (int i = 0; i < 6; i++) {
                    if (i == 1) {
                        labels[i] = BitmapFont.translate("SOUND MENU");
                    } else if (i == 2) {
                        labels[i] = BitmapFont.getString(85);
                    } else if (i == 0) {
                        labels[i] = BitmapFont.getString(i + 49);
                    } else if (i == 3) {
                        labels[i] = BitmapFont.getString(105);
                    } else if (i == 4) {
                        labels[i] = BitmapFont.getString(126);
                    } else {
                        labels[i] = BitmapFont.getString(89);
                    }
                }
                pauseMenu = new MenuScreen(labels, null, "SELECT", null, GameCanvas.screenHeight / 3 - 10, 7, 2, null, null, false, 10, 15);
                pauseMenu.centered = true;
                if (!scriptPlaying) {
                    setCinematicMode(false);
                }
                // 100 ends loading. render then waits for a key before play begins.
                GameCanvas.frameCounter = 100;
                break;
        }
    }

    /**
     * Runs one frame, in this order: loading, pause menu, sound submenu, first move, record entry
     * and level exit, quit prompt, fall respawn, game over, script skip, then gameplay or script
     * playback. Launchers, rope, doors and object meshes come next. The camera view and ball
     * integration run last, outside the main try.
     */
    public final void update() {
        // Only OutOfMemoryError is caught at this level. Other exceptions from code outside the
        // inner try blocks propagate out of update.
        try {
            // While loading, only step the loader and drop any pressed keys
            if (GameCanvas.frameCounter < 101 && pressKeyImage != null) {
                runLoadStep();
                // Clears the first 20 key states, so presses made during loading never reach
                // gameplay.
                for (int i = 0; i < 20; i++) {
                    game.keyStates[i] = false;
                }
                return;
            }

            // ---- Pause menu opened ----
            if (game.isKeyHeld(GameCanvas.keySoftRight) && !pauseMenuOpen && goalTimer < 1000 && !quitConfirm
                    && ballPos.y >= game.level.minY - 12000 && !replaying && !gameOver && liftFrame <= 0
                    || pauseRequested) {
                // The soft right key opens the menu only when the ball is above minY - 12000,
                // goalTimer is below 1000, and there is no quit prompt, replay, game over or lift.
                // pauseRequested opens it regardless.
                pauseMenu.reset();
                pauseRequested = false;
                pauseMenuOpen = true;
                // hintMode mirrors game.hintsOn inverted: 0 means hints on, 1 means off. Case 2
                // below toggles between the two.
                if (game.hintsOn) {
                    pauseMenu.hintMode = 0;
                } else {
                    pauseMenu.hintMode = 1;
                }
                // The looping track in musicPlayer runs only in music-only mode, so it is only
                // stopped and released here under that condition. Resume (case 0) recreates it
                // under the same condition.
                if (game.musicOn && !game.sfxOn) {
                    musicPlayer.stop();
                    musicPlayer.release();
                }
                // Clearing the key stops the next frame from reading it as another press.
                game.keyStates[GameCanvas.keySoftRight] = false;
            }
            // The menu stays modal while pauseMenuOpen holds. Every branch below returns, so no
            // gameplay code runs during a paused frame.
            if (pauseMenuOpen && !soundMenuOpen && ballPos.y >= game.level.minY - 13000 && goalTimer < 1000
                    && !gameOver) {
                boolean launcherHit = false;
                // launcherHit is true if any launcher pushed the ball in the last applyForces
                // call.
                for (int i = 0; i < game.level.launcherTotal; i++) {
                    if (launcherPushing[i]) {
                        launcherHit = true;
                    }
                }

                // The full item list (linesPerItem.length + 2) is offered only when the ball is
                // settled: grounded, on a launcher or on a surface, visible, and not in the goal
                // or lift. Otherwise skipIndex limits the menu to 3 entries.
                if (goalTimer <= 0 && liftFrame <= 0 && (ballBody.grounded || launcherHit || ballBody.onSurface)
                        && collideWithMesh) {
                    pauseMenu.skipIndex = pauseMenu.linesPerItem.length + 2;
                } else {
                    pauseMenu.skipIndex = 3;
                }

                if (game.isKeyHeld(GameCanvas.keyDown)) {
                    pauseMenu.moveDown();
                    game.keyStates[GameCanvas.keyDown] = false;
                    return;
                }
                if (game.isKeyHeld(GameCanvas.keyUp)) {
                    pauseMenu.moveUp();
                    game.keyStates[GameCanvas.keyUp] = false;
                    return;
                }
                if (game.isKeyHeld(GameCanvas.keySoftLeft) || game.isKeyHeld(GameCanvas.keyFire)) {
                    // Both confirm keys are cleared before acting, so one press selects one item.
                    game.keyStates[GameCanvas.keySoftLeft] = false;
                    game.keyStates[GameCanvas.keyFire] = false;
                    switch (pauseMenu.getSelected()) {
                        case 0: {                          // ---- Resume ----
                            pauseMenuOpen = false;
                            if (game.musicOn && !game.sfxOn) {
                                game.stopSounds();
                                // Resume rebuilds the music player that was stopped and released
                                // when the menu opened.
                                musicPlayer = new MidiPlayer(game.currentTrackPath);
                                musicPlayer.setLoopCount(-1);
                                musicPlayer.playing = true;
                                musicPlayer.play();
                            }
                            // Every resume saves with saveData(true).
                            game.saveData(true);
                            return;
                        }
                        case 1: {                          // ---- Sound settings ----
                            // game.soundSetting encodes the two flags: 0 is music only, 1 is effects only,
                            // 2 is silent. The left/right handlers below map it back.
                            if (game.musicOn) {
                                game.soundSetting = 0;
                            } else if (game.sfxOn) {
                                game.soundSetting = 1;
                            } else if (!game.musicOn && !game.sfxOn) {
                                game.soundSetting = 2;
                            }
                            soundMenuOpen = true;
                            game.settingsMenu.reset();
                            return;
                        }
                        case 2: {                          // ---- Hints on/off ----
                            if (pauseMenu.hintMode == 0) {
                                game.hintsOn = false;
                                pauseMenu.hintMode = 1;
                            } else if (pauseMenu.hintMode == 1) {
                                game.hintsOn = true;
                                pauseMenu.hintMode = 0;
                            }
                            return;
                        }
                        case 3: {                          // ---- Scripted camera replay ----
                            // Replay hands the view to freeCamera, sets every visibility flag true
                            // and caches the rope state. setCinematicMode can then rebuild the
                            // rope at 1/8 scale from the cache.
                            replaying = true;
                            freeCamera = new Camera(new Vector3D(0, 0, 500), new Vector3D(0, 0, -500),
                                    new Vector3D(0, 4096, 0));
                            for (int i = 0; i < game.level.platformTotal; i++) {
                                cachedPositions[i].x = rope.segments[i].position.x;
                                cachedPositions[i].y = rope.segments[i].position.y;
                                cachedPositions[i].z = rope.segments[i].position.z;
                                cachedCount[i] = rope.segments[i].count;
                                cachedPhase[i] = rope.segments[i].timer;
                                cachedActive[i] = rope.segments[i].active;
                            }
                            for (int i = 0; i < LevelLoader.vertexCount; i++) {
                                vertexVisible[i] = true;
                            }
                            for (int i = 0; i < level.timeBonusCount; i++) {
                                diamondInView[i] = true;
                            }
                            for (int i = 0; i < game.level.launcherTotal; i++) {
                                launcherInView[i] = true;
                            }
                            for (int i = 0; i < level.barrierCount; i++) {
                                barrierInView[i] = true;
                            }
                            try {
                                String scriptPath = "/" + "BSScript" + levelNumber + ".dat";
                                script = new BSplineCurve();
                                script.load(scriptPath);
                            } catch (Exception e) {
                                System.out.println("Exception Game : No Scripted File Found");
                                scriptPlaying = false;
                                game.debugLog = " G7 " + e.toString();
                            }

                            // setCinematicMode(true) divides model positions by 8 to match the
                            // script's coordinates.
                            setCinematicMode(true);
                            scriptPlaying = true;
                            pauseMenuOpen = false;
                            return;
                        }
                        case 4: {                           // ---- Level Select ----
                            // Builds a five-entry menu from strings 127 to 131, loads tracks,
                            // focuses and plays the selected one, and switches the canvas to state
                            // 17.
                            game.trackItems = new String[5];
                            for (int i = 0; i < game.trackItems.length; i++) {
                                game.trackItems[i] = BitmapFont.getString(i + 127);
                            }
                            game.currentMenu = new MenuScreen(game.trackItems, game.insideImage, "BACK",
                                    "", 50, 5, 5, null, null, false, 5, 15);
                            game.currentMenu.overlay = game.textFieldImage;
                            game.currentMenu.scrollBar = game.greenBall;
                            game.currentMenu.scrollThumb = game.greenGlow;
                            game.currentMenu.scrollArrow = game.redGlow;
                            game.loadTracks();
                            game.trackMenuOpen = true;
                            game.currentMenu.setFocusRow(game.selectedTrack);
                            game.musicTracks[game.selectedTrack].playing = true;
                            game.musicTracks[game.selectedTrack].play();
                            game.state = 17;
                            return;
                        }
                        case 5: {                           // ---- Quit prompt ----
                            // Quit hands over to the quit prompt. There, the right soft key comes
                            // back to this menu with item 5 selected.
                            pauseMenuOpen = false;
                            game.keyStates[GameCanvas.keySoftRight] = false;
                            quitConfirm = true;
                            return;
                        }
                        default:
                            return;
                    }
                }
                return;
            }
            // Reached only when the pause menu is not active this frame, so pauseMenuOpen is cleared
            // before gameplay and the sound submenu run.
            pauseMenuOpen = false;
            // Up and down also clear the confirm keys, so moving the cursor cannot select an entry
            // in the same frame.
            if (soundMenuOpen) {
                if (game.isKeyHeld(GameCanvas.keyDown)) {
                    game.settingsMenu.moveDown();
                    game.keyStates[GameCanvas.keyDown] = false;
                    game.keyStates[GameCanvas.keySoftLeft] = false;
                    game.keyStates[GameCanvas.keyFire] = false;
                } else if (game.isKeyHeld(GameCanvas.keyUp)) {
                    game.settingsMenu.moveUp();
                    game.keyStates[GameCanvas.keyUp] = false;
                    game.keyStates[GameCanvas.keySoftLeft] = false;
                    game.keyStates[GameCanvas.keyFire] = false;
                }
                // Row 0 cycles soundSetting with left/right and wraps 0→2 and 2→0. Row 1 closes the
                // submenu and goes back to the pause menu.
                switch (game.settingsMenu.getSelected()) {
                    case 0: {
                        if (game.isKeyHeld(GameCanvas.keyLeft)) {
                            // Wrapping keeps soundSetting in 0..2. The two flags are set from it so
                            // they never disagree with the stored mode.
                            --game.soundSetting;
                            if (game.soundSetting < 0) {
                                game.soundSetting = 2;
                            }
                            if (game.soundSetting == 0) {
                                game.sfxOn = false;
                                game.musicOn = true;
                            } else if (game.soundSetting == 1) {
                                game.sfxOn = true;
                                game.musicOn = false;
                            } else if (game.soundSetting == 2) {
                                game.sfxOn = false;
                                game.musicOn = false;
                            }
                            game.keyStates[GameCanvas.keyLeft] = false;
                            return;
                        } else if (game.isKeyHeld(GameCanvas.keyRight)) {
                            ++game.soundSetting;
                            if (game.soundSetting > 2) {
                                game.soundSetting = 0;
                            }
                            if (game.soundSetting == 0) {
                                game.sfxOn = false;
                                game.musicOn = true;
                            } else if (game.soundSetting == 1) {
                                game.sfxOn = true;
                                game.musicOn = false;
                            } else if (game.soundSetting == 2) {
                                game.sfxOn = false;
                                game.musicOn = false;
                            }
                            game.keyStates[GameCanvas.keyRight] = false;
                            return;
                        }
                        if (game.isKeyHeld(GameCanvas.keyFire) || game.isKeyHeld(GameCanvas.keySoftLeft)) {
                            game.keyStates[GameCanvas.keySoftLeft] = false;
                            game.keyStates[GameCanvas.keyFire] = false;
                            return;
                        }
                        return;
                    }
                    case 1: {
                        if (game.isKeyHeld(GameCanvas.keyFire) || game.isKeyHeld(GameCanvas.keySoftLeft)) {
                            soundMenuOpen = false;
                            pauseMenuOpen = true;
                            game.keyStates[GameCanvas.keySoftLeft] = false;
                            game.keyStates[GameCanvas.keyFire] = false;
                        }
                        return;
                    }
                    default:
                        return;
                }
            }

            // First movement key pressed in this attempt
            if (!moved && !pauseMenuOpen && (game.keyStates[GameCanvas.keyNum2] || game.keyStates[GameCanvas.keyNum4]
                    || game.keyStates[GameCanvas.keyNum6] || game.keyStates[GameCanvas.keyNum8]
                    || game.keyStates[GameCanvas.keyNum5] || game.keyStates[GameCanvas.keyLeft]
                    || game.keyStates[GameCanvas.keyRight] || game.keyStates[GameCanvas.keyUp]
                    || game.keyStates[GameCanvas.keyDown] || game.keyStates[GameCanvas.keyFire])) {
                // The first move of an attempt costs one second of the countdown.
                moved = true;
                timeLeft--;
            }

            // ---- New-record initials entry ----
            if (newRecord && liftFrame > 50) {
                // Initials are edited only once the lift has finished (liftFrame 51) and only when
                // newRecord is set.
                if (game.isKeyHeld(GameCanvas.keyUp)) {
                    // Cycles the letter at initialCursor backwards through A–Z. Adding 26 keeps the
                    // operand of % non-negative, so 'A' (65) gives (65-1+26-65)%26 = 25, which is
                    // 'Z'.
                    game.playerInitials = game.playerInitials.substring(0, game.initialCursor)
                            + (char) (65 + (game.playerInitials.charAt(game.initialCursor) - 1 + 26 - 65) % 26)
                            + game.playerInitials.substring(game.initialCursor + 1);
                    game.keyStates[GameCanvas.keyUp] = false;
                } else if (game.isKeyHeld(GameCanvas.keyDown)) {
                    // Down cycles forward: 'Z' (90) gives (90 + 1 - 65) % 26 = 0, which is 'A'.
                    game.playerInitials = game.playerInitials.substring(0, game.initialCursor)
                            + (char) (65 + (game.playerInitials.charAt(game.initialCursor) + 1 - 65) % 26)
                            + game.playerInitials.substring(game.initialCursor + 1);
                    game.keyStates[GameCanvas.keyDown] = false;
                } else if (game.isKeyHeld(GameCanvas.keyLeft)) {
                    // initialCursor is the cursor over the four initials ("AAAA") and wraps within
                    // 0..3.
                    --game.initialCursor;
                    if (game.initialCursor < 0) {
                        game.initialCursor = 3;
                    }
                    game.keyStates[GameCanvas.keyLeft] = false;
                } else if (game.isKeyHeld(GameCanvas.keyRight)) {
                    ++game.initialCursor;
                    if (game.initialCursor > 3) {
                        game.initialCursor = 0;
                    }
                    game.keyStates[GameCanvas.keyRight] = false;
                } else if (game.isKeyHeld(GameCanvas.keyFire) || game.isKeyHeld(GameCanvas.keySoftLeft)) {
                    game.keyStates[GameCanvas.keyFire] = false;
                    game.keyStates[GameCanvas.keySoftLeft] = false;
                    // Confirming leaves the level: reset the lift, save, release everything, reset
                    // the loader counter, then build the next level's screen.
                    liftHeight = 0;

                    liftFrame = 0;

                    game.saveData(false);
                    releaseResources();
                    GameCanvas.frameCounter = 0;

                    // The level chain has jumps: 37 goes to 1, 14 to 16, 16 to 18, 21 to 23, and
                    // 26 ends in state 8, while others go to levelNumber + 1. levelNumber is
                    // changed first, so the score code below sees 0, 15, 17 or 22 for those four.
                    if (levelNumber == 37) {
                        levelNumber = 0;
                        game.screens[3] = new CollisionChecker(game, levelNumber + 1);
                    } else if (levelNumber == 14) {
                        levelNumber = 15;
                        game.screens[3] = new CollisionChecker(game, levelNumber + 1);
                    } else if (levelNumber == 16) {
                        levelNumber = 17;
                        game.screens[3] = new CollisionChecker(game, levelNumber + 1);
                    } else if (levelNumber == 21) {
                        levelNumber = 22;
                        game.screens[3] = new CollisionChecker(game, levelNumber + 1);
                    } else if (levelNumber == 26) {
                        GameCanvas.frameCounter = 0;

                        game.saveData(true);
                        game.state = 8;

                    } else {
                        game.screens[3] = new CollisionChecker(game, levelNumber + 1);
                    }

                    // The percentage picks a medal tier, which is stored in the score alongside
                    // the time.
                    float percentageScore = 0;
                    long awardStarTime = 0;

                    // finalTime is in hundredths and maxTime in seconds, so the ratio is a
                    // percentage of the limit. The tier is stored in the hundred-thousands digit.
                    // For example, finalTime 4000 with maxTime 100 gives 40, which is stored as
                    // 104000. The comparison at the lift strips this digit again with % 100000.
                    percentageScore = finalTime / maxTime;
                    if (percentageScore <= 50) {
                        awardStarTime = finalTime + 100000;
                    } else if (percentageScore > 50 && percentageScore <= 65) {
                        awardStarTime = finalTime + 200000;
                    } else if (percentageScore > 65) {
                        awardStarTime = finalTime + 300000;
                    }

                    // The score slot comes from the possibly adjusted levelNumber. Adjusted 15
                    // saves to slot 21, level 5 to slot 12, and level 33 to slot 3. A value that
                    // matches no branch saves nothing.
                    if (levelNumber > 30) {
                        ((HighScoreManager) game.screens[15]).saveScore(game.playerInitials, awardStarTime, levelNumber - 30);
                    } else if (levelNumber == 15) {
                        ((HighScoreManager) game.screens[15]).saveScore(game.playerInitials, awardStarTime, levelNumber + 6);
                    } else if (levelNumber == 17) {
                        ((HighScoreManager) game.screens[15]).saveScore(game.playerInitials, awardStarTime, levelNumber + 5);
                    } else if (levelNumber >= 18 && levelNumber <= 20) {
                        ((HighScoreManager) game.screens[15]).saveScore(game.playerInitials, awardStarTime, levelNumber + 5);
                    } else if (levelNumber == 22) {
                        ((HighScoreManager) game.screens[15]).saveScore(game.playerInitials, awardStarTime, levelNumber + 4);
                    } else if (levelNumber > 22 && levelNumber < 27) {
                        ((HighScoreManager) game.screens[15]).saveScore(game.playerInitials, awardStarTime, levelNumber + 4);
                    } else if (levelNumber >= 0 && levelNumber < 14) {
                        ((HighScoreManager) game.screens[15]).saveScore(game.playerInitials, awardStarTime, levelNumber + 7);
                    }

                    // The initials go back to AAAA and the cursor to 0 for the next entry.
                    game.playerInitials = "AAAA";
                    game.initialCursor = 0;

                    // Levels 3 and 13 end a theme. The theme switches and the level menu jumps to
                    // entry 10 or 20; any other level steps the menu one entry on.
                    if (levelNumber == 3) {
                        GameCanvas.colorTheme = 1;
                        ((LevelMenu) game.screens[6]).selected = 10;
                    } else if (levelNumber == 13) {
                        GameCanvas.colorTheme = 2;
                        ((LevelMenu) game.screens[6]).selected = 20;
                    } else {
                        ++((LevelMenu) game.screens[6]).selected;
                    }

                    if (levelNumber != 26) {
                        // bestTime for the next level comes from the level menu's table, in the
                        // same tier-plus-hundredths packing used above.
                        game.bestTime = ((LevelMenu) game.screens[6]).levelTimes[((LevelMenu) game.screens[6]).selected];
                        return;
                    }
                    ((LevelMenu) game.screens[6]).selected = 0;
                    return;
                }
            } else if (liftFrame > 50) {
                // The exit without a record saves no score. Level 26 goes to state 8, and the
                // other levels chain as in the record branch.
                liftHeight = 0;
                liftFrame = 0;

                game.saveData(false);
                releaseResources();
                GameCanvas.frameCounter = 0;

                if (levelNumber == 26) {
                    GameCanvas.frameCounter = 0;

                    game.saveData(true);
                    game.state = 8;

                } else if (levelNumber == 37) {
                    levelNumber = 0;
                    game.screens[3] = new CollisionChecker(game, levelNumber + 1);
                } else if (levelNumber == 14) {
                    levelNumber = 15;
                    game.screens[3] = new CollisionChecker(game, levelNumber + 1);
                } else if (levelNumber == 16) {
                    levelNumber = 17;
                    game.screens[3] = new CollisionChecker(game, levelNumber + 1);
                } else if (levelNumber == 21) {
                    levelNumber = 22;
                    game.screens[3] = new CollisionChecker(game, levelNumber + 1);
                } else {
                    game.screens[3] = new CollisionChecker(game, levelNumber + 1);
                }
                if (levelNumber == 3) {
                    GameCanvas.colorTheme = 1;
                } else if (levelNumber == 13) {
                    GameCanvas.colorTheme = 2;
                }

                game.playerInitials = "AAAA";
                game.initialCursor = 0;

                if (levelNumber == 3) {
                    GameCanvas.colorTheme = 1;
                    ((LevelMenu) game.screens[6]).selected = 10;
                } else if (levelNumber == 13) {
                    GameCanvas.colorTheme = 2;
                    ((LevelMenu) game.screens[6]).selected = 20;
                } else {
                    ++((LevelMenu) game.screens[6]).selected;
                }

                if (levelNumber != 26) {
                    game.bestTime = ((LevelMenu) game.screens[6]).levelTimes[((LevelMenu) game.screens[6]).selected];
                    return;
                }
                ((LevelMenu) game.screens[6]).selected = 0;
                return;
            }

            // ---- Quit confirmation ----
            if (quitConfirm) {
                // Fire or the left soft key quits to the main menu (state 2) after releasing
                // everything. The right soft key returns to the pause menu. Any other frame just
                // waits.
                if (!game.isKeyHeld(GameCanvas.keySoftLeft) && !game.isKeyHeld(GameCanvas.keyFire)) {
                    if (game.isKeyHeld(GameCanvas.keySoftRight)) {
                        game.keyStates[GameCanvas.keySoftRight] = false;
                        quitConfirm = false;
                        pauseMenuOpen = true;
                        pauseMenu.selected = 5;
                    }
                    return;
                }
                game.keyStates[GameCanvas.keySoftLeft] = false;
                game.keyStates[GameCanvas.keyFire] = false;
                releaseResources();
                GameCanvas.frameCounter = 0;
                game.saveData(true);
                game.mainMenu.reset();
                game.mainMenu.resetSlide();
                game.state = 2;
                return;
            }
            // Once the airborne ball is 1000 below minY, its vertical velocity is multiplied by 20
            // each frame and an offset of twice that is added.
            if (!ballBody.grounded && ballPos.y < game.level.minY - 1000) {
                ballBody.velocity.y = ballBody.velocity.y * 20;
                ballBody.setOffset(new Vector3D(ballBody.velocity.x, ballBody.velocity.y * 2, ballBody.velocity.z));
            }

            // ---- Fell out of the level: respawn at the nearest usable start point ----
            if (ballPos.y < game.level.minY - 23000) {
                // Respawn: find the loader element nearest the collision mesh position by
                // Manhattan distance, skipping types 5, 6 and 15 to 25. Moving platforms (type 14)
                // are measured at their mesh offset.
                goalTimer = 0;
                inGoal = false;
                int nearest = 0;
                resetPending = false;
                for (int i = 0; i < LevelLoader.vertexCount; i++) {
                    if ((LevelLoader.types[i] < 15 || LevelLoader.types[i] > 25)
                            && LevelLoader.types[i] != 5 && LevelLoader.types[i] != 6) {
                        double distance;
                        if (LevelLoader.types[i] != 14) {
                            distance = Math.abs(LevelLoader.vertices[i].x - collisionMesh.position.x)
                                    + Math.abs(LevelLoader.vertices[i].y - collisionMesh.position.y)
                                    + Math.abs(LevelLoader.vertices[i].z - collisionMesh.position.z);
                        } else {
                            distance = Math.abs(game.trackMeshes[i].offsetX - collisionMesh.position.x)
                                    + Math.abs(game.trackMeshes[i].offsetY - collisionMesh.position.y)
                                    + Math.abs(game.trackMeshes[i].offsetZ - collisionMesh.position.z);
                        }
                        if (distance < closestDist) {
                            closestDist = distance;
                            nearest = i;
                        }
                    }
                }

                // Level overrides choose fixed elements when switches are pressed: level 8 uses 10
                // or 11, level 10 uses 7 once every pickup is pressed, level 9 uses 12, and level
                // 26 maps 24 to 26 onto 23.
                if (levelNumber == 8 && LevelLoader.types[nearest] == 14) {
                    if (level.switches[0].pressed) {
                        nearest = 10;
                    }
                    if (level.switches[1].pressed) {
                        nearest = 11;
                    }
                }
                if (levelNumber == 10) {
                    boolean allPressed = true;
                    if (LevelLoader.types[nearest] == 14) {
                        for (int i = 0; i < game.level.pickupTotal; i++) {
                            if (!level.switches[i].pressed) {
                                allPressed = false;
                            }
                        }
                        if (allPressed) {
                            nearest = 7;
                        }
                    }
                }
                if (levelNumber == 9 && LevelLoader.types[nearest] == 14 && level.switches[0].pressed
                        && level.switches[1].pressed) {
                    nearest = 12;
                }
                if (levelNumber == 26 && (nearest == 24 || nearest == 26 || nearest == 25)) {
                    nearest = 23;
                }

                boolean blocked = false;
                int tries = 0;
                // Steps down from nearest until an element of type 0, 1 or 3 has no launcher
                // within 2000 and no blocking panel. After vertexCount tries the search stops and
                // ballPos keeps the last value written to it.
                while (true) {
                    if (tries < LevelLoader.vertexCount) {
                        if (LevelLoader.types[nearest] != 0 && LevelLoader.types[nearest] != 1
                                && LevelLoader.types[nearest] != 3) {
                            nearest--;
                            tries++;
                            continue;
                        }
                        ballPos.x = LevelLoader.vertices[nearest].x;
                        ballPos.y = LevelLoader.vertices[nearest].y;
                        ballPos.z = LevelLoader.vertices[nearest].z;
                        for (int i = 0; i < game.level.launcherTotal; i++) {
                            if (Math.abs(ballPos.x - game.level.launchers[i].position.x)
                                    + Math.abs(ballPos.y - game.level.launchers[i].position.y)
                                    + Math.abs(ballPos.z - game.level.launchers[i].position.z) < 2000) {
                                blocked = true;
                            }
                        }
                        // resolveCollisions runs for the candidate and refreshes panelTouched,
                        // which the check below reads.
                        resolveCollisions();
                        for (int i = 0; i < game.level.panelTotal; i++) {
                            if (panelTouched[i] && game.level.panels[i].collider.kind == 0 && ballIndex == 1) {
                                blocked = true;
                            }
                        }
                        if (blocked) {
                            blocked = false;
                            nearest--;
                            tries++;
                            continue;
                        }
                        ballPos.x = LevelLoader.vertices[nearest].x;
                        ballPos.y = LevelLoader.vertices[nearest].y;
                        ballPos.z = LevelLoader.vertices[nearest].z;
                    }
                    if (levelNumber == 19) {
                        ballPos.y -= 1000;
                    }

                    // Nudge panels lying on the respawn point
                    // Panels within 1000 (Manhattan) of the respawn point get a 150,0,150 impulse
                    // so they do not sit on the ball. A kind-0 panel is left alone when ballIndex
                    // is 1.
                    Vector3D reset = new Vector3D(150, 0, 150);
                    for (int i = 0; i < game.level.panelTotal; i++) {
                        Vector3D panelPosition = game.level.panels[i].collider.position;
                        double resetDistance = Math.abs(panelPosition.x - ballPos.x)
                                + Math.abs(panelPosition.y - ballPos.y)
                                + Math.abs(panelPosition.z - ballPos.z);
                        if (resetDistance < 1000.0
                                && (game.level.panels[i].collider.kind != 0 || ballIndex != 1)) {
                            game.level.panels[i].body.applyImpulse(reset);
                        }
                    }

                    // The ball reappears 2000 above the chosen point, with every key cleared and
                    // moved reset, so the first key costs a second again.
                    ballPos.y += 2000;
                    for (int i = 0; i < 20; i++) {
                        game.keyStates[i] = false;
                    }

                    moved = false;

                    // A respawn costs a second unless exactly 1 is left. Reaching 0 ends the game
                    // with the decimals shown as 0.
                    if (timeLeft >= 2 || timeLeft < 1) {
                        timeLeft--;
                    }
                    if (timeLeft <= 0) {
                        timeLeft = 0;
                        hundredths = 0;
                        gameOver = true;
                    }
                    ballBody.resetTo(ballPos);
                    closestDist = 5E06;

                    panPosition.x = cameraPosition.x;
                    panPosition.y = cameraPosition.y;
                    panPosition.z = cameraPosition.z;

                    panEnd.x = ballPos.x + offsetX;
                    panEnd.y = ballPos.y + offsetY;
                    panEnd.z = ballPos.z + offsetZ;

                    // The pan covers the gap from the old camera to the new one in panSteps
                    // frames. A 3000 drop in y gives 200 per frame.
                    panStep.x = (panPosition.x - panEnd.x) / panSteps;
                    panStep.y = (panPosition.y - panEnd.y) / panSteps;
                    panStep.z = (panPosition.z - panEnd.z) / panSteps;

                    // With 2 or fewer seconds left the pan is skipped.
                    if (timeLeft > 2) {
                        respawnPan = true;
                    }
                    falling = false;
                    fallThreshold = -137;

                    try {
                        // The ball axis is reset to +x, and both axes are normalized to 4096.
                        game.ballModels[ballIndex].axis.x = 4096;
                        game.ballModels[ballIndex].axis.y = 0;
                        game.ballModels[ballIndex].axis.z = 0;

                        normalizeVector(game.ballModels[ballIndex].axis, game.ballModels[ballIndex].axis);
                        normalizeVector(rollAxis, rollAxis);
                        collideWithMesh = true;

                        if (railVertexCount > 0) {
                            railTrack.reset();
                        }

                        // Restores every zone platform to its start state. The inner zone loop
                        // runs once per mesh, and only the mesh that matches a zone's vertex index
                        // gets its pose and position reset.
                        for (int mesh = 0; mesh < LevelLoader.vertexCount; mesh++) {
                            for (int zone = 0; zone < game.level.zoneTotal; zone++) {
                                platformPositions[zone].x = game.level.zonePositions[zone].x;
                                platformPositions[zone].y = game.level.zonePositions[zone].y;
                                platformPositions[zone].z = game.level.zonePositions[zone].z;

                                platformInPlay[zone] = true;
                                platformTimers[zone] = -1;
                                game.level.zones[zone].touching = false;
                                game.level.zones[zone].triggered = false;
                                platformAngles[zone] = 0;

                                if (mesh == game.level.zoneVertexIndices[zone]) {
                                    game.trackMeshes[mesh].setCenter(GameCanvas.centerX, GameCanvas.centerY);
                                    game.trackMeshes[mesh].setFieldOfView(128, 32767, 70);
                                    game.trackMeshes[mesh].setPitch(0);
                                    game.trackMeshes[mesh].setRoll(0);

                                    if (LevelLoader.angles[mesh].y != 0) {
                                        if (LevelLoader.angles[mesh].y < 0) {
                                            game.trackMeshes[mesh].setYaw(-LevelLoader.yaws[mesh]);
                                        } else {
                                            game.trackMeshes[mesh].setYaw(LevelLoader.yaws[mesh]);
                                        }
                                    }
                                    game.trackMeshes[mesh].offsetX = LevelLoader.vertices[mesh].x;
                                    game.trackMeshes[mesh].offsetY = LevelLoader.vertices[mesh].y;
                                    game.trackMeshes[mesh].offsetZ = LevelLoader.vertices[mesh].z;

                                    // zonePositions[zone] now refers to the loader's vertex object
                                    // itself.
                                    game.level.zonePositions[zone] = LevelLoader.vertices[mesh];
                                }
                            }
                        }
                        // Whether or not the reset throws, the loop ends after this pass.
                        break;
                    } catch (Exception e) {
                        System.out.println(" Exception in reset" + e);
                        e.printStackTrace();
                        game.debugLog = " 10 " + e.toString();
                        break;
                    }
                }
            }
            // Game over stops the music, then waits for a confirm to release the level and go to
            // state 19.
            if (gameOver) {
                if (game.musicOn && !game.sfxOn) {
                    musicPlayer.stop();
                }
                if (!game.isKeyHeld(GameCanvas.keySoftLeft) && !game.isKeyHeld(GameCanvas.keyFire)) {
                    return;
                }
                game.keyStates[GameCanvas.keySoftLeft] = false;
                game.keyStates[GameCanvas.keyFire] = false;

                releaseResources();
                GameCanvas.frameCounter = 0;
                game.state = 19;
                return;
            }

            // ---- Skip the scripted camera / leave the free camera ----
            if ((game.isKeyHeld(GameCanvas.keySoftLeft) || game.isKeyHeld(GameCanvas.keyFire)) && scriptPlaying
                    && !replaying || game.isKeyHeld(GameCanvas.keySoftRight) && replaying) {
                // Skipping the intro caches the rope state and starts the intro text. Leaving a
                // replay disposes freeCamera and reopens the pause menu. Both paths call
                // setCinematicMode(false) to restore world-scale positions.
                scriptPlaying = false;
                script.dispose();
                script = null;
                scriptFrame = 0;
                game.keyStates[GameCanvas.keySoftLeft] = false;
                game.keyStates[GameCanvas.keyFire] = false;
                if (!replaying) {
                    for (int i = 0; i < game.level.platformTotal; i++) {
                        cachedPositions[i].x = rope.segments[i].position.x;
                        cachedPositions[i].y = rope.segments[i].position.y;
                        cachedPositions[i].z = rope.segments[i].position.z;

                        cachedCount[i] = rope.segments[i].count;
                        cachedPhase[i] = rope.segments[i].timer;
                        cachedActive[i] = rope.segments[i].active;
                    }
                    introDone = false;
                }
                setCinematicMode(false);
                if (replaying) {
                    freeCamera.dispose();
                    freeCamera = null;
                    pauseMenuOpen = true;
                    game.keyStates[GameCanvas.keySoftRight] = false;
                }
                replaying = false;
                for (int i = 0; i < 20; i++) {
                    game.keyStates[i] = false;
                }
            }
            if (screenshotTaken) {
                screenshotTaken = false;
                screenshot = null;
            }
            if (!scriptPlaying) {
                if (cameraCutFrame == 0) {
                    if (goalTimer < 1000 && !gameOver && !respawnPan) {
                        updateControls();
                        updateHeading();
                    } else if (goalTimer > 1000) {
                        rollAngle = 0;
                        spinAngle = 0;
                    }

                    // The goal box correction applies only after the first move and while the ball
                    // is above minY - 10000.
                    if (!inGoal && !gameOver && moved && ballPos.y >= game.level.minY - 10000) {
                        checkGoalBox();
                    }
                    if (!respawnPan) {
                        updateCamera();
                    } else {
                        updateRespawnPan();
                    }
                } else {
                    // A confirm during a cut jumps to frame 29, so the updateCameraCut call below
                    // ends the cut in this frame.
                    if (game.isKeyHeld(GameCanvas.keySoftLeft) || game.isKeyHeld(GameCanvas.keyFire)) {
                        game.keyStates[GameCanvas.keySoftLeft] = false;
                        game.keyStates[GameCanvas.keyFire] = false;
                        cameraCutFrame = 29;
                    }
                    updateCameraCut();
                }
                updateTriangles();
                if (gameOver) {
                    return;
                }

                // Gravity boxes act only on the three levels that create them.
                if (levelNumber == 14) {
                    for (int i = 0; i < 3; i++) {
                        if (gravityBoxes[i].intersectsBox(probe)) {
                            ballBody.applyImpulse(gravityBoxes[i].computeGravity(probe, ballBody.velocity.y));
                        }
                    }
                } else if ((levelNumber == 19 || levelNumber == 36) && gravityBoxes[0].intersectsBox(probe)) {
                    ballBody.applyImpulse(gravityBoxes[0].computeGravity(probe, ballBody.velocity.y));
                }

                // Falling starts when vertical speed drops below fallThreshold (-137) while the
                // ball is not spinning, not carried by the rope (probe.active), not grounded and
                // not on a surface.
                if (ballBody.velocity.y < fallThreshold && !ballBody.isSpinning() && !probe.active && !ballBody.grounded
                        && !ballBody.onSurface && !falling) {
                    falling = true;
                }
                if (ballBody.grounded && falling) {
                    bobBall();

                    if (bobTicks == 0) {
                        falling = false;
                        bouncing = false;
                    }
                }
                // On landing, backgroundScroll is adjusted by the ground velocity along the current up
                // direction, scaled down by 32. cameraAngle is in units where 4096 is a full turn. For
                // example, shiftX -320 at cameraAngle 1024 adds 10.
                if (ballBody.landed && cameraCutFrame == 0) {
                    if (cameraAngle == 1024 && !turning) {
                        backgroundScroll += -shiftX >> 5;
                    } else if (cameraAngle == 3072 && !turning) {
                        backgroundScroll += shiftX >> 5;
                    } else if (cameraAngle == 2048 && !turning) {
                        backgroundScroll += -shiftZ >> 5;
                    } else if ((cameraAngle == 4096 || cameraAngle == 0) && !turning) {
                        backgroundScroll += shiftZ >> 5;
                    }
                }

                // ---- Rotation zones ----
                try {
                    // A touched zone starts its timer at 1. The timer grows by elapsed time capped
                    // at 50 ms (fixed 40 on levels 25 and 26), two thirds of that while spinning.
                    // Ball 0 triggers it at once when falling faster than 100, otherwise after 650
                    // ms; ball 1 after 850 ms; at 1500 ms it triggers regardless.
                    for (int i = 0; i < game.level.zoneTotal; i++) {
                        if (platformInPlay[i]) {
                            if (game.level.zones[i].update(probe) && platformTimers[i] < 0) {
                                platformTimers[i] = 1;
                            }
                            if (platformTimers[i] > 0 && platformTimers[i] < 1500) {
                                int time;
                                if (game.elapsedMs > 50) {
                                    time = 50;
                                } else {
                                    time = game.elapsedMs;
                                }
                                if (levelNumber == 25 || levelNumber == 26) {
                                    time = 40;
                                }
                                if (ballBody.isSpinning()) {
                                    // With 45 ms elapsed, a spinning ball adds 30 to the timer.
                                    platformTimers[i] += time * 2 / 3;
                                } else {
                                    platformTimers[i] += time;
                                }

                                if (ballIndex == 0 && ballBody.velocity.y < -100) {
                                    // The zone sound plays only on the frame the zone first
                                    // becomes triggered.
                                    if (!game.level.zones[i].triggered && game.sfxOn) {
                                        game.sounds[5].playing = true;
                                        game.sounds[5].play();
                                        game.sounds[5].playing = false;
                                    }
                                    game.level.zones[i].activate();
                                }
                                if (ballIndex == 0 && platformTimers[i] > 650 || ballIndex == 1 && platformTimers[i] > 850) {
                                    if (!game.level.zones[i].triggered && game.sfxOn) {
                                        game.sounds[5].playing = true;
                                        game.sounds[5].play();
                                        game.sounds[5].playing = false;
                                    }
                                    game.level.zones[i].activate();
                                }
                            } else if (platformTimers[i] >= 1500) {
                                game.level.zones[i].activate();
                                falling = false;
                            }
                        }
                    }
                    // collideWithMesh ends false if the ball is inside any triggered zone. Otherwise
                    // it is set true on each pass, so with zoneTotal 0 the flag is left as it was.
                    for (int i = 0; i < game.level.zoneTotal; i++) {
                        if (game.level.zones[i].update(probe) && game.level.zones[i].triggered) {
                            collideWithMesh = false;
                            break;
                        }
                        collideWithMesh = true;
                    }
                    // Triggered platforms are lowered only when the level has zones.
                    if (game.level.zoneTotal > 0) {
                        lowerPlatforms();
                    }
                } catch (Exception e) {
                    System.out.println("Rot detection" + e.toString());
                    game.debugLog = " 7 " + e.toString();
                }

                // ---- Tutorial hints ----
                if (GameCanvas.colorTheme == 0 && levelNumber > 30 && !pauseMenuOpen) {
                    for (int i = 0; i < level.hintBoxCount; i++) {
                        if (level.hintBoxActive[i]) {
                            if (level.hintBoxes[i].intersectsBox(probe)) {
                                if (!hintShown[i]) {
                                    if (game.hintsOn) {
                                        hintShowing = true;
                                        // handleKey stores the hint index. Returning here skips
                                        // the rest of this frame's gameplay and the camera view
                                        // update.
                                        handleKey(i);
                                        hintShown[i] = true;
                                        return;
                                    }
                                    level.hintBoxActive[i] = false;
                                    hintShowing = false;
                                    return;
                                }
                            } else if (hintShown[i]) {
                                try {
                                    level.hintBoxActive[i] = false;
                                    hintShowing = false;
                                    game.hintView.needsRebuild = true;
                                } catch (Exception e) {
                                    System.out.println(" LeftSoft display ");
                                    game.debugLog = " 20 " + e.toString();
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // Push panels and doors out of the goal area
                for (int p = 0; p < game.level.panelTotal; p++) {
                    // goalBox is the goal box. Panels and doors inside it are pushed out along
                    // their dominant horizontal axis: a base of 20 in the direction they already
                    // move plus a third of their velocity. For example, vx -60 gives a force x of
                    // -40. The push applies only while they are not rising (last vy < 10).
                    if (panelInPlay[p] && goalBox.intersectsBox(game.level.panels[p].collider)) {
                        Vector3D force = new Vector3D(0, 0, 0);
                        int xForce = 20;
                        int zForce = 20;

                        if (Math.abs(game.level.panels[p].body.velocity.x) > Math.abs(game.level.panels[p].body.velocity.z)) {
                            if (game.level.panels[p].body.velocity.x > 0) {
                                zForce = 0;
                            } else {
                                zForce = 0;
                                xForce = -20;
                            }
                        } else if (game.level.panels[p].body.velocity.z > 0) {
                            xForce = 0;
                        } else {
                            xForce = 0;
                            zForce = -20;
                        }

                        force.x = game.level.panels[p].body.velocity.x / 3 + xForce;
                        force.z = game.level.panels[p].body.velocity.z / 3 + zForce;

                        if (game.level.panels[p].body.lastVelocity.y < 10) {
                            game.level.panels[p].body.applyImpulse(force);
                        }
                    }
                }

                for (int d = 0; d < game.level.sliderTotal; d++) {
                    if (sliderInPlay[d] && goalBox.intersectsBox(game.level.sliders[d].collider)) {
                        Vector3D force = new Vector3D(0, 0, 0);
                        int xForce = 20;
                        int zForce = 20;

                        if (Math.abs(game.level.sliders[d].body.velocity.x) > Math.abs(game.level.sliders[d].body.velocity.z)) {
                            if (game.level.sliders[d].body.velocity.x > 0) {
                                zForce = 0;
                            } else {
                                zForce = 0;
                                xForce = -20;
                            }
                        } else if (game.level.sliders[d].body.velocity.z > 0) {
                            xForce = 0;
                        } else {
                            xForce = 0;
                            zForce = -20;
                        }

                        force.x = game.level.sliders[d].body.velocity.x / 3 + xForce;
                        force.z = game.level.sliders[d].body.velocity.z / 3 + zForce;

                        if (game.level.sliders[d].body.lastVelocity.y < 10) {
                            game.level.sliders[d].body.applyImpulse(force);
                        }
                    }
                }

                // ---- Ball inside the goal ----
                if (goalBox.intersectsBox(probe)) {
                    // atStart rises on the first goal frame, so the goal sound plays once when the
                    // ball becomes centred.
                    if (goalTimer == 0) {
                        atStart = true;
                    }
                    goalTimer += game.elapsedMs;
                    if (goalTimer > 2000) {
                        goalReached = true;
                    }
                    if (goalTimer > 2000) {
                        ballBody.active = false;
                    }
                    inGoal = true;
                    // timeUsed is the time used, maxTime minus the remaining timeLeft.
                    timeUsed = (int) maxTime - timeLeft;

                    // Each frame moves the ball a tenth of the gap plus one on each axis until x
                    // and z reach 0. A gap of 95 moves 10, then 85 moves 9.
                    if (!goalConfirmed && (dxToTarget != 0 || dzToTarget != 0)) {
                        Model3D goalMesh = game.trackMeshes[game.level.goalVertexIndex];
                        dxToTarget = Math.abs(goalMesh.offsetX - ballPos.x);
                        dyToTarget = Math.abs(goalMesh.offsetY - ballPos.y);
                        dzToTarget = Math.abs(goalMesh.offsetZ - ballPos.z);

                        if (dxToTarget > 0) {
                            ballPos.x = ballPos.x + (goalMesh.offsetX < ballPos.x ? -1 : 1) * (dxToTarget / 10 + 1);
                        }
                        if (dyToTarget > 0) {
                            ballPos.y = ballPos.y + (goalMesh.offsetY < ballPos.y ? -1 : 1) * (dyToTarget / 10 + 1);
                        }
                        if (dzToTarget > 0) {
                            ballPos.z = ballPos.z + (goalMesh.offsetZ < ballPos.z ? -1 : 1) * (dzToTarget / 10 + 1);
                        }
                        ballBody.setPosition(ballPos);
                    }
                    // Once the ball is centred, goalTimer grows twice per frame, here and on the
                    // first goal line.
                    if (dxToTarget == 0 && dzToTarget == 0) {
                        rollAngle = 0;
                        spinAngle = 0;
                        game.ballModels[ballIndex].spin = 0;

                        if (game.musicOn && !game.sfxOn) {
                            musicPlayer.stop();
                        }
                        if (game.musicOn && atStart) {
                            game.sounds[4].playing = true;
                            game.sounds[4].play();
                            game.sounds[4].playing = false;
                        }
                        goalTimer += game.elapsedMs;
                        if (game.sfxOn && atStart) {
                            game.sounds[4].playing = true;
                            game.sounds[4].play();
                            game.sounds[4].playing = false;
                            turnCount = 0;
                        }
                        atStart = false;
                    }
                } else {
                    goalTimer = 0;
                    // Outside the goal the probe is kept at 560 per side and goalEntryFacing
                    // follows the current cameraFacing.
                    probe.setSize(new Vector3D(560, 560, 560));
                    goalEntryFacing = cameraFacing;
                }

                // ---- Goal lift and score ----
                if (dxToTarget == 0 && dzToTarget == 0) {
                    // The first confirm jumps the panel to stage 4 and sets goalConfirmed. After
                    // render sets goalOpen, a further confirm sets confirmed.
                    if ((game.isKeyHeld(GameCanvas.keySoftLeft) || game.isKeyHeld(GameCanvas.keyFire)) && !confirmed) {
                        liftHeight = game.level.goalPosition.y;
                        goalConfirmed = true;
                        game.keyStates[GameCanvas.keySoftLeft] = false;
                        game.keyStates[GameCanvas.keyFire] = false;

                        if (slideState != 4) {
                            slideState = 4;
                        } else if (goalOpen) {
                            confirmed = true;
                        }
                    }
                    // slideX moves 30 right in panel stage 0 and 30 left in stage 1.
                    if (slideState == 0) {
                        slideX += 30;
                    } else if (slideState == 1) {
                        slideX -= 30;
                    }

                    // The exit lift needs cameraFacing to equal goalEntryFacing, the goal open and
                    // at least two turns. Until the camera matches, a camera key (num3, or num7
                    // when jumpState is 2) is simulated each frame.
                    if (confirmed && cameraFacing == goalEntryFacing && goalOpen && turnCount > 1) {
                        if (liftFrame == 0) {
                            tailEmitter.start();
                        }
                        // The lift runs 50 frames, raising by liftFrame×10 each. That totals
                        // 10×(0+…+49) = 12250, applied to the ball, lifted doors, goal mesh,
                        // emitter and beam alike.
                        if (liftFrame < 50) {
                            liftHeight += liftFrame * 10;

                            Vector3D lifted = new Vector3D(0, 0, 0);
                            // Sliders braking for at least 100 ms rise with the lift.
                            for (int i = 0; i < game.level.sliderTotal; i++) {
                                if (brakeTimes[i] >= 100) {
                                    lifted.x = game.level.sliders[i].body.position.x;
                                    lifted.y = game.level.sliders[i].body.position.y;
                                    lifted.z = game.level.sliders[i].body.position.z;
                                    lifted.y += liftFrame * 10;
                                    game.level.sliders[i].body.position.x = lifted.x;
                                    game.level.sliders[i].body.position.y = lifted.y;
                                    game.level.sliders[i].body.position.z = lifted.z;
                                    game.trackMeshes[game.level.sliderVertexIndices[i]].offsetY = liftHeight;
                                }
                            }
                            // ballPos becomes the body's own position object, so raising it here
                            // raises the body before setPosition.
                            ballPos = ballBody.position;
                            ballPos.y += liftFrame * 10;
                            ballBody.setPosition(ballPos);

                            game.ballModels[ballIndex].offsetY = liftHeight;
                            game.trackMeshes[game.level.goalVertexIndex].offsetY = liftHeight;
                            tailEmitter.setOffsetY(liftHeight - 1400);
                            beamModel.offsetY = liftHeight;

                            liftFrame++;
                        } else {
                            game.keyStates[GameCanvas.keyNum7] = false;
                            game.keyStates[GameCanvas.keyNum3] = false;

                            // Final time in hundredths. For example, timeUsed 12 with
                            // hundredths 40 gives 1100 + 60 = 1160.
                            finalTime = (timeUsed - 1) * 100;
                            finalTime += 100 - hundredths;

                            // A record needs a time within the limit and below the stored best
                            // with its tier digit removed. A best of 312345 compares as 12345.
                            if (finalTime <= maxTime * 100.0F) {
                                newRecord = finalTime < game.bestTime % 100000L;
                            } else {
                                newRecord = false;
                            }

                            liftFrame = 51;
                        }
                    } else if (jumpState != 2) {
                        game.keyStates[GameCanvas.keyNum3] = true;
                    } else {
                        game.keyStates[GameCanvas.keyNum7] = true;
                    }
                    if (confirmed && cameraFacing != goalEntryFacing) {
                        if (jumpState != 2) {
                            game.keyStates[GameCanvas.keyNum3] = true;
                        } else {
                            game.keyStates[GameCanvas.keyNum7] = true;
                        }
                    }
                }

                // Object systems run only when the level has them. An exception skips the rest of
                // this block for the frame.
                try {
                    if (game.level.panelTotal > 0 || game.level.sliderTotal > 0) {
                        resolveCollisions();
                        refreshObjects();
                        if (game.level.panelTotal > 0) {
                            rotateCrates();
                        }
                        if (game.level.sliderTotal > 0) {
                            updateRotations();
                        }
                    }
                    if (game.level.launcherTotal > 0) {
                        applyForces();
                    }
                    if (game.level.pickupTotal > 0) {
                        updateSwitches();
                    }
                    if (level.barrierCount > 0) {
                        checkHits();
                    }
                    if (level.obstacleCount > 0) {
                        checkCollisions();
                    }
                    if (level.timeBonusCount > 0) {
                        collectDiamonds();
                    }
                    updateTimer();
                    if (game.level.triggerTotal > 0) {
                        updateToggles();
                    }
                    // A full push of 15000 falls by 1024 per frame once its key is released.
                    decayVectors();

                    // Something fell out: a beacon restores the fallen panels and doors
                    if (panelFell || sliderFell) {
                        // A beacon touched while something has fallen plays its effect and
                        // restores every fallen panel and slider to its start position.
                        for (int i = 0; i < game.level.beaconTotal; i++) {
                            beaconHit = game.level.beacons[i].update(probe);
                            if (beaconHit) {
                                if (game.sfxOn) {
                                    game.sounds[10].playing = true;
                                    game.sounds[10].play();
                                    game.sounds[10].playing = false;
                                }
                                sparkBurst1.selectTexture(false);
                                sparkBurst1.restartAt(game.level.beacons[i].position);
                                sparkBurst2.selectTexture(false);
                                sparkBurst2.restartAt(game.level.beacons[i].position);
                                sparkBurst3.selectTexture(false);
                                sparkBurst3.restartAt(game.level.beacons[i].position);

                                for (int j = 0; j < game.level.panelTotal; j++) {
                                    if (!panelInPlay[j]) {
                                        game.trackMeshes[game.level.panelVertexIndices[j]].spin = 0;
                                        if (game.level.panelDirs[j] == 0) {
                                            game.level.panels[j].placeAt(game.level.panelPositions[j]);
                                            game.level.panels[j].large = false;
                                        } else if (game.level.panelDirs[j] == 1) {
                                            game.level.panels[j].placeAt(game.level.panelPositions[j]);
                                            game.level.panels[j].large = true;
                                        }
                                        panelInPlay[j] = true;
                                        beaconHit = false;
                                    }
                                }
                                panelFell = false;
                                for (int j = 0; j < game.level.sliderTotal; j++) {
                                    if (!sliderInPlay[j]) {
                                        rollAngles[j] = 0;
                                        prevRollAngles[j] = 0;
                                        if (game.level.sliders[j].large) {
                                            game.level.sliders[j].placeAt(game.level.sliderPositions[j]);
                                            game.level.sliders[j].large = true;
                                        } else if (!game.level.sliders[j].large) {
                                            game.level.sliders[j].placeAt(game.level.sliderPositions[j]);
                                            game.level.sliders[j].large = false;
                                        }
                                        sliderInPlay[j] = true;
                                        beaconHit = false;
                                    }
                                }
                                sliderFell = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Exception in Update" + e.toString());
                    game.debugLog = " 8 " + e.toString();
                }
            } else if (scriptFrame < script.sampleCount) {
                if (!replaying) {
                    sceneCamera.posX = (int) script.curveX[scriptFrame];
                    sceneCamera.posY = (int) script.curveY[scriptFrame];
                    sceneCamera.posZ = (int) script.curveZ[scriptFrame];
                    sceneCamera.setPitch(script.angleX[scriptFrame]);
                    sceneCamera.setRoll(script.angleZ[scriptFrame]);
                    sceneCamera.setYaw(script.angleY[scriptFrame]);
                    scriptFrame++;

                    // Flashes the backlight for 200 ms on each intro frame.
                    Display.getDisplay(game.midlet).flashBacklight(200);
                } else {
                    freeCamera.posX = (int) script.curveX[scriptFrame];
                    freeCamera.posY = (int) script.curveY[scriptFrame];
                    freeCamera.posZ = (int) script.curveZ[scriptFrame];
                    freeCamera.setPitch(script.angleX[scriptFrame]);
                    freeCamera.setRoll(script.angleZ[scriptFrame]);
                    freeCamera.setYaw(script.angleY[scriptFrame]);
                    if (game.keyStates[GameCanvas.keyUp]) {
                        if (scriptFrame == script.sampleCount - 1) {
                            scriptFrame = 0;
                        } else {
                            scriptFrame++;
                        }
                    }
                    if (game.keyStates[GameCanvas.keyDown]) {
                        scriptFrame--;
                        if (scriptFrame < 0) {
                            scriptFrame = script.sampleCount - 1;
                        }
                    }
                }
            } else {
                // When the intro reaches its last sample, a copy of the frame is kept for one
                // frame, the script is freed, and play begins with the intro text.
                screenshot = Image.createImage(game.buffer);
                screenshotTaken = true;
                scriptPlaying = false;
                script.dispose();
                script = null;
                scriptFrame = 0;
                introDone = false;
                for (int i = 0; i < game.level.platformTotal; i++) {
                    cachedPositions[i].x = rope.segments[i].position.x;
                    cachedPositions[i].y = rope.segments[i].position.y;
                    cachedPositions[i].z = rope.segments[i].position.z;
                    cachedCount[i] = rope.segments[i].count;
                    cachedPhase[i] = rope.segments[i].timer;
                    cachedActive[i] = rope.segments[i].active;
                }
                setCinematicMode(false);
            }
            // A blinking launcher is on for ticks 0 to 39 and off for 40 to 80 of each 81-tick
            // cycle.
            if (level.blinkingLauncher) {
                if (blinkTicks == 0) {
                    game.level.launchers[level.blinkingLauncherIndex].active = true;
                } else if (blinkTicks == 40) {
                    game.level.launchers[level.blinkingLauncherIndex].active = false;
                } else if (blinkTicks == 80) {
                    blinkTicks = -1;
                }
                blinkTicks++;
            }
            // The intro text slides left 8 per frame. When slideX passes 0 the intro ends, and the
            // panel is primed with slideX -80 and stage 0.
            if (!introDone) {
                slideX -= 8;
                if (slideX < 0) {
                    introDone = true;
                    goMotion = null;
                    slideX = -80;
                    slideState = 0;
                }
            }
            // The same 81-tick cycle swaps launchers 0 and 2 with 1 and 3, so an alternating level
            // needs at least four launchers.
            if (alternating) {
                if (alternateTicks == 0) {
                    game.level.launchers[0].active = true;
                    game.level.launchers[2].active = true;
                    game.level.launchers[1].active = false;
                    game.level.launchers[3].active = false;
                } else if (alternateTicks == 40) {
                    game.level.launchers[0].active = false;
                    game.level.launchers[2].active = false;
                    game.level.launchers[1].active = true;
                    game.level.launchers[3].active = true;
                } else if (alternateTicks == 80) {
                    alternateTicks = -1;
                }
                alternateTicks++;
            }

            for (int i = 0; i < game.level.launcherTotal; i++) {
                if (game.level.launchers[i].active) {
                    jetEmitters[i].start();
                } else {
                    jetEmitters[i].stop();
                }
            }

            // The rope advances by elapsed × 24 outside replays and pauses, then updatePositions
            // carries the bodies resting on it.
            if (game.level.platformTotal > 0 && !replaying && !pauseMenuOpen) {
                rope.update(game.elapsedMs * 24, probe);
                updatePositions();
            }

            try {
                if (railTrack != null) {
                    railTrack.update(ballBody, rightHeld, leftHeld, upHeld, downHeld, this);
                }

                int gateIndex = 0;
                // While a script plays, door meshes are at 1/8 scale. In play they use world
                // units, lowered 100 and 140.
                if (game.level.doorTotal > 0) {
                    if (!scriptPlaying) {
                        updateDoors();
                    }
                    if (scriptPlaying) {
                        for (int i = 0; i < game.level.doorTotal; i++) {
                            game.trackMeshes[game.level.doorVertexIndices[i]].offsetX = game.level.doors[i].bounds.position.x / 8;
                            game.trackMeshes[game.level.doorVertexIndices[i]].offsetY = game.level.doors[i].bounds.position.y / 8;
                            game.trackMeshes[game.level.doorVertexIndices[i]].offsetZ = game.level.doors[i].bounds.position.z / 8;

                            doorInnerFrames[gateIndex].offsetX = game.level.doors[i].bounds.position.x / 8;
                            doorInnerFrames[gateIndex].offsetY = game.level.doors[i].bounds.position.y / 8;
                            doorInnerFrames[gateIndex].offsetZ = game.level.doors[i].bounds.position.z / 8;
                            gateIndex++;
                        }
                    } else {
                        for (int i = 0; i < game.level.doorTotal; i++) {
                            game.trackMeshes[game.level.doorVertexIndices[i]].offsetX = game.level.doors[i].bounds.position.x;
                            game.trackMeshes[game.level.doorVertexIndices[i]].offsetY = game.level.doors[i].bounds.position.y - 100;
                            game.trackMeshes[game.level.doorVertexIndices[i]].offsetZ = game.level.doors[i].bounds.position.z;

                            doorInnerFrames[gateIndex].offsetX = game.level.doors[i].bounds.position.x;
                            doorInnerFrames[gateIndex].offsetY = game.level.doors[i].bounds.position.y - 140;
                            doorInnerFrames[gateIndex].offsetZ = game.level.doors[i].bounds.position.z;
                            gateIndex++;
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("Exception in Update 2" + e.toString());
                game.debugLog = " 8.1 " + e.toString();
            }

            // Gates triggered one after another, 7 ticks apart
            try {
                // Triggers up to three gates 7 ticks apart (ticks 0, 7, 14), counted from the
                // end of the intro. A two-entry list stops after the second.
                if (level.timed && !scriptPlaying) {
                    switch (syncTicks) {
                        case 0: {
                            game.level.doors[level.timedDoors[0]].trigger();
                            break;
                        }
                        case 7: {
                            game.level.doors[level.timedDoors[1]].trigger();
                            if (level.timedDoors.length < 3) {
                                level.timed = false;
                            }
                            break;
                        }
                        case 14: {
                            game.level.doors[level.timedDoors[2]].trigger();
                            level.timed = false;
                            break;
                        }
                        default:
                            break;
                    }
                    syncTicks++;
                }
            } catch (Exception e) {
                System.out.println("Exception in Sync door" + e);
                game.debugLog = " 9 " + e.toString();
            }

            // Doors run at 1.5 times speed in play and normal speed in the intro. During a replay
            // they do not move.
            if (game.level.doorTotal > 0) {
                if (scriptPlaying && !replaying) {
                    for (int i = 0; i < game.level.doorTotal; i++) {
                        game.level.doors[i].update(game.elapsedMs);
                    }
                } else if (!replaying) {
                    for (int i = 0; i < game.level.doorTotal; i++) {
                        game.level.doors[i].update(game.elapsedMs * 3 / 2);
                    }
                }
            }

            // The probe follows the body before the ball mesh is placed.
            probe.setPosition(ballBody.position);

            // ballDrawOffsetY is the vertical draw offset of the ball mesh: 700 on a surface, 0
            // during a script, otherwise 1000.
            if (ballBody.onSurface) {
                ballDrawOffsetY = 700;
            } else if (scriptPlaying) {
                ballDrawOffsetY = 0;
            } else if (dxToTarget == 0 && dzToTarget == 0) {
                ballDrawOffsetY = 1000;
            } else {
                ballDrawOffsetY = 1000;
            }

            // ---- Ball mesh follows the body ----
            if (scriptPlaying) {
                // In a script the ball mesh is at 1/8 scale and spins 5 per frame, or in a replay
                // sits 50 above the body. In play it follows the body in world units plus
                // ballDrawOffsetY.
                game.ballModels[ballIndex].offsetX = ballBody.position.x / 8;

                if (!replaying) {
                    if (atStart) {
                        game.ballModels[ballIndex].offsetY = ballBody.position.y / 8 + 129;
                    } else {
                        game.ballModels[ballIndex].offsetY = ballBody.position.y / 8 + 121;
                    }
                    atStart = !atStart;
                    spinAngle += 5;

                    game.ballModels[ballIndex].setPitch(-spinAngle);
                    game.ballModels[ballIndex].setYaw(-spinAngle);
                } else {
                    game.ballModels[ballIndex].offsetY = ballBody.position.y / 8 + 50;
                }
                game.ballModels[ballIndex].offsetZ = ballBody.position.z / 8;
            } else {
                game.ballModels[ballIndex].offsetX = ballBody.position.x;
                game.ballModels[ballIndex].offsetY = ballBody.position.y + ballDrawOffsetY;
                game.ballModels[ballIndex].offsetZ = ballBody.position.z;
            }

            // Ball spin is updated until goalTimer passes 1000, with the axis taken from the
            // body's direction through rollAxis.
            if (goalTimer <= 1000) {
                normalizeVector(rollAxis, rollAxis);
                normalizeVector(game.ballModels[ballIndex].axis, game.ballModels[ballIndex].axis);

                if (ballBody.isSliding()) {
                    slideTimer += game.elapsedMs;
                } else if (slideTimer > 350) {
                    slideTimer = 0;
                }
                // Applies only on level 13.
                if (slideTimer > 200 && slideTimer < 350 && ballBody.isSpinning() && levelNumber == 13) {
                    ballBody.active = false;
                    spinAngle = 0;
                    slideTimer = 0;
                }
                if (magnitude(rollAxis) != 0) {
                    copyVector(game.ballModels[ballIndex].axis, rollAxis);
                    if (cameraCutFrame != 0) {
                        game.ballModels[ballIndex].spin = 0;
                    } else if (ballBody.active && Math.sqrt(ballBody.velocity.x * ballBody.velocity.x + ballBody.velocity.z * ballBody.velocity.z) != 21.0) {
                        game.ballModels[ballIndex].spin = rollAngle - spinAngle;
                    } else if (ballBody.isSpinning() && !ballBody.active) {
                        game.ballModels[ballIndex].spin = rollAngle - spinAngle;
                    } else if (Math.sqrt(ballBody.velocity.x * ballBody.velocity.x + ballBody.velocity.z * ballBody.velocity.z) == 21.0 && ballBody.active) {
                        game.ballModels[ballIndex].spin = rollAngle - spinAngle;
                    } else {
                        game.ballModels[ballIndex].spin = 0;
                    }
                }
            }

            // ---- Doors ----
            for (int i = 0; i < game.level.sliderTotal; i++) {
                Model3D doorMesh = game.trackMeshes[game.level.sliderVertexIndices[i]];
                // Doors copy their roll axis from sliderAxes and spin until their timer
                // reaches 1000. They are drawn at 1/8 scale with +60 in a script and +1000 in
                // play.
                normalizeVector(sliderAxes[i], sliderAxes[i]);
                normalizeVector(doorMesh.axis, doorMesh.axis);
                copyVector(doorMesh.axis, sliderAxes[i]);
                if (brakeTimes[i] < 1000) {
                    doorMesh.spin = rollAngles[i] - prevRollAngles[i];
                }
                if (sliderInPlay[i]) {
                    if (scriptPlaying) {
                        doorMesh.offsetX = game.level.sliders[i].body.position.x / 8;
                        doorMesh.offsetY = game.level.sliders[i].body.position.y / 8 + 60;
                        doorMesh.offsetZ = game.level.sliders[i].body.position.z / 8;
                    } else {
                        doorMesh.offsetX = game.level.sliders[i].body.position.x;
                        doorMesh.offsetY = game.level.sliders[i].body.position.y + 1000;
                        doorMesh.offsetZ = game.level.sliders[i].body.position.z;
                    }
                    Vector3D velocity = game.level.sliders[i].body.velocity;
                    int speed = velocity.x * velocity.x + velocity.z * velocity.z;
                    if (game.level.sliders[i].body.active && !replaying && cameraCutFrame == 0) {
                        collisionMesh.integrate(game, game.level.sliders[i].body, game.elapsedMs, true);
                    }
                    if (game.level.sliders[i].body.position.y > game.level.minY && !replaying && game.level.sliders[i].body.active) {
                        if (speed > 0) {
                            collisionMesh.integrate(game, game.level.sliders[i].body, game.elapsedMs, true);
                        } else if (velocity.y < -30) {
                            collisionMesh.integrate(game, game.level.sliders[i].body, game.elapsedMs, true);
                        }
                    } else if (!replaying && game.level.sliders[i].body.active) {
                        collisionMesh.integrate(game, game.level.sliders[i].body, game.elapsedMs, true);
                    }
                }
                // sliderFell marks a slider 10000 below minY. render takes it out of play at
                // 15000.
                if (game.level.sliders[i].body.position.y <= game.level.minY - 10000) {
                    sliderFell = true;
                }
            }

            // ---- Panels ----
            for (int i = 0; i < game.level.panelTotal; i++) {
                if (panelInPlay[i]) {
                    Model3D panelMesh = game.trackMeshes[game.level.panelVertexIndices[i]];
                    if (scriptPlaying) {
                        panelMesh.offsetX = game.level.panels[i].body.position.x / 8;
                        panelMesh.offsetY = game.level.panels[i].body.position.y / 8 + 100;
                        panelMesh.offsetZ = game.level.panels[i].body.position.z / 8;
                    } else {
                        panelMesh.offsetX = game.level.panels[i].body.position.x;
                        panelMesh.offsetY = game.level.panels[i].body.position.y + 1300;
                        panelMesh.offsetZ = game.level.panels[i].body.position.z;
                    }
                    panelMesh.axis.x = 0;
                    panelMesh.axis.y = 4096;
                    panelMesh.axis.z = 0;
                    Vector3D velocity = game.level.panels[i].body.velocity;
                    int speed = velocity.x * velocity.x + velocity.z * velocity.z;

                    if (game.level.panels[i].body.active && !replaying) {
                        collisionMesh.integrate(game, game.level.panels[i].body, game.elapsedMs, true);
                    }

                    if (game.level.panels[i].body.position.y > game.level.minY && !replaying) {
                        if (speed > 0) {
                            collisionMesh.integrate(game, game.level.panels[i].body, game.elapsedMs, true);
                        } else if (velocity.y < -30) {
                            collisionMesh.integrate(game, game.level.panels[i].body, game.elapsedMs, true);
                        }
                    } else if (!replaying) {
                        collisionMesh.integrate(game, game.level.panels[i].body, game.elapsedMs, true);
                    }
                }

                // panelFell uses the same 10000 drop at which render takes the panel out of play.
                if (game.level.panels[i].body.position.y < game.level.minY - 10000) {
                    panelFell = true;
                }
            }

        } catch (OutOfMemoryError o) {
            System.out.println("Out if memory in Update" + o.toString());
            game.debugLog = " OOM " + o.toString();
        }

        // After a full frame, the active camera's view goes into affine, which every model pose
        // uses.
        if (!replaying) {
            sceneCamera.updateView();
            affine.set(sceneCamera.view);
        } else {
            freeCamera.updateView();
            affine.set(freeCamera.view);
        }

        try {
            game.ballModels[ballIndex].setFieldOfView(ballRadius, 32767, 70);

            if (scriptPlaying) {
                // In a script the ball uses the scaled pose, otherwise the tracked pose.
                game.ballModels[ballIndex].updatePoseScaled(affine, 0L, scriptPlaying);
            } else {
                game.ballModels[ballIndex].updatePoseTracked(affine, 0L);
            }
        } catch (Exception e) {
            System.out.println("Exception in Ball Rotation" + e.toString());
            game.debugLog = " 13 " + e.toString();
        }

        if (game.isKeyHeld(GameCanvas.keySoftLeft) && !scriptPlaying) {
            game.keyStates[GameCanvas.keySoftLeft] = false;
        }
        // The ball body is integrated last, against the mesh only while collideWithMesh is set.
        // Cuts and pans freeze it.
        if (ballBody.active && !scriptPlaying && cameraCutFrame == 0 && !respawnPan) {
            collisionMesh.integrate(game, ballBody, game.elapsedMs, collideWithMesh);
        }
    }

    // Makes the camera follow the ball, turns it and moves it up or down
    public final void updateCamera() {
        // w is a full turn in 4096-unit angles, so w / 4 = 1024 is a quarter turn.
        final int w = 4096;

        shiftX = 0;
        shiftZ = 0;

        // The old position is kept so that shiftX and shiftZ hold this frame's camera movement.
        int oldX = cameraPosition.x, oldZ = cameraPosition.z;

        ballPos = ballBody.position;
        // Once the ball has dropped 7000 units below game.level.minY, the camera stops following it and
        // keeps its last position. This also happens while isCollected is set and the facing
        // equals goalEntryFacing.
        if ((!isCollected || cameraFacing != goalEntryFacing) && ballPos.y > game.level.minY - 7000) {
            cameraPosition.x = ballPos.x + offsetX;
            cameraPosition.y = ballPos.y + offsetY;
            cameraPosition.z = ballPos.z + offsetZ;
        }

        // The fall sound plays only once per fall, because fallSoundPlayed latches true. The forced flag is
        // set just around the play call and cleared again right after it.
        if (game.sfxOn && !fallSoundPlayed && ballPos.y < game.level.minY - 7000) {
            game.sounds[2].playing = true;
            game.sounds[2].play();
            game.sounds[2].playing = false;
            fallSoundPlayed = true;
        }

        // The camera takes the follow position even when following stopped, keeping the last
        // position.
        sceneCamera.posX = cameraPosition.x;
        sceneCamera.posY = cameraPosition.y;
        sceneCamera.posZ = cameraPosition.z;

        shiftX = cameraPosition.x - oldX;
        shiftZ = cameraPosition.z - oldZ;

        // Key 7 turns left a quarter turn when no turn is running and keys 3 and 1 are up.
        // cameraFacing wraps 3072 to 0, and targetAngle wraps 5120 to 1024.
        if (game.isKeyHeld(GameCanvas.keyNum7) && !game.isKeyHeld(GameCanvas.keyNum3) && !game.isKeyHeld(GameCanvas.keyNum1)) {
            if (!turning) {
                turnDirection = 0;
                cameraFacing += w / 4;
                targetAngle += w / 4;
                if (cameraFacing >= w) {
                    cameraFacing = 0;
                }

                if (targetAngle >= w + w / 4) {
                    targetAngle = w / 4;
                }
                // The turn animates from the new facing value up to targetAngle.
                cameraAngle = cameraFacing;
                turnCount++;
                turning = true;
            }
            game.keyStates[GameCanvas.keyNum7] = false;
        }

        // Key 9 turns right. The facing drops a quarter, with 0 wrapping to 3072. A target of 1024
        // wraps to 4096, with this turn animated from 1024 down to 0.
        if (game.isKeyHeld(GameCanvas.keyNum9) && !game.isKeyHeld(GameCanvas.keyNum3) && !game.isKeyHeld(GameCanvas.keyNum1) && !disabled) {
            if (!turning) {
                turnDirection = 1;
                // A right turn animates from the old target down to rightTurnTarget, which is the new
                // target.
                cameraAngle = targetAngle;
                targetAngle -= w / 4;
                cameraFacing -= w / 4;
                rightTurnTarget = targetAngle;

                if (cameraFacing <= -w / 4) {
                    cameraFacing = w - w / 4;
                }

                if (targetAngle <= 0) {
                    targetAngle = w;
                    rightTurnTarget = 0;
                    cameraAngle = w / 4;
                }
                turning = true;
            }
            game.keyStates[GameCanvas.keyNum9] = false;
        }

        // turn left
        if (turnDirection == 0) {
            if (turning) {
                // Turning scrolls the background 10 pixels per frame, left turns one way and right
                // turns the other.
                backgroundScroll -= 10;
            }

            // Each frame advances 1024/turnSteps units, so turnSteps must not be zero. With turnSteps=8 a quarter
            // turn takes 128 units per frame, which is 8 frames. The angle is clamped to the
            // target, so it never overshoots.
            if (cameraAngle < targetAngle) {
                cameraAngle += (1024 / turnSteps);
            } else {
                cameraAngle = targetAngle;
                turning = false;
                if (one) {
                    turnFinished = 1;
                    one = false;
                }
                turnDirection = -1;
                shiftX = 0;
                shiftZ = 0;
            }

            // With radius 4000 at angle 2048, cos is -4096 and sin is 0, giving offsetX -4000 and
            // offsetZ 0.
            offsetX = (orbitRadius * Util3D.cos(cameraAngle)) / w;
            offsetZ = (orbitRadius * Util3D.sin(cameraAngle)) / w;

            cameraPosition.x = ballPos.x + offsetX;
            cameraPosition.y = ballPos.y + offsetY;
            cameraPosition.z = ballPos.z + offsetZ;

            sceneCamera.posX = cameraPosition.x;
            sceneCamera.posY = cameraPosition.y;
            sceneCamera.posZ = cameraPosition.z;

            lookDir.x = ballPos.x - cameraPosition.x;
            lookDir.y = ballPos.y - cameraPosition.y;
            lookDir.z = ballPos.z - cameraPosition.z;

            sceneCamera.setTarget(lookDir); // look at ball
        }

        // turn right
        if (turnDirection == 1) {
            if (turning) {
                backgroundScroll += 10;
            }

            // This mirrors the left turn, but counts down toward rightTurnTarget.
            if (cameraAngle > rightTurnTarget) {
                cameraAngle -= (1024 / turnSteps);
            } else {
                cameraAngle = rightTurnTarget;
                turning = false;
                if (one) {
                    turnFinished = 1;
                    one = false;
                }
                turnDirection = -1;
                shiftX = 0;
                shiftZ = 0;
            }

            offsetX = (orbitRadius * Util3D.cos(cameraAngle)) / w;
            offsetZ = (orbitRadius * Util3D.sin(cameraAngle)) / w;

            cameraPosition.x = ballPos.x + offsetX;
            cameraPosition.y = ballPos.y + offsetY;
            cameraPosition.z = ballPos.z + offsetZ;

            sceneCamera.posX = cameraPosition.x;
            sceneCamera.posY = cameraPosition.y;
            sceneCamera.posZ = cameraPosition.z;

            lookDir.x = ballPos.x - cameraPosition.x;
            lookDir.y = ballPos.y - cameraPosition.y;
            lookDir.z = ballPos.z - cameraPosition.z;

            sceneCamera.setTarget(lookDir); // look at ball
        }

        if (game.isKeyHeld(GameCanvas.keyNum1) && !disabled) {
            // Key 1 lowers offsetY toward minOffsetY and returns early once that limit is reached.
            // This skips nothing else in this method, because the key branches come last.
            if (offsetY <= minOffsetY) {
                offsetY = minOffsetY;
                jumpState = 0;
                game.keyStates[GameCanvas.keyNum1] = false;
                return;
            }

            offsetY -= offsetYStep;

            switch (targetAngle) {
                case w / 4:
                    // The axis matches the facing (1024 means +Z, 2048 means -X, and so on). The
                    // distance shrinks by orbitStep per frame until it reaches minOrbitRadius, and the radius
                    // is kept equal to it.
                    if (offsetZ > minOrbitRadius) {
                        offsetZ -= orbitStep;
                        orbitRadius -= orbitStep;
                    } else {
                        offsetZ = minOrbitRadius;
                        orbitRadius = minOrbitRadius;
                        jumpState = 0;
                    }
                    break;
                // For facing 2048 the camera sits on -x, so moving it closer raises offsetX toward
                // -minOrbitRadius.
                case w / 4 * 2:
                    if (-offsetX > minOrbitRadius) {
                        offsetX += orbitStep;
                        orbitRadius -= orbitStep;
                    } else {
                        offsetX = -minOrbitRadius;
                        orbitRadius = minOrbitRadius;
                        jumpState = 0;
                    }
                    break;
                case w / 4 * 3:
                    if (-offsetZ > minOrbitRadius) {
                        offsetZ += orbitStep;
                        orbitRadius -= orbitStep;
                    } else {
                        offsetZ = -minOrbitRadius;
                        orbitRadius = minOrbitRadius;
                        jumpState = 0;
                    }
                    break;
                case w:
                    if (offsetX > minOrbitRadius) {
                        offsetX -= orbitStep;
                        orbitRadius -= orbitStep;
                    } else {
                        offsetX = minOrbitRadius;
                        orbitRadius = minOrbitRadius;
                        jumpState = 0;
                    }
                    break;
            }
        }

        if (game.isKeyHeld(GameCanvas.keyNum3)) {
            // Key 3 raises offsetY up to maxOffsetY. At the limit, jumpState becomes 2 when
            // goalTimer is above 100.
            if (offsetY >= maxOffsetY) {
                offsetY = maxOffsetY;
                jumpState = 0;
                game.keyStates[GameCanvas.keyNum3] = false;

                if (goalTimer > 100) {
                    jumpState = 2;
                }
                return;
            }

            offsetY += offsetYStep;

            switch (targetAngle) {
                case w / 4:
                    // This mirrors the key 1 branch: the distance grows by orbitStep per frame up to
                    // maxOrbitRadius, and the radius follows.
                    if (offsetZ < maxOrbitRadius) {
                        offsetZ += orbitStep;
                        orbitRadius += orbitStep;
                    } else {
                        offsetZ = maxOrbitRadius;
                        orbitRadius = maxOrbitRadius;
                        jumpState = 0;
                    }
                    break;
                case w / 4 * 2:
                    if (-offsetX < maxOrbitRadius) {
                        offsetX -= orbitStep;
                        orbitRadius += orbitStep;
                    } else {
                        offsetX = -maxOrbitRadius;
                        orbitRadius = maxOrbitRadius;
                        jumpState = 0;
                    }
                    break;
                case w / 4 * 3:
                    if (-offsetZ < maxOrbitRadius) {
                        offsetZ -= orbitStep;
                        orbitRadius += orbitStep;
                    } else {
                        offsetZ = -maxOrbitRadius;
                        orbitRadius = maxOrbitRadius;
                        jumpState = 0;
                    }
                    break;
                case w:
                    if (offsetX < maxOrbitRadius) {
                        offsetX += orbitStep;
                        orbitRadius += orbitStep;
                    } else {
                        offsetX = maxOrbitRadius;
                        orbitRadius = maxOrbitRadius;
                        jumpState = 0;
                    }
                    break;
            }
        }
    }

    // Updates the speed step and limit, and handles the jump and direction keys
    final void updateControls() {
        // pushStep is the per-frame step applied by the push methods. It is 0 while airborne
        // below game.level.minY, which means no air control there. A jump above it gives 2500 instead
        // of 1500.
        if (ballBody.grounded == false && ballPos.y < game.level.minY) {
            pushStep = 0;
        } else {
            pushStep = 1500;
        }

        if (ballBody.grounded == false && jumped && ballPos.y > game.level.minY) {
            pushStep = 2500;
        }

        // pushLimit caps the movement vectors. It is 15000 on flat ground and starts at 13000
        // when a slope begins.
        if (!ballBody.isSpinning()) {
            pushLimit = 15000;
            slopeStarted = false;
        } else {
            if (!slopeStarted) {
                pushLimit = 13000;
                // slopeStartY records the height where the slope began, if the ball rose since the last
                // frame. It is the reference for how far up the slope the ball is.
                if (ballPos.y > prevBallY) {
                    slopeStartY = ballPos.y;
                }

                slopeStarted = true;
            }

            if (ballIndex == 0) {
                // Between 1950 and 2050 above slopeStartY the cap drops by 1400 per frame, and above
                // 2050 it is zero. With pushStep also 0, the ball cannot push further up the
                // slope.
                if (ballPos.y > slopeStartY + 1950) {
                    pushLimit -= 1400;
                    if (pushLimit < 0) {
                        pushLimit = 0;
                    }

                    if (ballPos.y > slopeStartY + 2050) {
                        pushLimit = 0;
                    }

                    ballBody.heavy = false;
                    pushStep = 0;
                } else {
                    pushStep = 1500;
                }

                if (ballPos.y > prevBallY) {
                    pushLimit -= 150;
                    if (pushLimit < 0) {
                        pushLimit = 0;
                    }
                    ballBody.heavy = false;
                } else if (prevBallY > ballPos.y) {
                    pushLimit += 200;
                    ballBody.heavy = true;

                    if (pushLimit > 12500) {
                        pushLimit = 12500;
                    }
                }
            } else {
                pushStep = 1500;

                // For ball 1 the steps are larger (400 down, 600 up) and the cap is 12000.
                if (ballPos.y > prevBallY) {
                    pushLimit -= 400;
                    if (pushLimit < 0) {
                        pushLimit = 0;
                    }

                    ballBody.heavy = false;
                }

                if (prevBallY > ballPos.y) {
                    pushLimit += 600;
                    if (pushLimit > 12000) {
                        pushLimit = 12000;
                    }
                    ballBody.heavy = true;
                }
            }

            if (pushLimit < 0) {
                pushLimit = 0;
            }
        }

        // prevBallY is stored after every slope check, so the next frame can compare heights.
        prevBallY = ballPos.y;

        // The movement block runs when any opposing key pair has exactly one key held. Otherwise
        // the direction flags are cleared, but only when no key at all is down.
        if (game.isKeyHeld(GameCanvas.keyFire) && !game.isKeyHeld(GameCanvas.keyNum5) || !game.isKeyHeld(GameCanvas.keyFire) && game.isKeyHeld(GameCanvas.keyNum5)
                || game.isKeyHeld(GameCanvas.keyUp) && !game.isKeyHeld(GameCanvas.keyDown) || !game.isKeyHeld(GameCanvas.keyUp) && game.isKeyHeld(GameCanvas.keyDown)
                || game.isKeyHeld(GameCanvas.keyLeft) && !game.isKeyHeld(GameCanvas.keyRight) || !game.isKeyHeld(GameCanvas.keyLeft) && game.isKeyHeld(GameCanvas.keyRight)
                || game.isKeyHeld(GameCanvas.keyNum2) && !game.isKeyHeld(GameCanvas.keyNum8) || !game.isKeyHeld(GameCanvas.keyNum2) && game.isKeyHeld(GameCanvas.keyNum8)
                || game.isKeyHeld(GameCanvas.keyNum4) && !game.isKeyHeld(GameCanvas.keyNum6) || !game.isKeyHeld(GameCanvas.keyNum4) && game.isKeyHeld(GameCanvas.keyNum6)) {
            // Jump when fire or 5 is pressed
            if (game.isKeyHeld(GameCanvas.keyFire) || game.isKeyHeld(GameCanvas.keyNum5)) {
                game.keyStates[GameCanvas.keyFire] = false;
                game.keyStates[GameCanvas.keyNum5] = false;

                // A jump needs the ball grounded, not frozen and not in the goal.
                if (!ballBody.frozen && !inGoal && ballBody.grounded == true) {
                    if (ballIndex == 1) {
                        // The jump impulse is larger for ball 1, and larger again when sleepMs is
                        // 1.
                        if (game.sleepMs == 1) {
                            ballBody.applyImpulse(new Vector3D(0, 290, 0));
                        } else {
                            ballBody.applyImpulse(new Vector3D(0, 270, 0));
                        }
                    } else {
                        ballBody.applyImpulse(new Vector3D(0, 194, 0));
                    }
                    jumped = true;
                }
            }

            // Direction keys
            if (game.isKeyHeld(GameCanvas.keyUp) || game.isKeyHeld(GameCanvas.keyNum2)) {
                // upHeld and the other flags stay set until no key is down, and railTrack.update
                // reads them.
                upHeld = true;

                if (!ballBody.frozen && !inGoal) {
                    // Up and down move forwardPush, while left and right move sidePush. Both are
                    // handed to the ball through push.
                    pushForward();
                    // The push methods change the shared static vector, and setOffset receives
                    // that same object.
                    ballBody.setOffset(forwardPush);
                }
            }

            if (game.isKeyHeld(GameCanvas.keyDown) || game.isKeyHeld(GameCanvas.keyNum8)) {
                downHeld = true;

                if (!ballBody.frozen && !inGoal) {
                    pushBackward();
                    ballBody.setOffset(forwardPush);
                }
            }

            if (game.isKeyHeld(GameCanvas.keyLeft) || game.isKeyHeld(GameCanvas.keyNum4)) {
                leftHeld = true;

                if (!ballBody.frozen && !inGoal) {
                    pushLeft();
                    ballBody.setOffset(sidePush);
                }
            }

            if (game.isKeyHeld(GameCanvas.keyRight) || game.isKeyHeld(GameCanvas.keyNum6)) {
                rightHeld = true;

                if (!ballBody.frozen && !inGoal) {
                    pushRight();
                    ballBody.setOffset(sidePush);
                }
            }
        } else {
            if (!game.anyKeyDown) {
                upHeld = false;
                downHeld = false;
                rightHeld = false;
                leftHeld = false;
            }
        }
    }

    // Grows forwardPush in the direction given by the camera facing, up to pushLimit
    public static final void pushBackward() {
        // Each facing maps to one axis and sign. A component pointing the opposite way is zeroed
        // first, so reversing does not have to cancel the old speed. For example, facing 0 with
        // z=-3000 becomes 0, then 1500, and so on up to pushLimit. A facing outside the four
        // values does nothing.
        switch (cameraFacing) {
            // Facing 0 works on z, 1024 on x, 2048 on z and 3072 on x, each with its own sign.
            case 0:
                if (forwardPush.z < 0) {
                    forwardPush.z = 0;
                }
                forwardPush.setZ(forwardPush.getZ() + pushStep);
                if (forwardPush.getZ() > pushLimit) {
                    forwardPush.setZ(pushLimit);
                }
                break;
            case 1024:
                if (forwardPush.x > 0) {
                    forwardPush.x = 0;
                }
                forwardPush.setX(forwardPush.getX() - pushStep);
                if (forwardPush.getX() < -pushLimit) {
                    forwardPush.setX(-pushLimit);
                }
                break;
            case 2048:
                if (forwardPush.z > 0) {
                    forwardPush.z = 0;
                }
                forwardPush.setZ(forwardPush.getZ() - pushStep);
                if (forwardPush.getZ() < -pushLimit) {
                    forwardPush.setZ(-pushLimit);
                }
                break;
            case 3072:
                if (forwardPush.x < 0) {
                    forwardPush.x = 0;
                }
                forwardPush.setX(forwardPush.getX() + pushStep);
                if (forwardPush.getX() > pushLimit) {
                    forwardPush.setX(pushLimit);
                }
                break;
        }
    }

    /**
     * This is the opposite sign of pushBackward on the same axis for each facing.
     */
    public static final void pushForward() {
        switch (cameraFacing) {
            case 0:
                if (forwardPush.z > 0) {
                    forwardPush.z = 0;
                }
                forwardPush.setZ(forwardPush.getZ() - pushStep);
                if (forwardPush.getZ() < -pushLimit) {
                    forwardPush.setZ(-pushLimit);
                }
                break;
            case 1024:
                if (forwardPush.x < 0) {
                    forwardPush.x = 0;
                }
                forwardPush.setX(forwardPush.getX() + pushStep);
                if (forwardPush.getX() > pushLimit) {
                    forwardPush.setX(pushLimit);
                }
                break;
            case 2048:
                if (forwardPush.z < 0) {
                    forwardPush.z = 0;
                }
                forwardPush.setZ(forwardPush.getZ() + pushStep);
                if (forwardPush.getZ() > pushLimit) {
                    forwardPush.setZ(pushLimit);
                }
                break;
            case 3072:
                if (forwardPush.x > 0) {
                    forwardPush.x = 0;
                }
                forwardPush.setX(forwardPush.getX() - pushStep);
                if (forwardPush.getX() < -pushLimit) {
                    forwardPush.setX(-pushLimit);
                }
                break;
        }
    }

    /**
     * This moves sidePush on the axis perpendicular to the target axis, with the same reset and
     * clamp rules.
     */
    public static final void pushLeft() {
        switch (cameraFacing) {
            case 0:
                if (sidePush.x > 0) {
                    sidePush.x = 0;
                }
                sidePush.setX(sidePush.getX() - pushStep);
                if (sidePush.getX() < -pushLimit) {
                    sidePush.setX(-pushLimit);
                }
                break;
            case 1024:
                if (sidePush.z > 0) {
                    sidePush.z = 0;
                }
                sidePush.setZ(sidePush.getZ() - pushStep);
                if (sidePush.getZ() < -pushLimit) {
                    sidePush.setZ(-pushLimit);
                }
                break;
            case 2048:
                if (sidePush.x < 0) {
                    sidePush.x = 0;
                }
                sidePush.setX(sidePush.getX() + pushStep);
                if (sidePush.getX() > pushLimit) {
                    sidePush.setX(pushLimit);
                }
                break;
            case 3072:
                if (sidePush.z < 0) {
                    sidePush.z = 0;
                }
                sidePush.setZ(sidePush.getZ() + pushStep);
                if (sidePush.getZ() > pushLimit) {
                    sidePush.setZ(pushLimit);
                }
                break;
        }
    }

    /**
     * This is the opposite sign of pushLeft.
     */
    public static final void pushRight() {
        switch (cameraFacing) {
            case 0:
                if (sidePush.x < 0) {
                    sidePush.x = 0;
                }
                sidePush.setX(sidePush.getX() + pushStep);
                if (sidePush.getX() > pushLimit) {
                    sidePush.setX(pushLimit);
                }
                break;
            case 1024:
                if (sidePush.z < 0) {
                    sidePush.z = 0;
                }
                sidePush.setZ(sidePush.getZ() + pushStep);
                if (sidePush.getZ() > pushLimit) {
                    sidePush.setZ(pushLimit);
                }
                break;
            case 2048:
                if (sidePush.x > 0) {
                    sidePush.x = 0;
                }
                sidePush.setX(sidePush.getX() - pushStep);
                if (sidePush.getX() < -pushLimit) {
                    sidePush.setX(-pushLimit);
                }
                break;
            case 3072:
                if (sidePush.z > 0) {
                    sidePush.z = 0;
                }
                sidePush.setZ(sidePush.getZ() - pushStep);
                if (sidePush.getZ() < -pushLimit) {
                    sidePush.setZ(-pushLimit);
                }
                break;
        }
    }

    // Copies the components of src into dst
    public final void copyVector(Vector3D dst, Vector3D src) {
        dst.x = src.x;
        dst.y = src.y;
        dst.z = src.z;
    }

    // Advances the heading angle by the ball's horizontal speed
    final void updateHeading() {
        double len;

        // spinAngle keeps last frame's heading, so the ball can spin by the difference.
        spinAngle = rollAngle;

        Vector3D vec = new Vector3D();
        copyVector(vec, ballBody.velocity);
        vec.y = 0;
        // Velocity is divided by 15 and the truncated length multiplied by 4. A velocity of (150,
        // 0, 200) gives (10, 0, 13), length about 16.4, step 64 and a heading change of 32.
        vec.x /= 15;
        vec.z /= 15;
        int step = (int) (len = Math.sqrt(vec.x * vec.x + vec.y * vec.y + vec.z * vec.z)) * 4;
        // A grounded ball standing still with a direction key held still creeps: a step of 3
        // halves to 1 degree.
        if (len == 0 && ballBody.grounded && (upHeld || leftHeld || downHeld || rightHeld)) {
            step = 3;
        }

        int wrappedStep = step % 360;

        // The heading stays in 0..359 degrees, unlike the 4096-based angles. spinAngle keeps
        // the previous value.
        rollAngle += (wrappedStep) / 2;
        rollAngle = rollAngle % 360;
        // rollAxis takes the body's direction and is normalized in update.
        copyVector(rollAxis, ballBody.direction);
    }

    // Scales src to length 4096 into dst; a zero vector leaves dst unchanged
    final void normalizeVector(Vector3D dst, Vector3D src) {
        int len;
        if ((len = (int) Math.sqrt(src.x * src.x + src.y * src.y + src.z * src.z)) != 0) {
            // (3, 0, 4) has length 5 and becomes (2457, 0, 3276). dst may be src, because len is
            // computed first and each component reads only its own value.
            dst.x = (src.x * (4096)) / len;
            dst.y = (src.y * (4096)) / len;
            dst.z = (src.z * (4096)) / len;
        }
    }

	/*
	 * 
	 * render(Graphics) is used to render the level.
	 * It contains the code to render the meshes, particles,hud etc of the level.	
	 */
	public final void render (Graphics g)
	{
		// Loading phases run by GameCanvas.frameCounter: below 100 the bar is still filling, 100
		// waits for a key, 101 drops the loading images and moves to 102, and 102 starts the music
		// on the first in-game frame and moves to 103. Each loading frame returns early, so no 3D
		// is drawn until the state reaches 101 or more.
		if (GameCanvas.frameCounter < 101)
		{
			// The loading screen is drawn over this background every frame until 101.
			g.drawImage(loadingBackground,0,0,Graphics.TOP|Graphics.LEFT);
			if (GameCanvas.frameCounter < 100)
			{
				g.drawImage(gaugeFrame,GameCanvas.centerX-GameCanvas.screenWidth/4-10,GameCanvas.screenHeight-57,Graphics.TOP|Graphics.LEFT);
				g.drawImage(loadingText,GameCanvas.centerX-GameCanvas.screenWidth/4-5,GameCanvas.screenHeight-67,Graphics.TOP|Graphics.LEFT);
			}
			// The gauge light moves 16 pixels per frame and wraps after 96.
			progressOffset += 16;
			if (progressOffset == 96)
			{
				progressOffset = 0;
			}
			g.setColor(255,255,0);
			String title = " ";
			switch(GameCanvas.colorTheme)
			{
			case 0:
				// The number shown depends on the colour theme. In theme 0, levelNumber 35 shows as
				// level 5 and levelNumber 10 shows as level 17. The same levelNumber also picks the
				// title string through its theme's offset into BitmapFont.
				if ((levelNumber > 30))
				{
					displayLevel = levelNumber%30;
				}
				else
				{
					displayLevel = levelNumber+7;
				}
				title = BitmapFont.getString(displayLevel+9);
				break;
			case 1:
				// Theme 1 shows levels as levelNumber - 3, so level 7 shows as 4.
				displayLevel = levelNumber-3;
				title = BitmapFont.getString(displayLevel+105);
				break;
			case 2:
				// Theme 2 maps its level ids to 1 to 10: 14 to 1, 16 to 2, 18–21 to 3–6, and 23–26
				// to 7–10. Other ids keep the previous displayLevel.
				switch (levelNumber)
				{
				case 14:
					displayLevel = levelNumber-13;
					break;
				case 16:
					displayLevel = levelNumber-14;
					break;
				case 18:
				case 19:
				case 20:
				case 21:
					displayLevel = levelNumber-15;
					break;
				case 23:
				case 24:
				case 25:
				case 26:
					displayLevel = levelNumber-16;
					break;
				default:
					break;
				}
				title = BitmapFont.getString(displayLevel+115);
				break;
			default:
				break;
			}
			BitmapFont.drawText("Level #"+displayLevel,(GameCanvas.centerX-BitmapFont.smallTextWidth("Level #"+displayLevel)/2),10,1,g);
			BitmapFont.drawText(title,(GameCanvas.centerX-BitmapFont.smallTextWidth(title)/2),30,1,g);
			BitmapFont.drawText("Total Time : "+maxTime,(GameCanvas.centerX-BitmapFont.smallTextWidth("Total Time : "+maxTime)/2),60,1,g);
			// game.bestTime packs two values. The part below 100000, divided by 100, is
			// compared with maxTime, and the part above picks the medal tier. For example, 312345
			// gives tier 3 (silver) and 123 for the comparison.
			if ((game.bestTime%100000L)/100L == maxTime)
			{
				BitmapFont.drawText("Next Medal",(GameCanvas.centerX-BitmapFont.smallTextWidth("Next Medal")/2),90,1,g);
				g.drawImage(game.bronzeImage,60,107,Graphics.TOP|Graphics.LEFT);
				BitmapFont.drawText("  "+(int)maxTime,90,110,1,g);	//bronze = max time,silver = 65% of max time,gold = 50% of max time
			}
			else
			{
				// Tiers 1 and 2 show the gold target at half of maxTime, and tier 3 the silver
				// target at 65%. Tier 1 gets no heading. With maxTime 60 the gold target shows 30.
				int tier=(int)(game.bestTime/(100000L));
				if (tier !=  1)
				{
					BitmapFont.drawText("Next Medal",(GameCanvas.centerX-BitmapFont.smallTextWidth("Next Medal")/2),90,1,g);
				}
				switch (tier)
				{
				case 1:
				case 2:
					g.drawImage(game.goldImage,60,107,Graphics.TOP|Graphics.LEFT);
					BitmapFont.drawText("  "+(int)(maxTime*0.5),90,110,1,g);
					break;
				case 3:
					g.drawImage(game.silverImage,60,107,Graphics.TOP|Graphics.LEFT);
					BitmapFont.drawText("  "+(int)(maxTime*0.65),90,110,1,g);
					break;
				default:
					break;
				}
			}

			g.drawImage(gaugeFrame,GameCanvas.centerX-GameCanvas.screenWidth/4-10,GameCanvas.screenHeight-57,Graphics.TOP|Graphics.LEFT);
			g.drawImage(gaugeFill,GameCanvas.centerX-GameCanvas.screenWidth/4+(progressOffset-2),GameCanvas.screenHeight-45,Graphics.TOP|Graphics.LEFT);
			g.setColor(255,0,0);

			// The bar is frameCounter pixels wide, since 100*state/100 is the state itself, so it
			// reaches 100 pixels at full load.
			g.fillRoundRect(GameCanvas.centerX-GameCanvas.screenWidth/4-10,GameCanvas.screenHeight - 52,(( 100*GameCanvas.frameCounter/100))  , 2, 7,7);
			// At 100 the loader waits. The prompt blinks every 10 frames, and any key moves on to
			// 101.
			if (GameCanvas.frameCounter == 100)
			{
				if (game.graphics3d != null)
				{
					game.blinkCounter = (byte)(game.blinkCounter + 1);
					if (game.blinkCounter % 10  == 0)
					{
						game.blinkOn = !game.blinkOn;
					}
					// All key states are cleared each waiting frame, so only anyKeyDown can end
					// the wait.
					for(int i = 0; i < game.keyStates.length; i++)
					{
						game.keyStates[i] = false;
					}
					if (game.anyKeyDown)
					{
						game.anyKeyDown = false;
						for(int i = 0; i < game.keyStates.length; i++)
						{
							game.keyStates[i] = false;
						}
						GameCanvas.frameCounter = 101;
					}
					if (game.blinkOn)
					{
						g.drawImage(pressKeyImage,20,GameCanvas.screenHeight-75,Graphics.TOP|Graphics.LEFT);
					}
				}
				// Asks for another paint so the prompt keeps blinking while nothing else changes.
				game.repaint();
			}
			if (GameCanvas.frameCounter == 101)
			{
				// The loading images are dropped once. 102 then starts the music after the first
				// in-game frame.
				loadingText = gaugeFill = loadingBackground = gaugeFrame = pressKeyImage = null;
				GameCanvas.frameCounter = 102;
			}
			return;
		}	
		else if (gameOver)
		{

			// The game-over screen shows the HUD with time 0.00 and string 94 split over two
			// lines.
			g.drawImage(hudGreen,0,0,Graphics.TOP|Graphics.LEFT);
			g.drawImage(redBlinkIcon,3,2,Graphics.TOP|Graphics.LEFT);
			BitmapFont.drawText(" 0.00",16,13,1,g);

			// wrapText is expected to return at least two lines here, because both lines[0] and lines[1]
			// are read.
			String []lines = BitmapFont.wrapText(BitmapFont.getString(94),5);
			BitmapFont.drawText(lines[0],(GameCanvas.centerX-BitmapFont.largeTextWidth(BitmapFont.translate(lines[0]))/2),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3-15,2,g);
			BitmapFont.drawText(lines[1],(GameCanvas.centerX-BitmapFont.largeTextWidth(BitmapFont.translate(lines[1]))/2+6),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+15,2,g);
			BitmapFont.drawText(BitmapFont.getString(60),5,GameCanvas.screenHeight-BitmapFont.glyphHeight-6,1,g);
			lines[0] = lines[1] = null;
			return;
		}
		else if (quitConfirm)
		{

			// The quit prompt is drawn over the canvas frame with the two soft key labels.
			game.drawFrame(g);

			BitmapFont.drawText(BitmapFont.getString(99),GameCanvas.screenWidth/3+5-BitmapFont.smallTextWidth(BitmapFont.getString(99))/2,GameCanvas.centerY,1,g);		
			BitmapFont.drawText(BitmapFont.getString(52),5,GameCanvas.screenHeight-BitmapFont.glyphHeight-5,1,g);
			BitmapFont.drawText(BitmapFont.getString(53),GameCanvas.screenWidth-BitmapFont.smallTextWidth(BitmapFont.getString(53))-55,GameCanvas.screenHeight-BitmapFont.glyphHeight-5,1,g);
			return;
		}
		else if (newRecord)
		{

			// Record entry shows four initials, with a blinking marker under the one at
			// initialCursor.
			game.drawFrame(g);

			BitmapFont.drawText(BitmapFont.getString(57),GameCanvas.screenWidth/3+11-BitmapFont.smallTextWidth(BitmapFont.getString(57))/2,50,1,g);
			String []lines = BitmapFont.wrapText(BitmapFont.getString(133),15);
			BitmapFont.drawText(lines[0],GameCanvas.screenWidth/3-BitmapFont.smallTextWidth(BitmapFont.translate(lines[0]))/2+5,80,1,g);
			BitmapFont.drawText(lines[1],GameCanvas.screenWidth/3-BitmapFont.smallTextWidth(BitmapFont.translate(lines[1]))/2+9,100,1,g);
			BitmapFont.drawText(BitmapFont.getString(58),GameCanvas.screenWidth/3-BitmapFont.smallTextWidth(BitmapFont.getString(58))/2+5,GameCanvas.centerY+20,1,g);

			try
			{
				// Initials start at (width - width of "MMMM" + 8) / 3 - 8 and step by the width of
				// "M" plus 2.
				int w = (BitmapFont.screenWidth - BitmapFont.smallTextWidth("MMMM") + 8) / 3,i=0;
				w-=8;	
				for (i = 0; i < 4; i++)
				{
					if (game.initialCursor == i)
					{
						game.blinkCounter = (byte)(game.blinkCounter + 1);
						if (game.blinkCounter % 10  == 0)
						{
							game.blinkOn = !game.blinkOn;
						}
						if (game.blinkOn)
						{
							BitmapFont.drawText("}",w + (i*(BitmapFont.smallTextWidth("M")+2)) -2,154,1,g);
						}
						BitmapFont.drawText(""+game.playerInitials.charAt(i),w + (i*(BitmapFont.smallTextWidth("M")+2)),150,1,g);
					}
					else
					{
						BitmapFont.drawText(""+game.playerInitials.charAt(i),w + (i*(BitmapFont.smallTextWidth("M")+2)),150,1,g);
					}
				}

			}
			catch(Exception e)
			{
				System.out.println("MMMMMMMM"+e.toString());
			}
			BitmapFont.drawText(BitmapFont.getString(60),5,GameCanvas.screenHeight-BitmapFont.glyphHeight-6,1,g);
			lines[0] = lines[1] = null;
			return;
		}
		
		// clear the screen
		g.setColor(0,0,0);
		g.fillRect(0,0,GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		// draw background
		{	
			// In Java, % keeps the sign of backgroundScroll, so a negative scroll gives a negative x. The
			// second copy then goes to the right instead of the left so the screen has no gap.
			// With width 176 and backgroundScroll -50, the copies sit at -50 and -50 plus the image
			// width.
			if ((backgroundScroll%GameCanvas.screenWidth) >= 0)
			{			
				g.drawImage(background,backgroundScroll%GameCanvas.screenWidth,0,Graphics.TOP|Graphics.LEFT);
				g.drawImage(background,(backgroundScroll%GameCanvas.screenWidth) - background.getWidth(),0,Graphics.TOP|Graphics.LEFT);
			}
			else
			{
				g.drawImage(background,backgroundScroll%GameCanvas.screenWidth,0,Graphics.TOP|Graphics.LEFT);
				g.drawImage(background,(backgroundScroll%GameCanvas.screenWidth) + background.getWidth(),0,Graphics.TOP|Graphics.LEFT);	
			}
		}
		// pickupYaw advances 2 degrees per drawn frame.
		pickupYaw = (pickupYaw+2)%360;
		
		// The bind here and the flush and release after the try bracket all 3D drawing.
		game.graphics3d.bind(g);
		
		try
		{
			//render ball
			if (!respawnPan)
			{
				// The ball is hidden during the respawn pan.
				game.ballModels[ballIndex].draw(game.graphics3d, 0,0, game.effect);
			}
			// hide panels and sliders that dropped below the level
			for (int i = 0;i < game.level.panelTotal;i++)
			{
				if (game.level.panels[i].body.position.y < game.level.minY - 10000 )
				{
					panelInPlay[i] = false;
					vertexVisible[game.level.panelVertexIndices[i]] = false;
				}

			}
			for ( int i = 0;i < game.level.sliderTotal;i++)
			{
				if (game.level.sliders[i].body.position.y < game.level.minY - 15000   )
				{
					sliderInPlay[i] = false;
					vertexVisible[game.level.sliderVertexIndices[i]] = false;
				}
			}
			// For each track vertex, zone, door and pickup entries that share its index are
			// handled first. Any of them can clear vertexVisible[i], and this decides whether the plain
			// track mesh is drawn at the end of the pass.
			for ( int i = 0;i < LevelLoader.vertexCount;i++) // traverse the vertices 
			{
				// An inactive zone platform hides its element.
				for ( int j = 0;j < game.level.zoneTotal;j++)
				{
					if (i == game.level.zoneVertexIndices[j])
					{
						if (!platformInPlay[j])
						{
							vertexVisible[i] = false;
						}

					}
				}
				// Doors are drawn only while their element is visible.
				for (int j =0;j < game.level.doorTotal;j++)
				{
					if (i == game.level.doorVertexIndices[j])
					{
						if (vertexVisible[i])
						{
							doorInnerFrames[j].updatePoseScaled(affine, 0L, scriptPlaying);
							doorFrames[j].updatePoseScaled(affine, 0L, scriptPlaying);
							doorInnerFrames[j].draw(game.graphics3d, 0,0, game.effect);
							doorFrames[j].draw(game.graphics3d, 0,0, game.effect);		
						}	
					}
				}
				for (int j = 0;j<game.level.pickupTotal;j++)
				{
					if (i == game.level.pickupVertexIndices[j])
					{
						// After a pickup is drawn, vertexVisible[i] is cleared, so the vertex's own track
						// mesh is not drawn in the same pass. A collected pickup whose vertex is
						// still alive keeps it alive and stops scanning pickups.
						if (!switchPressed[j] || (vertexVisible[i]))
						{
							if (switchPressed[j] && vertexVisible[i])
							{
								vertexVisible[i] = true;
								break;
							}
							// Pickups with actions use the shared switchModel model, and the others
							// use their own switchFeedbacks model. Whether scriptPlaying is set only changes
							// which branch applies.
							if (((level.switches[j].latching && (vertexVisible[i]) && !scriptPlaying )))
							{	
								switchModel.updatePoseScaled(affine, 0L, scriptPlaying);
								switchModel.draw(game.graphics3d, 0,0, game.effect);  //render pickups
							}
							else if ((level.switches[j].latching && (scriptPlaying)))
							{
								switchModel.updatePoseScaled(affine, 0L, scriptPlaying);
								switchModel.draw(game.graphics3d, 0,0, game.effect);  //render pickups
							}
							if ((!(scriptPlaying) && (vertexVisible[i]) && !level.switches[j].latching))
							{
								switchFeedbacks[j].updatePoseScaled(affine, 0L, scriptPlaying);  //render pickups
								switchFeedbacks[j].draw(game.graphics3d, 0,0, game.effect);
							}
							else if ((scriptPlaying) && !level.switches[j].latching)
							{
								switchFeedbacks[j].updatePoseScaled(affine, 0L, scriptPlaying);  //render pickups
								switchFeedbacks[j].draw(game.graphics3d, 0,0, game.effect);
							}
							vertexVisible[i] = false;
						}
					}
				}
				// The goal mesh spins with pickupYaw except while paused or replaying.
				if ((i == game.level.goalVertexIndex) && !pauseMenuOpen && !replaying)
				{
					game.trackMeshes[i].setYaw(pickupYaw);	

				}
				if (vertexVisible[i])
				{	
					
					// Types 21/22 and 16/17 use the rotated or tracked pose only while play is not
					// blocked. When scriptPlaying is set, every mesh uses the plain pose.
					if (LevelLoader.types[i] == 21 || LevelLoader.types[i] == 22)
					{
						if ((scriptPlaying))
						{
							game.trackMeshes[i].updatePoseScaled(affine, 0L, (scriptPlaying));

						}
						else
						{	
							game.trackMeshes[i].updatePoseRotated(affine, 0L);
						}

					}
					else
					{
						if (LevelLoader.types[i] == 16 || LevelLoader.types[i] == 17)
						{
							if ((scriptPlaying))
							{
								game.trackMeshes[i].updatePoseScaled(affine, 0L, (scriptPlaying));
							}
							else
							{	
								game.trackMeshes[i].updatePoseTracked(affine, 0L);
							}
						}
						else
							game.trackMeshes[i].updatePoseScaled(affine, 0L, scriptPlaying);
					}
						
					game.trackMeshes[i].draw(game.graphics3d, 0,0, game.effect);						
				}
			}


			// The beam is drawn unlit, and the light is restored for everything after it.
			game.effect.setLight(null);
			beamModel.updatePoseScaled(affine, 0L, scriptPlaying);
			if(vertexVisible[game.level.goalVertexIndex])
				beamModel.draw(game.graphics3d, 0,0, game.effect);
			
			game.effect.setLight(game.light);

			//enemies
			for ( int i = 0;i < level.barrierCount;i++)
			{
				if (barrierInView[i])
				{
					barrierModelsX[i].updatePoseScaled(affine, 0L, scriptPlaying);
					barrierModelsZ[i].updatePoseScaled(affine, 0L, scriptPlaying);
					barrierModelsX[i].draw(game.graphics3d, 0,0, game.effect);
					barrierModelsZ[i].draw(game.graphics3d, 0,0, game.effect);
				}

			}

			for (int i = 0;i < game.level.launcherTotal;i++)  // renders the fan
			{
				if (game.level.launchers[i].active  && !pauseMenuOpen)
				{
					{
						// fan1Drawn flips every frame, so an active fan draws fan1Models and
						// fan2Models on alternating frames to animate. An inactive fan draws only
						// fan2Models but still updates both poses.
						if (!fan1Drawn[i] && launcherInView[i])
						{
							fan1Models[i].updatePoseScaled(affine, 0L, scriptPlaying);
							fan1Models[i].draw(game.graphics3d, 0,0, game.effect);
							fan1Drawn[i] = true;							

							if (cameraFacing == 0 && turnDirection == -1)
							{
								jetEmitters[i].render(0,scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
							}
							else
							{
								// Emitter angle in degrees is 360 × (cameraAngle - 1024) / 4096,
								// so 2048 gives 90.
								jetEmitters[i].render(((((360*(cameraAngle-1024))/4096))%360),scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
							}
						}
						else if (launcherInView[i])
						{
							fan2Models[i].updatePoseScaled(affine, 0L, scriptPlaying);
							fan2Models[i].draw(game.graphics3d, 0,0, game.effect);
							fan1Drawn[i] = false;
							if (cameraFacing == 0 && turnDirection == -1)
							{
								jetEmitters[i].render(0,scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
							}
							else
							{
								jetEmitters[i].render(((((360*(cameraAngle-1024))/4096))%360),scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
							}
						}

					}
				}
				else
				{
					if (launcherInView[i])
					{
						fan2Models[i].updatePoseScaled(affine, 0L, scriptPlaying);
						fan1Models[i].updatePoseScaled(affine, 0L, scriptPlaying);
						fan2Models[i].draw(game.graphics3d, 0,0, game.effect);
					}
				}
			}

			// The tail emitter shows only during the lift.
			if (liftFrame > 0)
			{
				if (cameraFacing == 0 && turnDirection == -1)
				{
					tailEmitter.render(0,scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
				}
				else
				{
					tailEmitter.render(((((360*(cameraAngle-1024))/4096))%360),scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
				}
			}

			for ( int i = 0;i < level.timeBonusCount;i++)
			{
				// Time bonuses spin with the goal and vanish once collected.
				if (diamondInView[i] && diamondPresent[i])
				{
					diamondModels[i].setYaw(pickupYaw);
					diamondModels[i].updatePoseScaled(affine, 0L, scriptPlaying);
					diamondModels[i].draw(game.graphics3d, 0,0, game.effect);
				}
			}
			
			// The default camera, facing 0 and not turning, draws the emitters unrotated.
			// Every other camera passes the converted angle.
			if (cameraFacing == 0 && turnDirection == -1)
			{
				diamondBurst1.render(0,scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
				diamondBurst2.render(0,scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
				diamondBurst3.render(0,scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
				sparkBurst1.render(0,scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
				sparkBurst2.render(0,scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
				sparkBurst3.render(0,scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
			}
			else
			{
				diamondBurst1.render(((((360*(cameraAngle-1024))/4096))%360),scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
				diamondBurst2.render(((((360*(cameraAngle-1024))/4096))%360),scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
				diamondBurst3.render(((((360*(cameraAngle-1024))/4096))%360),scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
				sparkBurst1.render(((((360*(cameraAngle-1024))/4096))%360),scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
				sparkBurst2.render(((((360*(cameraAngle-1024))/4096))%360),scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
				sparkBurst3.render(((((360*(cameraAngle-1024))/4096))%360),scriptPlaying,pauseMenuOpen,affine,game.graphics3d,game.effect);
			}

		}catch(Exception e){ System.out.println("Exception in Render loop ");
		game.debugLog = " 15 "+e.toString(); e.printStackTrace();}

		game.graphics3d.flush();
		game.graphics3d.release(g);

		// The intro text slides in from slideX, with the go image beside it.
		if (introDone == false && !pauseMenuOpen && !soundMenuOpen)
		{                                                                                                                       
			BitmapFont.drawText(BitmapFont.getString(22),slideX - BitmapFont.largeTextWidth(BitmapFont.getString(22)),GameCanvas.centerY,2,g);
			g.drawImage(goMotion,slideX-BitmapFont.largeTextWidth(BitmapFont.getString(22))/2+18,GameCanvas.centerY+1,Graphics.TOP|Graphics.LEFT);
		}	
		// Once goalTimer passes 2500, the level-end panel slides in. slideState goes 0 (first line
		// slides until it passes the centre), 1 (second line restarts off-screen right and slides
		// left), 2 (time countdown), 3 (medal appears) and 4 (medal blinks, goalOpen is set).
		if (goalTimer > 2500)
		{
			String []lines;
			// Levels 3 and 13 use string 56 and level 26 string 100; the rest use string 54.
			if (levelNumber == 3 || levelNumber == 13)
			{
				lines = BitmapFont.wrapText(BitmapFont.getString(56),5);
			}
			else if (levelNumber == 26)
			{
				lines = BitmapFont.wrapText(BitmapFont.getString(100),5);
			}
			else 
			{
				lines = BitmapFont.wrapText(BitmapFont.getString(54),5);
			}

			// The shaded band behind the panel runs from row 100 to 60 rows above the bottom.
			if (!confirmed && slideState >= 2)
			{
				for (int k = 100;k < GameCanvas.screenHeight - 60 ;k++)
				{
					g.drawRGB(overlayPixels,0,GameCanvas.screenWidth,0,k,GameCanvas.screenWidth,1,true);
				}
			}
			if (!confirmed)	
			{
				if (slideState == 0)
				{
					BitmapFont.drawText(lines[0],(slideX-BitmapFont.largeTextWidth(BitmapFont.translate(lines[0]))/2),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3-15,2,g);
					if (slideX > GameCanvas.centerX)
					{
						slideState = 1;
						slideX = GameCanvas.screenWidth + 30;
					}	
				}
				else if (slideState == 1)
				{

					BitmapFont.drawText(lines[0],(GameCanvas.centerX-BitmapFont.largeTextWidth(BitmapFont.translate(lines[0]))/2-6),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3-15,2,g);
					BitmapFont.drawText(lines[1],(slideX-BitmapFont.largeTextWidth(BitmapFont.translate(lines[1]))/2+10),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+15,2,g);
					if (slideX < GameCanvas.centerX)
					{
						slideState = 2;
					}
				}
				else
				{
					BitmapFont.drawText(lines[0],(GameCanvas.centerX-BitmapFont.largeTextWidth(BitmapFont.translate(lines[0]))/2-6),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3-15,2,g);
					BitmapFont.drawText(lines[1],(GameCanvas.centerX-BitmapFont.largeTextWidth(BitmapFont.translate(lines[1]))/2+10),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+15,2,g);
				}
			}
			// hundredths counts down from 99, so the decimals shown are 100 - hundredths, and the
			// whole seconds are timeUsed - 1. For example, timeUsed 12 with hundredths 95 shows
			// 11.05, and with hundredths 0 it shows 12.0.
			if (hundredths == 0)
			{
				lines[0] = " Total Time : "+timeUsed + "." + 0 ;
			}
			else if ((100 - hundredths) < 10)
			{
				lines[0] = " Total Time : "+(timeUsed -1) + ".0" + (100 - hundredths) ;
			}

			else
			{
				lines[0] = " Total Time : "+(timeUsed-1) + "." + (100 - hundredths) ;
			}
			float percentUsed = 0;
			// The medal is picked by the share of maxTime used: 50% or less gives gold, up to 65%
			// gives silver, and above that gives bronze. For example, timeUsed 30 with maxTime 60
			// gives 50, which is gold.
			percentUsed = ((timeUsed*100)/maxTime);
			try
			{
				if (percentUsed <= 50.0f)
				{
					medalImage = game.goldImage;
				}
				else if (percentUsed > 50.0f && percentUsed <= 65.0f)
				{
					medalImage = game.silverImage;
				}
				else if (percentUsed > 65.0f)
				{
					medalImage = game.bronzeImage;
				}
			}
			catch(Exception e){System.out.println("Check for medal Image"+e.toString());
			}


			if (!confirmed && slideState >= 2)
			{
				switch(slideState)
				{
				case 2:
					// Mode 2 shows the time minus tallyCountdown and counts it down from 5, so the
					// figure ticks up over 5 frames to timeUsed - 1. tallyCountdown is then reset to 5
					// for its next use.
					lines[0] = " Time Taken : "+(timeUsed -1-tallyCountdown) ;
					BitmapFont.drawText(lines[0],(GameCanvas.centerX-60),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+43,1,g);		
					tallyCountdown--;
					if (tallyCountdown == 0)
					{
						tallyCountdown = 5;
						slideState = 3;	
					}
					break;
				case 3:
					BitmapFont.drawText(lines[0],(GameCanvas.centerX-55),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+41,1,g);		
					if (medalImage != null)
					{
						g.drawImage(medalImage,(GameCanvas.centerX-13),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+59,0);
					}
					slideState = 4;
					break;
				case 4:
					BitmapFont.drawText(lines[0],(GameCanvas.centerX-55),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+41,1,g);		
					if (medalImage != null)
					{
						game.blinkCounter = (byte)(game.blinkCounter + 1);
						if (game.blinkCounter % 10  == 0)
						{
							game.blinkOn = !game.blinkOn;
						}
						if (game.blinkOn)
						{
							g.drawImage(medalBackground,(GameCanvas.centerX-18),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+54,0);
						}
						g.drawImage(medalImage,(GameCanvas.centerX-13),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+59,0);
					}	
					// Stage 4 lets the next confirm in update finish the level.
					goalOpen = true;
					break;
				default:
					break;
				}
			}
			
			if (!confirmed)
			{
				// The confirm hint shows until the level is confirmed.
				BitmapFont.drawText(BitmapFont.getString(88),5,GameCanvas.screenHeight-BitmapFont.glyphHeight-5,1,g);
			}
			lines[0] = lines[1] = null;
		}
		// This prompt shows during the intro. A replay draws a shaded top band with its own
		// labels.
		if (scriptPlaying && !pauseMenuOpen && !replaying && !soundMenuOpen)
		{
			BitmapFont.drawText(BitmapFont.getString(90),5,GameCanvas.screenHeight-BitmapFont.glyphHeight-5,1,g);
		}
		if (scriptPlaying && !pauseMenuOpen && replaying && !soundMenuOpen)
		{
			for (int k = 0;k < 30 ;k++)
			{
				g.drawRGB(overlayPixels,0,GameCanvas.screenWidth,0,k,GameCanvas.screenWidth,1,true);
			}
			BitmapFont.drawText(BitmapFont.getString(20),GameCanvas.centerX - BitmapFont.smallTextWidth(BitmapFont.getString(20))/2,7,1,g);
			BitmapFont.drawText(BitmapFont.getString(24),GameCanvas.screenWidth-BitmapFont.smallTextWidth(BitmapFont.getString(24))-5,GameCanvas.screenHeight-BitmapFont.glyphHeight-5,1,g);
		}
		if (cameraCutFrame != 0 && !pauseMenuOpen && !replaying && !soundMenuOpen)
		{
			BitmapFont.drawText(BitmapFont.getString(90),5,GameCanvas.screenHeight-BitmapFont.glyphHeight-5,1,g);

		}

		
		// The HUD shows during play before the panel. The icon blinks while a time bonus burst
		// runs or under 10 seconds.
		if (slideState < 2 && introDone == true && !scriptPlaying)
		{
			g.drawImage(hudGreen,0,0,Graphics.TOP|Graphics.LEFT);
			if (diamondBurst1.running && !pauseMenuOpen)
			{
				if (blink)
				{
					g.drawImage(blueBlinkIcon,3,2,Graphics.TOP|Graphics.LEFT);
				}
				if (blinkTick % 2 == 0)
				{
					blink = !blink;
				}
				blinkTick++;
			}
			if (timeLeft < 10 && !pauseMenuOpen)
			{
				if (blink)
				{
					g.drawImage(redBlinkIcon,3,2,Graphics.TOP|Graphics.LEFT);
				}
				if (blinkTick % 2 == 0)
				{
					blink = !blink;
				}
				blinkTick++;
			}
			// Before the first move the time shows whole seconds with .00.
			if (!moved)
			{
				BitmapFont.drawText(" "+timeLeft+".00",11,13,1,g);
			}
			else
			{
				// Two-digit decimals: 7 shows as 07.
				if (hundredths < 10)
				{
					hundredthsText = "0"+hundredths;
				}
				else
				{
					hundredthsText = "" + hundredths;
				}


				// Under 10 seconds the text is drawn 5 pixels further right.
				if (timeLeft >= 10)
				{
					BitmapFont.drawText(" "+timeLeft+"."+hundredthsText,11,13,1,g);
				}
				else
				{
					BitmapFont.drawText(" "+timeLeft+"."+hundredthsText,16,13,1,g);
				}
			}
	
		}	
		
		if (GameCanvas.frameCounter == 102)
		{
			GameCanvas.frameCounter = 103;
			// start the music when it is enabled
			if (game.musicOn && !game.sfxOn)
			{
				musicPlayer = new MidiPlayer(game.currentTrackPath);
				musicPlayer.setLoopCount(-1);
				musicPlayer.playing = true;
				musicPlayer.play();
			}
		}
		
		// The bonus icon moves 10 left and 8 up each frame from (GameCanvas.centerY, GameCanvas.centerX - 20).
		// The time bonus is granted only when bonusIconX equals 20 exactly, so GameCanvas.centerY - 20
		// must be a multiple of 10. The bonus of 20 is clamped to maxTime - 1.
		if (bonusIconX >= 20 && bonusIconFlying)
		{
			bonusIconX-= 10;
			bonusIconY-= 8;
			if (!gameOver)
			{
				g.drawImage(bonusIcon,bonusIconX,bonusIconY,Graphics.TOP|Graphics.LEFT);
			}

			if (bonusIconX == 20)
			{

				// The bonus never lifts timeLeft past maxTime - 1, so 50 left with maxTime 60
				// becomes 59.
				if ((timeLeft + 20 ) > maxTime)
				{
					timeLeft = (int)(maxTime - 1.0F);
				}
				else
				{
					timeLeft += 20;
				}
			}
		} 
		else 
		{
			// When idle the icon waits at (centerY, centerX - 20), again with crossed axes.
			bonusIconX = GameCanvas.centerY;
			bonusIconY = GameCanvas.centerX - 20;
			bonusIconFlying = false;
		}
		// The pause and sound menus draw in a clipped, shaded box with a title frame and an outer
		// frame.
		if ((pauseMenuOpen && ballPos.y >= game.level.minY - 13000) || soundMenuOpen)
		{
			g.setClip(30,35,116,145);
			for (int k=35;k<180;k++)
			{
				g.drawRGB(overlayPixels,0,GameCanvas.screenWidth,0,k,GameCanvas.screenWidth,1,true);
			}
			g.setColor(0,0,0);
			g.drawLine(GameCanvas.centerX - BitmapFont.smallTextWidth("Level "+displayLevel)/2-17,40,GameCanvas.centerX + BitmapFont.smallTextWidth("Level "+displayLevel)/2+15,40);
			g.drawLine(GameCanvas.centerX - BitmapFont.smallTextWidth("Level "+displayLevel)/2-17,60,GameCanvas.centerX + BitmapFont.smallTextWidth("Level "+displayLevel)/2+15,60);
			g.drawLine(GameCanvas.centerX - BitmapFont.smallTextWidth("Level "+displayLevel)/2-17,40,GameCanvas.centerX - BitmapFont.smallTextWidth("Level "+displayLevel)/2-17,60);
			g.drawLine(GameCanvas.centerX + BitmapFont.smallTextWidth("Level "+displayLevel)/2+15,40,GameCanvas.centerX + BitmapFont.smallTextWidth("Level "+displayLevel)/2+15,60);

			// outer frame
			g.drawLine(GameCanvas.screenWidth/7-5,34,GameCanvas.screenWidth/7-5+GameCanvas.centerX+50,34);
			g.drawLine(GameCanvas.screenWidth/7-5,45+(GameCanvas.centerY+25),GameCanvas.screenWidth/7-5+GameCanvas.centerX+50,45+(GameCanvas.centerY+25));
			g.drawLine(GameCanvas.screenWidth/7-5,34,GameCanvas.screenWidth/7-5,45+(GameCanvas.centerY+25));
			g.drawLine(GameCanvas.screenWidth/7-5+GameCanvas.centerX+50,34,GameCanvas.screenWidth/7-5+GameCanvas.centerX+50,45+(GameCanvas.centerY+25));
			BitmapFont.drawText("Level "+displayLevel,GameCanvas.centerX-20,42,1,g);

			if (!soundMenuOpen)
			{
				pauseMenu.paintCentered(g);
			}
			else
			{
				game.drawSoundOption(g);
			}
		}
		else if ( hintShowing && (!scriptPlaying) && game.hintsOn)
		{
			for (int k=GameCanvas.centerY;k<GameCanvas.screenHeight;k++)
			{
				g.drawRGB(overlayPixels,0,GameCanvas.screenWidth,0,k,GameCanvas.screenWidth,1,true);
			}
			// Only bonus levels 31..37 have an info entry, and the entry index is levelNumber - 31.
			switch(levelNumber)
			{
			case 31:
				game.hintView.paintMenu(0,hintIndex,20,GameCanvas.centerY+20,10,10,0,g);
				break;
			case 32:
				game.hintView.paintMenu(1,hintIndex,25,GameCanvas.centerY,10,10,0,g);
				break;
			case 33:
				game.hintView.paintMenu(2,hintIndex,20,GameCanvas.centerY,10,10,0,g);
				break;
			case 34:
				game.hintView.paintMenu(3,hintIndex,20,GameCanvas.centerY,10,10,0,g);
				break;
			case 35:
				game.hintView.paintMenu(4,hintIndex,20,GameCanvas.centerY,10,10,0,g);
				break;
			case 36:
				game.hintView.paintMenu(5,hintIndex,25,GameCanvas.centerY,10,10,0,g);
				break;	
			case 37:
				game.hintView.paintMenu(6,hintIndex,25,GameCanvas.centerY,10,10,0,g);
				break;
			default:
				break;
			}
		}

	}

    /**
     * Restarts the looping music in music-only mode, outside the pause menu, after loading and
     * before the lift. It stops other sounds and creates the player if there is none.
     */
    public final void leave() {
        if (this.game.musicOn && !this.game.sfxOn && !pauseMenuOpen && GameCanvas.frameCounter >= 101 && liftFrame == 0) {
            StringBuffer buffer = new StringBuffer();
            GameCanvas game = this.game;
            // Appends " 2R" to the canvas debug state.
            game.debugState = buffer.append(game.debugState).append(" 2R").toString();
            this.game.stopSounds();
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
            if (musicPlayer == null) {
                musicPlayer = new MidiPlayer(this.game.currentTrackPath);
                musicPlayer.setLoopCount(-1);
            }
            musicPlayer.playing = true;
            musicPlayer.play();
        }
    }

    // Moves the rope segments and carries the ball and any objects resting on them along.
    public final void updatePositions() {
        int balance = 0;
        Vector3D target = new Vector3D(0, 0, 0);
        for (int segment = 0; segment < game.level.platformTotal; segment++) {
            // Platform meshes sit at the segment position in world units, and the collision mesh
            // gets a pillar at the same place.
            game.trackMeshes[game.level.platformVertexIndices[segment]].offsetX = rope.segments[segment].position.x;
            game.trackMeshes[game.level.platformVertexIndices[segment]].offsetY = rope.segments[segment].position.y;
            game.trackMeshes[game.level.platformVertexIndices[segment]].offsetZ = rope.segments[segment].position.z;
            collisionMesh.placePillar(rope.segments[segment].position, segment);
            // segmentDeltas is how far this segment moved since the previous frame; prevSegmentPositions holds the
            // previous position and is updated at the end of this iteration.
            segmentDeltas[segment].x = rope.segments[segment].position.x - prevSegmentPositions[segment].x;
            segmentDeltas[segment].y = rope.segments[segment].position.y - prevSegmentPositions[segment].y;
            segmentDeltas[segment].z = rope.segments[segment].position.z - prevSegmentPositions[segment].z;
            // The ball counts as riding a segment only while its probe box overlaps the segment's
            // hit box and neither scriptPlaying nor replaying is set.
            if (rope.segments[segment].bounds.intersectsBox(probe) && !scriptPlaying && !replaying) {
                // Riding a still segment counts up like a segment not touching the ball, and a
                // moving one counts down.
                if (segmentDeltas[segment].x == 0 && segmentDeltas[segment].z == 0) {
                    balance++;
                } else {
                    balance--;
                }
                // Riding resets the body's timer and blocks it.
                ballBody.resetTimer();
                ballBody.blocked = true;
                target.x = ballPos.x + segmentDeltas[segment].x;
                target.y = ballPos.y;
                target.z = ballPos.z + segmentDeltas[segment].z;
                // Standing on top of the segment: move with it; otherwise push the ball aside.
                if (ballPos.y + 1005 - rope.segments[segment].position.y > 0) {
                    if (!ballBody.onSurface) {
                        // A ride is skipped while the ball is on a surface or inside an obstacle.
                        int blockedCount = 0;
                        for (int item = 0; item < level.obstacleCount; item++) {
                            if (obstacles[item].intersectsBox(probe)) {
                                blockedCount = 1;
                            }
                        }
                        if (blockedCount == 0) {
                            ballBody.setPosition(target);
                        }
                    }
                } else {
                    // Otherwise the push direction comes from the segment face nearest the probe.
                    int faceIndex = rope.segments[segment].bounds.nearestFaceIndex(probe);
                    ballBody.applyImpulse(computeSidePush(ballBody.velocity, segmentDeltas[segment], faceIndex));
                }
            } else {
                balance++;
                if (ballBody.grounded) {
                    ballBody.blocked = false;
                }
            }
            // balance grows by one for each segment that is not moving the ball, so the probe
            // stays active only while fewer than platformTotal segments have counted that way.
            // Because this runs inside the loop, only the value after the last segment is final.
            if (balance < game.level.platformTotal) {
                probe.active = true;
            } else {
                probe.active = false;
            }
            // Panels and sliders touching the segment get the same ride or push. Those not
            // touching become inactive, and unblocked once grounded.
            for (int panel = 0; panel < game.level.panelTotal; panel++) {
                if (game.level.panels[panel].collider.intersectsBox(rope.segments[segment].bounds) && !scriptPlaying) {
                    game.level.panels[panel].collider.active = true;
                    game.level.panels[panel].body.resetTimer();
                    game.level.panels[panel].body.blocked = true;
                    Vector3D basePos = game.level.panels[panel].body.position;
                    target.x = basePos.x + segmentDeltas[segment].x;
                    target.y = basePos.y;
                    target.z = basePos.z + segmentDeltas[segment].z;
                    if (target.y + 1005 - rope.segments[segment].position.y > 0) {
                        game.level.panels[panel].body.setPosition(target);
                    } else {
                        int faceIndex = rope.segments[segment].bounds.nearestFaceIndex(game.level.panels[panel].collider);
                        game.level.panels[panel].body.applyImpulse(computeSidePush(game.level.panels[panel].body.velocity, segmentDeltas[segment], faceIndex));
                    }
                } else {
                    game.level.panels[panel].collider.active = false;
                    if (game.level.panels[panel].body.grounded) {
                        game.level.panels[panel].body.blocked = false;
                    }
                }
            }
            for (int slider = 0; slider < game.level.sliderTotal; slider++) {
                if (game.level.sliders[slider].collider.intersectsBox(rope.segments[segment].bounds) && !scriptPlaying) {
                    game.level.sliders[slider].collider.active = true;
                    game.level.sliders[slider].body.resetTimer();
                    game.level.sliders[slider].body.blocked = true;
                    Vector3D basePos = game.level.sliders[slider].body.position;
                    target.x = basePos.x + segmentDeltas[segment].x;
                    target.y = basePos.y;
                    target.z = basePos.z + segmentDeltas[segment].z;
                    if (target.y + 1005 - rope.segments[segment].position.y > 0) {
                        game.level.sliders[slider].body.setPosition(target);
                    } else {
                        int faceIndex = rope.segments[segment].bounds.nearestFaceIndex(game.level.sliders[slider].collider);
                        game.level.sliders[slider].body.applyImpulse(computeSidePush(game.level.sliders[slider].body.velocity, segmentDeltas[segment], faceIndex));
                    }
                } else {
                    game.level.sliders[slider].collider.active = false;
                    if (game.level.sliders[slider].body.grounded) {
                        game.level.sliders[slider].body.blocked = false;
                    }
                }
            }
            // The current position is stored only after every body has been handled, so segmentDeltas on
            // the next frame is the movement between the two frames.
            prevSegmentPositions[segment].x = rope.segments[segment].position.x;
            prevSegmentPositions[segment].y = rope.segments[segment].position.y;
            prevSegmentPositions[segment].z = rope.segments[segment].position.z;
        }
    }

    /**
     * Spins each panel mesh by a step from its horizontal speed. isFacing picks the direction, and
     * the spin wraps at ±360.
     */
    public final void rotateCrates() {
        try {
            for (int panel = 0; panel < game.level.panelTotal; panel++) {
                if (panelInPlay[panel]) {
                    Vector3D force = new Vector3D();
                    copyVector(force, game.level.panels[panel].body.velocity);
                    int steps = 0;
                    force.y = 0;
                    int moving = 1;
                    double sqrt;
                    // Rolling angle per frame grows stepwise with the horizontal speed.
                    if ((sqrt = Math.sqrt(force.x * force.x + force.y * force.y + force.z * force.z)) > 0.0) {
                        if (sqrt <= 40.0) {
                            steps = (int) (sqrt / 30.0);
                        } else if (sqrt > 40.0 && sqrt <= 140.0) {
                            steps = (int) (sqrt / 60.0);
                        } else if (sqrt > 140.0) {
                            steps = (int) (sqrt / 90.0);
                        }
                    } else {
                        steps = 0;
                    }
                    if (steps == 0) {
                        moving = 0;
                    }
                    if (moving != 0) {
                        if (game.level.panels[panel].collider.isFacing()) {
                            game.trackMeshes[game.level.panelVertexIndices[panel]].spin += steps;
                            if (game.trackMeshes[game.level.panelVertexIndices[panel]].spin > 360) {
                                game.trackMeshes[game.level.panelVertexIndices[panel]].spin -= 360;
                            }
                        } else {
                            game.trackMeshes[game.level.panelVertexIndices[panel]].spin -= steps;
                            if (game.trackMeshes[game.level.panelVertexIndices[panel]].spin < -360) {
                                game.trackMeshes[game.level.panelVertexIndices[panel]].spin += 360;
                            }
                        }
                    }
                }
            }
            return;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" Exception in Crate Rotation").append(ex).toString());
            game.debugLog = new StringBuffer().append(" 16 ").append(ex.toString()).toString();
            return;
        }
    }

    /**
     * Applies each launcher's force to the ball when in view, and to every panel and slider in
     * play. computeForce runs twice per hit, once to test and once to apply.
     */
    public final void applyForces() {
        for (int launcher = 0; launcher < game.level.launcherTotal; launcher++) {
            if (launcherInView[launcher]) {
                // The ball's boolean argument follows ballIndex, which flipState toggles between 0
                // and 1.
                if (magnitude(game.level.launchers[launcher].computeForce(ballPos, ballIndex == 1)) > 0) {
                    // Marks the body as changed by a launcher this frame.
                    ballBody.dirty = true;
                    launcherPushing[launcher] = true;
                    allowed = false;
                    ballBody.applyImpulse(game.level.launchers[launcher].computeForce(ballPos, ballIndex == 1));
                } else {
                    launcherPushing[launcher] = false;
                }
            }
        }
        for (int launcher = 0; launcher < game.level.launcherTotal; launcher++) {
            for (int panel = 0; panel < game.level.panelTotal; panel++) {
                if (panelInPlay[panel] && magnitude(game.level.launchers[launcher].computeForce(game.level.panels[panel].body.position, game.level.panels[panel].large)) > 0) {
                    game.level.panels[panel].body.dirty = true;
                    game.level.panels[panel].body.applyImpulse(game.level.launchers[launcher].computeForce(game.level.panels[panel].body.position, game.level.panels[panel].large));
                }
            }
        }
        for (int launcher = 0; launcher < game.level.launcherTotal; launcher++) {
            for (int slider = 0; slider < game.level.sliderTotal; slider++) {
                if (sliderInPlay[slider] && magnitude(game.level.launchers[launcher].computeForce(game.level.sliders[slider].body.position, game.level.sliders[slider].large)) > 0) {
                    game.level.sliders[slider].body.dirty = true;
                    game.level.sliders[slider].body.applyImpulse(game.level.launchers[launcher].computeForce(game.level.sliders[slider].body.position, game.level.sliders[slider].large));
                }
            }
        }
    }

    /**
     * For each pickup, checks whether the ball, a visible panel or a live slider touches it, and
     * fires its switch's group at most once.
     */
    public final void updateSwitches() {
        for (int pickup = 0; pickup < game.level.pickupTotal; pickup++) {
            int hitCount = 0;
            boolean sliderHit = false;
            boolean panelHit = false;
            // The empty loops stop at the first in-play panel or slider touching the pickup,
            // leaving panelHit or sliderHit true.
            for (int panel = 0; panel < game.level.panelTotal && (!panelInPlay[panel] || !(panelHit = game.level.pickups[pickup].update(game.level.panels[panel].collider))); panel++) {
            }
            for (int slider = 0; slider < game.level.sliderTotal && (!sliderInPlay[slider] || !(sliderHit = game.level.pickups[pickup].update(game.level.sliders[slider].collider))); slider++) {
            }
            boolean touching;
            // The ball, a panel or a slider on the pickup all count as pressing it.
            if ((touching = game.level.pickups[pickup].update(probe)) || sliderHit || panelHit) {
                // A latching switch can fire again after it is released; a non-latching switch's
                // fired flag is never cleared here, so it fires only once.
                if (level.switches[pickup].latching) {
                    if (!level.switches[pickup].latchFired) {
                        activateGroup(pickup);
                        if (game.sfxOn) {
                            game.sounds[9].playing = true;
                            game.sounds[9].play();
                            game.sounds[9].playing = false;
                        }
                        level.switches[pickup].latchFired = true;
                    }
                } else if (!level.switches[pickup].pressed) {
                    activateGroup(pickup);
                    if (game.sfxOn) {
                        game.sounds[9].playing = true;
                        game.sounds[9].play();
                        game.sounds[9].playing = false;
                    }
                    level.switches[pickup].pressed = true;
                }
            }
            // A latching switch is released once nothing rests on it any more.
            if (!touching && !sliderHit && !panelHit && level.switches[pickup].latching && level.switches[pickup].latchFired) {
                deactivateGroup(pickup);
                level.switches[pickup].latchFired = false;
            }
        }
    }

    /**
     * Undoes a switch. It clears switchPressed, then triggers its doors again, stops its rope
     * segments or turns off its launchers; only the first kind the switch has is handled.
     */
    public final void deactivateGroup(int group) {
        int alias = group;
        switchPressed[group] = false;
        if (level.switches[alias].controlsDoors) {
            for (int item = 0; item < level.switches[alias].doorIndices.length; item++) {
                game.level.doors[level.switches[alias].doorIndices[item]].trigger();
            }
        } else if (level.switches[alias].controlsSegments) {
            for (int item = 0; item < level.switches[alias].segmentIndices.length; item++) {
                rope.setActive(level.switches[alias].segmentIndices[item], false);
            }
        } else if (level.switches[alias].controlsLaunchers) {
            for (int item = 0; item < level.switches[alias].launcherIndices.length; item++) {
                game.level.launchers[level.switches[alias].launcherIndices[item]].active = false;
            }
        }
    }

    /**
     * Activates a group of doors, ropes or launchers and records it as currentGroup. Only the
     * first kind the switch uses is handled.
     */
    public final void activateGroup(int group) {
        int alias = group;
        switchPressed[group] = true;
        inTransition = false;
        if (level.switches[alias].controlsDoors) {
            for (int item = 0; item < level.switches[alias].doorIndices.length; item++) {
                // A door is triggered only if it does not loop and is going up or active.
                if (!game.level.doors[level.switches[alias].doorIndices[item]].looping && (game.level.doors[level.switches[alias].doorIndices[item]].goingUp || game.level.doors[level.switches[alias].doorIndices[item]].active)) {
                    game.level.doors[level.switches[alias].doorIndices[item]].trigger();
                }
            }
        } else if (level.switches[alias].controlsSegments) {
            for (int item = 0; item < level.switches[alias].segmentIndices.length; item++) {
                rope.setActive(level.switches[alias].segmentIndices[item], true);
            }
        } else if (level.switches[alias].controlsLaunchers) {
            for (int item = 0; item < level.switches[alias].launcherIndices.length; item++) {
                game.level.launchers[level.switches[alias].launcherIndices[item]].active = true;
            }
        }
        this.currentGroup = group;
        // When turnDirection is -1, cameraCutFrame is set to 1 and the method returns before
        // hintShowing is set; otherwise hintShowing is set.
        if (turnDirection == -1) {
            cameraCutFrame = 1;
            return;
        }
        hintShowing = true;
    }

    /**
     * Pushes the ball, panels and sliders out of doors by chase velocity, with the door sound for
     * the ball. Level 23 halves the ball's horizontal push. A looping door clear of the ball
     * resets its phase.
     */
    public final void updateDoors() {
        try {
            for (int door = 0; door < game.level.doorTotal; door++) {
                if (game.level.doors[door].bounds.intersectsBox(probe)) {
                    if (game.sfxOn) {
                        game.sounds[3].playing = true;
                        game.sounds[3].play();
                        game.sounds[3].playing = false;
                    }
                    if (levelNumber != 23) {
                        ballBody.applyImpulse(game.level.doors[door].bounds.computeChaseVelocity(probe, ballBody.velocity, false, game.level.doors[door].looping));
                    } else {
                        Vector3D target = game.level.doors[door].bounds.computeChaseVelocity(probe, ballBody.velocity, false, game.level.doors[door].looping);
                        // x 90 becomes 45.
                        target.x = target.x * 1 / 2;
                        target.z = target.z * 1 / 2;
                        ballBody.applyImpulse(target);
                    }
                } else if (game.level.doors[door].looping) {
                    game.level.doors[door].bounds.resetPhase();
                }
                for (int panel = 0; panel < game.level.panelTotal; panel++) {
                    if (game.level.doors[door].bounds.intersectsBox(game.level.panels[panel].collider)) {
                        game.level.panels[panel].body.applyImpulse(game.level.doors[door].bounds.computeChaseVelocity(game.level.panels[panel].collider, game.level.panels[panel].body.velocity, true, game.level.doors[door].looping));
                    }
                }
                for (int slider = 0; slider < game.level.sliderTotal; slider++) {
                    if (game.level.doors[door].bounds.intersectsBox(game.level.sliders[slider].collider)) {
                        game.level.sliders[slider].body.applyImpulse(game.level.doors[door].bounds.computeChaseVelocity(game.level.sliders[slider].collider, game.level.sliders[slider].body.velocity, true, game.level.doors[door].looping));
                    }
                }
            }
            return;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("door exception").append(ex).toString());
            game.debugLog = new StringBuffer().append(" 17 ").append(ex.toString()).toString();
            return;
        }
    }

    /**
     * Each trigger flips state once when it is first touched. triggerTouched stays set until the probe
     * leaves, so standing on a trigger does not toggle it again every frame.
     */
    public final void updateToggles() {
        for (int trigger = 0; trigger < game.level.triggerTotal; trigger++) {
            boolean touching;
            if ((touching = game.level.triggers[trigger].update(probe)) && !triggerTouched[trigger]) {
                // Flips the ball and restarts the spark bursts at the trigger.
                flipState();
                sparkBurst2.selectTexture(false);
                sparkBurst2.restartAt(game.level.triggers[trigger].position);
                sparkBurst3.selectTexture(false);
                sparkBurst3.restartAt(game.level.triggers[trigger].position);
                sparkBurst1.selectTexture(false);
                sparkBurst1.restartAt(game.level.triggers[trigger].position);
                triggerTouched[trigger] = true;
            } else if (!touching) {
                triggerTouched[trigger] = false;
            }
        }
    }

    /**
     * Toggles ballIndex between 0 and 1, switching the body between release and accelerate. The
     * new value is mirrored in probe.kind.
     */
    public final void flipState() {
        if (game.sfxOn) {
            game.sounds[1].playing = true;
            game.sounds[1].play();
            game.sounds[1].playing = false;
        }
        if (ballIndex == 0) {
            ballIndex = 1;
            ballBody.release();
        } else {
            ballIndex = 0;
            ballBody.accelerate();
        }
        probe.kind = (short) ballIndex;
    }

    /**
     * Calls syncBody on each in-play panel and slider. update runs this right after
     * resolveCollisions.
     */
    public final void refreshObjects() {
        for (int panel = 0; panel < game.level.panelTotal; panel++) {
            if (panelInPlay[panel]) {
                game.level.panels[panel].syncBody();
            }
        }
        for (int slider = 0; slider < game.level.sliderTotal; slider++) {
            if (sliderInPlay[slider]) {
                game.level.sliders[slider].syncBody();
            }
        }
    }

    /**
     * Checks the ball against panels (box tests) and sliders (sphere tests), then panel pairs,
     * slider pairs and slider–panel pairs. hitLevel is 2 when the object also touches another
     * object and 1 when it overlaps a door. The door loop runs last, so 1 overrides 2.
     */
    public final void resolveCollisions() {
        for (int panel = 0; panel < game.level.panelTotal; panel++) {
            int hitLevel = 0;
            // panelTouched records which panels the ball is touching this frame.
            if (panelInPlay[panel] && probe.intersectsBox(game.level.panels[panel].collider)) {
                panelTouched[panel] = true;
                for (int slider = 0; slider < game.level.sliderTotal; slider++) {
                    if (game.level.panels[panel].collider.intersectsBox(game.level.sliders[slider].collider)) {
                        hitLevel = 2;
                    }
                }
                for (int other = 0; other < game.level.panelTotal; other++) {
                    if (other != panel && game.level.panels[panel].collider.intersectsBox(game.level.panels[other].collider)) {
                        hitLevel = 2;
                    }
                }
                for (int door = 0; door < game.level.doorTotal; door++) {
                    if (game.level.doors[door].bounds.intersectsBox(game.level.panels[panel].collider)) {
                        hitLevel = 1;
                    }
                }
                // The faster of the two bodies pushes the other.
                int speedA = Math.abs(ballBody.velocity.x) + Math.abs(ballBody.velocity.z);
                int speedB = Math.abs(game.level.panels[panel].body.velocity.x) + Math.abs(game.level.panels[panel].body.velocity.z);
                // With ball speed 50 and panel speed 30, the ball gets the slide response. If the
                // panel were faster, the panel would be pushed and the probe's offset passed to
                // the ball.
                if (speedA >= speedB) {
                    ballBody.applyImpulse(game.level.panels[panel].collideWithSlide(probe, ballBody.velocity, hitLevel, ballIndex == 1));
                }
                if (speedB > speedA) {
                    game.level.panels[panel].body.applyImpulse(probe.computeEvasion(game.level.panels[panel].collider, game.level.panels[panel].body.velocity, hitLevel));
                    ballBody.applyImpulse(probe.offset);
                    probe.offset.x = 0;
                    probe.offset.y = 0;
                    probe.offset.z = 0;
                }
                // A hit type picks a sound once and is then cleared. With effects off the hit type
                // stays set.
                if (game.level.panels[panel].hitType != 0 && game.sfxOn) {
                    if (game.level.panels[panel].hitType == 1) {
                        game.sounds[6].playing = true;
                        game.sounds[6].play();
                        game.sounds[6].playing = false;
                        game.level.panels[panel].hitType = 0;
                    }
                    if (game.level.panels[panel].hitType == 2) {
                        game.sounds[7].playing = true;
                        game.sounds[7].play();
                        game.sounds[7].playing = false;
                        game.level.panels[panel].hitType = 0;
                    }
                    if (game.level.panels[panel].hitType == 3) {
                        game.sounds[8].playing = true;
                        game.sounds[8].play();
                        game.sounds[8].playing = false;
                        game.level.panels[panel].hitType = 0;
                    }
                }
            } else {
                panelTouched[panel] = false;
            }
        }
        for (int slider = 0; slider < game.level.sliderTotal; slider++) {
            int hitLevel = 0;
            // Braking time builds up, and a slider braking for 1000 ms is deactivated.
            if (game.level.sliders[slider].body.isBraking() && sliderInPlay[slider]) {
                brakeTimes[slider] += game.elapsedMs;
            } else {
                brakeTimes[slider] = 0;
            }
            if (brakeTimes[slider] >= 1000 && sliderInPlay[slider]) {
                game.level.sliders[slider].body.active = false;
            }
            if (sliderInPlay[slider] && probe.intersectsSphere(game.level.sliders[slider].collider)) {
                for (int other = 0; other < game.level.sliderTotal; other++) {
                    if (other != slider && game.level.sliders[slider].collider.intersectsSphere(game.level.sliders[other].collider)) {
                        hitLevel = 2;
                    }
                }
                for (int panel = 0; panel < game.level.panelTotal; panel++) {
                    if (game.level.sliders[slider].collider.intersectsBox(game.level.panels[panel].collider)) {
                        hitLevel = 2;
                    }
                }
                for (int door = 0; door < game.level.doorTotal; door++) {
                    if (game.level.doors[door].bounds.intersectsBox(game.level.sliders[slider].collider)) {
                        hitLevel = 1;
                    }
                }
                int speedA = Math.abs(ballBody.velocity.x) + Math.abs(ballBody.velocity.z);
                int speedB = Math.abs(game.level.sliders[slider].body.velocity.x) + Math.abs(game.level.sliders[slider].body.velocity.z);
                if (speedA >= speedB) {
                    ballBody.applyImpulse(game.level.sliders[slider].collide(probe, ballBody.velocity, hitLevel));
                }
                if (speedB > speedA) {
                    game.level.sliders[slider].body.applyImpulse(probe.computeEvasion(game.level.sliders[slider].collider, game.level.sliders[slider].body.velocity, hitLevel));
                    ballBody.applyImpulse(probe.offset);
                    probe.offset.x = 0;
                    probe.offset.y = 0;
                    probe.offset.z = 0;
                }
                // Sliders map hit types 2 and 3 to sounds 8 and 7, the reverse of panels.
                if (game.level.sliders[slider].hitType != 0 && game.sfxOn) {
                    if (game.level.sliders[slider].hitType == 1) {
                        game.sounds[6].playing = true;
                        game.sounds[6].play();
                        game.sounds[6].playing = false;
                        game.level.sliders[slider].hitType = 0;
                    }
                    if (game.level.sliders[slider].hitType == 2) {
                        game.sounds[8].playing = true;
                        game.sounds[8].play();
                        game.sounds[8].playing = false;
                        game.level.sliders[slider].hitType = 0;
                    }
                    if (game.level.sliders[slider].hitType == 3) {
                        game.sounds[7].playing = true;
                        game.sounds[7].play();
                        game.sounds[7].playing = false;
                        game.level.sliders[slider].hitType = 0;
                    }
                }
            }
        }
        // probe.resetPhase runs after the ball checks.
        probe.resetPhase();
        // Each pair is checked once (other > panel). The faster body gets the response, and equal
        // speeds do nothing.
        for (int panel = 0; panel < game.level.panelTotal - 1; panel++) {
            int hitLevel = 0;
            if (panelInPlay[panel]) {
                for (int other = panel + 1; other < game.level.panelTotal; other++) {
                    if (game.level.panels[panel].collider.intersectsBox(game.level.panels[other].collider)) {
                        int speedA = Math.abs(game.level.panels[panel].body.velocity.x) + Math.abs(game.level.panels[panel].body.velocity.z);
                        int speedB = Math.abs(game.level.panels[other].body.velocity.x) + Math.abs(game.level.panels[other].body.velocity.z);
                        if (speedA > speedB) {
                            for (int door = 0; door < game.level.doorTotal; door++) {
                                if (game.level.doors[door].bounds.intersectsBox(game.level.panels[other].collider)) {
                                    hitLevel = 1;
                                }
                            }
                            game.level.panels[panel].body.applyImpulse(game.level.panels[other].collideWithSlide(game.level.panels[panel].collider, game.level.panels[panel].body.velocity, hitLevel, game.level.panels[panel].large));
                        } else if (speedB > speedA) {
                            for (int door = 0; door < game.level.doorTotal; door++) {
                                if (game.level.doors[door].bounds.intersectsBox(game.level.panels[panel].collider)) {
                                    hitLevel = 1;
                                }
                            }
                            game.level.panels[other].body.applyImpulse(game.level.panels[panel].collideWithSlide(game.level.panels[other].collider, game.level.panels[other].body.velocity, hitLevel, game.level.panels[other].large));
                        }
                    }
                }
            }
        }
        for (int slider = 0; slider < game.level.sliderTotal - 1; slider++) {
            int hitLevel = 0;
            if (sliderInPlay[slider]) {
                for (int other = slider + 1; other < game.level.sliderTotal; other++) {
                    if (game.level.sliders[slider].collider.intersectsSphere(game.level.sliders[other].collider)) {
                        int speedA = Math.abs(game.level.sliders[slider].body.velocity.x) + Math.abs(game.level.sliders[slider].body.velocity.z);
                        int speedB = Math.abs(game.level.sliders[other].body.velocity.x) + Math.abs(game.level.sliders[other].body.velocity.z);
                        if (speedA > speedB) {
                            for (int door = 0; door < game.level.doorTotal; door++) {
                                if (game.level.doors[door].bounds.intersectsBox(game.level.sliders[other].collider)) {
                                    hitLevel = 1;
                                }
                            }
                            game.level.sliders[slider].body.applyImpulse(game.level.sliders[other].collide(game.level.sliders[slider].collider, game.level.sliders[slider].body.velocity, hitLevel));
                        } else if (speedB > speedA) {
                            for (int door = 0; door < game.level.doorTotal; door++) {
                                if (game.level.doors[door].bounds.intersectsBox(game.level.sliders[slider].collider)) {
                                    hitLevel = 1;
                                }
                            }
                            game.level.sliders[other].body.applyImpulse(game.level.sliders[slider].collide(game.level.sliders[other].collider, game.level.sliders[other].body.velocity, hitLevel));
                        }
                    }
                }
            }
        }
        // Slider–panel contacts use hitLevel 0, and the faster of the two is pushed.
        for (int slider = 0; slider < game.level.sliderTotal; slider++) {
            if (sliderInPlay[slider]) {
                for (int panel = 0; panel < game.level.panelTotal; panel++) {
                    if (game.level.sliders[slider].collider.intersectsBox(game.level.panels[panel].collider)) {
                        int absA = Math.abs(game.level.sliders[slider].body.velocity.x) + Math.abs(game.level.sliders[slider].body.velocity.z);
                        int absB = Math.abs(game.level.panels[panel].body.velocity.x) + Math.abs(game.level.panels[panel].body.velocity.z);
                        if (absA > absB) {
                            game.level.sliders[slider].body.applyImpulse(game.level.panels[panel].collideWithSlide(game.level.sliders[slider].collider, game.level.sliders[slider].body.velocity, 0, true));
                        } else if (absB > absA) {
                            game.level.panels[panel].body.applyImpulse(game.level.sliders[slider].collideWithSlide(game.level.panels[panel].collider, game.level.panels[panel].body.velocity, 0, false));
                        }
                    }
                }
            }
        }
    }

    /**
     * Computes the Euclidean magnitude of a 3D vector.
     * @param v The Vector3D to measure
     * @return  The distance from the origin as an int
     */
    public final int magnitude(Vector3D v) {
        return (int)Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
    }

    /**
     * Builds triangles around cameraPosition for the current orientation and flags every
     * vertex, diamond, launcher and barrier that lies inside one of them.
     */
    public final void updateTriangles() {
        Vector3D vertex = new Vector3D(0, 0, 0);
        
        // These indices are reset on every call. Each loader element of type 21/22, 16/17 or 14
        // uses the next entry of panels, sliders or rope.segments, in order. So those arrays
        // must hold the elements in the same order as the loader, with at least as many entries as
        // there are loader elements of each type.
        segmentCursor    = 0;
        sliderCursor   = 0;
        panelCursor = 0;
        
        // Without isCollected, two triangles around cameraPosition for the current facing form the
        // view area. With it, four triangles are chosen by facing and turn direction.
        if (!isCollected) {
            Vector3D[] localTriangle1 = new Vector3D[3];
            Vector3D[] localTriangle2 = new Vector3D[3];
            for (int i = 0; i < 3; i++) {
                localTriangle1[i] = new Vector3D(0, 0, 0);
                localTriangle2[i] = new Vector3D(0, 0, 0);
            }
            
            // Triangle corners for the current orientation
            
            if (cameraFacing == 0) {
                // For facing 0 the near edge spans ±3500 in x at z + 3500, and the far edge ±20000
                // at z - 18000, a trapezoid split into two triangles.
                localTriangle1[0].x = cameraPosition.x - cameraMinY;
                localTriangle1[0].y = cameraPosition.y;
                localTriangle1[0].z = cameraPosition.z + cameraMinX;
                
                localTriangle1[1].x = cameraPosition.x + cameraMinY;
                localTriangle1[1].y = cameraPosition.y;
                localTriangle1[1].z = cameraPosition.z + cameraMinX;
                
                localTriangle1[2].x = cameraPosition.x + cameraMaxY;
                localTriangle1[2].y = cameraPosition.y;
                localTriangle1[2].z = cameraPosition.z - cameraMaxX;
                
                localTriangle2[0].x = cameraPosition.x - cameraMinY;
                localTriangle2[0].y = cameraPosition.y;
                localTriangle2[0].z = cameraPosition.z + cameraMinX;
                
                localTriangle2[1].x = cameraPosition.x + cameraMaxY;
                localTriangle2[1].y = cameraPosition.y;
                localTriangle2[1].z = cameraPosition.z - cameraMaxX;
                
                localTriangle2[2].x = cameraPosition.x - cameraMaxY;
                localTriangle2[2].y = cameraPosition.y;
                localTriangle2[2].z = cameraPosition.z - cameraMaxX;
            }
            else if (cameraFacing == 1024) {
                // For facing 1024 the near edge is at x - 3500, spanning ±3500 in z, and the far
                // edge at x + 18000, spanning ±20000.
                localTriangle1[0].x = cameraPosition.x - cameraMinX;
                localTriangle1[0].y = cameraPosition.y;
                localTriangle1[0].z = cameraPosition.z - cameraMinY;
                
                localTriangle1[1].x = cameraPosition.x - cameraMinX;
                localTriangle1[1].y = cameraPosition.y;
                localTriangle1[1].z = cameraPosition.z + cameraMinY;
                
                localTriangle1[2].x = cameraPosition.x + cameraMaxX;
                localTriangle1[2].y = cameraPosition.y;
                localTriangle1[2].z = cameraPosition.z + cameraMaxY;
                
                localTriangle2[0].x = cameraPosition.x - cameraMinX;
                localTriangle2[0].y = cameraPosition.y;
                localTriangle2[0].z = cameraPosition.z - cameraMinY;
                
                localTriangle2[1].x = cameraPosition.x + cameraMaxX;
                localTriangle2[1].y = cameraPosition.y;
                localTriangle2[1].z = cameraPosition.z + cameraMaxY;
                
                localTriangle2[2].x = cameraPosition.x + cameraMaxX;
                localTriangle2[2].y = cameraPosition.y;
                localTriangle2[2].z = cameraPosition.z - cameraMaxY;
            }
            else if (cameraFacing == 2048) {
                localTriangle1[0].x = cameraPosition.x - cameraMinY;
                localTriangle1[0].y = cameraPosition.y;
                localTriangle1[0].z = cameraPosition.z - cameraMinX;
                
                localTriangle1[1].x = cameraPosition.x + cameraMinY;
                localTriangle1[1].y = cameraPosition.y;
                localTriangle1[1].z = cameraPosition.z - cameraMinX;
                
                localTriangle1[2].x = cameraPosition.x + 2000 * animationSpeed;
                localTriangle1[2].y = cameraPosition.y;
                localTriangle1[2].z = cameraPosition.z + cameraMaxX;
                
                localTriangle2[0].x = cameraPosition.x - cameraMinY;
                localTriangle2[0].y = cameraPosition.y;
                localTriangle2[0].z = cameraPosition.z - cameraMinX;
                
                localTriangle2[1].x = cameraPosition.x + cameraMaxY;
                localTriangle2[1].y = cameraPosition.y;
                localTriangle2[1].z = cameraPosition.z + cameraMaxX;
                
                localTriangle2[2].x = cameraPosition.x - cameraMaxY;
                localTriangle2[2].y = cameraPosition.y;
                localTriangle2[2].z = cameraPosition.z + cameraMaxX;
            }
            else if (cameraFacing == 3072) {
                localTriangle1[0].x = cameraPosition.x + cameraMinX;
                localTriangle1[0].y = cameraPosition.y;
                localTriangle1[0].z = cameraPosition.z - cameraMinY;
                
                localTriangle1[1].x = cameraPosition.x + cameraMinX;
                localTriangle1[1].y = cameraPosition.y;
                localTriangle1[1].z = cameraPosition.z + cameraMinY;
                
                localTriangle1[2].x = cameraPosition.x - cameraMaxX;
                localTriangle1[2].y = cameraPosition.y;
                localTriangle1[2].z = cameraPosition.z + cameraMaxY;
                
                localTriangle2[0].x = cameraPosition.x + cameraMinX;
                localTriangle2[0].y = cameraPosition.y;
                localTriangle2[0].z = cameraPosition.z - cameraMinY;
                
                localTriangle2[1].x = cameraPosition.x - cameraMaxX;
                localTriangle2[1].y = cameraPosition.y;
                localTriangle2[1].z = cameraPosition.z + cameraMaxY;
                
                localTriangle2[2].x = cameraPosition.x - cameraMaxX;
                localTriangle2[2].y = cameraPosition.y;
                localTriangle2[2].z = cameraPosition.z - cameraMaxY;
            }
            
            // Check every loader element; the triangles take the element's height
            for (int i = 0; i < LevelLoader.vertexCount; i++) {
                // Types 21 and 22 take their position from the next panel body, not from
                // LevelLoader.vertices.
                if (LevelLoader.types[i] == 21 || LevelLoader.types[i] == 22) {
                    vertex.y = game.level.panels[panelCursor].body.position.y;
                    vertex.x = game.level.panels[panelCursor].body.position.x;
                    vertex.z = game.level.panels[panelCursor].body.position.z;
                    
                    localTriangle1[0].y = vertex.y;
                    localTriangle1[1].y = vertex.y;
                    localTriangle1[2].y = vertex.y;
                    
                    panelCursor++;
                }
                else if (LevelLoader.types[i] == 16 || LevelLoader.types[i] == 17) {
                    vertex.y = game.level.sliders[sliderCursor].body.position.y;
                    vertex.x = game.level.sliders[sliderCursor].body.position.x;
                    vertex.z = game.level.sliders[sliderCursor].body.position.z;
                    
                    localTriangle1[0].y = vertex.y;
                    localTriangle1[1].y = vertex.y;
                    localTriangle1[2].y = vertex.y;
                    
                    sliderCursor++;
                }
                else if (LevelLoader.types[i] == 14) {
                    vertex.y = rope.segments[segmentCursor].position.y;
                    vertex.x = rope.segments[segmentCursor].position.x;
                    vertex.z = rope.segments[segmentCursor].position.z;
                    
                    localTriangle1[0].y = vertex.y;
                    localTriangle1[1].y = vertex.y;
                    localTriangle1[2].y = vertex.y;
                    
                    segmentCursor++;
                }
                else {
                    vertex.y = LevelLoader.vertices[i].y;
                    vertex.x = LevelLoader.vertices[i].x;
                    vertex.z = LevelLoader.vertices[i].z;
                    
                    localTriangle1[0].y = vertex.y;
                    localTriangle1[1].y = vertex.y;
                    localTriangle1[2].y = vertex.y;
                }
                
                // The element counts as inside when either triangle contains it. vertexVisible needs
                // at least LevelLoader.vertexCount entries, and every entry is overwritten on each
                // call.
                vertexVisible[i] = GameCanvas.isInsideTriangle(vertex, localTriangle1, upVector) ||
                         GameCanvas.isInsideTriangle(vertex, localTriangle2, upVector);
            }
            
            // diamondBoxes, diamondInView, launcherInView and barrierInView must be at least as long as the
            // counts that bound these loops.
            for (int i = 0; i < level.timeBonusCount; i++) {
                diamondInView[i] = GameCanvas.isInsideTriangle(diamondBoxes[i].position, localTriangle1, upVector) ||
                              GameCanvas.isInsideTriangle(diamondBoxes[i].position, localTriangle2, upVector);
            }
            for (int i = 0; i < game.level.launcherTotal; i++) {
                launcherInView[i] = GameCanvas.isInsideTriangle(game.level.launchers[i].position, localTriangle1, upVector) ||
                             GameCanvas.isInsideTriangle(game.level.launchers[i].position, localTriangle2, upVector);
            }
            for (int i = 0; i < level.barrierCount; i++) {
                barrierInView[i] = GameCanvas.isInsideTriangle(level.barriers[i], localTriangle1, upVector) ||
                               GameCanvas.isInsideTriangle(level.barriers[i], localTriangle2, upVector);
            }
        }
        else if (isCollected) {
            // Four triangles, chosen by cameraFacing and turnDirection
            Vector3D[] localTriangle1 = new Vector3D[3];
            Vector3D[] localTriangle2 = new Vector3D[3];
            Vector3D[] localTriangle3 = new Vector3D[3];
            Vector3D[] localTriangle4 = new Vector3D[3];
            for (int i = 0; i < 3; i++) {
                localTriangle1[i] = new Vector3D(0, 0, 0);
                localTriangle2[i] = new Vector3D(0, 0, 0);
                localTriangle3[i] = new Vector3D(0, 0, 0);
                localTriangle4[i] = new Vector3D(0, 0, 0);
            }
            
            // These four blocks are independent ifs. Each pairs one orientation with turnDirection
            // == 0 and the orientation one step lower with turnDirection == 1. For example, 1024/0
            // and 0/1 build the same triangles. If turnDirection is not 0 or 1, or cameraFacing is
            // not a listed value, all corners stay at (0, 0, 0).
            if ((cameraFacing == 1024 && turnDirection == 0) || (cameraFacing == 0 && turnDirection == 1)) {
                // Triangles 1 and 2 here match the two-triangle set for facing 0, and triangles 3
                // and 4 match the set for facing 1024.
                localTriangle1[0].x = cameraPosition.x - cameraMinX;
                localTriangle1[0].y = cameraPosition.y;
                localTriangle1[0].z = cameraPosition.z + cameraMinY;
                
                localTriangle1[1].x = cameraPosition.x + cameraMinX;
                localTriangle1[1].y = cameraPosition.y;
                localTriangle1[1].z = cameraPosition.z + cameraMinY;
                
                localTriangle1[2].x = cameraPosition.x + cameraMaxY;
                localTriangle1[2].y = cameraPosition.y;
                localTriangle1[2].z = cameraPosition.z - cameraMaxX;
                
                localTriangle2[0].x = cameraPosition.x - cameraMinX;
                localTriangle2[0].y = cameraPosition.y;
                localTriangle2[0].z = cameraPosition.z + cameraMinY;
                
                localTriangle2[1].x = cameraPosition.x + cameraMaxY;
                localTriangle2[1].y = cameraPosition.y;
                localTriangle2[1].z = cameraPosition.z - cameraMaxX;
                
                localTriangle2[2].x = cameraPosition.x - cameraMaxY;
                localTriangle2[2].y = cameraPosition.y;
                localTriangle2[2].z = cameraPosition.z - cameraMaxX;
                
                localTriangle3[0].x = cameraPosition.x - cameraMinY;
                localTriangle3[0].y = cameraPosition.y;
                localTriangle3[0].z = cameraPosition.z - cameraMinX;
                
                localTriangle3[1].x = cameraPosition.x - cameraMinY;
                localTriangle3[1].y = cameraPosition.y;
                localTriangle3[1].z = cameraPosition.z + cameraMinX;
                
                localTriangle3[2].x = cameraPosition.x + cameraMaxX;
                localTriangle3[2].y = cameraPosition.y;
                localTriangle3[2].z = cameraPosition.z + cameraMaxY;
                
                localTriangle4[0].x = cameraPosition.x - cameraMinY;
                localTriangle4[0].y = cameraPosition.y;
                localTriangle4[0].z = cameraPosition.z - cameraMinY;
                
                localTriangle4[1].x = cameraPosition.x + cameraMaxX;
                localTriangle4[1].y = cameraPosition.y;
                localTriangle4[1].z = cameraPosition.z + cameraMaxY;
                
                localTriangle4[2].x = cameraPosition.x + cameraMaxX;
                localTriangle4[2].y = cameraPosition.y;
                localTriangle4[2].z = cameraPosition.z - cameraMaxY;
            }
            
            // This block covers 2048 with turnDirection 0 and 1024 with turnDirection 1.
            if ((cameraFacing == 2048 && turnDirection == 0) || (cameraFacing == 1024 && turnDirection == 1)) {
                localTriangle1[0].x = cameraPosition.x - cameraMinY;
                localTriangle1[0].y = cameraPosition.y;
                localTriangle1[0].z = cameraPosition.z - cameraMinX;
                
                localTriangle1[1].x = cameraPosition.x - cameraMinY;
                localTriangle1[1].y = cameraPosition.y;
                localTriangle1[1].z = cameraPosition.z + cameraMinX;
                
                localTriangle1[2].x = cameraPosition.x + cameraMaxX;
                localTriangle1[2].y = cameraPosition.y;
                localTriangle1[2].z = cameraPosition.z + cameraMaxY;
                
                localTriangle2[0].x = cameraPosition.x - cameraMinY;
                localTriangle2[0].y = cameraPosition.y;
                localTriangle2[0].z = cameraPosition.z - cameraMinY;
                
                localTriangle2[1].x = cameraPosition.x + cameraMaxX;
                localTriangle2[1].y = cameraPosition.y;
                localTriangle2[1].z = cameraPosition.z + cameraMaxY;
                
                localTriangle2[2].x = cameraPosition.x + cameraMaxX;
                localTriangle2[2].y = cameraPosition.y;
                localTriangle2[2].z = cameraPosition.z - cameraMaxY;
                
                localTriangle3[0].x = cameraPosition.x - cameraMinX;
                localTriangle3[0].y = cameraPosition.y;
                localTriangle3[0].z = cameraPosition.z - cameraMinY;
                
                localTriangle3[1].x = cameraPosition.x + cameraMinX;
                localTriangle3[1].y = cameraPosition.y;
                localTriangle3[1].z = cameraPosition.z - cameraMinY;
                
                localTriangle3[2].x = cameraPosition.x + cameraMaxY;
                localTriangle3[2].y = cameraPosition.y;
                localTriangle3[2].z = cameraPosition.z + cameraMaxX;
                
                localTriangle4[0].x = cameraPosition.x - cameraMinX;
                localTriangle4[0].y = cameraPosition.y;
                localTriangle4[0].z = cameraPosition.z - cameraMinY;
                
                localTriangle4[1].x = cameraPosition.x + cameraMaxY;
                localTriangle4[1].y = cameraPosition.y;
                localTriangle4[1].z = cameraPosition.z + cameraMaxX;
                
                localTriangle4[2].x = cameraPosition.x - cameraMaxY;
                localTriangle4[2].y = cameraPosition.y;
                localTriangle4[2].z = cameraPosition.z + cameraMaxX;
            }
            
            // This block covers 3072 with turnDirection 0 and 2048 with turnDirection 1.
            if ((cameraFacing == 3072 && turnDirection == 0) || (cameraFacing == 2048 && turnDirection == 1)) {
                localTriangle1[0].x = cameraPosition.x - cameraMinX;
                localTriangle1[0].y = cameraPosition.y;
                localTriangle1[0].z = cameraPosition.z - cameraMinY;
                
                localTriangle1[1].x = cameraPosition.x + cameraMinX;
                localTriangle1[1].y = cameraPosition.y;
                localTriangle1[1].z = cameraPosition.z - cameraMinY;
                
                localTriangle1[2].x = cameraPosition.x + cameraMaxY;
                localTriangle1[2].y = cameraPosition.y;
                localTriangle1[2].z = cameraPosition.z + cameraMaxX;
                
                localTriangle2[0].x = cameraPosition.x - cameraMinX;
                localTriangle2[0].y = cameraPosition.y;
                localTriangle2[0].z = cameraPosition.z - cameraMinY;
                
                localTriangle2[1].x = cameraPosition.x + cameraMaxY;
                localTriangle2[1].y = cameraPosition.y;
                localTriangle2[1].z = cameraPosition.z + cameraMaxX;
                
                localTriangle2[2].x = cameraPosition.x - cameraMaxY;
                localTriangle2[2].y = cameraPosition.y;
                localTriangle2[2].z = cameraPosition.z + cameraMaxX;
                
                localTriangle3[0].x = cameraPosition.x + cameraMinY;
                localTriangle3[0].y = cameraPosition.y;
                localTriangle3[0].z = cameraPosition.z - cameraMinX;
                
                localTriangle3[1].x = cameraPosition.x + cameraMinY;
                localTriangle3[1].y = cameraPosition.y;
                localTriangle3[1].z = cameraPosition.z + cameraMinX;
                
                localTriangle3[2].x = cameraPosition.x - cameraMaxX;
                localTriangle3[2].y = cameraPosition.y;
                localTriangle3[2].z = cameraPosition.z + cameraMaxY;
                
                localTriangle4[0].x = cameraPosition.x + cameraMinY;
                localTriangle4[0].y = cameraPosition.y;
                localTriangle4[0].z = cameraPosition.z - cameraMinY;
                
                localTriangle4[1].x = cameraPosition.x - cameraMaxX;
                localTriangle4[1].y = cameraPosition.y;
                localTriangle4[1].z = cameraPosition.z + cameraMaxY;
                
                localTriangle4[2].x = cameraPosition.x - cameraMaxX;
                localTriangle4[2].y = cameraPosition.y;
                localTriangle4[2].z = cameraPosition.z - cameraMaxY;
            }
            
            // This block covers 0 with turnDirection 0 and 3072 with turnDirection 1. Its corners
            // match the 3072/0 block for triangles 3 and 4 and the 1024/0 block for triangles 1
            // and 2.
            if ((cameraFacing == 0 && turnDirection == 0) || (cameraFacing == 3072 && turnDirection == 1)) {
                localTriangle1[0].x = cameraPosition.x - cameraMinX;
                localTriangle1[0].y = cameraPosition.y;
                localTriangle1[0].z = cameraPosition.z + cameraMinY;
                
                localTriangle1[1].x = cameraPosition.x + cameraMinX;
                localTriangle1[1].y = cameraPosition.y;
                localTriangle1[1].z = cameraPosition.z + cameraMinY;
                
                localTriangle1[2].x = cameraPosition.x + cameraMaxY;
                localTriangle1[2].y = cameraPosition.y;
                localTriangle1[2].z = cameraPosition.z - cameraMaxX;
                
                localTriangle2[0].x = cameraPosition.x - cameraMinX;
                localTriangle2[0].y = cameraPosition.y;
                localTriangle2[0].z = cameraPosition.z + cameraMinY;
                
                localTriangle2[1].x = cameraPosition.x + cameraMaxY;
                localTriangle2[1].y = cameraPosition.y;
                localTriangle2[1].z = cameraPosition.z - cameraMaxX;
                
                localTriangle2[2].x = cameraPosition.x - cameraMaxY;
                localTriangle2[2].y = cameraPosition.y;
                localTriangle2[2].z = cameraPosition.z - cameraMaxX;
                
                localTriangle3[0].x = cameraPosition.x + cameraMinY;
                localTriangle3[0].y = cameraPosition.y;
                localTriangle3[0].z = cameraPosition.z - cameraMinX;
                
                localTriangle3[1].x = cameraPosition.x + cameraMinY;
                localTriangle3[1].y = cameraPosition.y;
                localTriangle3[1].z = cameraPosition.z + cameraMinX;
                
                localTriangle3[2].x = cameraPosition.x - cameraMaxX;
                localTriangle3[2].y = cameraPosition.y;
                localTriangle3[2].z = cameraPosition.z + cameraMaxY;
                
                localTriangle4[0].x = cameraPosition.x + cameraMinY;
                localTriangle4[0].y = cameraPosition.y;
                localTriangle4[0].z = cameraPosition.z - cameraMinY;
                
                localTriangle4[1].x = cameraPosition.x - cameraMaxX;
                localTriangle4[1].y = cameraPosition.y;
                localTriangle4[1].z = cameraPosition.z + cameraMaxY;
                
                localTriangle4[2].x = cameraPosition.x - cameraMaxX;
                localTriangle4[2].y = cameraPosition.y;
                localTriangle4[2].z = cameraPosition.z - cameraMaxY;
            }
            
            // In this branch all four triangles take the tested object's height before each test.
            for (int i = 0; i < LevelLoader.vertexCount; i++) {
                if (LevelLoader.types[i] == 21 || LevelLoader.types[i] == 22) {
                    vertex.y = game.level.panels[panelCursor].body.position.y;
                    vertex.x = game.level.panels[panelCursor].body.position.x;
                    vertex.z = game.level.panels[panelCursor].body.position.z;
                    panelCursor++;
                }
                else if (LevelLoader.types[i] == 16 || LevelLoader.types[i] == 17) {
                    vertex.y = game.level.sliders[sliderCursor].body.position.y;
                    vertex.x = game.level.sliders[sliderCursor].body.position.x;
                    vertex.z = game.level.sliders[sliderCursor].body.position.z;
                    sliderCursor++;
                }
                else if (LevelLoader.types[i] == 14) {
                    vertex.y = rope.segments[segmentCursor].position.y;
                    vertex.x = rope.segments[segmentCursor].position.x;
                    vertex.z = rope.segments[segmentCursor].position.z;
                    segmentCursor++;
                }
                else {
                    vertex.y = LevelLoader.vertices[i].y;
                    vertex.x = LevelLoader.vertices[i].x;
                    vertex.z = LevelLoader.vertices[i].z;
                }
                
                // All four triangles take the element's height
                localTriangle1[0].y = vertex.y;
                localTriangle1[1].y = vertex.y;
                localTriangle1[2].y = vertex.y;
                localTriangle3[0].y = vertex.y;
                localTriangle3[1].y = vertex.y;
                localTriangle3[2].y = vertex.y;
                localTriangle2[0].y = vertex.y;
                localTriangle2[1].y = vertex.y;
                localTriangle2[2].y = vertex.y;
                localTriangle4[0].y = vertex.y;
                localTriangle4[1].y = vertex.y;
                localTriangle4[2].y = vertex.y;
                
                vertexVisible[i] = GameCanvas.isInsideTriangle(vertex, localTriangle1, upVector) ||
                         GameCanvas.isInsideTriangle(vertex, localTriangle3, upVector) ||
                         GameCanvas.isInsideTriangle(vertex, localTriangle2, upVector) ||
                         GameCanvas.isInsideTriangle(vertex, localTriangle4, upVector);
            }
            
            for (int i = 0; i < level.timeBonusCount; i++) {
                vertex.y = diamondBoxes[i].position.y;
                vertex.x = diamondBoxes[i].position.x;
                vertex.z = diamondBoxes[i].position.z;
                
                localTriangle1[0].y = vertex.y;
                localTriangle1[1].y = vertex.y;
                localTriangle1[2].y = vertex.y;
                localTriangle3[0].y = vertex.y;
                localTriangle3[1].y = vertex.y;
                localTriangle3[2].y = vertex.y;
                localTriangle2[0].y = vertex.y;
                localTriangle2[1].y = vertex.y;
                localTriangle2[2].y = vertex.y;
                localTriangle4[0].y = vertex.y;
                localTriangle4[1].y = vertex.y;
                localTriangle4[2].y = vertex.y;
                
                diamondInView[i] = GameCanvas.isInsideTriangle(vertex, localTriangle1, upVector) ||
                              GameCanvas.isInsideTriangle(vertex, localTriangle3, upVector) ||
                              GameCanvas.isInsideTriangle(vertex, localTriangle2, upVector) ||
                              GameCanvas.isInsideTriangle(vertex, localTriangle4, upVector);
            }
            
            for (int i = 0; i < game.level.launcherTotal; i++) {
                vertex.y = game.level.launchers[i].position.y;
                vertex.x = game.level.launchers[i].position.x;
                vertex.z = game.level.launchers[i].position.z;
                
                localTriangle1[0].y = vertex.y;
                localTriangle1[1].y = vertex.y;
                localTriangle1[2].y = vertex.y;
                localTriangle3[0].y = vertex.y;
                localTriangle3[1].y = vertex.y;
                localTriangle3[2].y = vertex.y;
                localTriangle2[0].y = vertex.y;
                localTriangle2[1].y = vertex.y;
                localTriangle2[2].y = vertex.y;
                localTriangle4[0].y = vertex.y;
                localTriangle4[1].y = vertex.y;
                localTriangle4[2].y = vertex.y;
                
                launcherInView[i] = GameCanvas.isInsideTriangle(vertex, localTriangle1, upVector) ||
                             GameCanvas.isInsideTriangle(vertex, localTriangle3, upVector) ||
                             GameCanvas.isInsideTriangle(vertex, localTriangle2, upVector) ||
                             GameCanvas.isInsideTriangle(vertex, localTriangle4, upVector);
            }
            
            for (int i = 0; i < level.barrierCount; i++) {
                vertex.y = level.barriers[i].y;
                vertex.x = level.barriers[i].x;
                vertex.z = level.barriers[i].z;
                
                localTriangle1[0].y = vertex.y;
                localTriangle1[1].y = vertex.y;
                localTriangle1[2].y = vertex.y;
                localTriangle3[0].y = vertex.y;
                localTriangle3[1].y = vertex.y;
                localTriangle3[2].y = vertex.y;
                localTriangle2[0].y = vertex.y;
                localTriangle2[1].y = vertex.y;
                localTriangle2[2].y = vertex.y;
                localTriangle4[0].y = vertex.y;
                localTriangle4[1].y = vertex.y;
                localTriangle4[2].y = vertex.y;
                
                barrierInView[i] = GameCanvas.isInsideTriangle(vertex, localTriangle1, upVector) ||
                               GameCanvas.isInsideTriangle(vertex, localTriangle3, upVector) ||
                               GameCanvas.isInsideTriangle(vertex, localTriangle2, upVector) ||
                               GameCanvas.isInsideTriangle(vertex, localTriangle4, upVector);
            }
        }
    }

    /**
     * Stores the given value and moves the menu selection down or up when the
     * matching key is held, then clears that key.
     * @param hint  Value stored in hintIndex
     */
    public final void handleKey(int hint) {
        hintIndex = hint;
        
        if (game.isKeyHeld(GameCanvas.keyDown)) {
            try {
                // The hint menu is rebuilt before moving down.
                game.hintView.needsRebuild = true;
                
                if (game.hintView.menu != null) {
                    game.hintView.menu.moveDown();
                }
                
                game.keyStates[GameCanvas.keyDown] = false;
            }
            catch (Exception e) {
                System.out.println("  Down display " + e.toString());
                game.debugLog = " 18 " + e.toString();
                e.printStackTrace();
            }
        }
        else if (game.isKeyHeld(GameCanvas.keyUp)) {
            game.hintView.needsRebuild = true;
            try {
                if (game.hintView.menu != null) {
                    game.hintView.menu.moveUp();
                }
            }
            catch (Exception e2) {
                System.out.println("  Up display " + e2.toString());
                game.debugLog = " 19 " + e2.toString();
                e2.printStackTrace();
            }
            game.keyStates[GameCanvas.keyUp] = false;
        }
    }

    /**
     * Releases everything the stage created. The work is split into separate try blocks so that
     * one failing release does not skip the groups after it. Each block writes its own tag (22 to
     * 27) to game.debugLog, which shows which group failed.
     */
    public final void releaseResources() {
        try {
            // The canvas is marked as out of a level first.
            game.inLevel = false;
            renderUtil = null;
            delta = null;
            background = null;
            hundredthsText = null;
            // Textures and the camera are disposed before being dropped. The blue textures exist
            // only when launchers do.
            ballTexture.dispose();
            ballTexture = null;
            redTexture.dispose();
            redTexture = null;
            if (game.level.launcherTotal > 0) {
                blueTextureV.dispose();
                blueTextureV = null;
                blueTexture.dispose();
                blueTexture = null;
            }
            greenTexture.dispose();
            greenTexture = null;
            sparkRedTexture.dispose();
            sparkRedTexture = null;
            purpleTexture.dispose();
            purpleTexture = null;
            sceneCamera.dispose();
            sceneCamera = null;
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }
            bonusIcon = null;
            hudGreen = null;
            redBlinkIcon = null;
            blueBlinkIcon = null;
            if (extraImage != null) {
                extraImage = null;
            }
            affine = null;
            // The static push vectors are nulled too, so a new level must recreate them in step 5
            // before any push method runs.
            forwardPush = null;
            sidePush = null;
            cameraPosition = null;
            ballPos = null;
            hintShown = null;
            upVector = null;
            // The barrier models shifted along x and z and their colliders are indexed by the same
            // level.barrierCount, so all three arrays must have at least that many entries.
            for (int i = 0; i < level.barrierCount; i++) {
                barrierModelsX[i].dispose();
                barrierModelsX[i] = null;
                barrierModelsZ[i].dispose();
                barrierModelsZ[i] = null;
            }
            barrierModelsX = null;
            barrierModelsZ = null;
            barrierInView = null;
            // The goal box is released along with the barrier arrays.
            goalBox.release();
            goalBox = null;
            launcherPushing = null;
            for (int i = 0; i < game.level.sliderTotal; i++) {
                sliderAxes[i] = null;
            }
            sliderAxes = null;
            rollAngles = null;
            prevRollAngles = null;
            rollAxis = null;
            brakeTimes = null;
            panelTouched = null;
            for (int i = 0; i < 6; i++) {
                labels[i] = null;
            }
            labels = null;
            pauseMenu.dispose();
            pauseMenu = null;
            overlayPixels = null;
            // Rope state exists only when the level has platforms.
            if (game.level.platformTotal > 0) {
                ropeScriptName = null;
                rope.release();
                rope = null;
                for (int i = 0; i < game.level.platformTotal; i++) {
                    prevSegmentPositions[i] = null;
                    segmentDeltas[i] = null;
                    cachedPositions[i] = null;
                }
                prevSegmentPositions = null;
                segmentDeltas = null;
                cachedPositions = null;
                cachedPhase = null;
                cachedCount = null;
                cachedActive = null;
            }
            triggerTouched = null;
            panelInPlay = null;
            sliderInPlay = null;
            // gravityBoxes are released only on the three levels that create them.
            if (levelNumber == 14) {
                gravityBoxes[0].release();
                gravityBoxes[0] = null;
                gravityBoxes[1].release();
                gravityBoxes[1] = null;
                gravityBoxes[2].release();
                gravityBoxes[2] = null;
            } else if (levelNumber == 19 || levelNumber == 36) {
                gravityBoxes[0].release();
                gravityBoxes[0] = null;
            }
            gravityBoxes = null;
            for (int i = 0; i < game.level.zoneTotal; i++) {
                platformPositions[i] = null;
            }
            platformPositions = null;
            platformInPlay = null;
            platformTimers = null;
            platformAngles = null;
            ballSpawn = null;
            // The probe is released last in this block.
            probe.release();
            probe = null;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Destroy 1").append(e.toString()).toString());
            game.debugLog = new StringBuffer().append(" 22 ").append(e.toString()).toString();
            e.printStackTrace();
        }
        try {
            // The ball body is taken off the surface before the track stops and is released.
            // This keeps it from referring to a track that is being torn down.
            if (railTrack != null) {
                ballBody.setOnRail(false);
                railTrack.reset();
                railTrack.release();
                railTrack = null;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Destroy2").append(e.toString()).toString());
            game.debugLog = new StringBuffer().append(" 23 ").append(e.toString()).toString();
        }
        // The ball body is disposed here, after the track block above has already used it.
        try {
            ballBody.dispose();
            ballBody = null;
            collisionMesh.destroy();
            collisionMesh = null;
            beamModel.dispose();
            beamModel = null;
            for (int i = 0; i < game.level.launcherTotal; i++) {
                fan1Models[i].dispose();
                fan1Models[i] = null;
                fan2Models[i].dispose();
                fan2Models[i] = null;
                jetEmitters[i].dispose();
                jetEmitters[i] = null;
            }
            fan1Drawn = null;
            fan1Models = null;
            fan2Models = null;
            launcherInView = null;
            jetEmitters = null;
            tailEmitter.dispose();
            tailEmitter = null;
            diamondBurst1.dispose();
            diamondBurst2.dispose();
            diamondBurst3.dispose();
            diamondBurst1 = null;
            diamondBurst2 = null;
            diamondBurst3 = null;
            sparkBurst1.dispose();
            sparkBurst2.dispose();
            sparkBurst3.dispose();
            sparkBurst1 = null;
            sparkBurst2 = null;
            sparkBurst3 = null;
            for (int i = 0; i < level.obstacleCount; i++) {
                obstacles[i].release();
                obstacles[i] = null;
            }
            obstacles = null;
            for (int i = 0; i < level.barrierCount; i++) {
                barrierColliders[i].release();
                barrierColliders[i] = null;
            }
            barrierColliders = null;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Destroy 3").append(e.toString()).toString());
            game.debugLog = new StringBuffer().append(" 24 ").append(e.toString()).toString();
            e.printStackTrace();
        }
        try {
            for (int i = 0; i < level.timeBonusCount; i++) {
                diamondModels[i].dispose();
                diamondModels[i] = null;
                diamondBoxes[i].release();
                diamondBoxes[i] = null;
            }
            diamondModels = null;
            diamondBoxes = null;
            diamondInView = null;
            diamondPresent = null;
            // The stage data is released with its id before the reference is dropped. The later
            // blocks read their counts from game.level, not from level.
            level.releaseStage(levelNumber);
            level = null;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Destroy 4").append(e.toString()).toString());
            game.debugLog = new StringBuffer().append(" 25 ").append(e.toString()).toString();
        }
        // Every loop below reads its count from game.level, so game.level is cleared
        // only in the last block.
        try {
            for (int i = 0; i < game.level.panelTotal; i++) {
                game.level.panels[i].dispose();
                game.level.panels[i] = null;
            }
            game.level.panels = null;
            for (int i = 0; i < game.level.sliderTotal; i++) {
                game.level.sliders[i].dispose();
                game.level.sliders[i] = null;
            }
            game.level.sliders = null;
            for (int i = 0; i < game.level.doorTotal; i++) {
                doorInnerFrames[i].dispose();
                doorFrames[i].dispose();
                doorInnerFrames[i] = null;
                doorFrames[i] = null;
                game.level.doors[i].dispose();
                game.level.doors[i] = null;
            }
            doorInnerFrames = null;
            doorFrames = null;
            game.level.doors = null;
            for (int i = 0; i < game.level.beaconTotal; i++) {
                game.level.beacons[i].dispose();
                game.level.beacons[i] = null;
            }
            game.level.beacons = null;
            for (int i = 0; i < game.level.launcherTotal; i++) {
                game.level.launchers[i].clear();
                game.level.launchers[i] = null;
            }
            game.level.launchers = null;
            for (int i = 0; i < game.level.triggerTotal; i++) {
                game.level.triggers[i].dispose();
                game.level.triggers[i] = null;
            }
            game.level.triggers = null;
            for (int i = 0; i < game.level.pickupTotal; i++) {
                game.level.pickups[i].dispose();
                game.level.pickups[i] = null;
                switchFeedbacks[i].dispose();
                switchFeedbacks[i] = null;
            }
            switchModel.dispose();
            switchModel = null;
            game.level.pickups = null;
            switchFeedbacks = null;
            switchPressed = null;
            game.level.goalPosition = null;
            // Both ball models are disposed, so ballModels must have at least two entries.
            game.ballModels[0].dispose();
            game.ballModels[0] = null;
            game.ballModels[1].dispose();
            game.ballModels[1] = null;
            game.ballModels = null;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Destroy 5").append(e.toString()).toString());
            game.debugLog = new StringBuffer().append(" 26 ").append(e.toString()).toString();
        }
        try {
            // The track meshes are counted by LevelLoader.vertexCount, not by any count on the
            // current level.
            for (int i = 0; i < LevelLoader.vertexCount; i++) {
                game.trackMeshes[i].dispose();
                game.trackMeshes[i] = null;
            }
            game.trackMeshes = null;
            game.level = null;
            System.gc();
            Runtime.getRuntime().gc();
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Destroy 6").append(e.toString()).toString());
            game.debugLog = new StringBuffer().append(" 27 ").append(e.toString()).toString();
            e.printStackTrace();
            return;
        }
    }

    /**
     * Moves each push component 1024 toward zero, so 15000 becomes 13976.
     */
    public final void decayVectors() {
        if (forwardPush.getZ() > 0) {
            forwardPush.setZ(forwardPush.getZ() - 1024);
        } else if (forwardPush.getZ() < 0) {
            forwardPush.setZ(forwardPush.getZ() + 1024);
        }
        if (forwardPush.getX() > 0) {
            forwardPush.setX(forwardPush.getX() - 1024);
        } else if (forwardPush.getX() < 0) {
            forwardPush.setX(forwardPush.getX() + 1024);
        }
        if (sidePush.getZ() > 0) {
            sidePush.setZ(sidePush.getZ() - 1024);
        } else if (sidePush.getZ() < 0) {
            sidePush.setZ(sidePush.getZ() + 1024);
        }
        if (sidePush.getX() > 0) {
            sidePush.setX(sidePush.getX() - 1024);
        } else if (sidePush.getX() < 0) {
            sidePush.setX(sidePush.getX() + 1024);
        }
    }

    /**
     * Sets the visibility triangle sizes and a spawn 1000 above loader element 0, with per-level
     * tweaks. It creates railTrack on levels 1, 3, 4, 6, 7, 9, 11, 18, 23, 24, 26, 34 and 37 if
     * none exists yet.
     */
    public final void setupStage() {
        cameraMinX = 3500;
        cameraMinY = 3500;
        cameraMaxX = 18000;
        cameraMaxY = 20000;
        ballSpawn = new Vector3D(0, 0, 0);
        // Most levels keep spawn x and z at 0. Levels 5 and 6 use element 0's x and z, level 3 its
        // z + 30, and level 8 element 1 with z + 2500.
        ballSpawn.y = LevelLoader.vertices[0].y + 1000;
        switch (levelNumber) {
            case 1:
                if (railTrack == null) {
                    railTrack = new RailTrack(levelNumber, game.level);
                    return;
                }
                break;
            case 3:
                ballSpawn.z = LevelLoader.vertices[0].z + 30;
                if (railTrack == null) {
                    railTrack = new RailTrack(levelNumber, game.level);
                    return;
                }
                break;
            case 4:
                if (railTrack == null) {
                    railTrack = new RailTrack(levelNumber, game.level);
                    return;
                }
                break;
            case 5:
                ballSpawn.x = LevelLoader.vertices[0].x;
                ballSpawn.y = LevelLoader.vertices[0].y + 1000;
                ballSpawn.z = LevelLoader.vertices[0].z;
                return;
            case 6:
                ballSpawn.x = LevelLoader.vertices[0].x;
                ballSpawn.y = LevelLoader.vertices[0].y + 1000;
                ballSpawn.z = LevelLoader.vertices[0].z;
                if (railTrack == null) {
                    railTrack = new RailTrack(levelNumber, game.level);
                    return;
                }
                break;
            case 7:
                if (railTrack == null) {
                    railTrack = new RailTrack(levelNumber, game.level);
                    return;
                }
                break;
            case 8:
                ballSpawn.x = LevelLoader.vertices[1].x;
                ballSpawn.y = LevelLoader.vertices[1].y + 1000;
                ballSpawn.z = LevelLoader.vertices[1].z + 2500;
                return;
            case 9:
                if (railTrack == null) {
                    railTrack = new RailTrack(levelNumber, game.level);
                    return;
                }
                break;
            case 11:
                if (railTrack == null) {
                    railTrack = new RailTrack(levelNumber, game.level);
                    return;
                }
                break;
            case 18:
                if (railTrack == null) {
                    railTrack = new RailTrack(levelNumber, game.level);
                    return;
                }
                break;
            case 23:
                if (railTrack == null) {
                    railTrack = new RailTrack(levelNumber, game.level);
                    return;
                }
                break;
            case 24:
                if (railTrack == null) {
                    railTrack = new RailTrack(levelNumber, game.level);
                    return;
                }
                break;
            case 26:
                if (railTrack == null) {
                    railTrack = new RailTrack(levelNumber, game.level);
                }
                break;
            case 34:
                if (railTrack == null) {
                    railTrack = new RailTrack(levelNumber, game.level);
                    return;
                }
                break;
            case 37:
                if (railTrack == null) {
                    railTrack = new RailTrack(levelNumber, game.level);
                    return;
                }
                break;
            default:
                break;
        }
    }

    // Advances the roll angle of each rolling object by its horizontal speed.
    public final void updateRotations() {
        for (int i = 0; i < game.level.sliderTotal; i++) {
            if (sliderInPlay[i]) {
                prevRollAngles[i] = rollAngles[i];
                Vector3D vel = new Vector3D();
                copyVector(vel, game.level.sliders[i].body.velocity);
                vel.y = 0;
                vel.x /= 10;
                vel.z /= 10;
                // The cast binds to the square root before the multiply, so the speed is truncated first.
                // Example: a velocity of x=300, z=400 scales to 30 and 40. That gives a speed of
                // 50, then 200, and 100 degrees is added below.
                int angleStep = ((int) Math.sqrt((vel.x * vel.x) + (vel.y * vel.y) + (vel.z * vel.z)) * 4) % 360;
                rollAngles[i] = rollAngles[i] + (angleStep / 2);
                rollAngles[i] = rollAngles[i] % 360;
                // sliderAxes takes the body position, which update normalizes into the mesh axis.
                copyVector(sliderAxes[i], game.level.sliders[i].body.position);
            }
        }
    }

    // Lowers active platforms step by step, spinning their track until they drop out of range.
    public final void lowerPlatforms() {
        for (int i = 0; i < game.level.zoneTotal; i++) {
            // The angle is wrapped before adding 20.
            platformAngles[i] %= 360;
            if (game.level.zones[i].triggered) {
                platformAngles[i] = platformAngles[i] + 20;
                // A triggered platform always drops 300 per frame, plus 300 more between 1500 and
                // 4500 below its start, or 450 more from 4500 to 30000 below. At 30000 below it
                // leaves play; starting at 0 it drops 300, then 600, then 750.
                if (platformPositions[i].y <= LevelLoader.vertices[game.level.zoneVertexIndices[i]].y - 1500 && platformPositions[i].y > LevelLoader.vertices[game.level.zoneVertexIndices[i]].y - 3000) {
                    game.trackMeshes[game.level.zoneVertexIndices[i]].setYaw(platformAngles[i]);
                    platformPositions[i].y -= 300;
                    game.trackMeshes[game.level.zoneVertexIndices[i]].offsetY = platformPositions[i].y;
                }
                if (platformPositions[i].y <= LevelLoader.vertices[game.level.zoneVertexIndices[i]].y - 3000 && platformPositions[i].y > LevelLoader.vertices[game.level.zoneVertexIndices[i]].y - 4500) {
                    game.trackMeshes[game.level.zoneVertexIndices[i]].setYaw(platformAngles[i]);
                    platformPositions[i].y -= 300;
                    game.trackMeshes[game.level.zoneVertexIndices[i]].offsetY = platformPositions[i].y;
                }
                if (platformPositions[i].y <= LevelLoader.vertices[game.level.zoneVertexIndices[i]].y - 4500 && platformPositions[i].y > LevelLoader.vertices[game.level.zoneVertexIndices[i]].y - 30000) {
                    platformPositions[i].y -= 450;
                    game.trackMeshes[game.level.zoneVertexIndices[i]].offsetY = platformPositions[i].y;
                }
                if (platformPositions[i].y <= LevelLoader.vertices[game.level.zoneVertexIndices[i]].y - 30000) {
                    platformInPlay[i] = false;
                } else {
                    game.trackMeshes[game.level.zoneVertexIndices[i]].setYaw(-20);
                    platformPositions[i].y -= 300;
                    game.trackMeshes[game.level.zoneVertexIndices[i]].offsetY = platformPositions[i].y;
                }
            }
        }
    }

    /**
     * Pushes the probe (the ball body), the rolling objects and the boosters out of every
     * obstacle. This uses the full collision test and corrects their velocities through impulses.
     */
    public final void checkCollisions() {
        for (int i = 0; i < level.obstacleCount; i++) {
            if (obstacles[i].intersectsBox(probe)) {
                ballBody.applyImpulse(obstacles[i].solveCollisionVel(probe, ballBody.velocity));
            }
            for (int k = 0; k < game.level.sliderTotal; k++) {
                if (obstacles[i].intersectsBox(game.level.sliders[k].collider)) {
                    game.level.sliders[k].body.applyImpulse(obstacles[i].solveCollisionVel(game.level.sliders[k].collider, game.level.sliders[k].body.velocity));
                }
            }
            for (int k = 0; k < game.level.panelTotal; k++) {
                if (obstacles[i].intersectsBox(game.level.panels[k].collider)) {
                    game.level.panels[k].body.applyImpulse(obstacles[i].solveCollisionVel(game.level.panels[k].collider, game.level.panels[k].body.velocity));
                }
            }
        }
    }

    /**
     * Barrier colliders push the ball, sliders and panels with the over-velocity solver. Unlike
     * obstacles, the test here is collidesWithAABB.
     */
    public final void checkHits() {
        for (int i = 0; i < level.barrierCount; i++) {
            if (barrierColliders[i].collidesWithAABB(probe)) {
                ballBody.applyImpulse(barrierColliders[i].solveCollisionOverVel(probe, ballBody.velocity));
            }
            for (int k = 0; k < game.level.sliderTotal; k++) {
                if (barrierColliders[i].collidesWithAABB(game.level.sliders[k].collider)) {
                    game.level.sliders[k].body.applyImpulse(barrierColliders[i].solveCollisionOverVel(game.level.sliders[k].collider, game.level.sliders[k].body.velocity));
                }
            }
            for (int k = 0; k < game.level.panelTotal; k++) {
                if (barrierColliders[i].collidesWithAABB(game.level.panels[k].collider)) {
                    game.level.panels[k].body.applyImpulse(barrierColliders[i].solveCollisionOverVel(game.level.panels[k].collider, game.level.panels[k].body.velocity));
                }
            }
        }
    }

    /**
     * When goalBox.isOutOfMode reports the probe, the ball gets the goal's over-velocity
     * correction.
     */
    public final void checkGoalBox() {
        if (goalBox.isOutOfMode(probe)) {
            ballBody.applyImpulse(goalBox.solveCollisionOverVel(probe, ballBody.velocity));
        }
    }

    /**
     * Fires each enabled and still armed switch the probe touches: plays the sound,
     * restarts the three burst emitters at the switch and disarms it.
     */
    public final void collectDiamonds() {
        for (int i = 0; i < level.timeBonusCount; i++) {
            if (diamondInView[i] && diamondPresent[i] && diamondBoxes[i].intersectsBox(probe)) {
                if (game.sfxOn) {
                    game.sounds[0].playing = true;
                    game.sounds[0].play();
                    game.sounds[0].playing = false;
                }
                diamondBurst1.selectTexture(false);
                diamondBurst1.restartAt(diamondBoxes[i].position);
                diamondBurst2.selectTexture(false);
                diamondBurst2.restartAt(diamondBoxes[i].position);
                diamondBurst3.selectTexture(false);
                diamondBurst3.restartAt(diamondBoxes[i].position);
                // Starts the flying bonus icon, and render grants the time when it arrives.
                bonusIconFlying = true;
                diamondPresent[i] = false;
            }
        }
    }

    // Counts down in 1500 ms steps; gameOver is set once the remaining steps run out.
    public final void updateTimer() {
        // hundredths is the percentage of the current 1500 ms step that is left. For example, 750
        // ms elapsed gives 100 - 50 = 50.
        timerStepMs += game.elapsedMs;
        hundredths = 100 - ((timerStepMs * 100) / 1500);
        // Below 8 percent the shown decimals round to 0.
        if (hundredths <= 7) {
            hundredths = 0;
        }
        // One step is spent when timerStepMs passes 1500, and the remainder carries over: 1530
        // leaves 30.
        if (timerStepMs > 1500) {
            timerStepMs -= 1500;
            timeLeft--;
            hundredths = 99;
        }
        // timeLeft has to drop below zero, not just reach it, so one extra step passes after it
        // hits 0.
        if (timeLeft < 0) {
            gameOver = true;
        }
    }


	// Places all models from world coordinates; scaled mode divides them by 8.
	public final void setCinematicMode(boolean scaled)
	{
		int divisor;
		if (scaled)
		{
			divisor = 8;
		}
		else
			divisor = 1;


		// j and k count type 25 and type 15 objects in load order. switchFeedbacks must hold at least as
		// many entries as there are type 25 objects, and doorInnerFrames and doorFrames as many as there are
		// type 15 objects.
		int j = 0;
		int k = 0;
		int i1 = 0;

		for (i1 = 0; i1 < LevelLoader.vertexCount; i1++)
		{
			// Moving platforms (type 14) are skipped, since the rope places their meshes.
			if (LevelLoader.types[i1] == 14) continue;
			game.trackMeshes[i1].offsetX = LevelLoader.vertices[i1].x / divisor;
			if (LevelLoader.types[i1] == 19 || LevelLoader.types[i1] == 20 || LevelLoader.types[i1] == 23)
			{
				// Types 19, 20 and 23 are raised 200 before scaling, so y 800 at scale 8 gives
				// (200 + 800) / 8 = 125.
				game.trackMeshes[i1].offsetY = (200 + LevelLoader.vertices[i1].y) / divisor;
			}
			else if (LevelLoader.types[i1] == 25)
			{
				game.trackMeshes[i1].offsetY = (150 + LevelLoader.vertices[i1].y) / divisor;
				switchFeedbacks[j].offsetX = LevelLoader.vertices[i1].x / divisor;
				switchFeedbacks[j].offsetY = (150 + LevelLoader.vertices[i1].y) / divisor;
				switchFeedbacks[j].offsetZ = LevelLoader.vertices[i1].z / divisor;
				j++;
			}
			else if (LevelLoader.types[i1] == 15)
			{
				game.trackMeshes[i1].offsetY = LevelLoader.vertices[i1].y / divisor;
				doorInnerFrames[k].offsetX = LevelLoader.vertices[i1].x / divisor;
				doorInnerFrames[k].offsetY = LevelLoader.vertices[i1].y / divisor;
				doorInnerFrames[k].offsetZ = LevelLoader.vertices[i1].z / divisor;
				doorFrames[k].offsetX = LevelLoader.vertices[i1].x / divisor;
				doorFrames[k].offsetY = LevelLoader.vertices[i1].y / divisor;
				doorFrames[k].offsetZ = LevelLoader.vertices[i1].z / divisor;
				k++;
			}
			else
				game.trackMeshes[i1].offsetY = LevelLoader.vertices[i1].y / divisor;
			game.trackMeshes[i1].offsetZ = LevelLoader.vertices[i1].z / divisor;
		}

		// Each gate places two models 1700 units to one side, along x (barrierModelsX) and along z
		// (barrierModelsZ). The flip flags choose the sign, and both models are raised by 500.
		for (i1 = 0; i1 < level.barrierCount; i1++)
		{
			if (level.barrierOnPlusX[i1])
			{
				barrierModelsX[i1].offsetX = (1700 + level.barriers[i1].x) / divisor;
				barrierModelsX[i1].offsetY = (500 + level.barriers[i1].y) / divisor;
				barrierModelsX[i1].offsetZ = level.barriers[i1].z / divisor;
			}
			else
			{
				barrierModelsX[i1].offsetX = (-1700 + level.barriers[i1].x) / divisor;
				barrierModelsX[i1].offsetY = (500 + level.barriers[i1].y) / divisor;
				barrierModelsX[i1].offsetZ = level.barriers[i1].z / divisor;
			}
			if (level.barrierOnPlusZ[i1])
			{
				barrierModelsZ[i1].offsetX = level.barriers[i1].x / divisor;
				barrierModelsZ[i1].offsetY = (500 + level.barriers[i1].y) / divisor;
				barrierModelsZ[i1].offsetZ = (1700 + level.barriers[i1].z) / divisor;
			}
			else
			{
				barrierModelsZ[i1].offsetX = level.barriers[i1].x / divisor;
				barrierModelsZ[i1].offsetY = (500 + level.barriers[i1].y) / divisor;
				barrierModelsZ[i1].offsetZ = (-1700 + level.barriers[i1].z) / divisor;
			}
		}
		beamModel.offsetX = game.level.goalPosition.x / divisor;
		beamModel.offsetY = game.level.goalPosition.y / divisor;
		beamModel.offsetZ = game.level.goalPosition.z / divisor;


		// All active pickups share the single switchModel model, so the last active pickup in the
		// list sets its position.
		for (i1 = 0; i1 < game.level.pickupTotal; i1++)
		{
			if (level.switches[i1].latching)
			{
				switchModel.offsetX = game.level.pickups[i1].position.x / divisor;
				switchModel.offsetY = (150 + game.level.pickups[i1].position.y) / divisor;
				switchModel.offsetZ = game.level.pickups[i1].position.z / divisor;
			}
		}
		// active zone models follow their anchors only in replay mode
		for (i1 = 0; i1 < game.level.zoneTotal; i1++)
		{
			if (game.level.zones[i1].triggered && replaying)
			{
				game.trackMeshes[game.level.zoneVertexIndices[i1]].offsetX = platformPositions[i1].x / divisor;
				game.trackMeshes[game.level.zoneVertexIndices[i1]].offsetY = platformPositions[i1].y / divisor;
				game.trackMeshes[game.level.zoneVertexIndices[i1]].offsetZ = platformPositions[i1].z / divisor;
			}
		}

		// The camera transform is reset and aimed only in unscaled, non-replay mode. delta equals
		// the negated offset, so the camera looks from cameraPosition back at ballPos.
		if (!scaled && !replaying)
		{
			sceneCamera.setPitch(0);
			sceneCamera.setYaw(0);
			sceneCamera.setRoll(0);
			cameraPosition.x = ballPos.x + offsetX;
			cameraPosition.y = ballPos.y + offsetY;
			cameraPosition.z = ballPos.z + offsetZ;
			sceneCamera.posX = cameraPosition.x;
			sceneCamera.posY = cameraPosition.y;
			sceneCamera.posZ = cameraPosition.z;
			delta.x = ballPos.x - cameraPosition.x;
			delta.y = ballPos.y - cameraPosition.y;
			delta.z = ballPos.z - cameraPosition.z;
			sceneCamera.setTarget(delta);
		}
		// The rope is rebuilt at the new scale and seeded from the cached segment state.
		// updatePositions then places the meshes and carries the bodies.
		if (game.level.platformTotal > 0)
		{
			rope.release();
			rope = null;
			if (scaled)
			{
				rope = new RopeSimulator(ropeScriptName, 1);
			}
			else
			{
				rope = new RopeSimulator(ropeScriptName, 8);
			}
			for (int i = 0; i < game.level.platformTotal; i++)
			{
				// Outside replay mode the cached positions and phase are multiplied by 8. In replay
				// scaled mode they are divided by 8, and in replay unscaled mode they are used as
				// they are.
				if (replaying)
				{
					if (scaled)
					{
						rope.setPosition(cachedPositions[i].x / 8, cachedPositions[i].y / 8, cachedPositions[i].z / 8, i);
					}
					else
					{
						rope.setPosition(cachedPositions[i].x, cachedPositions[i].y, cachedPositions[i].z, i);
					}
					rope.segments[i].count = cachedCount[i];
					rope.segments[i].timer = cachedPhase[i];
					rope.segments[i].active = cachedActive[i];
				}
				else
				{
					// A cached x of 250 becomes 2000 in world units, and the timer is multiplied
					// by 8 too.
					rope.setPosition(cachedPositions[i].x * 8, cachedPositions[i].y * 8, cachedPositions[i].z * 8, i);
					rope.segments[i].count = cachedCount[i];
					rope.segments[i].timer = cachedPhase[i] * 8;
					rope.segments[i].active = cachedActive[i];
				}
			}
			updatePositions();
		}
		
		// An exception here stops the remaining time bonuses from being placed. It is logged to the
		// console and to game.debugLog as " 2 ".
		try
		{
			for (i1 = 0; i1 < level.timeBonusCount; i1++)
			{
				if (diamondPresent[i1])
				{
					diamondModels[i1].offsetX = level.timeBonuses[i1].x / divisor;
					diamondModels[i1].offsetY = level.timeBonuses[i1].y / divisor;
					diamondModels[i1].offsetZ = level.timeBonuses[i1].z / divisor;
				}
			}
		}

		catch (Exception ecs)
		{
			System.out.println(new StringBuffer().append("Exception in Points ").append(ecs.toString()).toString());
			game.debugLog = new StringBuffer().append(" 2 ").append(ecs.toString()).toString();
		}
		// Doors switch their own scale.
		for (i1 = 0; i1 < game.level.doorTotal; i1++)
		{
			game.level.doors[i1].setScaled(scaled);
		}
		for (i1 = 0; i1 < game.level.launcherTotal; i1++)
		{
			try
			{
				// Launchers not rotated only about y sit 2000 above their position when scaled, or
				// 1800 above in world units. Directional launchers are offset 1000 along +x, -z or
				// +z.
				if (game.level.launcherAngles[i1].x != 0 || game.level.launcherAngles[i1].z != 0 || game.level.launcherAngles[i1].y == 0)
				{
					fan1Models[i1].offsetX = game.level.launchers[i1].position.x / divisor;
					fan1Models[i1].offsetZ = game.level.launchers[i1].position.z / divisor;
					if (divisor == 8)
					{
						fan1Models[i1].offsetY = (game.level.launchers[i1].position.y + 2000) / 8;
						fan2Models[i1].offsetY = (game.level.launchers[i1].position.y + 2000) / 8;
					}
					else
					{
						fan1Models[i1].offsetY = game.level.launchers[i1].position.y + 1800;
						fan2Models[i1].offsetY = game.level.launchers[i1].position.y + 1800;
					}
					fan2Models[i1].offsetX = game.level.launchers[i1].position.x / divisor;
					fan2Models[i1].offsetZ = game.level.launchers[i1].position.z / divisor;
				}
				else if (game.level.launcherDirs[i1].x != 0)
				{
					if (game.level.launcherDirs[i1].x > 0)
					{
						fan1Models[i1].offsetX = (game.level.launchers[i1].position.x + 1000) / divisor;
						fan2Models[i1].offsetX = (game.level.launchers[i1].position.x + 1000) / divisor;
					}
					fan1Models[i1].offsetY = game.level.launchers[i1].position.y / divisor;
					fan2Models[i1].offsetY = game.level.launchers[i1].position.y / divisor;
					fan1Models[i1].offsetZ = game.level.launchers[i1].position.z / divisor;
					fan2Models[i1].offsetZ = game.level.launchers[i1].position.z / divisor;
				}
				else if (game.level.launcherDirs[i1].z != 0)
				{
					fan1Models[i1].offsetX = game.level.launchers[i1].position.x / divisor;
					fan1Models[i1].offsetY = game.level.launchers[i1].position.y / divisor;
					fan2Models[i1].offsetX = game.level.launchers[i1].position.x / divisor;
					fan2Models[i1].offsetY = game.level.launchers[i1].position.y / divisor;
					if (game.level.launcherDirs[i1].z < 0)
					{
						fan1Models[i1].offsetZ = (game.level.launchers[i1].position.z - 1000) / divisor;
						fan2Models[i1].offsetZ = (game.level.launchers[i1].position.z - 1000) / divisor;
					}
					else
					{
						fan1Models[i1].offsetZ = (game.level.launchers[i1].position.z + 1000) / divisor;
						fan2Models[i1].offsetZ = (game.level.launchers[i1].position.z + 1000) / divisor;
					}
				}
			}
			catch (Exception ecs)
			{
				System.out.println("Exception in fans");
				game.debugLog = new StringBuffer().append(" 3 ").append(ecs.toString()).toString();
			}
		}
	}
	/**
	 * Each call moves panPosition by -panStep and puts sceneCamera there. panSteps counts
	 * down from 15; when it reaches 0 it is reset to 15 and respawnPan is cleared, so respawnPan is
	 * cleared every 15 calls.
	 */
	public final void updateRespawnPan()
	{
		// Subtracting panStep, which is (start - end) / 15, moves the camera toward panEnd. A step
		// of 200 moves it 200 per frame.
		if (panSteps > 0)
		{
			panPosition.x = panPosition.x - panStep.x;
			panPosition.y = panPosition.y - panStep.y;
			panPosition.z = panPosition.z - panStep.z;
		}
		panSteps--;
		if (panSteps == 0)
		{
			respawnPan = false;
			panSteps = 15;
		}
		sceneCamera.posX = (panPosition.x);
		sceneCamera.posY = (panPosition.y);
		sceneCamera.posZ = (panPosition.z);
	}
	/**
	 * This maps cameraAngle to degrees: 0→90, 1024→0, 2048→270, 3072→180. Any other value leaves cameraDegrees
	 * at 0.
	 */
	public final void updateCameraCut()
	{
		int cameraDegrees = 0;
		switch (cameraAngle)
		{
			case 0:
				cameraDegrees = 90;
				break;
			case 1024:
				cameraDegrees = 0;
				break;
			case 2048:
				cameraDegrees = 270;
				break;
			case 3072:
				cameraDegrees = 180;
				break;
			default:
				break;
		}
		// On frame 1 the current cameraFacing is saved in savedFacing and restored on frame 30. Between
		// those frames cameraFacing follows the switch's view yaw.
		if (cameraCutFrame == 1)
		{
			// Frame 1 moves the camera to the switch and turns it toward the switch's view yaw.
			sceneCamera.posX = level.switches[currentGroup].position.x;
			sceneCamera.posY = level.switches[currentGroup].position.y;
			sceneCamera.posZ = level.switches[currentGroup].position.z;
			savedFacing = cameraFacing;
			if (cameraDegrees != level.switches[currentGroup].viewYaw)
			{
				// The rotation is the difference in degrees between the switch's view yaw and the
				// camera angle. For example, a view yaw of 180 and camera 90 give 90.
				int yaw = level.switches[currentGroup].viewYaw - cameraDegrees;
				sceneCamera.setYaw(yaw);
				switch (level.switches[currentGroup].viewYaw)
				{
					case 0:
						cameraFacing = 0;
						break;
					case 90:
						cameraFacing = 3072;
						break;
					case 180:
						cameraFacing = 2048;
						break;
					case 270:
						cameraFacing = 1024;
						break;
					default:
						break;
				}
			}
			// cameraPosition follows, so updateTriangles builds its visibility triangles around
			// the switch.
			cameraPosition.x = sceneCamera.posX;
			cameraPosition.y = sceneCamera.posY;
			cameraPosition.z = sceneCamera.posZ;
		}
		cameraCutFrame++;
		if (cameraCutFrame == 30)
		{
			cameraCutFrame = 0;
			if (cameraDegrees != level.switches[currentGroup].viewYaw)
			{
				sceneCamera.setYaw(0);
			}
			cameraFacing = savedFacing;
		}
	}
	/**
	 * Lifts the ball 700, 350 and 150 on three successive calls, 1200 in all, and then returns
	 * bobTicks to 0.
	 */
	public final void bobBall()
	{
		switch (bobTicks)
		{
			case 0:
				ballPos.y += 700;
				ballBody.setPosition(ballPos);
				bobTicks = 1;
				break;
			case 1:
				ballPos.y += 350;
				ballBody.setPosition(ballPos);
				bobTicks = 2;
				break;
			case 2:
				ballPos.y += 150;
				ballBody.setPosition(ballPos);
				bobTicks = 0;
				break;
		}
	}
	// Computes a side push from the clamped size of velocity, the direction in segmentDelta
	// and the facing direction.
	//
	// dirType: 1=facing +x, 3=facing -x, 0=facing +z, 2=facing -z
	public final Vector3D computeSidePush(Vector3D velocity, Vector3D segmentDelta, int dirType)
	{
		Vector3D push = new Vector3D(0, 0, 0);


		// Speeds are clamped to 150 per axis, so a moving segment's largest push is 150 × 3 / 2 +
		// 30 = 255.
		int x1 = Math.abs(velocity.x);
		if (x1 > 150) x1 = 150;
		int z1 = Math.abs(velocity.z);
		if (z1 > 150) z1 = 150;

		// segmentDelta.x takes priority over segmentDelta.z. If dirType is anything other than 0 to 3, the inner
		// branches fall to their last else case.
		if (segmentDelta.x != 0)
		{
			if (segmentDelta.x > 0)
			{
				if (dirType == 1)
				{
					push.x = (x1 * 3 / 2) + 30;
				}
				else if (dirType == 3)
				{
					push.x = -x1 - 30;
				}
				else if (dirType == 0)
				{
					push.z = (z1 * 3 / 2) + 30;
				}
				else
					push.z = -((z1 * 3 / 2) + 30);

				// A moving segment also pushes the body down by 30.
				push.y = -30;
			}
			else
			{
				if (dirType == 1)
				{
					push.x = x1 + 30;
				}
				else if (dirType == 3)
				{
					push.x = -((x1 * 3 / 2) + 30);
				}
				else if (dirType == 0)
				{
					push.z = (z1 * 3 / 2) + 30;
				}
				else
					push.z = -((z1 * 3 / 2) + 30);

				push.y = -30;
			}
		}
		else if (segmentDelta.z != 0)
		{
			if (segmentDelta.z > 0)
			{
				if (dirType == 0)
				{
					push.z = (z1 * 3 / 2) + 30;
				}
				else if (dirType == 2)
				{
					push.z = -z1 - 10;
				}
				else if (dirType == 1)
				{
					push.x = (x1 * 3 / 2) + 30;
				}
				else
					push.x = -((x1 * 3 / 2) + 30);
				push.y = -30;
			}
			else
			{
				if (dirType == 0)
				{
					push.z = z1 + 30;
				}
				else if (dirType == 2)
				{
					push.z = -((z1 * 3 / 2) + 30);
				}
				else if (dirType == 1)
				{
					push.x = (x1 * 3 / 2) + 30;
				}
				else
					push.x = -((x1 * 3 / 2) + 30);
				push.y = -30;
			}
		}
		else
		{
			// When segmentDelta has no x or z component, the sum of x1 and z1 is clamped to 50..200. For
			// example, x1 = 20 and z1 = 10 give 50, so the offset is 50*3/2+30 = 105, and y stays
			// 0.
			int py = x1 + z1;
			if (py < 50) py = 50;
			if (py > 200) py = 200;
			if (dirType == 0)
			{
				push.z = (py * 3 / 2) + 30;
			}
			else if (dirType == 1)
			{
				push.x = (py * 3 / 2) + 30;
			}
			else if (dirType == 2)
			{
				push.z = -((py * 3 / 2) + 30);
			}
			else if (dirType == 3)
			{
				push.x = -((py * 3 / 2) + 30);
			}
		}

		return push;
	}

}
