package app;

import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;
import javax.microedition.lcdui.Image;
import template.BSplineCurve;
import template.Camera;
import template.Model3D;
import template.RailTrack;
import template.StageData;

public final class CollisionChecker implements Screen {

    boolean ready;
    boolean running;

    int frame = 0;
    int timer = 0;
    long startTime = 0L;

    boolean finished = false;
    boolean waiting;

    boolean visible = true;
    int viewWidth;
    int mode;
    boolean locked = false;
    boolean moving = false;
    boolean dragging = false;
    int score = 0;
    int coins = 0;
    
    int cameraIndex;
    boolean needsRedraw;

    int[] indices;
    boolean stopped = false;
    boolean hitGoal;
    boolean visible2;
    boolean fallen;
    boolean cleared2;
    int health = 5;
    int combo = 0;
    int checkpoint = 0;
    int comboCount = 0;

    int pageIndex;

    Model3D[] blocks;
    Model3D[] cube;
    Actor[] sprites;
    boolean[] barrierActive;
    Actor cursor;

    Image background;
    Image hudLabel = null;
    Image gaugeFill = null;
    Image gaugeFrame = null;
    Image panelImage = null;
    Image buttonImage = null;
    Image crown = null;
    boolean isLoaded = false;
    boolean GoingBack;

    boolean[] activeFlags;

    Image medalImage = null;

    GameCanvas game;
    public static Vector3D cameraPos;
    public static Vector3D cameraTarget;
    public boolean crashing;
    Vector3D ballStart;
    int deltaX;
    int colCount;
    boolean isCollected;

    Vector3D aimDir;
    int[] angles;
    Vector3D[] enemyPositions;
    int[] animStep;
    int[] enemyStates;
    boolean[] activeMarks;
    boolean[] lightOn;
    boolean[] doneFlags;
    Vector3D anchor;
    int cameraMinX;
    int cameraMinY;
    int cameraMaxX;
    int cameraMaxY;
    int bounceTimer;
    int edgeEnd;
    int blinkTimer;
    boolean[] alive;
    boolean[] cellVisible;
    boolean[] cellLocked;

    public Texture ballTexture = null;
    public Texture redTexture = null;
    public Texture blueTextureV = null;
    public Texture blueTexture = null;
    public Texture enemyTexture = null;
    public Texture playerTexture = null;
    public Texture itemTexture = null;

    int elapsedTicks;
    int displayScore;
    float maxTime;
    RigidBody camera;
    Actor[] effectSprites;
    MenuScreen menu;
    String[] labels;
    RailTrack counter;
    public static int counterValue;

    Model3D[] bodyStart;
    Model3D[] bodyEnd;

    boolean[] fanStarted, activeParts;
    boolean blocked;
    int elapsedFrames;

    boolean cleared;
    boolean bossAlive;

    boolean grounded;
    int offsetX;
    int offsetZ;
    int offsetY;
    int cameraOffset;
    int cameraAngle;
    int startY;
    public static int cameraMode;
    int bobPhase;
    int stepSize;
    int baseScale;
    int cameraTarget2;

    public int levelId = 0;
    int maxFallDistance;
    int jumpHeight;
    int colStart;
    int colEnd;
    int slotA;
    int horizontalSpeed;
    int jumpState;
    Camera transform;
    public static int minDistance;
    public static int maxDistance;
    public Vector3D ballPos2;
    int activeCount;

    public StageData level;
    Vector3D[] pointsA;
    Vector3D[] delta2;
    Vector3D[] ballPosCache;
    int[] cachedPhase;
    int[] cachedCount;
    boolean[] cachedActive;
    String nameText;
    RopeSimulator effects;
    Actor ballActor;
    Model3D num3d;
    CollisionMesh effects2 = new CollisionMesh();

    Model3D[] blocksA;
    Model3D[] blocksB;
    Model3D[] blocksC;
    boolean[] blocksDone;
    Model3D ballPart;

    public Vector3D[] anchors;
    public boolean[] anchorFlags;
    public int[] anchorTimer;
    public boolean ballVisible;
    int[] anchorCount;
    public int deathCount;
    public boolean doorAnimActive;
    public int bestTime;
    public int keyCode;

    int keyRepeat;
    ParticleEmitter[] buttons;
    ParticleEmitter buttonUp;
    ParticleEmitter buttonDown;
    ParticleEmitter armLeft;
    ParticleEmitter armRight;
    ParticleEmitter arrowB;
    ParticleEmitter arrowC;
    ParticleEmitter buttonPause;
    BSplineCurve effect;
    boolean scriptLoaded;

    Actor[] items;
    boolean eventFired;
    Model3D[] diamondModels;

    Actor[] bullets;
    boolean[] bulletActive;
    boolean[] bulletHit;
    boolean bulletsFull;
	
    // Loads the level one step per call; GameCanvas.frameCounter holds the next step.
    public final void runLoadStep() {
        // Each case runs once per call and then sets GameCanvas.frameCounter to the next case, so
        // the load is spread over many frames. The steps are 0, 5, 10, 20, 25, 55, 60, 65, 70, 75,
        // 83, 87, 90, 95, 99. Setting the counter to 100 ends the sequence, because no case
        // matches it. A value not in the list does nothing here, so every case must leave the
        // counter on a listed step or on 100.
        switch (GameCanvas.frameCounter) {
            case 0:
                // The up vector is (0, 4096, 0). The same 4096 unit length is used for the panel
                // axis in step 55 and for anchor in step 65.
                transform = new Camera(new Vector3D(0, 0, 500), new Vector3D(0, 0, -500), new Vector3D(0, 4096, 0));
                game.debugState = " ";
                game.debugLog = " ";
                needsRedraw = false;
                cameraIndex = 0;
                scriptLoaded = true;
                hitGoal = false;
                visible2 = false;
                cleared2 = false;
                fallen = false;
                elapsedTicks = 0;
                // nameText starts as a single space. Step 60 replaces it with the script file
                // name, or with null when the level has no spawns.
                nameText = new String(" ");
                try {
                    // A colorTheme outside 0 to 2 leaves background as whatever it held before. A
                    // failed image load is logged and does not stop the load.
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
                deathCount = 0;
                bestTime = 0;
                keyCode = 0;
                pageIndex = 0;

                // frameCounter is assigned partway through the case, and the camera values after
                // it still run in the same call. The next step, 5, only runs on a later call.
                GameCanvas.frameCounter = 5;

                offsetX = 0;
                offsetY = 6000;
                offsetZ = 4000;
                cameraOffset = 4000;
                minDistance = 1500;
                maxDistance = 15000;
                cameraTarget2 = -1;
                startY = 1024;
                cameraMode = 0;
                bobPhase = 0;
                cameraAngle = 1024;
                baseScale = 1024;
                stepSize = 16;
                maxFallDistance = 8000;
                jumpHeight = 4000;
                colStart = 600 * 9;
                colEnd = 3 * 900;
                slotA = 90;
                horizontalSpeed = 60;
                jumpState = 0;
                break;

            case 5:
                try {
                    ballTexture = new Texture("/super_ball.bmp", true);
                } catch (Exception ex) {
                    System.out.println("Life indicator image not found");
                    game.debugLog = new StringBuffer().append(" G1 ").append(ex.toString()).toString();
                }
                // cameraTarget and cameraPos are static. Every new level load replaces them, so
                // any other instance that shares them sees the new vectors.
                cameraTarget  = new Vector3D(0, 0, 0);
                cameraPos = new Vector3D(0, 0, 0);
                ballStart = new Vector3D(0, 0, 0);
                deltaX = 0;
                colCount = 0;
                GameCanvas.frameCounter = 10;
                break;

            case 10:
                try {
                    game.createLevel((short) levelId);
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append(" Exception in Level Reading  ").append(ex).toString());
                    game.debugLog = new StringBuffer().append(" G11 ").append(ex.toString()).toString();
                    ex.printStackTrace();
                }

                // Only levels 36, 14 and 19 create effectSprites. For any other level the array is
                // not assigned in this method.
                if (levelId == 36) {
                    effectSprites = new Actor[1];
                    // The sprite is placed 200 units below the start position read from the level
                    // that createLevel just built.
                    effectSprites[0] = new Actor(new Vector3D(game.level.startPosition.x, game.level.startPosition.y - 200, game.level.startPosition.z), new Vector3D(185, 150, 185));
                } else if (levelId == 14) {
                    effectSprites = new Actor[3];
                    effectSprites[0] = new Actor(new Vector3D(0, 4536, -9696), new Vector3D(185, 150, 185));
                    effectSprites[1] = new Actor(new Vector3D(-9696, 9176, -9696), new Vector3D(185, 150, 185));
                    effectSprites[2] = new Actor(new Vector3D(-9696, 13808, 0), new Vector3D(185, 150, 185));
                } else if (levelId == 19) {
                    effectSprites = new Actor[1];
                    effectSprites[0] = new Actor(new Vector3D(32, 4632, -19200), new Vector3D(185, 150, 185));
                }

                viewWidth = GameCanvas.screenWidth;

                {
                    try {
                        blocksA = new Model3D[game.level.doorTotal];
                        blocksB = new Model3D[game.level.doorTotal];
                        blocksC = new Model3D[game.level.pickupTotal];
                        blocksDone = new boolean[game.level.pickupTotal];
                        // The pickup and door arrays are sized from counts that createLevel loaded
                        // in step 10. If that step failed, game.level may be missing or stale, and
                        // this block will catch and log the result.
                        for (int i = 0; i < game.level.pickupTotal; i++) {
                            blocksDone[i] = false;
                        }
                        ballPart = new Model3D("/switch2.mbac", ballTexture, null, false);
                        ballPart.setCenter(GameCanvas.centerX, GameCanvas.centerY);
                        ballPart.setFieldOfView(game.viewScale, 32767, 70);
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
                    // This step reads level, not game.level. It assumes level has already been set
                    // to the loaded stage.
                    blocks = new Model3D[level.gateCount];
                    cube = new Model3D[level.gateCount];
                    barrierActive = new boolean[level.gateCount];
                    for (int i = 0; i < level.gateCount; i++) {
                        barrierActive[i] = true;
                        blocks[i] = new Model3D("/safety_barrier.mbac", ballTexture, null, false);
                        blocks[i].setCenter(GameCanvas.centerX, GameCanvas.centerY);
                        blocks[i].setFieldOfView(game.viewScale, 32767, 70);
                        cube[i] = new Model3D("/safety_barrier.mbac", ballTexture, null, false);
                        cube[i].setCenter(GameCanvas.centerX, GameCanvas.centerY);
                        cube[i].setFieldOfView(game.viewScale, 32767, 70);
                        blocks[i].setPitch(180);
                        blocks[i].setYaw(90);
                        cube[i].setPitch(180);
                        if (level.gateOpen[i]) {
                            // Model offsets are world coordinates divided by 8, the same scale
                            // used everywhere in this method. An open gate moves its first barrier
                            // +1700 on x, and a closed gate moves it -1700. For example, a gate at
                            // x = 3000, y = 0 gives offsetX (3000+1700)/8 = 587 and offsetY 500/8
                            // = 62.
                            blocks[i].offsetX = (level.gates[i].x + 1700) / 8;
                            blocks[i].offsetY = (level.gates[i].y + 500) / 8;
                            blocks[i].offsetZ = level.gates[i].z / 8;
                        } else {
                            blocks[i].offsetX = (level.gates[i].x - 1700) / 8;
                            blocks[i].offsetY = (level.gates[i].y + 500) / 8;
                            blocks[i].offsetZ = level.gates[i].z / 8;
                        }
                        // The second barrier is turned only by pitch and is shifted along z rather
                        // than x. gateLocked chooses between +1700 and -1700.
                        if (level.gateLocked[i]) {
                            cube[i].offsetX = level.gates[i].x / 8;
                            cube[i].offsetY = (level.gates[i].y + 500) / 8;
                            cube[i].offsetZ = (level.gates[i].z + 1700) / 8;
                        } else {
                            cube[i].offsetX = level.gates[i].x / 8;
                            cube[i].offsetY = (level.gates[i].y + 500) / 8;
                            cube[i].offsetZ = (level.gates[i].z - 1700) / 8;
                        }
                    }
                    redTexture = new Texture("/Forred.bmp", true);
                    // The two blue textures are loaded only when the level has launchers.
                    // Otherwise they are set to null, so code that uses them must check
                    // launcherTotal or check for null.
                    if (game.level.launcherTotal > 0) {
                        blueTextureV = new Texture("/blarV.bmp", true);
                        blueTexture = new Texture("/blar.bmp", true);
                    } else {
                        blueTextureV = null;
                        blueTexture = null;
                    }
                    enemyTexture = new Texture("/Green.bmp", true);
                    playerTexture = new Texture("/spark_red.bmp", true);
                    itemTexture = new Texture("/purple.bmp", true);
                } catch (Exception ex) {
                    System.out.println("Problem in texture creation");
                }
                // The six emitters share one origin vector instance.
                Vector3D origin = new Vector3D(0, 0, 0);
                buttonUp = new ParticleEmitter("/PointsConScript3.txt", game, origin);
                buttonDown = new ParticleEmitter("/PointsConScript4.txt", game, origin);
                armLeft = new ParticleEmitter("/PointsConScript5.txt", game, origin);
                armRight = new ParticleEmitter("/PointsConScript.txt", game, origin);
                arrowB = new ParticleEmitter("/PointsConScript1.txt", game, origin);
                arrowC = new ParticleEmitter("/PointsConScript2.txt", game, origin);

                GameCanvas.frameCounter = 25;
                break;

            case 25:
                try {
                    game.loadLevelModels(ballTexture, levelId);
                    // The counter moves past 25 only when loadLevelModels returns normally. If it
                    // throws, the counter stays at 25 and the same step runs again on the next
                    // call.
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
                        // Each panel's rotation axis is reset to straight up (0, 4096, 0), and its
                        // rotation angle is reset to 0.
                        placeModel(game.trackMeshes[game.level.panelVertexIndices[i]].rotationAxis, new Vector3D(0, 4096, 0));
                        game.trackMeshes[game.level.panelVertexIndices[i]].rotationAngle = 0;
                    }
                    enemyPositions = new Vector3D[game.level.sliderTotal];
                    angles = new int[game.level.sliderTotal];
                    animStep = new int[game.level.sliderTotal];
                    enemyStates = new int[game.level.sliderTotal];
                    for (int i = 0; i < game.level.sliderTotal; i++) {
                        enemyPositions[i] = new Vector3D(0, 0, 0);
                        angles[i] = 0;
                        animStep[i] = 0;
                        enemyStates[i] = 0;
                    }
                    aimDir = new Vector3D(0, 0, 0);
                    // If any line above throws, the counter stays at 55 and the whole step repeats
                    // next call. The activeMarks setup below runs on every attempt, whether or not
                    // the step succeeded.
                    GameCanvas.frameCounter = 60;
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("Exception while reading worldpos error").append(ex).toString());
                    ex.printStackTrace();
                    game.debugLog = new StringBuffer().append(" G4 ").append(ex.toString()).toString();
                }

                activeMarks = new boolean[level.boxCount];
                for (int i = 0; i < level.boxCount; i++) {
                    activeMarks[i] = false;
                }
                break;

            case 60:
                if (game.level.spawnTotal > 0) {
                    if (GameCanvas.colorTheme == 0 && levelId > 30) {
                        // When colorTheme is 0, levels above 30 use a separate numbering. For
                        // example, level 33 reads "Script_info_t3.txt", while level 12 reads
                        // "Script_info12.txt".
                        nameText = new StringBuffer().append("Script_info_t").append(levelId - 30).append(".txt").toString();
                    } else {
                        nameText = new StringBuffer().append("Script_info").append(levelId).append(".txt").toString();
                    }
                    try {
                        effects = new RopeSimulator(nameText, 1);
                    } catch (Exception ex) {
                        System.out.println(new StringBuffer().append("Exception ").append(ex).toString());
                        ex.printStackTrace();
                    }
                } else {
                    nameText = null;
                }

                for (int i = 0; i < game.level.spawnTotal; i++) {
                    // This loop relies on effects having been created in the branch above. If
                    // spawnTotal > 0 but the RopeSimulator constructor threw, effects is not set
                    // by this step, so the first update call can throw outside any try. The loop
                    // body never runs when spawnTotal is 0.
                    effects.update(i, level.activeFlags[i]);
                }

                GameCanvas.frameCounter = 65;
                break;

            case 65:
                String scriptPath;
                {
                    scriptPath = new String();
                    final Object handle = null;
                    try {
                        scriptPath = new StringBuffer().append("/").append("BSScript").append(levelId).append(".dat").toString();
                        effect = new BSplineCurve();
                        effect.load(scriptPath);
                    } catch (Exception ex) {
                        System.out.println("Exception Game : No Scripted File Found");
                        // When the script file fails to load, this flag stays false, and step 99
                        // then calls syncBoxes(false).
                        scriptLoaded = false;
                        game.debugLog = new StringBuffer().append(" G7 ").append(ex.toString()).toString();
                    }

                    // doneFlags is sized here from LevelLoader.vertexCount and filled in step 70.
                    // Step 70 loops up to the same count, so the count must not change between the
                    // two steps.
                    doneFlags = new boolean[LevelLoader.vertexCount];
                    anchor = new Vector3D(0, 4096, 0);
                    blinkTimer = 0;
                    edgeEnd = 0;
                    bounceTimer = 0;
                    cameraMaxY = 0;
                    cameraMaxX = 0;
                    cameraMinY = 0;
                    cameraMinX = 0;
                    cellVisible = new boolean[game.level.panelTotal];
                    alive = new boolean[game.level.sliderTotal];
                    cellLocked = new boolean[game.level.panelTotal];
                    isCollected = false;
                    pointsA = new Vector3D[game.level.spawnTotal];
                    delta2 = new Vector3D[game.level.spawnTotal];
                    ballPosCache = new Vector3D[game.level.spawnTotal];
                    cachedPhase = new int[game.level.spawnTotal];
                    cachedCount = new int[game.level.spawnTotal];
                    cachedActive = new boolean[game.level.spawnTotal];
                    anchors = new Vector3D[game.level.zoneTotal];
                    anchorFlags = new boolean[game.level.zoneTotal];
                    anchorTimer = new int[game.level.zoneTotal];
                    anchorCount = new int[game.level.zoneTotal];
                    ballVisible = true;
                    for (int i = 0; i < game.level.zoneTotal; i++) {
                        anchors[i] = new Vector3D(0, 0, 0);
                        anchorFlags[i] = true;
                        anchors[i].x = game.level.zonePositions[i].x;
                        anchors[i].y = game.level.zonePositions[i].y;
                        anchors[i].z = game.level.zonePositions[i].z;
                        anchorCount[i] = 0;
                        anchorTimer[i] = -1;
                    }
                    activeCount = 0;
                    for (int i = 0; i < game.level.spawnTotal; i++) {
                        pointsA[i] = new Vector3D(0, 0, 0);
                        delta2[i] = new Vector3D(0, 0, 0);
                        ballPosCache[i] = new Vector3D(0, 0, 0);
                        cachedPhase[i] = 0;
                        cachedCount[i] = 0;
                        cachedActive[i] = false;
                    }
                    GameCanvas.frameCounter = 70;
                }
                break;

            case 70:
                for (int i = 0; i < LevelLoader.vertexCount; i++) {
                    doneFlags[i] = true;
                }
                for (int i = 0; i < game.level.pickupTotal; i++) {
                    if (level.actors[i].enabled) {
                        // For an enabled pickup, only the single shared ballPart moves, so only
                        // the last enabled pickup decides where it ends up. A disabled pickup
                        // writes to blocksC[i], which is only allocated in step 10 and is not
                        // filled here.
                        ballPart.offsetX = game.level.pickups[i].position.x / 8;
                        // Pickups are drawn 20 model units, which is 160 world units, above their
                        // stored position.
                        ballPart.offsetY = game.level.pickups[i].position.y / 8 + 20;
                        ballPart.offsetZ = game.level.pickups[i].position.z / 8;
                    } else {
                        blocksC[i].offsetY = game.level.pickups[i].position.y / 8 + 20;
                    }
                }
                for (int i = 0; i < game.level.panelTotal; i++) {
                    cellVisible[i] = true;
                    cellLocked[i] = false;
                }
                for (int i = 0; i < game.level.sliderTotal; i++) {
                    alive[i] = true;
                }
                buttonPause = new ParticleEmitter("/tailScript.txt", game, game.level.startPosition);
                buttonPause.billboard = true;
                GameCanvas.frameCounter = 75;
                break;

            case 75: {
                    setupStage();
                    final Vector3D pos = new Vector3D(70, 70, 70);
                    final int i = 0;
                    // camera uses ballPos2, which setupStage is expected to set just before this
                    // line.
                    camera = new RigidBody(-8384, ballPos2, 185, true, true);
                    // Theme 2 uses actor variant 0, keyRepeat 0 and starts the body accelerating.
                    // The other themes use variant 1 and start it not accelerating.
                    if (GameCanvas.colorTheme != 2) {
                        ballActor = new Actor(ballPos2, pos, (short) 1);
                        keyRepeat = 1;
                        camera.accelerating = false;
                    } else {
                        ballActor = new Actor(ballPos2, pos, (short) 0);
                        keyRepeat = 0;
                        camera.accelerating = true;
                    }
                    num3d = new Model3D("/beamtest.mbac", ballTexture, null, false);
                    num3d.setCenter(GameCanvas.centerX, GameCanvas.centerY);
                    num3d.setFieldOfView(game.viewScale, 32767, 70);
                    num3d.offsetX = game.level.startPosition.x / 8;
                    num3d.offsetY = game.level.startPosition.y / 8;
                    num3d.offsetZ = game.level.startPosition.z / 8;
                    num3d.stretchY = true;
                    // Levels 1 to 30 read "level<n>.dat". Every other id reads "levelt<n-30>.dat",
                    // so level 35 gives "levelt5.dat". An id of 0 or below gives a negative
                    // suffix.
                    if (levelId >= 1 && levelId <= 30) {
                        effects2.buildFromFile(new StringBuffer().append("level").append(levelId).append(".dat").toString());
                    } else {
                        effects2.buildFromFile(new StringBuffer().append("levelt").append(levelId - 30).append(".dat").toString());
                    }
                    GameCanvas.frameCounter = 83;
                    // Both calls ask the VM to collect garbage after the heavy model and mesh
                    // loading. Each is only a request.
                    System.gc();
                    Runtime.getRuntime().gc();
                }
                break;

            case 83:
                try {
                    camera.setOnSurface(false);
                    counterValue = 0;
                    // counterValue is a static that other code can read. It is first cleared and
                    // then set to the vertex count, or to 0 when there is no counter.
                    counterValue = (counter != null) ? counter.getVertexCount() : 0;
                    if (counterValue > 0 && counter != null) {
                        counter.reset();
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("Exception in const").append(ex.toString()).toString());
                    game.debugLog = new StringBuffer().append(" G5 ").append(ex.toString()).toString();
                }
                // The array holds one entry per screen column, and every entry starts with the
                // same fixed value.
                indices = new int[GameCanvas.screenWidth];
                for (int i = 0; i < GameCanvas.screenWidth; i++) {
                    indices[i] = -1285266332;
                }
                crashing = false;
                GameCanvas.frameCounter = 87;
                break;

            case 87:
                bodyStart = new Model3D[game.level.launcherTotal];
                bodyEnd = new Model3D[game.level.launcherTotal];
                fanStarted = new boolean[game.level.launcherTotal];
                activeParts = new boolean[game.level.launcherTotal];
                activeFlags = new boolean[game.level.launcherTotal];
                for (int i = 0; i < game.level.launcherTotal; i++) {
                    // Each fan has its own try block, so a failure only affects that index. The
                    // slot is left null and its flags keep their defaults.
                    try {
                        bodyStart[i] = new Model3D("/fan1.mbac", ballTexture, null, false);
                        bodyStart[i].setCenter(GameCanvas.centerX, GameCanvas.centerY);
                        // The fans use a fixed field of view of 128 instead of game.viewScale.
                        bodyStart[i].setFieldOfView(128, 32767, 70);
                        bodyEnd[i] = new Model3D("/fan2.mbac", ballTexture, null, false);
                        bodyEnd[i].setCenter(GameCanvas.centerX, GameCanvas.centerY);
                        bodyEnd[i].setFieldOfView(128, 32767, 70);
                        bodyStart[i].offsetX = game.level.launchers[i].position.x / 8;
                        bodyEnd[i].offsetX = game.level.launchers[i].position.x / 8;
                        // An axis that points purely along y keeps the fan upright and uses the
                        // level's yaw. Any other axis rolls the fan 90 degrees and raises it 2000
                        // world units, which is 250 model units.
                        if (game.level.launcherAxes[i].x == 0 && game.level.launcherAxes[i].z == 0 && game.level.launcherAxes[i].y != 0) {
                            bodyStart[i].setYaw(game.level.launcherYaws[i]);
                            bodyStart[i].offsetY = game.level.launchers[i].position.y / 8;
                            bodyEnd[i].setYaw(game.level.launcherYaws[i]);
                            bodyEnd[i].offsetY = game.level.launchers[i].position.y / 8;
                        } else {
                            bodyStart[i].setRoll(90);
                            bodyStart[i].offsetY = (game.level.launchers[i].position.y + 2000) / 8;
                            bodyEnd[i].setRoll(90);
                            bodyEnd[i].offsetY = (game.level.launchers[i].position.y + 2000) / 8;
                        }
                        bodyStart[i].offsetZ = game.level.launchers[i].position.z / 8;
                        bodyEnd[i].offsetZ = game.level.launchers[i].position.z / 8;
                        fanStarted[i] = false;
                        activeParts[i] = true;
                        activeFlags[i] = false;
                    } catch (Exception ex) {
                        System.out.println("Exception in fans");
                        game.debugLog = new StringBuffer().append(" G6 ").append(ex.toString()).toString();
                    }
                }
                GameCanvas.frameCounter = 90;
                break;

            case 90:
                checkpoint = GameCanvas.centerY + 10;
                comboCount = GameCanvas.centerX - 45;
                lightOn = new boolean[game.level.triggerTotal];
                for (int i = 0; i < game.level.triggerTotal; i++) {
                    game.trackMeshes[game.level.triggerVertexIndices[i]].offsetY = game.level.triggers[i].position.y / 8 + 20;
                    lightOn[i] = true;
                }
                buttons = new ParticleEmitter[game.level.launcherTotal];
                for (int i = 0; i < game.level.launcherTotal; i++) {
                    Vector3D pos = new Vector3D(0, 0, 0);
                    // A vertical launcher puts its jet 1500 above the launcher. A horizontal one
                    // starts 300 below and then offsets along x or z.
                    if (game.level.launchers[i].direction.y != 0) {
                        pos.x = game.level.launchers[i].position.x;
                        pos.y = game.level.launchers[i].position.y + 1500;
                        pos.z = game.level.launchers[i].position.z;
                    } else {
                        pos.y = game.level.launchers[i].position.y - 300;
                    }
                    if (game.level.launchers[i].direction.y != 0) {
                        buttons[i] = new ParticleEmitter("/jetScript.txt", game, pos);
                    } else if (game.level.launchers[i].direction.x != 0) {
                        // A launcher with a negative x direction gets no emitter, so buttons[i]
                        // stays null. A launcher whose direction is all zero also gets none.
                        if (game.level.launchers[i].direction.x > 0) {
                            pos.x = game.level.launchers[i].position.x + 1800;
                            pos.z = game.level.launchers[i].position.z;
                            buttons[i] = new ParticleEmitter("/PositiveX.txt", game, pos);
                        }
                    } else if (game.level.launchers[i].direction.z != 0) {
                        if (game.level.launchers[i].direction.z < 0) {
                            pos.x = game.level.launchers[i].position.x;
                            pos.z = game.level.launchers[i].position.z - 2000;
                            buttons[i] = new ParticleEmitter("/NegativeZ.txt", game, pos);
                        } else {
                            pos.x = game.level.launchers[i].position.x;
                            pos.z = game.level.launchers[i].position.z + 1800;
                            buttons[i] = new ParticleEmitter("/PositiveZ.txt", game, pos);
                        }
                    }
                }
                doorAnimActive = level.hasBonus;
                blocked = false;
                elapsedFrames = 0;
                try {
                    if (level.trackCount != 0) {
                        for (int i = 0; i < level.trackCount; i++) {
                            // Each track entry copies its timing and power onto the launcher it
                            // names. A launcherIndex outside the launcher range throws, and the
                            // catch stops every remaining entry.
                            game.level.launchers[level.tracks[i].launcherIndex].power = level.tracks[i].power;
                            game.level.launchers[level.tracks[i].launcherIndex].range = level.tracks[i].range;
                            game.level.launchers[level.tracks[i].launcherIndex].onTime = level.tracks[i].onTime;
                            game.level.launchers[level.tracks[i].launcherIndex].offTime = level.tracks[i].offTime;
                            game.level.launchers[level.tracks[i].launcherIndex].delay = level.tracks[i].delay;
                            game.level.launchers[level.tracks[i].launcherIndex].phase = level.tracks[i].phase;
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("Exception Game : jetset  error");
                }

                GameCanvas.frameCounter = 95;
                break;

            case 95:
                try {
                    items = new Actor[level.nodeCount];
                    for (int i = 0; i < level.nodeCount; i++) {
                        Vector3D pos;
                        pos = new Vector3D(0, 0, 0);
                        pos.x = level.nodes[i].x;
                        pos.y = level.nodes[i].y;
                        pos.z = level.nodes[i].z;
                        // Node actors get fresh copies of the positions, so moving them does not
                        // change the level data.
                        items[i] = new Actor(pos, level.nodeFlags[i]);
                    }
                    sprites = new Actor[level.gateCount];
                    cursor = new Actor(game.level.startPosition, level.stageType);
                    for (int i = 0; i < level.gateCount; i++) {
                        Vector3D pos;
                        pos = new Vector3D(0, 0, 0);
                        pos.x = level.gates[i].x;
                        pos.y = level.gates[i].y;
                        pos.z = level.gates[i].z;
                        sprites[i] = new Actor(pos, level.gateOpen[i], level.gateLocked[i]);
                    }
                } catch (Exception ex) {
                    System.out.println("Exception in OBS Rails");
                    game.debugLog = new StringBuffer().append(" G8 ").append(ex.toString()).toString();
                }
                GameCanvas.frameCounter = 99;
                break;

            case 99:
                try {
                    bulletsFull = false;
                    diamondModels = new Model3D[level.pointCount];
                    bullets = new Actor[level.pointCount];
                    eventFired = false;
                    bulletActive = new boolean[level.pointCount];
                    bulletHit = new boolean[level.pointCount];
                    for (int i = 0; i < level.pointCount; i++) {
                        Vector3D pos = new Vector3D(0, 0, 0);
                        Vector3D size = new Vector3D(80, 100, 80);
                        // The diamond models use the /8 model scale, while the actors in the next
                        // lines use world coordinates.
                        pos.x = level.points[i].x / 8;
                        pos.y = level.points[i].y / 8;
                        pos.z = level.points[i].z / 8;
                        diamondModels[i] = new Model3D("/diamond.mbac", ballTexture, null, false);
                        diamondModels[i].setCenter(GameCanvas.centerX, GameCanvas.centerY);
                        diamondModels[i].setFieldOfView(game.viewScale, 32767, 70);
                        diamondModels[i].offsetX = pos.x;
                        diamondModels[i].offsetY = pos.y;
                        diamondModels[i].offsetZ = pos.z;
                        // This changes only the local pos. It is not used again after this line.
                        pos.y += pos.y + 700;
                        bullets[i] = new Actor(new Vector3D(level.points[i].x, level.points[i].y, level.points[i].z), size);
                        bulletActive[i] = true;
                        bulletHit[i] = true;
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("Exception in LIves ").append(ex.toString()).toString());
                    game.debugLog = new StringBuffer().append(" G10 ").append(ex.toString()).toString();
                }

                // The cast drops any fractional part of maxTime.
                displayScore = (int) maxTime;
                labels = new String[6];
                // Six menu labels are built. Index 0 uses string 49, 1 is the sound menu, 2 uses
                // 85, 3 uses 105, 4 uses 126, and 5 uses 89.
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
                menu = new MenuScreen(labels, null, "SELECT", null, GameCanvas.screenHeight / 3 - 10, 7, 2, null, null, false, 10, 15);
                menu.centered = true;
                if (!scriptLoaded) {
                    syncBoxes(false);
                }
                // 100 has no case, so later calls to this method do nothing until frameCounter is
                // reset to 0.
                GameCanvas.frameCounter = 100;
                break;
        }
    }
}
