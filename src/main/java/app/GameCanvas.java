/*
 * Runs the game's full-screen canvas as a numbered state machine driven by its own thread. Each
 * pass of run calls update to advance the current state, then drawState to paint it into an
 * off-screen image, then repaint with serviceRepaints so paint copies that image to the display.
 * Key events set entries in the shared keyStates array, and menu handlers usually clear an entry
 * after acting on it, so one press acts once. Menu, confirmation and sound states are handled
 * here, while states 3, 6, 15 and 16 forward to Screen objects kept in the screens array by state
 * number. Settings and best times share one record: an int header packing sound mode, hints and
 * unlocked level in decimal digits, then thirty long times and thirty four-byte names, which
 * loadSettings reads or seeds and saveData rewrites.
 */
package app;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import template.MidiPlayer;
import template.Model3D;
import template.RecordStorage;

/**
 * Canvas subclass that is also the Runnable for its own game thread. Game-wide state, menus, audio
 * and persistence all live on this one object, and the screen objects it creates (LevelMenu,
 * HighScoreManager, CollisionChecker) receive it as their owner.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Owning MIDlet. In this class it is used only by the exit confirmation, which calls destroy
     * after saving the settings header.
     */
    public Mobile3DevMIDlet midlet;
    /**
     * Sound mode is carried by this pair and by musicOn below. Music mode sets only musicOn, sfx
     * mode only sfxOn, and off clears both. The assignments in this class set at most one of them
     * true, and saveData tests sfxOn first when encoding the header.
     */
    boolean sfxOn;
    boolean musicOn;
    /**
     * Wall-clock time of the current update call, and of the previous one in lastTick; update
     * turns their difference into elapsedMs.
     */
    long now;
    long lastTick;
    /**
     * Static, so these can be read without a canvas reference. The constructor fills them from
     * getWidth and getHeight, and the centers are the halves rounded down; for example, a 176 by
     * 220 screen gives centerX 88 and centerY 110.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    /**
     * Thirty default time values, one per record slot, in slot order. They are written only when
     * loadSettings seeds an empty record; after that the stored times are carried forward by
     * saveData instead.
     */
    long[] defaultTimes = {302000, 303000, 303000, 302500, 302000, 302500, 303000, 304000, 303500, 303500, 304000, 304000, 308500, 304000, 306500, 304500, 306000, 305500, 307000, 310000, 305500, 309000, 304000, 303000, 306500, 308000, 308000, 308000, 305500, 310500};
    /**
     * Set by every keyPressed call, including codes that map to no slot, and cleared by every
     * keyReleased call. The title state relies on this flag because it wipes keyStates on every
     * frame.
     */
    boolean anyKeyDown;
    /**
     * True from hideNotify until the next showNotify.
     */
    public boolean hidden;
    /**
     * True while the track-selection list owns the five preview players. hideNotify releases them
     * and showNotify reloads them when it is set.
     */
    public boolean trackMenuOpen = false;
    /**
     * Off-screen frame of screen size. drawState paints into bufferGraphics, and paint copies the
     * buffer to the display unless a level screenshot replaces it.
     */
    public Image buffer;
    Graphics bufferGraphics;
    /**
     * Milliseconds slept after each loop pass. It stays 0 unless initPlatform matches a device
     * model code.
     */
    public short sleepMs = 0;
    /**
     * Text appended by exception handlers and by the visibility callbacks. showNotify and
     * hideNotify append on every call, so these strings grow over the life of the canvas.
     */
    public String debugLog = " ";
    public String debugState = " ";

    /**
     * Theme index chosen in the mode menu, 0, 1 or 2 for its three rows. loadLevelModels reads it
     * to pick the themed mesh for the themed piece types, and being static it keeps its value
     * across canvases and screens.
     */
    public static short colorTheme = 0;

    /**
     * Table of screen objects indexed by state number. Slot 16 is filled in initPlatform, slots 6
     * and 15 in initMenus, and slot 3 by the restart confirmation. Whenever state is 3, 6, 15 or
     * 16, update and drawState call into the matching slot, so it must be filled first.
     */
    public Screen screens[];
    /**
     * Current state number. update and drawState both switch on it; numbers with no case in a
     * switch do nothing there, and drawState then leaves the buffer as it was.
     */
    public int state;
    public int nearClip;
    /**
     * Unlocked level, kept in the last two decimal digits of the record header. The constructor
     * default of 31 stays only until loadSettings reads a stored record; saveData may advance it.
     */
    public int unlockedLevel;
    /**
     * One record holding header, times and names. loadSettings, the theme menu and saveData each
     * read it whole, and saveData and the seeding branch of loadSettings rewrite it whole.
     */
    RecordStorage recordStore;
    /**
     * Set when the main menu's index 2 opened the theme menu. Choosing a theme then goes straight
     * to the high-score screen instead of the level list, and backing out of the theme menu clears
     * it.
     */
    boolean quickPlay;
    public long bestTime = 0;
    /**
     * Loader built by createLevel for the requested level number.
     */
    LevelLoader level;
    /**
     * Eleven one-shot effect players filled by loadSounds. Their index order is fixed there, and
     * stopSounds stops all of them.
     */
    MidiPlayer[] sounds = new MidiPlayer[11];
    /**
     * Five looping preview players. They exist only between loadTracks and releaseTracks, and
     * while the track list is open.
     */
    MidiPlayer[] musicTracks = new MidiPlayer[5];
    /**
     * Resource path of the chosen background track. It starts at the first preview track and is
     * replaced only when a row is confirmed in the track list.
     */
    String currentTrackPath = "";
    /**
     * Row of the last confirmed track. The track list opens focused on it and starts its preview.
     */
    public int selectedTrack = 0;
    /**
     * Built in initMenus, loaded with the hint strings of each training stage.
     */
    public ScoreView hintView;
    /**
     * splashX, arrowX, splashPhase and splashProgress drive drawSplash frame by frame. Progress
     * counts up to 100 for the loading bar, and the phase counter then steps from 0 to 4 while the
     * images slide in.
     */
    int splashX = 0;
    int arrowX = 0;
    int splashPhase = 0;
    int splashProgress = 0;
    /**
     * Set true in the constructor; drawSplash draws its moving images only while it is true, and
     * its step directions depend on it.
     */
    boolean splashRunning;
    /**
     * Frame counter for the marker bounce in drawSoundOption; only its remainder modulo 10 is
     * used.
     */
    int animTick = 0;
    /**
     * Splash images, decoded again by drawSplash on every splash frame.
     */
    Image splashLogo = null;
    Image arrowImage = null;
    Image beatImage = null;
    /**
     * Set by the last splash phase. It makes drawSplash hand over to state 16, and state 12 later
     * runs initMenus once while it is set and then clears it.
     */
    boolean splashDone;
    /**
     * blinkOn flips whenever blinkCounter reaches a multiple of 10 on the title screen, so the
     * prompt alternates between shown and hidden in spans of 10 frames.
     */
    boolean blinkOn = true;
    byte blinkCounter = 0x00;
    /**
     * Shared by the options, theme, level-name and track lists. Each list creates it on entry and
     * disposes and nulls it on exit, so only one of these lists exists at a time.
     */
    MenuScreen currentMenu;
    String[] optionItems;
    String[] levelNames;
    String[] trackItems;
    MenuScreen mainMenu;
    String[] mainMenuItems;
    String[] modeItems;
    String playerInitials;
    int initialCursor = 0;
    /**
     * Settings list shown in state 9. It is rebuilt each time the main menu opens it, and disposed
     * when its back row is chosen or after scores are restored.
     */
    MenuScreen soundMenu;
    String[] soundMenuItems;
    /**
     * Index into soundNames: 0 music, 1 sfx, 2 off. It is derived from the two flags when the
     * sound-mode screen opens, and cycled by left and right there.
     */
    int soundSetting;
    /**
     * Two-row list for state 23, with row 0 the sound mode and row 1 back. drawSoundOption reads
     * its selection and baseY.
     */
    MenuScreen settingsMenu;
    public String[] settingsItems;
    public String[] soundNames = {"SOUND : MUSIC", "SOUND : SFX", "SOUND : OFF"};
    /**
     * Kept in the header's hints digit: 1 means on, and any other digit means off. The settings
     * list toggles it.
     */
    public boolean hintsOn = true;
    /**
     * Filled by loadLevelModels: ballModels holds two ball models, and trackMeshes one mesh per
     * LevelLoader entry.
     */
    Model3D[] ballModels;
    Model3D[] trackMeshes;
    /**
     * Selects level behavior in paint, showNotify, hideNotify and the track list's return state.
     * In this class it is only ever set to false, in the constructor.
     */
    public boolean inLevel;
    /**
     * Static frame count read by showNotify, which opens the pause menu only once it is above 101.
     */
    public static int frameCounter = 0;
    /**
     * Level read from the stored header. The restart confirmation rebuilds the level screen with
     * it, and saveData compares it with unlockedLevel before advancing.
     */
    int savedLevel;
    /**
     * Counter and offset of the glow animation in drawFrame; the offset takes the values 0, 26 and
     * 52.
     */
    public int animCounter;
    public int animOffset;
    int elapsedMs;
    /**
     * 3D lighting, effect and renderer, created once in initPlatform and shared by everything that
     * draws models.
     */
    public Light light;
    public Effect3D effect;
    public Graphics3D graphics3d;
    /**
     * Menu and frame images, loaded once in the constructor and reused by every list and by
     * drawFrame. titleImage is dropped when the title state ends.
     */
    public Image titleImage;
    public Image insideImage;
    public Image textFieldImage;
    public Image greenBall;
    public Image greenGlow;
    public Image redGlow;
    public Image goldImage;
    public Image silverImage;
    public Image bronzeImage;
    public Image bgImage = null;
    // Frame rate counting
    public static int fpsCounter = 0;
    public static int fps = 0;
    /**
     * Start of the current one-second counting window. initPlatform sets it first, and countFps
     * resets it at the end of each window.
     */
    private static long fpsStartTime = 0;

    /**
     * Thread running this canvas's run loop, started at the end of the constructor's setup.
     */
    Thread gameThread;
    /**
     * Seven stages whose counts add up to 16, so initMenus hands out hint strings 63 through 78 in
     * stage order.
     */
    public int[] hintsPerStage = {3, 2, 2, 1, 3, 4, 1};

    /**
     * Builds everything the loop needs before its thread starts: fonts, effect sounds, the
     * off-screen buffer, images and, through initPlatform, the state, the screens table and the 3D
     * objects. loadSettings runs after the thread has started, while the loop is still in state 0.
     * Any exception skips every later step, including the thread start if it comes first, and is
     * only printed.
     */
    public GameCanvas(Mobile3DevMIDlet midlet) {
        try {
            // nearClip 128 is the near clipping distance passed to every model.
            this.nearClip = 128;
            this.inLevel = false;
            this.quickPlay = false;
            this.splashRunning = true;
            this.splashDone = false;
            this.midlet = midlet;
            setFullScreenMode(true);//Make it Full screen
            screenWidth = getWidth();
            screenHeight = getHeight();
            centerX = screenWidth / 2;
            centerY = screenHeight / 2;
            //Register font and canvas for processing of special platform specific characters
            BitmapFont.setCanvas(null, this);
            BitmapFont.setFontImages(Image.createImage("/F1_r.png"), Image.createImage("/font_big.png"));
            //Sound
            loadSounds();
            currentTrackPath = "/1.mid";
            // Width, height and centers are read a second time after fonts and sounds are loaded,
            // and the buffer is sized from these second values.
            screenWidth = getWidth();
            screenHeight = getHeight();
            centerX = screenWidth / 2;
            centerY = screenHeight / 2;
            buffer = Image.createImage(screenWidth, screenHeight);
            bufferGraphics = buffer.getGraphics();
            anyKeyDown = false;
            titleImage = Image.createImage("/3D Superball_Title_176_220.png");
            insideImage = Image.createImage("/3D Superball_Inside_176_220.png");
            greenGlow = Image.createImage("/greenlight_glow.png");
            redGlow = Image.createImage("/redlight_glow.png");
            goldImage = Image.createImage("/golden.png");
            silverImage = Image.createImage("/silver.png");
            bronzeImage = Image.createImage("/bronze.png");
            textFieldImage = Image.createImage("/text field.png");
            greenBall = Image.createImage("/green_ball.png");
            // Must run before the thread starts, since it sets state 0 and creates the screens
            // table that drawSplash hands over to.
            initPlatform();
            //init system variables
            this.now = 0;
            this.lastTick = 0;
            this.elapsedMs = 0;
            // Default level, replaced by loadSettings when a stored header is read. When the
            // record is seeded instead, the header written also carries level 31.
            this.unlockedLevel = 31;
            this.recordStore = new RecordStorage("Scores");
            this.gameThread = new Thread(this);
            this.gameThread.start();
            // Both sound flags start off; loadSettings may turn one of them on from the stored
            // header.
            sfxOn = false;
            musicOn = false;
            playerInitials = "AAAA";
            loadSettings("Scores");
        } catch (Exception e) {
            System.out.println("Exception in Mobile3Dev constructor" + e);
            e.printStackTrace();
        }
    }

   /**
    * Creates the level-list and high-score screens, the hint tables, the settings list and the
    * main menu. It must run before the title state is left, because that transition calls
    * mainMenu.resetSlide; state 12 calls it once while splashDone is set.
    */
   public final void initMenus() {
      screens[6] = new LevelMenu(this);
      screens[15] = new HighScoreManager(this);

      hintView = new ScoreView(this);
      // The hint strings start at 63. Each training stage takes as many as hintsPerStage gives it.
      int firstString = 63;
      // For example, stage 0 gets strings 63 to 65, stage 1 gets 66 and 67, stage 3 gets only 70,
      // and stage 6 gets only 78.
      for (int i = 0; i < hintsPerStage.length; i++) {
         hintView.loadEntries(i, firstString, hintsPerStage[i]);
         firstString += hintsPerStage[i];
      }
      // Two rows, the sound mode and a back entry; their order matches the row cases in state 23
      // and in drawSoundOption.
      settingsItems = new String[]{BitmapFont.getString(24), BitmapFont.getString(84)};
      settingsMenu = new MenuScreen(settingsItems, null, null, null, (screenHeight / 3) - 10, 2, 5, null, null, false, 2, 15);
      mainMenuItems = new String[6];
      // The first six strings label the main menu, and their order fixes the indices 0 to 5 that
      // state 2 acts on.
      for (int i = 0; i < 6; i++) {
         mainMenuItems[i] = BitmapFont.translate(BitmapFont.getString(i));
      }
      mainMenu = new MenuScreen(mainMenuItems, insideImage, "SELECT", null, 40, 7, 5, "/arrowUp.png", "/arrowDn.png", false, 10, 15);
      mainMenu.overlay = null;
      // The same three images serve as the scroll parts of every list built in this class.
      mainMenu.scrollBar = greenBall;
      mainMenu.scrollThumb = greenGlow;
      mainMenu.scrollArrow = redGlow;
      mainMenu.sliding = true;
      mainMenu.loadImages();
   }

    /**
     * Game loop, with no exit condition. Each pass runs one update, renders the current state into
     * the buffer, and then repaints; serviceRepaints blocks until paint has run, so each shown
     * frame matches exactly one update. The pass then sleeps sleepMs.
     */
    public final void run() {
        while (true) {
            update();
            drawState(bufferGraphics);
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(sleepMs);
            } catch (Exception e) {
                // Only a failed sleep reaches this handler, since update catches its own
                // exceptions; the message is kept in debugLog and the loop continues.
                debugLog = new StringBuffer().append(" ").append(e).toString();
                System.out.println(new StringBuffer().append("Exception -->  in canvas constructor ").append(e).toString());
            }
        }
    }

    /**
     * Prepares per-device timing and shared objects: state 0, the frame delay, the table of
     * screens with slot 16 filled, the light and effect for model drawing, and the first FPS
     * window.
     */
    public final void initPlatform() {
        try {
            this.state = 0;
            //Platform dependent frame delay
            String platform = System.getProperty("microedition.platform");
            // Characters 12..15 of the platform property name the device model. A shorter or
            // missing one names none, and the default frame delay stays.
            platform = platform == null || platform.length() < 16 ? "" : platform.substring(12, 16);
            // Two model codes get a 1 ms delay, three others 9 ms and one 6 ms. Any other value,
            // including the empty string, leaves sleepMs at its declared 0.
            if (platform.compareTo("Z800") == 0 || platform.compareTo("K700") == 0) {
                sleepMs = 1;
            } else if ((platform.compareTo("W800") == 0 || platform.compareTo("K750") == 0) || ((platform.compareTo("W550") == 0))) {
                sleepMs = 9;
            } else if (platform.compareTo("K600") == 0) {
                sleepMs = 6;
            }
            // Slots are indexed by state number, so only states below 18 can forward to a screen
            // object.
            this.screens = new Screen[18];
            // Splash screen
            this.screens[16] = new MenuScreen2(this);
            this.light = new Light(new Vector3D(0, 1024, 4096), 5734, 0);
            this.effect = new Effect3D(light, 0, true, null);
            this.effect.setTransparency(true);
            this.graphics3d = new Graphics3D();
            // Starts the first one-second window that countFps measures against.
            fpsStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception -->  init of canvas").append(e).toString());
        }
    }

    /**
     * Copies the finished frame to the display, as run requests through repaint. During a level,
     * the level screen's captured screenshot is shown instead of the buffer whenever that screen
     * reports one taken. screens[3] is cast only when inLevel is true.
     */
    public final void paint(Graphics graphics) {
        if (inLevel) {
            if (((CollisionChecker) this.screens[3]).screenshotTaken) {
                graphics.drawImage(((CollisionChecker) this.screens[3]).screenshot, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Advances one frame. It measures the time since the previous call, turns fire and key 5 into
     * the soft-left key outside active play, then runs the handler for the current state. Most
     * handlers act on a held key and clear its slot, so one press acts once; any exception is
     * printed and the frame simply ends.
     */
    final public void update() {
        try {
            now = System.currentTimeMillis();
            // Capped at 120 ms, so a long gap counts as at most one bounded step; for example, a
            // 900 ms gap gives 120. On the very first call lastTick is 0, so the gap is the whole
            // clock value and the cap applies.
            elapsedMs = ((int) (now - lastTick));
            if (elapsedMs > 120) {
                elapsedMs = 120;
            }
            // Outside active play, key 5 and fire act as the left soft key
            if ((state != 3) || ((CollisionChecker) this.screens[3]).pauseMenuOpen || ((CollisionChecker) this.screens[3]).scriptPlaying) {
                // State 14 is exempt only for key 5; fire is still remapped there.
                if (isKeyHeld(keyNum5) && state != 14) {
                    // The original slot is cleared so the press is seen once, as soft left, by the
                    // state handler below.
                    this.keyStates[keySoftLeft] = true;
                    this.keyStates[keyNum5] = false;
                }
                if (isKeyHeld(keyFire)) {
                    this.keyStates[keySoftLeft] = true;
                    this.keyStates[keyFire] = false;
                }
            }
            lastTick = now;
            switch (this.state) {
                // During the splash, every held key is discarded on each frame, so no press
                // carries into later states.
                case 0:
                    //Clear all key events for other state.
                    for (int i = 0; i < this.keyStates.length; i++) {
                        this.keyStates[i] = false;
                    }
                    break;
                case 1:
                    blinkCounter++;
                    if (blinkCounter % 10 == 0) {
                        blinkOn = !blinkOn;
                    }
                    //Clear all key events for other state.
                    for (int i = 0; i < this.keyStates.length; i++) {
                        this.keyStates[i] = false;
                    }
                    // Leaving the title frees titleImage, which nothing in this class loads again.
                    // The counter and blink are reset so a later title screen would start with the
                    // prompt visible.
                    if (anyKeyDown) {// KEY_ANY
                        anyKeyDown = false;
                        for (int i = 0; i < this.keyStates.length; i++) {
                            this.keyStates[i] = false;
                        }
                        titleImage = null;
                        this.state = 2;
                        mainMenu.resetSlide();
                        blinkCounter = 0x0;
                        blinkOn = true;
                    }
                    break;
                // Main menu. Up and down clear their slot after moving, so a held key moves one
                // row per press. Soft left, which also covers fire and key 5 after the remap, acts
                // on the highlighted index.
                case 2:
                    //MAIN MENU
                    if (isKeyHeld(keyUp)) {     // KEY_UP
                        mainMenu.moveUp();
                        this.keyStates[keyUp] = false;
                    } else if (isKeyHeld(keyDown)) { // KEY_DOWN:
                        mainMenu.moveDown();
                        this.keyStates[keyDown] = false;
                    } else if (isKeyHeld(keySoftLeft)) { // KEY_SELECT:
                        int i = mainMenu.getSelected();
                        this.keyStates[keySoftLeft] = false;
                        switch (i) {
                            // Indices 0 and 2 both open the three-row theme menu built from
                            // strings 7 to 9, and index 2 also marks the run as quick play.
                            case 0:
                            case 2:
                                modeItems = new String[3];
                                for (int k = 0; k < 3; k++) {
                                    modeItems[k] = BitmapFont.translate(BitmapFont.getString(k + 7));
                                }
                                currentMenu = new MenuScreen(modeItems, insideImage, "SELECT", "BACK", 70, 7, 5, "/arrowUp.png", "/arrowDn.png", false, 10, 12);
                                currentMenu.overlay = textFieldImage;
                                currentMenu.scrollBar = greenBall;
                                currentMenu.scrollThumb = greenGlow;
                                currentMenu.scrollArrow = redGlow;
                                this.state = 5;
                                if (i == 2) {
                                    quickPlay = true;
                                }
                                break;
                            // Index 1 lists ten strings starting at 26, in a list whose only
                            // action is BACK on the left soft key.
                            case 1:
                                levelNames = new String[10];
                                for (int k = 0; k < levelNames.length; k++) {
                                    levelNames[k] = BitmapFont.getString(k + 26);
                                }
                                currentMenu = new MenuScreen(levelNames, insideImage, "BACK", null, 40, 7, 5, "/arrowUp.png", "/arrowDn.png", true, 6, 12);
                                currentMenu.overlay = textFieldImage;
                                currentMenu.scrollBar = greenBall;
                                currentMenu.scrollThumb = greenGlow;
                                currentMenu.scrollArrow = redGlow;
                                this.state = 7;
                                break;
                            case 3:
                                try {
                                    // Five entries: a literal heading, strings 84 and 85, then
                                    // string 126 and string 24. The focus rows handled in state 9
                                    // follow this order.
                                    soundMenuItems = new String[5];
                                    for (int k = 0; k < 5; k++) {
                                        if (k == 0) {
                                            soundMenuItems[k] = BitmapFont.translate("SOUND MENU");
                                        }
                                        if (k > 0 && k < 3) {
                                            soundMenuItems[k] = BitmapFont.translate(BitmapFont.getString(k + 83));
                                        } else if (k == 4) {
                                            soundMenuItems[k] = BitmapFont.translate(BitmapFont.getString(24));
                                        } else if (k == 3) {
                                            soundMenuItems[k] = BitmapFont.translate(BitmapFont.getString(126));
                                        }
                                    }
                                    soundMenu = new MenuScreen(soundMenuItems, insideImage, "SELECT", null, 45, 5, 5, "/arrowUp.png", "/arrowDn.png", false, 5, 15);
                                    soundMenu.overlay = textFieldImage;
                                    soundMenu.scrollBar = greenBall;
                                    soundMenu.scrollThumb = greenGlow;
                                    soundMenu.scrollArrow = redGlow;
                                    soundMenu.hintsVisible = true;
                                    // hintMode mirrors hintsOn: 0 when on, 1 when off.
                                    if (hintsOn) {
                                        soundMenu.hintMode = 0;
                                    } else {
                                        soundMenu.hintMode = 1;
                                    }
                                    state = 9;
                                } catch (Exception e) {
                                    System.out.println(new StringBuffer().append(" Settings Menu ").append(e).toString());
                                }
                                break;
                            case 4:     // OPTIONS
                                // Nine strings starting at 40, in a list whose only action is BACK
                                // on the left soft key.
                                optionItems = new String[9];
                                for (int k = 0; k < optionItems.length; k++) {
                                    optionItems[k] = BitmapFont.getString(k + 40);
                                }
                                currentMenu = new MenuScreen(optionItems, insideImage, "BACK", null, 40, 7, 5, "/arrowUp.png", "/arrowDn.png", true, 6, 17);
                                currentMenu.overlay = textFieldImage;
                                currentMenu.scrollBar = greenBall;
                                currentMenu.scrollThumb = greenGlow;
                                currentMenu.scrollArrow = redGlow;
                                this.state = 4;
                                break;
                            case 5:     // EXIT
                                // Only opens the exit confirmation; nothing is saved until it is
                                // accepted.
                                this.state = 13;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 3:
                case 6:
                case 15:
                case 16:
                    // These states are driven entirely by their screen object, so the matching
                    // slot of screens must already hold one.
                    this.screens[state].update();
                    break;
                // Options list. Up and down are not cleared here, so the highlight moves on every
                // frame while held. Soft left returns to the main menu and frees the list and its
                // strings.
                case 4:
                    currentMenu.title = BitmapFont.getString(4);
                    //INSIDE OPTIONS
                    if (isKeyHeld(keyUp)) {
                        currentMenu.moveUp();
                    } else if (isKeyHeld(keyDown)) {
                        currentMenu.moveDown();
                    } else if (isKeyHeld(keySoftLeft)) {
                        this.state = 2;
                        mainMenu.resetSlide();
                        currentMenu.dispose();
                        currentMenu = null;
                        for (int i = 0; i < optionItems.length; i++) {
                            optionItems[i] = null;
                        }
                        optionItems = null;
                        this.keyStates[keySoftLeft] = false;
                    }
                    break;
                // Theme menu. Soft right backs out to the main menu and clears quickPlay; soft
                // left stores the highlighted row as colorTheme and continues to quick play or to
                // the level list.
                case 5:
                    if (quickPlay) {
                        currentMenu.title = BitmapFont.getString(2);
                    }
                    //inside mode select
                    if (isKeyHeld(this.keyUp)) {
                        currentMenu.moveUp();
                        this.keyStates[keyUp] = false;
                    } else if (isKeyHeld(this.keyDown)) {
                        currentMenu.moveDown();
                        this.keyStates[keyDown] = false;
                    } else if (isKeyHeld(keySoftRight)) {
                        this.keyStates[keySoftRight] = false;
                        for (int i = 0; i < 3; i++) {
                            modeItems[i] = null;
                        }
                        modeItems = null;
                        currentMenu.dispose();
                        currentMenu = null;
                        this.state = 2;
                        mainMenu.resetSlide();
                        if (quickPlay == true) {
                            quickPlay = false;
                        }
                    } else if (isKeyHeld(keySoftLeft)) {
                        short color = (short) currentMenu.getSelected();
                        colorTheme = color;
                        // Quick play calls leave on the high-score screen and shows it directly,
                        // skipping both the level-list setup and the time load below.
                        if (quickPlay == true) {
                            this.screens[15].leave();
                            state = 15;
                        } else {
                            // The level list is set up with a value specific to each theme before
                            // its times are filled in.
                            switch (color) {
                                case 0:
                                    ((LevelMenu) screens[6]).setupLevels(10);
                                    break;
                                case 1:
                                    ((LevelMenu) screens[6]).setupLevels(106);
                                    break;
                                case 2:
                                    ((LevelMenu) screens[6]).setupLevels(116);
                                    break;
                            }
                            this.state = 6;

                            // These defaults stay local. levelTimes is written only after the
                            // whole times section has been read, so a failed read leaves
                            // levelTimes as it was.
                            long[] loadedTime = new long[30];
                            String[] loadedName = new String[30];
                            for (int i = 0; i < 30; i++) {
                                loadedTime[i] = 99;
                                loadedName[i] = "XXXX";
                            }
                            try {
                                ByteArrayInputStream bos = new ByteArrayInputStream(recordStore.read());
                                DataInputStream bis = new DataInputStream(bos);

                                // skip the settings header
                                bis.readInt();
                                for (int i = 0; i < 30; i++) {
                                    loadedTime[i] = bis.readLong();
                                }
                                // Names are four bytes each and are read only to move through the
                                // record; they are dropped without being used.
                                byte[] nameBuff = new byte[4];
                                for (int i = 0; i < 30; i++) {
                                    bis.read(nameBuff, 0, 4);
                                    loadedName[i] = new String(nameBuff);
                                }
                                for (int i = 0; i < 30; i++) {
                                    ((LevelMenu) screens[6]).levelTimes[i] = loadedTime[i];
                                }
                                for (int i = 0; i < 30; i++) {
                                    loadedName[i] = null;
                                }

                            } catch (Exception e) {
                                System.out.println(new StringBuffer().append("MainGame::getscores:- ").append(e.toString()).toString());
                                debugLog = new StringBuffer().append(" 1 Reset HS ").append(e.toString()).toString();
                            }
                        }
                        this.keyStates[keySoftLeft] = false;
                    }
                    break;
                // Level-name list, handled like the options list: a held up or down keeps moving
                // the highlight, and soft left goes back and frees the strings.
                case 7:
                    currentMenu.title = BitmapFont.getString(1);
                    //inside total level
                    if (isKeyHeld(this.keyUp)) {
                        currentMenu.moveUp();
                    } else if (isKeyHeld(this.keyDown)) {
                        currentMenu.moveDown();
                    } else if (isKeyHeld(keySoftLeft)) {
                        this.state = 2;
                        mainMenu.resetSlide();
                        currentMenu.dispose();
                        currentMenu = null;
                        for (int i = 0; i < levelNames.length; i++) {
                            levelNames[i] = null;
                        }
                        levelNames = null;
                        this.keyStates[keySoftLeft] = false;
                    }
                    break;
                // Unlike the list states, this one also calls mainMenu.reset before returning to
                // the main menu.
                case 8:
                    if (isKeyHeld(keySoftLeft)) { // KEY_SELECT:
                        this.state = 2;
                        mainMenu.reset();
                        mainMenu.resetSlide();
                        this.keyStates[keySoftLeft] = false;
                    }
                    break;
                // Settings list. Navigation uses the focus-row methods instead of moveUp and
                // moveDown, and soft left acts on the focus row.
                case 9:
                    soundMenu.title = BitmapFont.getString(3);
                    if (isKeyHeld(this.keyUp)) {
                        soundMenu.moveFocusUp();
                        this.keyStates[keyUp] = false;
                    } else if (isKeyHeld(this.keyDown)) {
                        soundMenu.moveFocusDown();
                        this.keyStates[keyDown] = false;
                    }
                    //inside sound menu
                    else if (isKeyHeld(keySoftLeft)) {
                        int selectedItem = soundMenu.getFocusRow();
                        this.keyStates[keySoftLeft] = false;
                        switch (selectedItem) {
                            case 0:                 // sound mode settings
                                // soundSetting is rebuilt from the flags before the sound-mode
                                // screen opens, with music taking precedence: music gives 0, sfx
                                // gives 1, and neither gives 2.
                                if (musicOn) {
                                    soundSetting = 0;
                                } else if (sfxOn) {
                                    soundSetting = 1;
                                } else if (!musicOn && !sfxOn) {
                                    soundSetting = 2;
                                }
                                this.settingsMenu.reset();
                                this.state = 23;
                                break;
                            // Only opens the confirmation; state 21 performs the reset.
                            case 1:                  // restore default scores
                                this.state = 21;
                                break;
                            case 2:                   // hints on/off
                                if (hintsOn) {
                                    soundMenu.hintMode = 1;
                                    // The toggle and hintMode are updated together, keeping the
                                    // hint in step with hintsOn.
                                    hintsOn = !(hintsOn);
                                } else {
                                    soundMenu.hintMode = 0;
                                    hintsOn = !(hintsOn);
                                }
                                break;
                            // Loads the five preview players, focuses the last confirmed track and
                            // starts its preview at once. trackMenuOpen tells the visibility
                            // callbacks to release and reload these players.
                            case 3:                 // music track selection
                                trackItems = new String[5];
                                for (int k = 0; k < trackItems.length; k++) {
                                    trackItems[k] = BitmapFont.getString(k + 127);
                                }
                                currentMenu = new MenuScreen(trackItems, insideImage, "SELECT", "BACK", 45, 5, 5, null, null, false, 5, 15);
                                currentMenu.overlay = textFieldImage;
                                currentMenu.scrollBar = greenBall;
                                currentMenu.scrollThumb = greenGlow;
                                currentMenu.scrollArrow = redGlow;
                                trackMenuOpen = true;
                                loadTracks();
                                currentMenu.setFocusRow(selectedTrack);
                                musicTracks[selectedTrack].playing = true;
                                musicTracks[selectedTrack].play();
                                this.state = 17;
                                break;
                            case 4:                 // back
                                // Back frees the list and saves only the settings part of the
                                // header before returning to the main menu.
                                soundMenu.dispose();
                                for (int k = 0; k < 5; k++) {
                                    soundMenuItems[k] = null;
                                }
                                soundMenuItems = null;
                                saveData(true);
                                this.state = 2;
                                mainMenu.resetSlide();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 12:
                    // While splashDone is still set, initMenus runs on the first frame here, and
                    // clearing the flag keeps it from running again.
                    if (splashDone) {
                        initMenus();
                        splashDone = false;
                    }
                    // Soft left picks music mode, and soft right stops all effects and turns both
                    // flags off. Either choice replaces any sound mode loaded from the record.
                    // anyKeyDown is cleared so the same press does not also end the title that
                    // follows.
                    if (isKeyHeld(keySoftLeft)) {
                        this.state = 1;
                        musicOn = true;
                        sfxOn = false;
                        anyKeyDown = false;
                    } else if (isKeyHeld(keySoftRight)) {    // SOUND OFF
                        this.state = 1;
                        stopSounds();
                        musicOn = false;
                        sfxOn = false;
                        anyKeyDown = false;
                    }
                    break;
                case 13:        // exit confirmation
                    // Accepting saves the settings header and then destroys the MIDlet. Declining
                    // returns to the main menu.
                    if (isKeyHeld(keySoftLeft)) {
                        saveData(true);
                        anyKeyDown = false;
                        midlet.destroy(true);
                    } else if (isKeyHeld(keySoftRight)) {
                        this.keyStates[keySoftRight] = false;
                        this.state = 2;
                        mainMenu.resetSlide();
                        anyKeyDown = false;
                    }
                    break;
                case 17:       // music track selection
                    // Moving the focus stops the old row's track before starting the new row's, so
                    // only the focused preview plays.
                    if (isKeyHeld(keyUp)) {     // KEY_UP:
                        int i = currentMenu.getFocusRow();
                        musicTracks[i].stop();
                        musicTracks[i].playing = false;
                        currentMenu.moveFocusUp();
                        i = currentMenu.getFocusRow();
                        musicTracks[i].playing = true;
                        musicTracks[i].play();
                        this.keyStates[keyUp] = false;
                    } else if (isKeyHeld(keyDown)) { // KEY_DOWN:
                        int i = currentMenu.getFocusRow();
                        musicTracks[i].stop();
                        musicTracks[i].playing = false;
                        currentMenu.moveFocusDown();
                        i = currentMenu.getFocusRow();
                        musicTracks[i].playing = true;
                        musicTracks[i].play();

                        this.keyStates[keyDown] = false;
                    } else if (isKeyHeld(this.keySoftLeft)) {
                        // Confirming stops the preview, releases all five players, stores the
                        // resource path for the chosen row and records the row. Confirming also
                        // switches the sound mode to music.
                        int i = currentMenu.getFocusRow();
                        musicTracks[i].stop();
                        musicTracks[i].playing = false;
                        releaseTracks();
                        trackMenuOpen = false;
                        // The row order must match loadTracks, so the file stored for a row is the
                        // one heard while previewing it.
                        switch (i) {
                            case 0:
                                currentTrackPath = "/1.mid";
                                break;
                            case 1:
                                currentTrackPath = "/Level - The city.mid";
                                break;
                            case 2:
                                currentTrackPath = "/bg 3.mid";
                                break;
                            case 3:
                                currentTrackPath = "/Level - The cityOLD.mid";
                                break;
                            case 4:
                                currentTrackPath = "/Level - Cavern depthsOLD.mid";
                                break;
                            default:
                                break;
                        }
                        selectedTrack = i;
                        this.keyStates[keySoftLeft] = false;
                        currentMenu.dispose();
                        currentMenu = null;
                        this.sfxOn = false;
                        this.musicOn = true;

                        for (int k = 0; k < 5; k++) {
                            trackItems[k] = null;
                        }
                        trackItems = null;
                        // Returns to the level when the list was opened from it, and otherwise to
                        // the settings list.
                        if (this.inLevel) {
                            state = 3;
                        } else {
                            state = 9;
                        }

                    } else if (isKeyHeld(keySoftRight)) {
                        // Cancelling releases the players but leaves currentTrackPath,
                        // selectedTrack and the sound flags as they were.
                        int i = currentMenu.getFocusRow();
                        musicTracks[i].stop();
                        musicTracks[i].playing = false;
                        trackMenuOpen = false;
                        releaseTracks();
                        this.keyStates[keySoftRight] = false;
                        currentMenu.dispose();
                        currentMenu = null;
                        for (int k = 0; k < 5; k++) {
                            trackItems[k] = null;
                        }
                        trackItems = null;
                        if (this.inLevel) {
                            this.state = 3;
                        } else {

                            this.state = 9;
                        }
                    }
                    break;
                case 19:        // restart level confirmation
                    // Accepting builds a fresh level screen for savedLevel and enters it.
                    // Declining resets the main menu and shows it.
                    if (isKeyHeld(keySoftLeft)) {
                        this.keyStates[keySoftLeft] = false;
                        this.state = 3;
                        screens[3] = new CollisionChecker(this, savedLevel);
                    }
                    if (isKeyHeld(keySoftRight)) {
                        this.keyStates[keySoftRight] = false;
                        mainMenu.reset();
                        this.state = 2;
                        mainMenu.resetSlide();
                    }
                    break;
                case 21:                   // restore scores confirmation
                    // Accepting resets the scores through the high-score screen, discards the
                    // settings list and saves the settings header. saveData reads the record
                    // again, so it writes back whatever times are stored at that moment.
                    if (isKeyHeld(keySoftLeft)) {
                        this.keyStates[keySoftLeft] = false;
                        ((HighScoreManager) this.screens[15]).resetScores();
                        soundMenu.dispose();
                        for (int k = 0; k < 5; k++) {
                            soundMenuItems[k] = null;
                        }
                        soundMenuItems = null;
                        saveData(true);
                        mainMenu.reset();
                        this.state = 2;
                        mainMenu.resetSlide();
                    } else if (isKeyHeld(keySoftRight)) {
                        this.keyStates[keySoftRight] = false;
                        this.state = 9;
                    }
                    break;
                case 23:        // sound mode settings
                    try {
                        // Up and down switch between the two rows; otherwise the selected row
                        // decides which keys count.
                        if (isKeyHeld(keyDown)) {
                            settingsMenu.moveDown();
                            this.keyStates[keyDown] = false;
                        } else if (isKeyHeld(keyUp)) {
                            settingsMenu.moveUp();
                            this.keyStates[keyUp] = false;
                        } else {
                            int i = settingsMenu.getSelected();
                            switch (i) {
                                case 0:                 // SOUND MODE
                                    // Left and right cycle soundSetting with wrap-around and set
                                    // the flags to match. For example, left from 0 goes to -1,
                                    // wraps to 2, and turns both flags off, while right from 2
                                    // wraps to 0 and turns music on.
                                    if (isKeyHeld(this.keyLeft)) {
                                        soundSetting--;
                                        if (soundSetting < 0) {
                                            soundSetting = 2;
                                        }
                                        if (soundSetting == 0) {
                                            sfxOn = false;
                                            musicOn = true;
                                        } else if (soundSetting == 1) {
                                            sfxOn = true;
                                            musicOn = false;
                                        } else if (soundSetting == 2) {
                                            sfxOn = false;
                                            musicOn = false;
                                        }
                                        keyStates[keyLeft] = false;
                                    } else if (isKeyHeld(this.keyRight)) {
                                        soundSetting++;
                                        if (soundSetting > 2) {
                                            soundSetting = 0;
                                        }
                                        if (soundSetting == 0) {
                                            sfxOn = false;
                                            musicOn = true;
                                        } else if (soundSetting == 1) {
                                            sfxOn = true;
                                            musicOn = false;
                                        } else if (soundSetting == 2) {
                                            sfxOn = false;
                                            musicOn = false;
                                        }
                                        keyStates[keyRight] = false;
                                    }
                                    break;
                                case 1:                     // BACK
                                    // Back accepts either soft key or fire. Flags changed on the
                                    // mode row stay as set, and they reach the record only when
                                    // the settings list's back row saves.
                                    if (isKeyHeld(keySoftRight) || isKeyHeld(keyFire) || isKeyHeld(keySoftLeft)) {
                                        this.keyStates[keySoftRight] = false;
                                        this.keyStates[keyFire] = false;
                                        keyStates[keySoftLeft] = false;
                                        this.state = 9;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append(" Execption in Sound SettingsMenu").append(e).toString());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Mobile3Dev Update ").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    /**
     * Counts frames. Once more than 1000 ms have passed since the window started, it publishes the
     * count to fps and opens a new window; for example, 24 calls inside a 1004 ms window set fps
     * to 24.
     */
    public final void countFps() {
        fpsCounter++;
        if ((System.currentTimeMillis() - fpsStartTime) > 1000) {
            fps = fpsCounter;
            fpsCounter = 0;
            fpsStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Paints the current state into the given Graphics, which run supplies as the buffer's.
     * Delegated states render their screen, list states paint the current menu, and confirmation
     * states draw the frame plus centered text. Every call also counts one frame for countFps.
     */
    public final void drawState(Graphics graphics) {
        switch (this.state) {
            case 0:
                drawSplash(graphics);
                break;
            case 1:
                // The grey fill shows only where the title image leaves gaps. The prompt is
                // centered by subtracting half its measured width, and placed one glyph height
                // plus 2 pixels above the bottom.
                graphics.setColor(200, 200, 200);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (blinkOn) {
                    try {
                        BitmapFont.drawText(BitmapFont.getString(59), centerX - BitmapFont.smallTextWidth(BitmapFont.getString(59)) / 2, screenHeight - (BitmapFont.glyphHeight + 2), 1, graphics);
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("chhhhhh").append(e).toString());
                    }
                }
                break;
            case 2:
                mainMenu.paintItems(graphics);
                break;
            case 3:
            case 6:
            case 16:
                this.screens[this.state].render(graphics);
                break;
            case 7:
                currentMenu.paintItems(graphics);
                break;
            case 5:
                currentMenu.paintItems(graphics);
                break;
            case 4:
                currentMenu.paintItems(graphics);
                break;
            case 15:
                this.screens[state].render(graphics);
                break;
            case 8:
                // This background is decoded on every frame of the state and dropped after
                // drawing.
                try {
                    bgImage = Image.createImage("/BluBG.png");
                } catch (Exception e) {
                }
                graphics.drawImage(bgImage, 0, 0, 20);
                BitmapFont.drawText(BitmapFont.getString(61), centerX - BitmapFont.smallTextWidth(BitmapFont.getString(61)) / 2, centerY - 30, 1, graphics);
                BitmapFont.drawText(BitmapFont.getString(62), centerX - BitmapFont.smallTextWidth(BitmapFont.getString(62)) / 2, centerY, 1, graphics);
                BitmapFont.drawText(BitmapFont.getString(36), centerX - BitmapFont.smallTextWidth(BitmapFont.getString(36)) / 2, centerY + 30, 1, graphics);
                BitmapFont.drawText(BitmapFont.getString(89), 5, screenHeight - BitmapFont.glyphHeight, 1, graphics);
                bgImage = null;
                break;
            case 9:
                soundMenu.paintLines(graphics);
                break;
            case 12:
                // Black screen with a centered prompt, and the left and right soft-key labels 5
                // pixels in from the bottom corners.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                BitmapFont.drawText(BitmapFont.getString(80), centerX - BitmapFont.smallTextWidth(BitmapFont.getString(80)) / 2, centerY, 1, graphics);
                BitmapFont.drawText(BitmapFont.getString(52), 5, screenHeight - BitmapFont.glyphHeight - 5, 1, graphics);
                BitmapFont.drawText(BitmapFont.getString(53), screenWidth - BitmapFont.smallTextWidth(BitmapFont.getString(53)) - 5, screenHeight - BitmapFont.glyphHeight - 5, 1, graphics);
                break;
            case 13:      // EXIT
                String str[];
                // Text is centered on a third of the width plus 4, not on the screen center. The
                // message is wrapped at 15, and its first two lines are drawn, so it must wrap to
                // at least two lines.
                drawFrame(graphics);
                BitmapFont.drawText(BitmapFont.getString(5), (screenWidth / 3) + 4 - (BitmapFont.smallTextWidth(BitmapFont.getString(5)) / 2), 45, 1, graphics);
                str = BitmapFont.wrapText(BitmapFont.getString(81), 15);
                BitmapFont.drawText(str[0], (screenWidth / 3) + 4 - (BitmapFont.smallTextWidth(BitmapFont.translate(str[0])) / 2), centerY - 10, 1, graphics);
                BitmapFont.drawText(str[1], (screenWidth / 3) + 4 - (BitmapFont.smallTextWidth(BitmapFont.translate(str[1])) / 2), centerY + 10, 1, graphics);
                BitmapFont.drawText(BitmapFont.getString(52), 5, screenHeight - BitmapFont.glyphHeight - 5, 1, graphics);
                BitmapFont.drawText(BitmapFont.getString(53), screenWidth - BitmapFont.smallTextWidth(BitmapFont.getString(53)) - 55, screenHeight - BitmapFont.glyphHeight - 5, 1, graphics);
                str[0] = null;
                str[1] = null;
                break;
            case 17:
                // Nothing is drawn while currentMenu is null.
                if (this.currentMenu != null) {
                    currentMenu.title = BitmapFont.getString(126);

                    currentMenu.paintLines(graphics);
                }
                break;
            case 19:    // restart level confirmation
                drawFrame(graphics);
                BitmapFont.drawText(BitmapFont.getString(101), (screenWidth / 3) + 5 - (BitmapFont.smallTextWidth(BitmapFont.getString(101)) / 2), centerY - (BitmapFont.glyphHeight + 5), 1, graphics);
                BitmapFont.drawText(BitmapFont.getString(103), (screenWidth / 3) + 5 - (BitmapFont.smallTextWidth(BitmapFont.getString(103)) / 2), centerY, 1, graphics);
                BitmapFont.drawText(BitmapFont.getString(52), 5, screenHeight - BitmapFont.glyphHeight - 5, 1, graphics);
                BitmapFont.drawText(BitmapFont.getString(53), screenWidth - BitmapFont.smallTextWidth(BitmapFont.getString(53)) - 55, screenHeight - BitmapFont.glyphHeight - 5, 1, graphics);
                break;
            case 21:     // RESTORE
                drawFrame(graphics);
                BitmapFont.drawText(BitmapFont.getString(84), (screenWidth / 3) + 5 - (BitmapFont.smallTextWidth(BitmapFont.getString(84)) / 2), 45, 1, graphics);
                BitmapFont.drawText(BitmapFont.getString(99), (screenWidth / 3) + 5 - (BitmapFont.smallTextWidth(BitmapFont.getString(99)) / 2), centerY, 1, graphics);
                BitmapFont.drawText(BitmapFont.getString(52), 5, screenHeight - BitmapFont.glyphHeight - 5, 1, graphics);
                BitmapFont.drawText(BitmapFont.getString(53), screenWidth - BitmapFont.smallTextWidth(BitmapFont.getString(53)) - 55, screenHeight - BitmapFont.glyphHeight - 5, 1, graphics);
                break;
            case 23:        // sound mode settings
                drawFrame(graphics);
                drawSoundOption(graphics);
                break;
            default:
                break;
        }
        // Counted once per drawState call, so fps measures passes of the loop.
        countFps();
    }

    /**
     * Marks a key's slot as held. The negative codes are the device's navigation and soft keys,
     * and 35, 42 and 48 to 57 are the standard codes for #, * and 0 to 9. Unlisted codes only set
     * anyKeyDown.
     */
    public final void keyPressed(int keyCode) {
        anyKeyDown = true;
        switch (keyCode) {
            case -11:
                keyStates[keyExtraA] = true;
                break;
            case -8:
                keyStates[keyExtraB] = true;
                break;
            case -7:
                keyStates[keySoftRight] = true;
                break;
            case -6:
                keyStates[keySoftLeft] = true;
                break;
            case -5:
                keyStates[keyFire] = true;
                break;
            case -4:
                keyStates[keyRight] = true;
                break;
            case -3:
                keyStates[keyLeft] = true;
                break;
            case -2:
                keyStates[keyDown] = true;
                break;
            case -1:
                keyStates[keyUp] = true;
                break;
            case 35:
                keyStates[keyHash] = true;
                break;
            case 42:
                keyStates[keyStar] = true;
                break;
            case 48:
                keyStates[keyNum0] = true;
                break;
            case 49:
                keyStates[keyNum1] = true;
                break;
            case 50:
                keyStates[keyNum2] = true;
                break;
            case 51:
                keyStates[keyNum3] = true;
                break;
            case 52:
                keyStates[keyNum4] = true;
                break;
            case 53:
                keyStates[keyNum5] = true;
                break;
            case 54:
                keyStates[keyNum6] = true;
                break;
            case 55:
                keyStates[keyNum7] = true;
                break;
            case 56:
                keyStates[keyNum8] = true;
                break;
            case 57:
                keyStates[keyNum9] = true;
                break;
            default:
                break;
        }
    }

    /**
     * Called when a key has been released. Clears the key from the set of
     * keys that are currently held down.
     */
    public final void keyReleased(int keyCode) {
        // anyKeyDown is cleared on any release, even when another key is still down.
        anyKeyDown = false;
        switch (keyCode) {
            case -11:
                keyStates[keyExtraA] = false;
                break;
            case -8:
                keyStates[keyExtraB] = false;
                break;
            case -7:
                keyStates[keySoftRight] = false;
                break;
            case -6:
                keyStates[keySoftLeft] = false;
                break;
            case -5:
                keyStates[keyFire] = false;
                break;
            case -4:
                keyStates[keyRight] = false;
                break;
            case -3:
                keyStates[keyLeft] = false;
                break;
            case -2:
                keyStates[keyDown] = false;
                break;
            case -1:
                keyStates[keyUp] = false;
                break;
            case 35:
                keyStates[keyHash] = false;
                break;
            case 42:
                keyStates[keyStar] = false;
                break;
            case 48:
                keyStates[keyNum0] = false;
                break;
            case 49:
                keyStates[keyNum1] = false;
                break;
            case 50:
                keyStates[keyNum2] = false;
                break;
            case 51:
                keyStates[keyNum3] = false;
                break;
            case 52:
                keyStates[keyNum4] = false;
                break;
            case 53:
                keyStates[keyNum5] = false;
                break;
            case 54:
                keyStates[keyNum6] = false;
                break;
            case 55:
                keyStates[keyNum7] = false;
                break;
            case 56:
                keyStates[keyNum8] = false;
                break;
            case 57:
                keyStates[keyNum9] = false;
                break;
            default:
                break;
        }
    }

    /**
     * Reads the held flag. Handlers that want one action per press clear the slot after acting,
     * and since key repeats are not handled, a key then stays inactive until it is pressed again.
     */
    final public boolean isKeyHeld(int key) {
        if (keyStates[key]) {
            return true;
        }
        return false;
    }

    /**
     * Loads the level data from the jar file
     */
    public final void createLevel(short levelNumber) {
        level = new LevelLoader(levelNumber);
    }

    /**
     * Builds the two ball models and one mesh per entry of LevelLoader's static vertex, type,
     * angle and yaw tables, which must describe the current level. Each mesh gets the vertex
     * divided by 8 as its offset, the shared center and field of view, and a rotation from the
     * tables. Door and switch entries also create companion models in the level screen, so
     * screens[3] must already hold a CollisionChecker whose arrays have room for every door and
     * switch.
     */
    public final void loadLevelModels(Texture texture, int levelNumber) {
        int doorIndex = 0;
        int switchIndex = 0;
        int n = 0;
        Vector3D[] offset = new Vector3D[LevelLoader.vertexCount];
        for (int i = 0; i < LevelLoader.vertexCount; i++) {
            offset[i] = new Vector3D(0, 0, 0);
        }
        try {
            this.ballModels = new Model3D[2];
            this.ballModels[0] = new Model3D("/heavy_ ball.mbac", texture, null, true);
            this.ballModels[0].setCenter(centerX, centerY);
            // Balls use setPerspective with the full screen size, while level pieces use
            // setFieldOfView with 70.
            this.ballModels[0].setPerspective(this.nearClip, 32767, screenWidth, screenHeight);
            this.ballModels[1] = new Model3D("/ball.mbac", texture, null, true);
            this.ballModels[1].setCenter(centerX, centerY);
            this.ballModels[1].setPerspective(this.nearClip, 32767, screenWidth, screenHeight);
            n = LevelLoader.vertexCount;
            trackMeshes = new Model3D[n];
            for (int i = 0; i < n; i++) {
                // Integer division truncates toward zero; for example, a vertex of (400, -12, 81)
                // becomes the offset (50, -1, 10).
                offset[i].x = LevelLoader.vertices[i].x / 8;
                offset[i].y = LevelLoader.vertices[i].y / 8;
                offset[i].z = LevelLoader.vertices[i].z / 8;
                switch (LevelLoader.types[i]) {
                    case 0:
                        // Themed piece: colorTheme 0, 1 or 2 picks one of three variants. The same
                        // pattern repeats for types 1 to 4, 13 and 14.
                        switch (colorTheme) {
                            case 0:
                                trackMeshes[i] = new Model3D("/square 50x51_blue.mbac", texture, null, false);
                                break;
                            case 1:
                                trackMeshes[i] = new Model3D("/square 50x50.mbac", texture, null, false);
                                break;
                            case 2:
                                trackMeshes[i] = new Model3D("/square 50x51_yellow.mbac", texture, null, false);
                                break;
                        }
                        break;
                    case 1:
                        switch (colorTheme) {
                            case 0:
                                trackMeshes[i] = new Model3D("/path_blue.mbac", texture, null, false);
                                break;
                            case 1:
                                trackMeshes[i] = new Model3D("/path.mbac", texture, null, false);
                                break;
                            case 2:
                                trackMeshes[i] = new Model3D("/path_yellow.mbac", texture, null, false);
                                break;
                        }
                        break;
                    case 2:
                        switch (colorTheme) {
                            case 0:
                                trackMeshes[i] = new Model3D("/slope_blue.mbac", texture, null, false);
                                break;
                            case 1:
                                trackMeshes[i] = new Model3D("/slope.mbac", texture, null, false);
                                break;
                            case 2:
                                trackMeshes[i] = new Model3D("/slope_yellow.mbac", texture, null, false);
                                break;
                        }
                        break;
                    case 3:
                        switch (colorTheme) {
                            case 0:
                                trackMeshes[i] = new Model3D("/square 75x76_blue.mbac", texture, null, false);
                                break;
                            case 1:
                                trackMeshes[i] = new Model3D("/square 75x75.mbac", texture, null, false);
                                break;
                            case 2:
                                trackMeshes[i] = new Model3D("/square 75x76_yellow.mbac", texture, null, false);
                                break;
                        }
                        break;
                    case 4:
                        switch (colorTheme) {
                            case 0:
                                trackMeshes[i] = new Model3D("/connector_blue.mbac", texture, null, false);
                                break;
                            case 1:
                                trackMeshes[i] = new Model3D("/connector.mbac", texture, null, false);
                                break;
                            case 2:
                                trackMeshes[i] = new Model3D("/connector_yellow.mbac", texture, null, false);
                                break;
                        }
                        break;
                    // Straight rails rotate on every axis whose angle component is nonzero. Each
                    // rotation uses the magnitude from yaws with the sign of that component, and
                    // the general rotation further down skips this type.
                    case 6:
                        trackMeshes[i] = new Model3D("/rail straight.mbac", texture, null, false);
                        if (LevelLoader.angles[i].y != 0) {
                            if (LevelLoader.angles[i].y < 0) {
                                trackMeshes[i].setYaw(-LevelLoader.yaws[i]);
                            } else {
                                trackMeshes[i].setYaw(LevelLoader.yaws[i]);
                            }
                        }
                        if (LevelLoader.angles[i].x != 0) {
                            if (LevelLoader.angles[i].x < 0) {
                                trackMeshes[i].setPitch(-LevelLoader.yaws[i]);
                            } else {
                                trackMeshes[i].setPitch(LevelLoader.yaws[i]);
                            }
                        }
                        if (LevelLoader.angles[i].z != 0) {
                            if (LevelLoader.angles[i].z < 0) {
                                trackMeshes[i].setRoll(-LevelLoader.yaws[i]);
                            } else {
                                trackMeshes[i].setRoll(LevelLoader.yaws[i]);
                            }
                        }
                        break;
                    case 8:
                        trackMeshes[i] = new Model3D("/rail curved.mbac", texture, null, false);
                        break;
                    case 10:
                        trackMeshes[i] = new Model3D("/rail curved slope right.mbac", texture, null, false);
                        break;
                    case 12:
                        trackMeshes[i] = new Model3D("/rail curved slope left.mbac", texture, null, false);
                        break;
                    case 13:
                        switch (colorTheme) {
                            case 0:
                                trackMeshes[i] = new Model3D("/finish_blue.mbac", texture, null, false);
                                break;
                            case 1:
                                trackMeshes[i] = new Model3D("/finish.mbac", texture, null, false);
                                break;
                            case 2:
                                trackMeshes[i] = new Model3D("/finish_yellow.mbac", texture, null, false);
                                break;
                        }
                        break;
                    case 14:
                        switch (colorTheme) {
                            case 0:
                                trackMeshes[i] = new Model3D("/moving platform_blue.mbac", texture, null, false);
                                break;
                            case 1:
                                trackMeshes[i] = new Model3D("/moving platform.mbac", texture, null, false);
                                break;
                            case 2:
                                trackMeshes[i] = new Model3D("/moving platform_yellow.mbac", texture, null, false);
                                break;
                        }
                        break;
                    // Each door also gets an inner frame and an outer frame in the level screen,
                    // placed at the same offset and turned by the same yaw. doorIndex counts
                    // doors, so the k-th door entry fills companion slot k.
                    case 15:
                        trackMeshes[i] = new Model3D("/door.mbac", texture, null, false);
                        // door frames live in the level screen
                        ((CollisionChecker) this.screens[3]).doorInnerFrames[doorIndex] = new Model3D("/frame_in.mbac", texture, null, false);
                        ((CollisionChecker) this.screens[3]).doorInnerFrames[doorIndex].setCenter(centerX, centerY);
                        ((CollisionChecker) this.screens[3]).doorInnerFrames[doorIndex].setFieldOfView(this.nearClip, 32767, 70);
                        ((CollisionChecker) this.screens[3]).doorInnerFrames[doorIndex].setYaw(LevelLoader.yaws[i]);
                        ((CollisionChecker) this.screens[3]).doorInnerFrames[doorIndex].offsetX = offset[i].x;
                        ((CollisionChecker) this.screens[3]).doorInnerFrames[doorIndex].offsetY = offset[i].y;
                        ((CollisionChecker) this.screens[3]).doorInnerFrames[doorIndex].offsetZ = offset[i].z;
                        ((CollisionChecker) this.screens[3]).doorFrames[doorIndex] = new Model3D("/frame.mbac", texture, null, false);
                        ((CollisionChecker) this.screens[3]).doorFrames[doorIndex].setCenter(centerX, centerY);
                        ((CollisionChecker) this.screens[3]).doorFrames[doorIndex].setFieldOfView(this.nearClip, 32767, 70);
                        ((CollisionChecker) this.screens[3]).doorFrames[doorIndex].setYaw(LevelLoader.yaws[i]);
                        ((CollisionChecker) this.screens[3]).doorFrames[doorIndex].offsetX = offset[i].x;
                        ((CollisionChecker) this.screens[3]).doorFrames[doorIndex].offsetY = offset[i].y;
                        ((CollisionChecker) this.screens[3]).doorFrames[doorIndex].offsetZ = offset[i].z;
                        doorIndex++;
                        break;
                    case 16:
                        trackMeshes[i] = new Model3D("/heavy_ ball.mbac", texture, null, true);
                        break;
                    case 17:
                        trackMeshes[i] = new Model3D("/ball.mbac", texture, null, true);
                        break;
                    case 18:
                        trackMeshes[i] = new Model3D("/door.mbac", texture, null, false);
                        break;
                    case 19:
                        trackMeshes[i] = new Model3D("/dense converter.mbac", texture, null, false);
                        break;
                    case 20:
                        trackMeshes[i] = new Model3D("/dense converter.mbac", texture, null, false);

                        break;
                    case 21:
                        trackMeshes[i] = new Model3D("/Heavy Crate.mbac", texture, null, true);
                        break;
                    case 22:
                        trackMeshes[i] = new Model3D("/Light Crate.mbac", texture, null, true);
                        break;
                    case 23:
                        trackMeshes[i] = new Model3D("/Time Warp.mbac", texture, null, false);
                        break;
                    // A jet is rolled 90 unless y is its only nonzero angle component, in which
                    // case it is yawed. For example, angles (0, 5, 0) yaw, while (0, 0, 0) or (1,
                    // 5, 0) roll.
                    case 24:
                        trackMeshes[i] = new Model3D("/Jet.mbac", texture, null, false);
                        if (LevelLoader.angles[i].x != 0 || LevelLoader.angles[i].z != 0 || LevelLoader.angles[i].y == 0) {
                            trackMeshes[i].setRoll(90);
                        } else {
                            trackMeshes[i].setYaw(LevelLoader.yaws[i]);
                        }
                        break;
                    case 25:
                        // Each switch also gets a feedback model in the level screen at the same
                        // offset and yaw, in the slot counted by switchIndex.
                        trackMeshes[i] = new Model3D("/switch.mbac", texture, null, false);
                        // switch feedback model lives in the level screen
                        ((CollisionChecker) this.screens[3]).switchFeedbacks[switchIndex] = new Model3D("/switch_feedback.mbac", texture, null, false);
                        ((CollisionChecker) this.screens[3]).switchFeedbacks[switchIndex].setCenter(centerX, centerY);
                        ((CollisionChecker) this.screens[3]).switchFeedbacks[switchIndex].setFieldOfView(this.nearClip, 32767, 70);
                        ((CollisionChecker) this.screens[3]).switchFeedbacks[switchIndex].setYaw(LevelLoader.yaws[i]);
                        ((CollisionChecker) this.screens[3]).switchFeedbacks[switchIndex].offsetX = offset[i].x;
                        ((CollisionChecker) this.screens[3]).switchFeedbacks[switchIndex].offsetY = offset[i].y;
                        ((CollisionChecker) this.screens[3]).switchFeedbacks[switchIndex].offsetZ = offset[i].z;
                        switchIndex++;
                        break;
                    // Wooden models
                    case 26:
                        trackMeshes[i] = new Model3D("/square 50x51_wooden.mbac", texture, null, false);
                        break;
                    case 27:
                        trackMeshes[i] = new Model3D("/path_wooden_1.mbac", texture, null, false);
                        break;
                    case 28:
                        trackMeshes[i] = new Model3D("/path_wooden_2.mbac", texture, null, false);
                        break;
                    case 29:
                        trackMeshes[i] = new Model3D("/path_wooden_3.mbac", texture, null, false);
                        break;
                    case 30:
                        trackMeshes[i] = new Model3D("/slope_wooden_1.mbac", texture, null, false);
                        break;
                    case 31:
                        trackMeshes[i] = new Model3D("/slope_wooden_2.mbac", texture, null, false);
                        break;
                    case 32:
                        trackMeshes[i] = new Model3D("/slope_wooden_3.mbac", texture, null, false);
                        break;
                    case 33:
                        trackMeshes[i] = new Model3D("/square 75x76_wooden.mbac", texture, null, false);
                        break;
                    case 34:
                        trackMeshes[i] = new Model3D("/connector_wooden.mbac", texture, null, false);
                        break;
                }
                // Every mesh built here shares the screen center and field of view, and the offset
                // is copied into the model before the temporary vector is dropped.
                trackMeshes[i].setCenter(centerX, centerY);
                trackMeshes[i].setFieldOfView(this.nearClip, 32767, 70);
                trackMeshes[i].offsetX = offset[i].x;
                trackMeshes[i].offsetY = offset[i].y;
                trackMeshes[i].offsetZ = offset[i].z;
                // General rotation for every type except rails and jets. Only the first nonzero
                // component in the order y, x, z is used, with its sign choosing the sign of
                // yaws[i]; for example, angles (0, -1, 3) give a yaw of -yaws[i], and z is
                // ignored. If all three components are zero, the last branch still rolls by
                // +yaws[i].
                if (LevelLoader.types[i] != 24 && LevelLoader.types[i] != 6) {
                    if (LevelLoader.angles[i].y != 0) {
                        if (LevelLoader.angles[i].y < 0) {
                            trackMeshes[i].setYaw(-LevelLoader.yaws[i]);
                        } else {
                            trackMeshes[i].setYaw(LevelLoader.yaws[i]);
                        }
                    } else if (LevelLoader.angles[i].x != 0) {
                        if (LevelLoader.angles[i].x < 0) {
                            trackMeshes[i].setPitch(-LevelLoader.yaws[i]);
                        } else {
                            trackMeshes[i].setPitch(LevelLoader.yaws[i]);
                        }
                    } else {
                        if (LevelLoader.angles[i].z < 0) {
                            trackMeshes[i].setRoll(-LevelLoader.yaws[i]);
                        } else {
                            trackMeshes[i].setRoll(LevelLoader.yaws[i]);
                        }
                    }
                    offset[i] = null;
                } else {
                    offset[i] = null;
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception -->  init of canvas").append(e).toString());
        }
    }

    /**
     * Creates the eleven effect players in a fixed index order that callers use to pick a sound,
     * each with a loop count of 1. If an exception stops creation early, it is printed and the
     * slots after it stay unfilled.
     */
    public final void loadSounds() {
        try {
            sounds[0] = new MidiPlayer("/Bonus pick-up.mid");
            sounds[1] = new MidiPlayer("/Converter.mid");
            sounds[2] = new MidiPlayer("/Die (fall).mid");
            sounds[3] = new MidiPlayer("/Door.mid");
            sounds[4] = new MidiPlayer("/Exit level.mid");
            sounds[5] = new MidiPlayer("/Path collapse.mid");
            sounds[6] = new MidiPlayer("/Strike - Dense to dense.mid");
            sounds[7] = new MidiPlayer("/Strike - Light to dense.mid");
            sounds[8] = new MidiPlayer("/Strike - Light to light.mid");
            sounds[9] = new MidiPlayer("/Switch click.mid");
            sounds[10] = new MidiPlayer("/Time warp.mid");
            sounds[0].setLoopCount(1);
            sounds[1].setLoopCount(1);
            sounds[2].setLoopCount(1);
            sounds[3].setLoopCount(1);
            sounds[4].setLoopCount(1);
            sounds[5].setLoopCount(1);
            sounds[6].setLoopCount(1);
            sounds[7].setLoopCount(1);
            sounds[8].setLoopCount(1);
            sounds[9].setLoopCount(1);
            sounds[10].setLoopCount(1);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" Exception in Setting Up Sound ").append(e.toString()).toString());
        }
    }

    /**
     * Stops all eleven effect players. Called when sound is switched off at the prompt and
     * whenever the canvas is hidden.
     */
    public final void stopSounds() {
        sounds[0].stop();
        sounds[1].stop();
        sounds[2].stop();
        sounds[3].stop();
        sounds[4].stop();
        sounds[5].stop();
        sounds[6].stop();
        sounds[7].stop();
        sounds[8].stop();
        sounds[9].stop();
        sounds[10].stop();
    }

    /**
     * Draws one splash frame and advances its animation. The loading bar takes 50 frames at +2
     * progress each. Phases 0 to 3 then take three frames each, sliding the beat and arrow images
     * in fixed 50-pixel steps, and phase 4 takes one. Phase 4 sets splashDone, after which the
     * splash images are dropped, the clip is reset and control passes to screen 16, which is
     * updated and rendered at once.
     */
    public final void drawSplash(Graphics graphics) {
        try {
            // The three images are decoded again on every call, and a failure here is only
            // printed.
            splashLogo = Image.createImage("/iglogo.png");
            beatImage = Image.createImage("/beat.png");
            arrowImage = Image.createImage("/arrow.png");
        } catch (Exception e) {
            System.out.println("Unable to open Image files for splash screen");
        }
        try {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(splashLogo, centerX, centerY, 3);
            // Progress runs 0, 2, 4 and so on up to 100, filling the bar to that many pixels
            // inside a 100-pixel outline at the fixed position (38, 160). splashX and arrowX are
            // reset on every bar frame, so the phases start from 150 and 0.
            if (splashProgress < 100 && splashRunning == true) {
                // loading bar
                graphics.setColor(255, 0, 0);
                if (splashProgress >= 0) {
                    graphics.fillRect(38, 160, splashProgress, 15);
                }
                splashProgress += 2;
                if (splashProgress > 100) {
                    splashProgress = 100;
                }
                graphics.setColor(255, 255, 255);
                graphics.drawRect(38, 160, 100, 15);
                splashX = 150;
                arrowX = 0;
            } else if (splashProgress < 150) {
                // splashX goes 150, 100, 50. On the third frame it is below 100, so the phase
                // advances and splashX returns to 150.
                if (splashPhase == 0) {
                    if (splashRunning == true) {
                        // The clip set here stays on the buffer's Graphics into later frames, so
                        // the next frame's black fill covers only the clipped area. The full clip
                        // is restored only when the splash ends.
                        graphics.setClip(splashX, 160, 52, 11);
                        graphics.drawImage(beatImage, splashX, 160, 20);
                    }
                    if ((splashX < 100 && splashRunning == true) || (splashX > 200 && splashRunning == false)) {
                        splashPhase++;
                        splashX = 150;
                    } else {
                        if (splashRunning == true) {
                            splashX -= 50;
                        }
                    }
                } else if (splashPhase == 1) {
                    if (splashRunning == true) {
                        graphics.setClip(30, 160, 52, 11);
                        graphics.drawImage(beatImage, 30, 160, 20);
                        graphics.setClip(splashX + 56, 160, 52, 11);
                        graphics.drawImage(beatImage, splashX, 160, 20);
                    }
                    if ((splashX < 100 && splashRunning == true) || (splashX > 200 && splashRunning == false)) {
                        splashPhase++;
                    } else {
                        if (splashRunning == true) {
                            splashX -= 50;
                        }
                    }
                } else if (splashPhase == 2) {
                    if (splashRunning == true) {

                        graphics.setClip(30, 160, 105, 11);
                        graphics.drawImage(beatImage, 30, 160, 20);

                        // The arrow is drawn 34 pixels left of its 34-pixel clip, so only the
                        // strip starting 34 pixels into the image shows. arrowX goes 0, 50, 100,
                        // and passing 50 advances the phase.
                        graphics.setClip(arrowX, 180, 34, 15);
                        graphics.drawImage(arrowImage, arrowX - 34, 180, 20);
                    }
                    if ((arrowX > 50 && splashRunning == true) || (arrowX < screenHeight - 50 && splashRunning == false)) {
                        splashPhase++;
                        if (splashRunning == true) {
                            arrowX = 0;
                        }
                    } else {
                        if (splashRunning == true) {
                            arrowX += 50;
                        }
                    }
                } else if (splashPhase == 3) {
                    if (splashRunning == true) {
                        graphics.setClip(30, 160, 105, 11);
                        graphics.drawImage(beatImage, 30, 160, 20);

                        graphics.setClip(100, 180, 34, 15);
                        graphics.drawImage(arrowImage, 66, 180, 20);

                        graphics.setClip(arrowX, 180, 34, 15);
                        graphics.drawImage(arrowImage, arrowX, 180, 20);
                    }
                    if ((arrowX > 50 && splashRunning == true) || (arrowX < screenHeight - 50 && splashRunning == false)) {
                        splashPhase++;
                    } else {
                        if (splashRunning == true) {
                            arrowX += 50;
                        }
                    }
                } else if (splashPhase == 4) {
                    if (splashRunning == true) {
                        graphics.setClip(30, 160, 105, 11);
                        graphics.drawImage(beatImage, 30, 160, 20);
                        graphics.setClip(100, 180, 34, 15);
                        graphics.drawImage(arrowImage, 66, 180, 20);
                        graphics.setClip(100, 180, 34, 15);
                        graphics.drawImage(arrowImage, 100, 180, 20);
                        splashDone = true;
                    }
                    // Progress grows by 2 here, but state 16 is entered on this same frame, so
                    // phase 4 is drawn only once.
                    splashProgress += 2;
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" Exception in Splash").append(e.toString()).toString());
        }

        // Runs after the drawing try, so the handover happens even if drawing failed. Screen 16 is
        // prepared with leave and update and rendered into bufferGraphics, the same buffer run
        // passes in, so its first frame is ready before the next pass.
        if (splashDone) {
            splashLogo = null;
            arrowImage = null;

            Runtime.getRuntime().gc();
            graphics.setClip(0, 0, screenWidth, screenHeight);
            state = 16;
            screens[16].leave();
            screens[16].update();
            screens[16].render(bufferGraphics);
            repaint();
        }
    }

    /**
     * Reads the stored header into unlockedLevel, hintsOn, the sound flags and savedLevel. When
     * the record holds no data, it seeds it instead with a default header, the thirty default
     * times and thirty four-letter placeholder names. Only the header is read here; the theme menu
     * and saveData read the times later.
     */
    public final void loadSettings(String recordName) {
        try {
            byte[] dataBuff;
            dataBuff = recordStore.read();
            // The seeding branch is taken when the record is one byte long or starts with -1.
            if (dataBuff.length != 1 && dataBuff[0] != -1) {
                ByteArrayInputStream bos = new ByteArrayInputStream(recordStore.read());
                // The header int packs settings and level. The last two digits are the level, the
                // tens digit of the remainder is the hints flag, and the next digit selects
                // music (1), none (0) or sfx (otherwise). For example, 2131 gives level 31, hintsOn
                // true and sfxOn true.
                unlockedLevel = new DataInputStream(bos).readInt();
                // header: flags in the upper digits, level in the last two
                int levelPart = unlockedLevel % 100;
                // Now only the flag digits remain; for example, 2131 / 100 gives 21.
                unlockedLevel /= 100;
                if (unlockedLevel % 10 == 1) {
                    hintsOn = true;
                } else {
                    hintsOn = false;
                }
                // 0 here leaves both off, and any value other than 0 or 1 turns sfxOn on. A corrupt
                // header therefore ends up in sfx mode rather than silence.
                if (unlockedLevel / 10 == 1) {
                    musicOn = true;
                } else if (unlockedLevel / 10 != 0) {
                    sfxOn = true;
                }
                // savedLevel starts out equal to the stored level, which saveData later compares
                // against unlockedLevel.
                unlockedLevel = levelPart;
                savedLevel = unlockedLevel;
            } else {
                // First run: store the default times
                String[] loadedName = new String[30];
                for (int i = 0; i < 30; i++) {
                    loadedName[i] = "XXXX";
                }
                // The seeded record is 4 + 30 × 8 + 30 × 4 = 364 bytes, the layout that every
                // reader in this class expects.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);

                // The first-run header is 1131: level 31, hintsOn, music mode. That matches the
                // constructor's unlockedLevel of 31.
                dos.writeInt(1131);
                for (int i = 0; i < 30; i++) {
                    dos.writeLong(defaultTimes[i]);
                }
                for (int i = 0; i < 30; i++) {
                    byte[] tempBuff = loadedName[i].getBytes();
                    dos.write(tempBuff, 0, tempBuff.length);
                }
                recordStore.write(bos.toByteArray());
                for (int i = 0; i < 30; i++) {
                    loadedName[i] = null;
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("MainGame::Savedata:- ").append(e.toString()).toString());
            debugLog = new StringBuffer().append(" 1 loadData RMS ").append(e.toString()).toString();
        }
    }

    /**
     * Even-odd crossing test of point p against triangle v, projected along
     * the dominant axis of dir.
     */
    public final static boolean isInsideTriangle(Vector3D p, Vector3D[] v, Vector3D dir) {
        // inside flips on each edge that the ray from p crosses, so an odd count of crossings
        // leaves it true.
        boolean inside = false;
        int mainAxis = 0;
        int absDirX = java.lang.Math.abs(dir.x);
        int absDirY = java.lang.Math.abs(dir.y);
        int absDirZ = java.lang.Math.abs(dir.z);

        // The dominant axis of dir is dropped, and the triangle is tested in the plane of the
        // other two. Ties go toward x; for example, dir (3, 0, 3) gives axis 0, because z does not
        // exceed x.
        if (absDirZ > absDirY) {
            mainAxis = (absDirZ > absDirX) ? 2 : 0;
        } else {
            mainAxis = (absDirY > absDirX) ? 1 : 0;
        }

        switch (mainAxis) {
            case 0:

                // Edges are visited as (2,0), (0,1), (1,2). The half-open range test counts a
                // vertex lying on the ray only once and skips edges that are level in that
                // coordinate, and because && short-circuits, those edges never reach the division
                // with a zero denominator.
                for (int i = 0, prev = 2; i < 3; prev = i++) {
                    if ((((v[i].y <= p.y) && (p.y < v[prev].y)) || ((v[prev].y <= p.y) && (p.y < v[i].y))) && (p.z < (v[prev].z - v[i].z) * (p.y - v[i].y) / (v[prev].y - v[i].y) + v[i].z)) {
                        inside = !inside;
                    }
                }
                break;

            case 1:
                // Axis 1 tests in the z–x plane with the ray toward +x, and axis 0 above uses the
                // y–z plane with the ray toward +z.
                for (int i = 0, prev = 2; i < 3; prev = i++) {
                    if ((((v[i].z <= p.z) && (p.z < v[prev].z)) || ((v[prev].z <= p.z) && (p.z < v[i].z))) && (p.x < (v[prev].x - v[i].x) * (p.z - v[i].z) / (v[prev].z - v[i].z) + v[i].x)) {
                        inside = !inside;
                    }
                }
                break;

            case 2:
                for (int i = 0, prev = 2; i < 3; prev = i++) {
                    // For example, triangle (0,0), (10,0), (0,10) in x–y with p at (2,2): edge
                    // (2,0) meets the ray at x 0, which is not beyond 2, and edge (0,1) is level.
                    // Edge (1,2) meets it at 10 × (2 − 10) / (0 − 10) + 0 = 8, and 2 < 8 flips
                    // inside to true. Integer division truncates, so points within a unit of an
                    // edge can fall on either side.
                    if ((((v[i].y <= p.y) && (p.y < v[prev].y)) || ((v[prev].y <= p.y) && (p.y < v[i].y))) && (p.x < (v[prev].x - v[i].x) * (p.y - v[i].y) / (v[prev].y - v[i].y) + v[i].x)) {
                        inside = !inside;
                    }
                }
                break;
        }

        return inside;
    }

    /**
     * Restores state when the canvas is shown again. If the track list was open, its players are
     * reloaded. During a level, the pause menu opens unless frameCounter is 101 or less, or the
     * level screen reports quit confirmation, a positive liftFrame, game over or a replay; a
     * replay instead receives a simulated soft-right press. Outside a level, all held keys are
     * cleared so presses made while hidden do not act.
     */
    public final void showNotify() {
        debugState = new StringBuffer().append(debugState).append("S_Not").toString();
        try {

            hidden = false;

            if (trackMenuOpen) {
                loadTracks();
                // Focus returns to row 0 and track 0 plays, whatever selectedTrack holds.
                currentMenu.setFocusRow(0);
                musicTracks[0].playing = true;
                musicTracks[0].play();
            }
            if (this.inLevel) {
                if (frameCounter > 101 && !((CollisionChecker) this.screens[3]).quitConfirm && ((CollisionChecker) this.screens[3]).liftFrame <= 0 && !((CollisionChecker) this.screens[3]).gameOver && !((CollisionChecker) this.screens[3]).replaying) {
                    ((CollisionChecker) this.screens[3]).pauseMenuOpen = true;
                    ((CollisionChecker) this.screens[3]).pauseMenu.reset();
                    debugState = new StringBuffer().append(debugState).append(" 1 Pa").toString();
                }

                if (((CollisionChecker) this.screens[3]).replaying) {
                    keyStates[keySoftRight] = true;
                    ((CollisionChecker) this.screens[3]).pauseMenu.reset();
                }
                ((CollisionChecker) this.screens[3]).update();
                ((CollisionChecker) this.screens[3]).leave();
            } else {
                clearKeys();
            }
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Canvas : showNotify").append(e.toString()).toString());
        }
    }

    /**
     * Releases audio when the canvas is hidden: the level's music player in music mode, the five
     * preview players when the track list is open, and every effect player by stopping it.
     * showNotify reloads the preview players, but does not recreate the level player here.
     */
    public final void hideNotify() {
        Runtime.getRuntime().gc();
        System.gc();
        debugLog = new StringBuffer().append(debugLog).append("H_Not").toString();
        try {

            this.hidden = true;
            // The level player is released only in music mode, meaning musicOn is set and sfxOn is
            // not.
            if (this.inLevel && this.musicOn && !this.sfxOn) {
                ((CollisionChecker) this.screens[3]).musicPlayer.stop();
                ((CollisionChecker) this.screens[3]).musicPlayer.release();
            }
            if (trackMenuOpen) {
                releaseTracks();
            }
            // stop any running sounds
            if (this.sounds != null) {
                stopSounds();
                debugLog = new StringBuffer().append(debugLog).append(" 1").toString();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Canvas : hideNotify").append(e.toString()).toString());
        }
    }

    /**
     * Drops every held key and the any-key flag, so nothing pressed earlier acts afterwards.
     */
    public final void clearKeys() {
        for (int i = 0; i < this.keyStates.length; i++) {
            this.keyStates[i] = false;
        }
        anyKeyDown = false;
    }

    /**
     * Rewrites the whole record, keeping the stored times and names and rebuilding only the
     * header. With saveSettings true, the flag digits come from the current sound and hint flags
     * and the stored level is kept; with false, the stored flags are kept and the level part may
     * advance. If reading fails, every slot not yet read is written back with the defaults of 100
     * and the placeholder name.
     */
    public final void saveData(boolean saveSettings) {
        String[] loadedName = new String[30];
        long[] loadedTime = new long[30];
        for (int i = 0; i < 30; i++) {
            loadedTime[i] = 100;
            loadedName[i] = "XXXX";
        }
        // If the read fails, storedHeader stays 0. The header is then rebuilt from zero flags or a zero
        // level part.
        int storedHeader = 0;
        try {
            ByteArrayInputStream bos = new ByteArrayInputStream(recordStore.read());
            DataInputStream bis = new DataInputStream(bos);
            storedHeader = bis.readInt();
            for (int i = 0; i < 30; i++) {
                loadedTime[i] = bis.readLong();
            }
            byte[] nameBuff = new byte[4];
            for (int i = 0; i < 30; i++) {
                bis.read(nameBuff, 0, 4);
                loadedName[i] = new String(nameBuff);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("MainGame::getscores in Canvas:- ").append(e.toString()).toString());
            debugLog = new StringBuffer().append(" 2 saveData RMS ").append(e.toString()).toString();
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            int header;
            if (saveSettings) {
                // keep the stored level, replace the sound flags
                int flags;
                // Flags use the same digits that loadSettings decodes: 2000 for sfx, 1000 for
                // music, 0 for none, then +100 for hints on or +200 for off. For example, sfx on
                // with hints off gives 2200 plus the stored level.
                if (sfxOn) {
                    flags = 2000;
                } else if (musicOn) {
                    flags = 1000;
                } else {
                    flags = 0;
                }
                if (hintsOn) {
                    flags += 100;
                } else {
                    flags += 200;
                }
                // storedHeader % 100 keeps only the stored level, so any old flags are dropped and
                // replaced.
                header = flags + storedHeader % 100;
            } else {
                // keep the stored flags, advance the unlocked level
                int flagsPart = storedHeader - storedHeader % 100;
                // The level advances only when savedLevel and unlockedLevel lie on the same side
                // of 30 and unlockedLevel has not passed savedLevel; 30 itself never qualifies. A
                // savedLevel of 26 holds the result at 26, and reaching 38 wraps to 1. For
                // example, savedLevel 5 with unlockedLevel 5 gives 6.
                if ((savedLevel > 30 && unlockedLevel > 30 || savedLevel < 30 && unlockedLevel < 30) && unlockedLevel <= savedLevel) {
                    if (savedLevel == 26) {
                        unlockedLevel = 26;
                    } else {
                        unlockedLevel++;
                    }
                    if (unlockedLevel == 38) {
                        unlockedLevel = 1;
                    }
                }
                // For example, flags 1100 with level 6 give the header 1106.
                header = flagsPart + unlockedLevel;
            }
            // Written in the order that loadSettings and the theme menu read it: the header int,
            // thirty longs, then thirty name byte groups.
            dos.writeInt(header);
            for (int i = 0; i < 30; i++) {
                dos.writeLong(loadedTime[i]);
            }
            for (int i = 0; i < 30; i++) {
                byte[] tempBuff = loadedName[i].getBytes();
                dos.write(tempBuff, 0, tempBuff.length);
            }
            recordStore.write(bos.toByteArray());
            for (int i = 0; i < 30; i++) {
                loadedName[i] = null;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("ERROR WHILE SAVING ::Savedata in Canvas:- ").append(e.toString()).toString());
            debugLog = new StringBuffer().append(" 3 Data RMS ").append(e.toString()).toString();
        }
    }

    /**
     * Draws the shared confirmation background, the text field and the animated glows, then
     * advances the animation. Every tenth call moves animOffset by 26, and 78 wraps to 0, so over
     * 30 calls the glows sit for 10 calls each at 26, 52 and 0. The green and red glows move down
     * from 19 and 9, while their mirrored copies move up from 192 and 207.
     */
    public final void drawFrame(Graphics graphics) {
        graphics.drawImage(insideImage, 0, 0, 20);
        graphics.drawImage(textFieldImage, 6, 23, 20);
        graphics.drawImage(greenBall, screenWidth - 40, centerY - 18, 20);
        // An anchor of 0 is treated as TOP | LEFT, the same as the 20 used elsewhere.
        graphics.drawImage(greenGlow, screenWidth - 34, 19 + animOffset, 0);
        graphics.drawImage(redGlow, screenWidth - 26, 9 + animOffset, 0);
        graphics.drawImage(redGlow, screenWidth - 26, 207 - animOffset, 0);
        graphics.drawImage(greenGlow, screenWidth - 34, 192 - animOffset, 0);
        if (animCounter % 10 == 0) {
            animOffset += 26;
        }
        animCounter++;
        if (animOffset == 78) {
            animOffset = 0;
        }
    }

    /**
     * Draws the two rows of the sound-mode screen, centered on textX, with bouncing markers around
     * the selected row. Row 0 shows soundNames[soundSetting], and row 1 shows BACK 20 pixels
     * lower.
     */
    public final void drawSoundOption(Graphics graphics) {
        int textX;
        if (inLevel) {
            textX = centerX;
        } else {
            textX = screenWidth / 3 + 5;
        }
        animTick++;
        // arrows bounce back and forth
        int bounce;
        // bounce follows 0, 1, 2, 3, 4, 5, 4, 3, 2, 1 over each 10 ticks, pushing the markers
        // outward and back by up to 5 pixels.
        if (animTick % 10 < 5) {
            bounce = animTick % 10;
        } else {
            bounce = 10 - animTick % 10;
        }
        int selected = settingsMenu.getSelected();
        if (selected == 0) {
            BitmapFont.drawText(BitmapFont.translate(soundNames[soundSetting]), textX - BitmapFont.smallTextWidth(soundNames[soundSetting]) / 2, settingsMenu.baseY, 1, graphics);
            BitmapFont.drawText("_", textX - BitmapFont.smallTextWidth(soundNames[soundSetting]) / 2 - 18 - bounce, settingsMenu.baseY - 2, 1, graphics);
            BitmapFont.drawText("^", textX + BitmapFont.smallTextWidth(soundNames[soundSetting]) / 2 + 9 + bounce, settingsMenu.baseY - 2, 1, graphics);
        } else {
            BitmapFont.drawText(BitmapFont.translate(soundNames[soundSetting]), textX - BitmapFont.smallTextWidth(soundNames[soundSetting]) / 2, settingsMenu.baseY, 1, graphics);
        }
        if (selected == 1) {
            BitmapFont.drawText(BitmapFont.translate("BACK"), textX - BitmapFont.smallTextWidth("BACK") / 2, settingsMenu.baseY + 20, 1, graphics);
            BitmapFont.drawText("_", textX - BitmapFont.smallTextWidth("BACK") / 2 - 17 - bounce, settingsMenu.baseY + 18, 1, graphics);
            BitmapFont.drawText("^", textX + BitmapFont.smallTextWidth("BACK") / 2 + 5 + bounce, settingsMenu.baseY + 18, 1, graphics);
            // Returns early so the plain BACK row below is not drawn a second time.
            return;
        }
        BitmapFont.drawText(BitmapFont.translate("BACK"), textX - BitmapFont.smallTextWidth("BACK") / 2, settingsMenu.baseY + 20, 1, graphics);
    }

    /**
     * Creates the five preview players in the same row order as the track-list strings and the
     * path switch in state 17. Each gets a loop count of -1, where the effect players get 1.
     */
    public final void loadTracks() {
        musicTracks[0] = new MidiPlayer("/1.mid");
        musicTracks[1] = new MidiPlayer("/Level - The city.mid");
        musicTracks[2] = new MidiPlayer("/bg 3.mid");
        musicTracks[3] = new MidiPlayer("/Level - The cityOLD.mid");
        musicTracks[4] = new MidiPlayer("/Level - Cavern depthsOLD.mid");
        musicTracks[0].setLoopCount(-1);
        musicTracks[1].setLoopCount(-1);
        musicTracks[2].setLoopCount(-1);
        musicTracks[3].setLoopCount(-1);
        musicTracks[4].setLoopCount(-1);
    }

    /**
     * Stops, releases and nulls all five players. It needs loadTracks to have filled every slot,
     * and the track list has no players until loadTracks runs again.
     */
    public final void releaseTracks() {
        for (int i = 0; i < 5; i++) {
            musicTracks[i].stop();
            musicTracks[i].release();
            musicTracks[i] = null;
        }
    }

    // Held state of each key, so that several keys can be down at the same time
    public boolean[] keyStates = {
        false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
    // Indices into keyStates
    public static byte keyNum0 = 0;
    public static byte keyNum1 = 1;
    public static byte keyNum2 = 2;
    public static byte keyNum3 = 3;
    public static byte keyNum4 = 4;
    public static byte keyNum5 = 5;
    public static byte keyNum6 = 6;
    public static byte keyNum7 = 7;
    public static byte keyNum8 = 8;
    public static byte keyNum9 = 9;
    public static byte keyStar = 10;
    public static byte keyHash = 11;
    /**
     * Navigation, fire and soft-key slots; keyPressed maps the negative device codes onto these.
     */
    public static byte keyUp = 12;
    public static byte keyDown = 13;
    public static byte keyLeft = 14;
    public static byte keyRight = 15;
    public static byte keyFire = 16;
    public static byte keySoftLeft = 17;
    public static byte keySoftRight = 18;
    public static byte keyExtraA = 19;
    public static byte keyExtraB = 20;
}
