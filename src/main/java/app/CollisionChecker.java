package app;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;
import javax.microedition.lcdui.Image;

/**
 * Holds per-stage state for one level: stage data, images, textures, models, camera values and
 * ball, enemy and button state, created with the canvas and the chosen level number.
 */
public final class CollisionChecker implements Screen
{
    boolean loaded;
    boolean confirmed;
    int bonusCount = 0;
    int elapsed = 0;
    int idleTimer = 0;
    long lastTime = 0L;
    boolean inTransition = false;
    boolean bonusRound;
    boolean atStart = true;
    int startY;
    int stepSize;
    boolean allowed = false;
    boolean blink = false;
    boolean animating2 = false;
    int frameCounter = 0;
    int animState = 0;
    int saveTimer;
    boolean active;
    int[] angles;
    boolean cleared = false;
    boolean cleared2;
    boolean bossAlive;
    boolean finished;
    boolean grounded;
    int health = 5;
    int coins = 0;
    int blinkTick = 0;
    int timeline = 0;
    template.Node node = null;
    int state;
    template.Model3D[] blocks;
    template.Model3D[] meshesB;
    Actor[] sprites;
    boolean[] alive;
    Actor cursor;

    // ================= IMAGES =================
    Image screenImage;
    Image hudLabel = null;
    Image gaugeFill = null;
    Image background2 = null;
    Image gaugeFrame = null;
    Image overlayImage = null;
    Image goMotion = null;
    Image dashIcon = null;
    Image hudGreen = null;
    Image buttonImage = null;
    Image blinkIcon = null;
    Image crown = null;
    Image medalBackground = null;

    int imageIndex = 0;
    boolean blocked = false;
    boolean blocked2;
    boolean aimFixed;
    boolean goingForward2;
    boolean finished2;
    boolean[] activeFlags;
    /**
     * Stored as a double, 5E06 is five million.
     */
    double scoreLimit = 5E06;
    Image medalImage = null;
    public boolean imageDirty = false;
    int dxToTarget = -1;
    int dyToTarget = -1;
    int dzToTarget = -1;
    GameCanvas game;

    // ================= CAMERA =================
    public static Vector3D cameraPos;
    public static Vector3D cameraTarget;

    public boolean crashing;
    public boolean demo = false;
    /**
     * Initial marker value kept until something else assigns it.
     */
    public int resetMarker = -137;
    int fadeAlpha = 0;
    Vector3D anchor;
    int cameraTarget2;
    int cameraAngle;
    boolean visible3;
    Vector3D delta = new Vector3D(0, 0, 0);
    int deltaX;
    Vector3D ballStart;
    int[] animStep;
    Vector3D[] enemyPositions;
    int[] indices;
    int[] enemyStates;
    boolean isCollected = false;
    boolean[] activeMarks;
    int aimPhase = 0;
    boolean visible = true;
    boolean[] lightOn;
    boolean[] doneFlags;
    Vector3D targetPos;
    int animationSpeed = 9;
    int maxFallDistance;
    int jumpHeight;
    int keyRepeat1;
    int bounceTimer;
    int blinkTimer;
    int keyCode1;
    int offsetY;
    boolean[] cellVisible;
    boolean[] cellLocked;
    boolean[] activeParts;

    // ================= TEXTURES =================
    public Texture ballTexture = null;
    public Texture redTexture = null;
    public Texture blueTextureV = null;
    public Texture blueTexture = null;
    public Texture enemyTexture = null;
    public Texture playerTexture = null;
    public Texture itemTexture = null;

    int colCount;
    int hundredths = 99;
    String message = "";
    int groundY;
    int bonusBase = 0;
    float maxTime;
    MenuScreen menu;
    Actor[] effectSprites;
    RopeSimulator effects;
    String[] labels;
    template.MidiPlayer medalEffect;
    /**
     * Static counter shared across all instances, not reset by this constructor.
     */
    public static int counter;
    template.Model3D[] bodyStart;
    template.Model3D[] bodyEnd;
    boolean[] fanStarted;
    boolean[] visibleParts;
    boolean hit;
    int bonusMode2;
    int comboCount1 = 0;
    boolean animating;
    boolean goingForward;
    boolean goingBack;
    int elapsedTicks;
    int pageIndex;
    int cachedCount80;
    int offsetZ;
    public Util3D renderUtil;
    /**
     * Ball radius in model units, 128 by default.
     */
    int ballRadius = 128;
    int colStart;
    int colEnd;
    /**
     * Static like the camera vectors, so the mode carries over between instances of this screen.
     */
    public static int cameraMode;
    int cameraMax;
    int cameraOffset;
    int cameraMinX;
    int cameraMinY;
    Vector3D ballPos = new Vector3D(0, 0, 0);
    public int levelId = 0;
    int cameraMaxX;
    int cameraMaxY;
    int horizontalSpeed;
    int effectTimer;
    int bobPhase;
    int bobOffset;
    int timeCount2;
    template.Camera transform;
    template.Camera tileMapNext;
    boolean camLocked = false;
    AffineTrans affine = new AffineTrans();
    /**
     * Distance limits are static and shared across instances.
     */
    public static int minDistance;
    public static int maxDistance;
    public Vector3D ballPos2;
    int timeCount3;
    int progress2;
    public template.StageData level;

    // ================= BALL CONTROL =================
    Vector3D[] pointsA;
    Vector3D[] delta2;
    Vector3D[] ballPosCache;
    int[] cachedPhase;
    int[] cachedCount;
    boolean[] cachedActive;

    String statusText;
    Controller controller;
    Actor player;
    template.Model3D beamModel;
    Tracker tracker = new Tracker();
    int totalScore = 0;
    int lastStarTime = 0;
    int totalComboScore = 0;
    template.Model3D[] blocksA;
    template.Model3D[] blocksB;
    template.Model3D[] blocksC;
    boolean[] blocksDone;
    template.Model3D ballPart;
    public Vector3D[] anchors;
    public boolean[] anchorFlags;
    public int[] anchorTimer;
    public boolean ballVisible;
    int[] anchorDelay;
    public int deathCount;
    public boolean doorAnimActive;
    public int bestTime;
    public int displayCombo;
    int comboCount;

    // ================= BUTTONS =================
    ParticleEmitter[] buttons;
    ParticleEmitter buttonUp;
    ParticleEmitter buttonDown;
    ParticleEmitter armLeft;
    ParticleEmitter armRight;
    ParticleEmitter arrowB;
    ParticleEmitter arrowC;
    ParticleEmitter buttonPause;

    template.BSplineCurve effect;
    boolean blocked3;
    int bulletCount;
    Actor[] items;
    boolean bulletHit;
    template.Model3D[] extraModels;
    Actor[] bullets;
    boolean[] bulletActive;
    boolean[] enemyActive;
    int comboCount2 = 0;
    boolean mode;
    public Vector3D aimUp = new Vector3D(0, 0, 0);
    public Vector3D aimRight = new Vector3D(0, 0, 0);
    public Vector3D ballPos3 = new Vector3D(0, 0, 0);
    /**
     * Default camera smoothing value of 15.
     */
    int camSmooth = 15;
    boolean needsRedraw = false;

    public CollisionChecker(GameCanvas game, int levelSelected2)
    {
        // The canvas is flagged as loading before any resource work, and this constructor never
        // clears the flag; loaded stays false until later code sets it.
        game.loading = true;
        loaded = false;
        confirmed = false;
        bonusCount = 0;
        bonusRound = false;
        this.game = game;
        this.levelId = levelSelected2;
        // The canvas keeps the same level number as this screen, so both sides agree on which
        // stage is running.
        game.selectedLevel = this.levelId;
        // The shared transform starts as identity so later composed rotations and translations
        // begin from a neutral state.
        affine.setIdentity();

        // Load the stage data of the selected level
        try
        {
            level = new template.StageData(this.levelId);
        }
        catch (Exception e)
        {
            // The failure is only logged and recorded in game.errorText; construction continues
            // past this catch rather than aborting.
            System.out.println((new StringBuffer()).append("Game : Comp Info").append(e.toString()).toString());
            game.errorText = new StringBuffer().append(" G2 ").append(e.toString()).toString();
        }

        // If StageData construction threw, level is still null here and this dereference throws,
        // so the error text set above never reaches a finished screen.
        maxTime = level.timeLimit;

        // All images load in one try block, so the first missing resource leaves it and every
        // later image in the list stays null.
        try
        {
            gaugeFrame = Image.createImage("/loading_bar.png");
            background2 = Image.createImage("/BluBG.png");
            hudLabel = Image.createImage("/loading_text.png");
            gaugeFill = Image.createImage("/loading_light.png");
            goMotion = Image.createImage("/go_motion.png");
            dashIcon = Image.createImage("/20.png");
            hudGreen = Image.createImage("/hud_green.png");
            buttonImage = Image.createImage("/effect_red.png");
            blinkIcon = Image.createImage("/effect_blue.png");
            crown = Image.createImage("/press any key.png");
            medalBackground = Image.createImage("/medal_flashing_bg.png");
        }
        catch (Exception e)
        {
            // A missing image is only reported on the console; drawing code must tolerate null for
            // any of these fields.
            System.out.println("Check some image file missing" + e.toString());
        }
    }

}
