/*
 * Runs a full-screen MIDP game in which a ship walks the border of a 178 by 166 cell playfield and
 * cuts across the free area to capture parts of it, uncovering the picture underneath. A thread
 * started by start() requests a repaint about every 50 ms. paint() then dispatches on screen to
 * the splash logos, a menu, a paged text screen or game(), which moves the ship, the monsters and
 * the blood, draws the frame and detects hits. The grid area, the border polygon, the regions
 * rectangles and the trace of the current cut are shared state: movePlayer and readDirection write
 * cells and trace points, completeCut and traceRegion turn a finished cut into a new border and
 * regions, and loseLife undoes an unfinished cut. The sound setting is kept in record stores
 * through a small key-to-record map, and images come either from the JAR or from a packed archive.
 * initGame and initLevel must run before screen 4 is shown, because the drawing and movement
 * methods dereference the objects they create.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Instance fields hold the game state, while static fields hold the key bits, the menu and
 * text-screen state and the single MIDI player, so these outlive any one canvas instance.
 */
public final class GameCanvas extends Canvas implements Runnable, Fonts {

    /**
     * Ship position in screen pixels; gridX and gridY are kept equal to playerX - 5 and playerY -
     * 5 so they can index area directly.
     */
    private int playerX;
    private int playerY;
    private int gridX;
    private int gridY;
    /**
     * Border point the current cut left from; loseLife puts the ship back here.
     */
    private int cutStartX;
    private int cutStartY;
    /**
     * Index into every localized text array and into endingTexts; the main menu's language item
     * steps it through 0 to 4.
     */
    private int language;
    /**
     * 1 while the ship walks the border, 2 while it is cutting; the trace is drawn and monster
     * hits are tested only in mode 2.
     */
    private int mode;
    /**
     * nextTurn is the direction picked by readDirection for this frame (0 left, 1 right, 2 up, 3
     * down, -1 none) and movePlayer resets it after use; previousTurn is the last cutting
     * direction, -5 meaning none, used to refuse reversals and to detect corners.
     */
    private int nextTurn;
    private int previousTurn;
    /**
     * Direction of the step that finished the cut; traceRegion uses it to decide which way to
     * start following the border.
     */
    private int cutDirection;
    /**
     * Playfield grid indexed [row][col], with screen point (x, y) at area[y - 5][x - 5]. Values
     * used here: 0 free, 1 border, 2 captured, 4 trace of the current cut, 5 and 6 temporary marks
     * of the two border walks in traceRegion; the movement checks treat 3 as blocked.
     */
    public short[][] area;
    /**
     * Selects what paint shows: 0 menu, 1 text screen, 2 splash, 4 game.
     */
    private int screen;
    private int level;
    private int totalScore;
    private int lives;
    /**
     * The displayed score is totalScore + areaScore + bonusScore; areaScore is recomputed from the
     * whole captured area after each cut and only moved into totalScore when a round is won.
     */
    private int bonusScore;
    private int areaScore;
    /**
     * Captured share of the 29548-cell playfield in whole percent; reaching 80 wins the round.
     */
    private int cutPercent;
    /**
     * Set by movePlayer when a cut reaches the border; game consumes it in the same frame and runs
     * completeCut.
     */
    private boolean cutCompleted;
    private boolean areaCompleted;
    private boolean roundWon;
    private boolean gameOver;
    private boolean gameCompleted;
    /**
     * State of the blood that chases the ship along its trace; while bloodRunning is set, game
     * calls drawBlood every frame.
     */
    public boolean bloodRunning;
    public int bloodX;
    public int bloodY;
    private boolean superPower;
    private boolean monstersFrozen;
    /**
     * Frame counters for the speed-up and freeze effects; game decrements each once per frame and
     * clears its flag at 0, so 150 frames last about 7.5 s at the 50 ms frame period.
     */
    private int superPowerCtr;
    private int frozenCtr;
    /**
     * Counts down 60 frames after a winning cut before roundWon is set.
     */
    private int areaCompletedCtr;
    private int gameOverCtr;
    /**
     * Frames left on the loading screen; initLevel sets 40, about 2 s.
     */
    private int loadingCtr;
    /**
     * Content code per bonus box, indexed 0 top left, 1 top right, 2 bottom left, 3 bottom right,
     * 4 center, as openCapturedBoxes reads it.
     */
    private int[] boxContents;
    /**
     * Rectangles {x, y, width, height} in screen pixels that together cover the uncaptured area;
     * drawCover clips to each and completeCut sums their areas for the score.
     */
    public Vector regions;
    /**
     * Corner points {x, y} of the closed border polygon, in order; drawBorder and completeCut join
     * the last one back to the first.
     */
    public Vector border;
    /**
     * Corner points {x, y} of the cut in progress, the first being one cell off the border; the
     * ship's live position acts as the final point without being stored.
     */
    public Vector trace;
    /**
     * Records {type, x, y} of captured boxes, drawn with their content icon by drawOpenedBoxes.
     */
    public Vector openedBoxes;
    /**
     * One String[] of ending lines per language, added in the order of the language indices.
     */
    public Vector endingTexts;
    public BonusBox boxTopLeft;
    public BonusBox boxTopRight;
    public BonusBox boxBottomLeft;
    public BonusBox boxBottomRight;
    public BonusBox boxCenter;
    public Monster boss;
    public Monster minion1;
    public Monster minion2;
    public Monster minion3;
    /**
     * Frame counter advanced by run and wrapped to 0 every 120 frames; drawSplash uses it as its
     * clock.
     */
    private static long tick = 0L;
    /**
     * Target frame period in milliseconds; run sleeps only for what is left of it after repaint
     * returns.
     */
    private int frameDelay = 50;
    private Image menuBackground;
    /**
     * revealedImage is drawn under the whole field and coverImage only inside the uncaptured
     * regions, so captured parts show the revealed picture.
     */
    private Image revealedImage;
    private Image coverImage;
    private Image shipImage;
    private Image bloodImage;
    private Image freezeBoxImage;
    private Image pointsBoxImage;
    private Image speedBoxImage;
    private Image finalImage;
    public Image blackBoxImage;
    public Image redBoxImage;
    public Image bossImage;
    public Image minionImage;
    public TextRenderer renderer;
    private Volfied midlet;
    private Thread thread;
    /**
     * Key bits read at the start of each paint; keyToBit defines the layout.
     */
    private int keys;
    /**
     * bloodIndex is the trace point the blood's current segment starts from and bloodTargetIndex
     * the point it heads for; once bloodIndex reaches the last trace point, the ship becomes the
     * target.
     */
    private int bloodIndex;
    private int bloodTargetIndex;
    /**
     * Output buffers of traceRegion; completeCut copies and empties them after each call, so they
     * are empty whenever a new cut is resolved.
     */
    public Vector fillRects = new Vector<>();
    public Vector fillPoints = new Vector<>();
    /**
     * Static menu state, so it survives switching between the menu, text and game screens.
     */
    private static Image splashImage = null;
    private static String[] menuLabels = null;
    private static int menuKind = 0;
    private static int menuSel = 0;
    /**
     * Mutable label arrays: updateMenuLanguage overwrites the localized items, while the "Ses" and
     * "Dil" entries keep those exact strings because drawMenu matches them to draw the sound and
     * language rows.
     */
    private static final String[] MAIN_MENU = {"Start Game", "Ses", "Dil", "About", "Exit"};
    private static final String[] PAUSE_MENU = {"Continue", "Play Again", "Ses", "Main Menu", "Exit"};
    /**
     * Each localized array has six entries in the same order as the language index.
     */
    public String[] startGameTexts = {"Start Game", "Yeni Oyun", "Commencez le Jeu", "Beginnen Sie Spiel",
            "Comience El Juego", "??????? ????"};
    public String[] continueTexts = {"Continue", "Oyuna Devam", "Continuez", "Fahren Sie Fort", "Contin\u00fae",
            "?????????????"};
    public String[] aboutTexts = {"About", "Hakk\u0131nda", "Au Sujet De", "\u00dcber", "Sobre", "? ????"};
    public String[] exitTexts = {"Exit", "\u00c7\u0131k\u0131\u015f", "Sortie", "Ausgang", "Salida", "?????"};
    public String[] mainMenuTexts = {"Main Menu", "Ana Menu", "Menu Principal", "HauptMenu", "Men\u00fa Principal",
            "????"};
    public String[] playAgainTexts = {"Play Again", "Tekrar Oyna", "Jeu Encore", "Spiel Wieder", "Juego Otra vez",
            "???? ?????"};
    public String[] volumeLowTexts = {"Volume Low", "Ses D\u00fc\u015f\u00fck", "Volume Bas", "Volumen Niedrig",
            "Volumen Bajo", "??? ??????"};
    public String[] volumeNormalTexts = {"Volume Normal", "Ses Normal", "Volume Normal", "Volumen Normal",
            "Volumen Normal", "?????????? ????"};
    public String[] volumeHighTexts = {"Volume High", "Ses Y\u00fcksek", "Volume Haut", "Volumen Hoch",
            "Volumen Alto", "??? ???????"};
    public String[] soundOffTexts = {"Sound off", "Ses Kapal\u0131", "Bruit au Loin", "Ton Weg", "Sonido Apagado",
            "????"};
    /**
     * Menu box geometry in pixels, computed by showMenu and updateMenuLanguage and used by
     * drawMenu for its clip and frame.
     */
    private int menuWidth;
    private int menuHeight;
    private int menuTop;
    private int menuLeft;
    /**
     * At most visibleItems labels are drawn, starting with label menuScroll.
     */
    private int visibleItems;
    private int menuScroll;
    /**
     * Time of the last key press; the main menu box is hidden after 5 s without one.
     */
    private long lastKeyTime;
    /**
     * textScreen selects the text (3 or 4) and textPage the page shown by drawTextScreen.
     */
    private static int textScreen;
    private static int textPage;
    /**
     * linesPerPage is computed from the canvas height; lineHeight and textTop are the row spacing
     * and first row position.
     */
    private static int linesPerPage;
    private static int lineHeight = 10;
    private static int textTop = 25;
    private static String[] textLines = null;
    /**
     * Fifteen lines alternating text and empty spacer lines, one page on a 208-pixel-high canvas.
     */
    public static final String[] RULES_TEXT = {"Y\u00f6n tu\u015flar\u0131n\u0131 kullanarak kapal\u0131 ", "",
            "bir alan olu\u015fturmaya \u00e7al\u0131\u015f\u0131n.", "", "Alan\u0131n %80 ini kesti\u011finizde", "",
            "bir \u00fcst seviyeye ge\u00e7meye hak", "", "kazan\u0131l\u0131r. Alan i\u00e7inde hareket ", "",
            "ederken d\u00fc\u015fmanla \u00e7arp\u0131\u015f\u0131rsan\u0131z", "",
            "haklar\u0131n\u0131z bir eksilecektir.", "", "Her seviyede 3 hakk\u0131n\u0131z vard\u0131r."};
    /**
     * Twenty-six lines, which make two pages on a 208-pixel-high canvas.
     */
    public static final String[] ABOUT_TEXT = {"", "", "Producer", "", "Jordan Hale", "", "", "", "Licence", "",
            "Northwind Press", "", "", "Model", "", "Dana Lind", "", "", "Graphics", "", "Jordan Hale", "", "",
            "Developer", "", "BLUEFOX"};
    /**
     * heldKeys holds the bit of the key currently down; pressedKeys keeps a press until the next
     * readKeys even if the key was released in between, so a short tap is still seen by one frame.
     */
    private static int heldKeys;
    private static int pressedKeys;
    /**
     * 0 is off and 1 to 3 are volume steps; the player volume is soundLevel * 33.
     */
    public static int soundLevel = 1;
    /**
     * Tune id last passed to playTune, -1 after a stop, which lets playTune restart the existing
     * player for a repeated tune instead of rebuilding it.
     */
    public static int lastTune = -1;
    public static Player midi = null;
    public static VolumeControl volumeCtr = null;
    /**
     * Base name of the two record stores and the cache of key-to-id lookups; areIDsLoaded is set
     * after the first scan of the key store.
     */
    private String recordStoreName;
    private Hashtable recordKeyHash;
    private boolean areIDsLoaded;

    /**
     * Starts on the splash screen; nothing is painted on a schedule until start() launches the
     * frame thread.
     */
    public GameCanvas(Volfied midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        renderer = new TextRenderer();
        renderer.init();
        screen = 2;
    }

    /**
     * Drops the per-game images; game cannot draw again until initGame reloads them, and showMenu
     * calls this only for the main menu, whose items lead to a new game, the about screen or exit.
     */
    private void releaseImages() {
        revealedImage = null;
        coverImage = null;
        bloodImage = null;
        redBoxImage = null;
        blackBoxImage = null;
        speedBoxImage = null;
        bossImage = null;
        minionImage = null;
        pointsBoxImage = null;
        shipImage = null;
        freezeBoxImage = null;
    }

    /**
     * initRecords must run before the first showMenu reads the sound setting, so it happens before
     * the thread that paints the splash and then the menu.
     */
    public final synchronized void start() {
        initRecords("rul");
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Clearing the field ends run's loop after its current frame; the thread is not interrupted.
     */
    public final void stop() {
        thread = null;
    }

    /**
     * Keys are read once per frame here. The menu, text and splash screens also clear them, so a
     * held key acts once there, while the game keeps heldKeys so holding a direction moves the
     * ship every frame. Screen values without a case draw nothing.
     */
    public final void paint(Graphics graphics) {
        switch (screen) {
            case 0:
                keys = readKeys();
                clearKeys();
                drawMenu(graphics);
                return;
            case 1:
                keys = readKeys();
                clearKeys();
                drawTextScreen(graphics);
                return;
            case 2:
                keys = readKeys();
                clearKeys();
                drawSplash(graphics);
                return;
            case 4:
                keys = readKeys();
                game(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when loading fails, after printing the path and stack trace; callers draw the
     * result without a null check. The seven paths listed are read from the packed archive, all
     * others straight from the JAR.
     */
    private final Image loadImage(String path) {
        Image image = null;
        try {
            if (!path.equals("/level1_res.png") && !path.equals("/level2_res.png") && !path.equals("/level3_res.png")
                    && !path.equals("/level4_res.png") && !path.equals("/level5_res.png")
                    && !path.equals("/final.png") && !path.equals("/splash.png")) {
                image = Image.createImage(path);
            } else {
                // these images are packed inside the resource archive
                byte[] data = readResource(path, "res.aki");
                image = Image.createImage(data, 0, data.length);
            }
        } catch (Exception ex) {
            System.err.println(new StringBuffer("fileName=").append(path).append(", y\u00fcklenemedi.").toString());
            ex.printStackTrace();
        }
        // A collection after every load lets the image that a caller just replaced be reclaimed
        // before the next one is decoded.
        System.gc();
        return image;
    }

    // Reads one entry of the archive: a table of little-endian sized groups and entries, then the data.
    private byte[] readResource(String name, String archive) throws IOException {
        // Entry names in the archive table are compared without a leading slash, while the archive
        // itself is opened as an absolute resource path.
        if (name.charAt(0) == '/') {
            name = name.substring(1, name.length());
        }
        if (archive.charAt(0) != '/') {
            archive = new StringBuffer("/").append(archive).toString();
        }
        // value and longValue are reused for every size field without being reset; that works
        // because shifting in four bytes fills a 32-bit int and eight bytes a 64-bit long, pushing
        // all earlier bits out. Example: bytes 02 01 00 00 read from the highest index down give
        // 0x0102 = 258.
        int value = 0;
        long longValue = 0L;
        InputStream in = getClass().getResourceAsStream(archive);
        byte[] groupCountBytes = new byte[4];
        in.read(groupCountBytes);
        for (int index = groupCountBytes.length - 1; index >= 0; index--) {
            value = value << 8 | groupCountBytes[index] & 0xff;
        }
        int groupCount = value;
        // Both stay -1 if no entry matches; new byte[-1] below then throws, and loadImage reports
        // the failure and returns null.
        long offset = -1L;
        long length = -1L;
        for (int group = 0; group < groupCount; group++) {
            byte[] groupNameSizeBytes = new byte[4];
            in.read(groupNameSizeBytes);
            for (int index = groupNameSizeBytes.length - 1; index >= 0; index--) {
                value = value << 8 | groupNameSizeBytes[index] & 0xff;
            }
            // Group names are read only to move past them.
            in.read(new byte[value]);
            byte[] entryCountBytes = new byte[4];
            in.read(entryCountBytes);
            for (int index = entryCountBytes.length - 1; index >= 0; index--) {
                value = value << 8 | entryCountBytes[index] & 0xff;
            }
            int entryCount = value;
            // position sums the lengths of the entries listed before the current one in its group,
            // which becomes the matching entry's offset into the data that follows the table.
            long position = 0L;
            for (int entry = 0; entry < entryCount; entry++) {
                byte[] nameSizeBytes = new byte[4];
                in.read(nameSizeBytes);
                for (int index = nameSizeBytes.length - 1; index >= 0; index--) {
                    value = value << 8 | nameSizeBytes[index] & 0xff;
                }
                byte[] nameBytes = new byte[value];
                in.read(nameBytes);
                String entryName = new String(nameBytes);
                byte[] lengthBytes = new byte[8];
                in.read(lengthBytes);
                for (int index = lengthBytes.length - 1; index >= 0; index--) {
                    longValue = longValue << 8 | lengthBytes[index] & 0xffL;
                }
                long entryLength = longValue;
                // If a name appears more than once, the last matching entry wins.
                if (entryName.equals(name)) {
                    length = entryLength;
                    offset = position;
                }
                position += entryLength;
            }
        }
        // Skips the data of the entries before the match one byte at a time, then reads exactly
        // length bytes.
        for (int skipped = 0; skipped < offset; skipped++) {
            in.read();
        }
        byte[] data = new byte[(int) length];
        in.read(data);
        in.close();
        return data;
    }

    /**
     * Example: if a repaint request and the bookkeeping take 12 ms, wait is 38 and the thread
     * sleeps that long; a frame that overruns 50 ms starts the next at once. repaint only queues a
     * paint request, so the measured time does not include the drawing.
     */
    public final void run() {
        // stop() ends the loop by dropping the thread.
        while (thread != null) {
            long frameStart = System.currentTimeMillis();
            // tick wraps at 120 to stay small; drawSplash only needs its first 49 values.
            if ((tick += 1L) % 120L == 0L) {
                tick = 0L;
            }
            repaint();
            long wait = frameDelay - System.currentTimeMillis() + frameStart;
            try {
                if (wait > 0L) {
                    Thread.sleep(wait);
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * initGame builds all game objects before the screen switch, so the next paint finds a
     * complete level.
     */
    private void newGame() {
        initGame();
        screen = 4;
    }

    /**
     * The order of addElement calls fixes the language index of each text set, matching the other
     * localized arrays.
     */
    private void initEndingTexts() {
        String[] english = {"Hey!..That's it!..", "You beated all of them!", "How can I thank you?",
                "Maybe a kiss? ;)", "Maybe more...mmm"};
        endingTexts.addElement(english);
        String[] turkish = {"Hey!..\u0130\u015fte bu!.. Bu ucubeleri ", "altetmeyi ba\u015fard\u0131n! Sana",
                "nas\u0131l te\u015fekk\u00fcr edebilirim", "acaba? Belki bir \u00f6p\u00fcc\u00fck? ;)",
                "Belki daha fazlas\u0131..mmm"};
        endingTexts.addElement(turkish);
        String[] french = {"H\u00e9!.. Thats il!.. Vous beated", "tous! Comment est-ce que",
                "je peux vous remercier?", "Peut-\u00eatre un baiser ? ;)", "Peut-\u00eatre plus... mmm"};
        endingTexts.addElement(french);
        String[] german = {"He!.. Thats es!..Sie beated ", "alle! Wie kann ich Ihnen",
                "danken?  M\u00f6glicherweise", " ein Ku\u00df? ;)   M\u00f6glicher-", "weise mehr... mmm"};
        endingTexts.addElement(german);
        String[] spanish = {"Hey!.. Thats \u00e9l!.. ", "Usted beated todos!", "C\u00f3mo puedo agradecerle?",
                "Quiz\u00e1 un beso? ;) ", "Quiz\u00e1 m\u00e1s... mmm"};
        endingTexts.addElement(spanish);
        String[] russian = {"Hey!.. Thats ???!..", "?? beated all of them!", "??? ???? ? ?????????????? ",
                "???? ???????? ???????? ;) ", "???????? ??????... mmm"};
        endingTexts.addElement(russian);
    }

    /**
     * Resets level and score and reloads the sprites shared by all rounds; the vectors must exist
     * before initLevel, which clears them with removeAllElements.
     */
    private void initGame() {
        gameOver = false;
        gameCompleted = false;
        level = 1;
        totalScore = 0;
        bonusScore = 0;
        // One slot per bonus box, filled by initLevel for each round.
        boxContents = new int[5];
        bloodImage = null;
        shipImage = null;
        redBoxImage = null;
        blackBoxImage = null;
        freezeBoxImage = null;
        pointsBoxImage = null;
        speedBoxImage = null;
        shipImage = loadImage("/ship.png");
        blackBoxImage = loadImage("/box_black.png");
        redBoxImage = loadImage("/box_red.png");
        bloodImage = loadImage("/blood.png");
        freezeBoxImage = loadImage("/box_t.png");
        pointsBoxImage = loadImage("/box_p.png");
        speedBoxImage = loadImage("/box_s.png");
        regions = null;
        border = null;
        trace = null;
        openedBoxes = null;
        regions = new Vector<>();
        border = new Vector<>();
        trace = new Vector<>();
        openedBoxes = new Vector<>();
        // endingTexts is recreated for every new game so initEndingTexts does not append a second
        // copy of each language.
        endingTexts = new Vector<>();
        initEndingTexts();
        initLevel();
    }

    // Box contents: 0 empty, 10 speed-up, 20 monster freeze, 30 bonus points.
    private void initLevel() {
        // Round reset: lives go back to 3 at every round, while totalScore and bonusScore carry
        // over from earlier rounds.
        areaScore = 0;
        loadingCtr = 40;
        area = null;
        // A fresh grid is all zeros, that is all free, before the border is written.
        area = new short[178][166];
        border.removeAllElements();
        regions.removeAllElements();
        trace.removeAllElements();
        openedBoxes.removeAllElements();
        mode = 1;
        // The ship starts in the middle of the bottom border: (89, 182) is grid row 177, column
        // 84.
        playerX = 89;
        playerY = 182;
        gridX = playerX - 5;
        gridY = playerY - 5;
        cutCompleted = false;
        nextTurn = -1;
        previousTurn = -5;
        bloodRunning = false;
        cutPercent = 0;
        superPower = false;
        superPowerCtr = 0;
        monstersFrozen = false;
        frozenCtr = 0;
        // Writes the four outer grid lines as border, matching the four corners added to border
        // below.
        for (int col = 0; col < 166; col++) {
            area[0][col] = 1;
            area[177][col] = 1;
        }
        for (int row = 0; row < 178; row++) {
            area[row][0] = 1;
            area[row][165] = 1;
        }
        // The first uncovered region is the interior from (6, 6), 164 by 176 = 28864 cells of the
        // 29548 used for the percentage, so the frame itself counts as captured once completeCut
        // recomputes cutPercent.
        int[] fullRegion = {6, 6, 164, 176};
        regions.addElement(fullRegion);
        int[] topLeft = {5, 5};
        border.addElement(topLeft);
        int[] topRight = {170, 5};
        border.addElement(topRight);
        int[] bottomRight = {170, 182};
        border.addElement(bottomRight);
        int[] bottomLeft = {5, 182};
        border.addElement(bottomLeft);
        lives = 3;
        if (level == 1) {
            boxTopLeft = null;
            boxTopRight = null;
            boxBottomLeft = null;
            boxBottomRight = null;
            boxCenter = null;
            boxTopLeft = new BonusBox(11, 11, 22, 22, true, this);
            boxTopRight = new BonusBox(143, 11, 22, 22, true, this);
            boxBottomLeft = new BonusBox(11, 155, 22, 22, true, this);
            boxBottomRight = new BonusBox(143, 155, 22, 22, true, this);
            boxCenter = new BonusBox(77, 83, 22, 22, true, this);
            // All five boxes start as points; then one random box becomes empty and a different
            // random box freezes the monsters. Math.abs of nextInt() % 5 yields 0 to 4, and the
            // do-while redraws until the two indices differ.
            for (int index = 0; index < boxContents.length; index++) {
                boxContents[index] = 30;
            }
            Random random = new Random();
            int emptyBox = Math.abs(random.nextInt() % 5);
            int freezeBox;
            do {
                freezeBox = Math.abs(random.nextInt() % 5);
            } while (emptyBox == freezeBox);
            boxContents[emptyBox] = 0;
            boxContents[freezeBox] = 20;
            // Every round replaces the boss and the three minions and reloads its four images;
            // nulling the old references first lets the previous round's objects be collected
            // before the new ones are created.
            boss = null;
            minion1 = null;
            minion2 = null;
            minion3 = null;
            boss = new Monster(60, 60, 16, 12, 0, 8, 6, this);
            minion1 = new Monster(80, 20, 12, 10, 70, 6, 5, this);
            minion2 = new Monster(40, 130, 12, 10, 110, 6, 5, this);
            minion3 = new Monster(150, 120, 12, 10, 200, 6, 5, this);
            minion1.alive = true;
            minion2.alive = true;
            minion3.alive = true;
            revealedImage = null;
            bossImage = null;
            minionImage = null;
            coverImage = null;
            revealedImage = loadImage("/level1_res.png");
            bossImage = loadImage("/monster1.png");
            minionImage = loadImage("/monster1_k.png");
            coverImage = loadImage("/level1.png");
        } else if (level == 2) {
            boxTopLeft = null;
            boxTopRight = null;
            boxBottomLeft = null;
            boxBottomRight = null;
            boxCenter = null;
            boxTopLeft = new BonusBox(11, 11, 22, 22, true, this);
            boxTopRight = new BonusBox(143, 11, 22, 22, true, this);
            boxBottomLeft = new BonusBox(11, 155, 22, 22, true, this);
            boxBottomRight = new BonusBox(143, 155, 22, 22, true, this);
            // The center box, built with false, holds nothing; the empty and speed-up boxes are
            // drawn from the four corners and must differ from each other.
            boxCenter = new BonusBox(77, 83, 22, 22, false, this);
            for (int index = 0; index < boxContents.length; index++) {
                boxContents[index] = 30;
            }
            boxContents[4] = 0;
            Random random = new Random();
            int emptyBox;
            do {
                emptyBox = Math.abs(random.nextInt() % 5);
            } while (emptyBox == 4);
            int speedBox;
            do {
                speedBox = Math.abs(random.nextInt() % 5);
            } while (emptyBox == speedBox || speedBox == 4);
            boxContents[emptyBox] = 0;
            boxContents[speedBox] = 10;
            boss = null;
            minion1 = null;
            minion2 = null;
            minion3 = null;
            boss = new Monster(60, 60, 22, 16, 0, 11, 8, this);
            minion1 = new Monster(80, 20, 12, 12, 70, 6, 6, this);
            minion2 = new Monster(40, 130, 12, 12, 110, 6, 6, this);
            minion3 = new Monster(150, 120, 12, 12, 200, 6, 6, this);
            minion1.alive = true;
            minion2.alive = true;
            minion3.alive = true;
            revealedImage = null;
            bossImage = null;
            minionImage = null;
            coverImage = null;
            revealedImage = loadImage("/level2_res.png");
            bossImage = loadImage("/monster2.png");
            minionImage = loadImage("/monster2_k.png");
            coverImage = loadImage("/level2.png");
        } else if (level == 3) {
            boxTopLeft = null;
            boxTopRight = null;
            boxBottomLeft = null;
            boxBottomRight = null;
            boxCenter = null;
            boxTopLeft = new BonusBox(11, 11, 22, 22, true, this);
            boxTopRight = new BonusBox(143, 11, 22, 22, false, this);
            boxBottomLeft = new BonusBox(11, 155, 22, 22, false, this);
            boxBottomRight = new BonusBox(143, 155, 22, 22, true, this);
            boxCenter = new BonusBox(77, 83, 22, 22, true, this);
            // Fixed layout: top left and bottom right give points, the center freezes, and the two
            // boxes built with false hold nothing.
            for (int index = 0; index < boxContents.length; index++) {
                boxContents[index] = 0;
            }
            boxContents[0] = 30;
            boxContents[3] = 30;
            boxContents[4] = 20;
            boss = null;
            minion1 = null;
            minion2 = null;
            minion3 = null;
            boss = new Monster(60, 60, 18, 16, 0, 9, 8, this);
            minion1 = new Monster(80, 20, 14, 12, 70, 7, 6, this);
            minion2 = new Monster(40, 130, 14, 12, 110, 7, 6, this);
            minion3 = new Monster(150, 120, 14, 12, 200, 7, 6, this);
            minion1.alive = true;
            minion2.alive = true;
            minion3.alive = true;
            revealedImage = null;
            bossImage = null;
            minionImage = null;
            coverImage = null;
            revealedImage = loadImage("/level3_res.png");
            bossImage = loadImage("/monster3.png");
            minionImage = loadImage("/monster3_k.png");
            coverImage = loadImage("/level3.png");
        } else if (level == 4) {
            boxTopLeft = null;
            boxTopRight = null;
            boxBottomLeft = null;
            boxBottomRight = null;
            boxCenter = null;
            boxTopLeft = new BonusBox(11, 11, 22, 22, true, this);
            boxTopRight = new BonusBox(143, 11, 22, 22, false, this);
            boxBottomLeft = new BonusBox(11, 155, 22, 22, false, this);
            boxBottomRight = new BonusBox(143, 155, 22, 22, true, this);
            boxCenter = new BonusBox(77, 83, 22, 22, false, this);
            // Fixed layout: top left speeds up, bottom right gives points, the others hold
            // nothing.
            for (int index = 0; index < boxContents.length; index++) {
                boxContents[index] = 0;
            }
            boxContents[0] = 10;
            boxContents[3] = 30;
            boss = null;
            minion1 = null;
            minion2 = null;
            minion3 = null;
            boss = new Monster(60, 60, 22, 28, 0, 11, 14, this);
            minion1 = new Monster(80, 20, 14, 12, 200, 7, 6, this);
            minion2 = new Monster(40, 130, 14, 12, 70, 7, 6, this);
            minion3 = new Monster(150, 120, 14, 12, 110, 7, 6, this);
            minion1.alive = true;
            minion2.alive = true;
            minion3.alive = true;
            revealedImage = null;
            bossImage = null;
            minionImage = null;
            coverImage = null;
            revealedImage = loadImage("/level4_res.png");
            bossImage = loadImage("/monster4.png");
            minionImage = loadImage("/monster4_k.png");
            coverImage = loadImage("/level4.png");
        } else if (level == 5) {
            boxTopLeft = null;
            boxTopRight = null;
            boxBottomLeft = null;
            boxBottomRight = null;
            boxCenter = null;
            boxTopLeft = new BonusBox(11, 11, 22, 22, false, this);
            boxTopRight = new BonusBox(143, 11, 22, 22, false, this);
            boxBottomLeft = new BonusBox(11, 155, 22, 22, false, this);
            boxBottomRight = new BonusBox(143, 155, 22, 22, false, this);
            boxCenter = new BonusBox(77, 83, 22, 22, true, this);
            // Only the center box, which freezes the monsters, is built with true.
            for (int index = 0; index < boxContents.length; index++) {
                boxContents[index] = 0;
            }
            boxContents[4] = 20;
            boss = null;
            minion1 = null;
            minion2 = null;
            minion3 = null;
            boss = new Monster(60, 60, 22, 28, 0, 11, 14, this);
            minion1 = new Monster(80, 20, 22, 12, 200, 11, 6, this);
            minion2 = new Monster(40, 130, 22, 12, 70, 11, 6, this);
            minion3 = new Monster(150, 120, 22, 12, 200, 11, 6, this);
            minion1.alive = true;
            minion2.alive = true;
            minion3.alive = true;
            revealedImage = null;
            bossImage = null;
            minionImage = null;
            coverImage = null;
            revealedImage = loadImage("/level5_res.png");
            bossImage = loadImage("/monster5.png");
            minionImage = loadImage("/monster5_k.png");
            coverImage = loadImage("/level5.png");
        }
    }

    /**
     * Runs one game frame. The loading screen, the ending, game over and round won each take a
     * whole frame and skip play entirely.
     */
    private void game(Graphics graphics) {
        if (loadingCtr > 0) {
            loadingCtr--;
            drawLoading(graphics);
            return;
        }
        if (gameCompleted) {
            drawGameCompleted(graphics);
            return;
        }
        if (gameOver) {
            drawGameOver(graphics);
            return;
        }
        if (roundWon) {
            drawRoundWon(graphics);
            return;
        }
        if (areaCompleted) {
            // updateAreaCompleted counts 60 down; the frames with 59 and 58 still play normally,
            // later frames return without drawing until the counter reaches 0 and sets roundWon.
            updateAreaCompleted();
            if (areaCompletedCtr < 58) {
                return;
            }
        }
        // Effect timers run down only on frames that reach play, so they pause during the loading
        // and end screens.
        if (superPower) {
            superPowerCtr--;
            if (superPowerCtr == 0) {
                superPower = false;
            }
        }
        if (monstersFrozen) {
            frozenCtr--;
            if (frozenCtr == 0) {
                monstersFrozen = false;
            }
        }
        // With the speed-up the ship gets a second read-and-move in the same frame, unless the
        // first move already finished a cut.
        readDirection();
        movePlayer();
        if (superPower && !cutCompleted) {
            readDirection();
            movePlayer();
        }
        // A finished cut is resolved before anything is drawn; this frame draws nothing and the
        // next one shows the new border and regions.
        if (cutCompleted) {
            cutCompleted = false;
            mode = 1;
            nextTurn = -1;
            playTune(5, 0);
            completeCut();
            return;
        }
        // Background, then the revealed picture, then the cover clipped to the uncaptured regions,
        // so captured parts show through.
        graphics.setColor(59, 55, 56);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(revealedImage, 6, 5, 20);
        drawCover(graphics);
        drawBorder(graphics);
        drawBoxes(graphics);
        if (mode == 2) {
            drawTrace(graphics);
        }
        drawPlayer(graphics);
        // Frozen monsters stay in place but are still drawn.
        if (!monstersFrozen) {
            moveMonsters();
        }
        drawMonsters(graphics);
        drawStatus(graphics);
        drawOpenedBoxes(graphics);
        // Only a cutting ship can be hit by a monster; on the border it is out of reach.
        if (mode == 2) {
            checkPlayerHit();
        }
        if (bloodRunning) {
            drawBlood(graphics);
        }
        // Bit 0x400 comes from key code -7; it opens the pause menu, which keeps the game images
        // so Continue can return to screen 4 unchanged.
        if ((keys & 0x400) != 0) {
            clearKeys();
            showMenu(1);
        }
    }

    private void drawLoading(Graphics graphics) {
        graphics.setColor(5854550);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setFont(Fonts.LARGE_FONT);
        graphics.setColor(243, 243, 243);
        graphics.drawString(new StringBuffer("ROUND ").append(String.valueOf(level)).toString(), 88, 102, 33);
        graphics.setColor(15383040);
        graphics.drawString("LOADING...", 88, 106, 17);
    }

    /**
     * Type 0 draws the freeze icon, 1 the points icon and any other value the speed-up icon;
     * freeze records keep 0 because new int[3] starts zeroed.
     */
    private void drawOpenedBoxes(Graphics graphics) {
        for (int index = 0; index < openedBoxes.size(); index++) {
            int[] box = (int[]) openedBoxes.elementAt(index);
            Image image;
            if (box[0] == 0) {
                image = freezeBoxImage;
            } else if (box[0] == 1) {
                image = pointsBoxImage;
            } else {
                image = speedBoxImage;
            }
            graphics.drawImage(image, box[1], box[2], 20);
        }
    }

    /**
     * While the blood is on an earlier trace segment it follows trace points; once bloodIndex
     * reaches the last point it heads for the ship. Entering the 10 by 10 square around the ship
     * costs a life.
     */
    private void drawBlood(Graphics graphics) {
        if (bloodIndex < trace.size() - 1) {
            moveBlood(0);
        } else {
            moveBlood(1);
        }
        if (bloodX >= playerX - 5 && bloodX < playerX + 5 && bloodY >= playerY - 5 && bloodY < playerY + 5) {
            loseLife();
        }
        graphics.drawImage(bloodImage, bloodX, bloodY, 3);
    }

    // Moves the blood along the trace; target 1 means the last stretch towards the player.
    private void moveBlood(int target) {
        // from is the segment's start point; the blood moves along the axis on which from and to
        // agree, 6 pixels per frame.
        int[] from = (int[]) trace.elementAt(bloodIndex);
        int[] to = new int[2];
        if (target == 0) {
            to = (int[]) trace.elementAt(bloodTargetIndex);
        } else {
            to[0] = playerX;
            to[1] = playerY;
        }
        // Example for an upward segment: blood at y 100 with target 88 moves to 94; then 94 - 88 =
        // 6 is not more than 6, so it snaps to 88 and both indices move on to the next segment.
        if (from[0] == to[0]) {
            if (from[1] > to[1]) {
                if (bloodY - to[1] > 6) {
                    bloodY -= 6;
                    return;
                }
                bloodY = to[1];
            } else {
                if (to[1] - bloodY > 6) {
                    bloodY += 6;
                    return;
                }
                bloodY = to[1];
            }
        } else {
            // A segment that is neither vertical nor horizontal leaves the blood where it is for
            // this frame.
            if (from[1] != to[1]) {
                return;
            }
            if (from[0] > to[0]) {
                if (bloodX - to[0] > 6) {
                    bloodX -= 6;
                    return;
                }
            } else {
                if (to[0] - bloodX > 6) {
                    bloodX += 6;
                    return;
                }
            }
            bloodX = to[0];
        }
        bloodIndex++;
        bloodTargetIndex++;
    }

    // Finds the trace segment the blood is on.
    public final void locateBlood() {
        // The path is every trace point plus the ship position as the last point, so the stretch
        // the ship is still drawing can also be matched.
        Vector path = new Vector<>();
        for (int index = 0; index < trace.size(); index++) {
            path.addElement(trace.elementAt(index));
        }
        path.addElement(new int[]{playerX, playerY});
        boolean found = false;
        int segment = 0;
        // Tests consecutive pairs until one contains the blood point; the loop has no other exit,
        // so the blood must lie on the path. A point exactly on a segment's end is assigned to the
        // next segment. Example: trace (89, 179), (60, 179) with the ship at (60, 150) and blood
        // at (60, 179) gives bloodIndex 1 and bloodTargetIndex 2, the ship.
        while (!found) {
            int[] start = (int[]) path.elementAt(segment);
            int[] end = (int[]) path.elementAt(segment + 1);
            if (start[0] == end[0]) {
                if (start[1] > end[1]) {
                    if (bloodX == start[0] && bloodY <= start[1] && bloodY >= end[1]) {
                        if (bloodY == end[1]) {
                            bloodIndex = segment + 1;
                            bloodTargetIndex = segment + 2;
                        } else {
                            bloodIndex = segment;
                            bloodTargetIndex = segment + 1;
                        }
                        found = true;
                    }
                } else if (bloodX == start[0] && bloodY >= start[1] && bloodY <= end[1]) {
                    if (bloodY == end[1]) {
                        bloodIndex = segment + 1;
                        bloodTargetIndex = segment + 2;
                    } else {
                        bloodIndex = segment;
                        bloodTargetIndex = segment + 1;
                    }
                    found = true;
                }
            } else if (start[1] == end[1]) {
                if (start[0] > end[0]) {
                    if (bloodY == start[1] && bloodX <= start[0] && bloodX >= end[0]) {
                        if (bloodX == end[0]) {
                            bloodIndex = segment + 1;
                            bloodTargetIndex = segment + 2;
                        } else {
                            bloodIndex = segment;
                            bloodTargetIndex = segment + 1;
                        }
                        found = true;
                    }
                } else if (bloodY == start[1] && bloodX >= start[0] && bloodX <= end[0]) {
                    if (bloodX == end[0]) {
                        bloodIndex = segment + 1;
                        bloodTargetIndex = segment + 2;
                    } else {
                        bloodIndex = segment;
                        bloodTargetIndex = segment + 1;
                    }
                    found = true;
                }
            }
            segment++;
        }
    }

    /**
     * Reloads the final picture on every frame and draws the ending lines for the current language
     * 12 pixels apart.
     */
    private void drawGameCompleted(Graphics graphics) {
        graphics.setColor(5854550);
        graphics.fillRect(0, 0, 176, 208);
        finalImage = null;
        finalImage = loadImage("/final.png");
        graphics.drawImage(finalImage, 0, 0, 20);
        graphics.setFont(Fonts.SMALL_FONT);
        String[] lines = (String[]) endingTexts.elementAt(language);
        graphics.setColor(-1);
        for (int index = 0; index < lines.length; index++) {
            graphics.drawString(lines[index], 12, 140 + index * 12, 20);
        }
        // Bit 0x200 is key code -6 and 0x100 the FIRE game action; either returns to the main
        // menu.
        if ((keys & 0x200) != 0 || (keys & 0x100) != 0) {
            clearKeys();
            showMenu(0);
            finalImage = null;
        }
    }

    /**
     * Starts from 100, set by loseLife; the text appears once 25 frames have passed and the main
     * menu follows at 0, about 5 s in all. The screen is not cleared first.
     */
    private void drawGameOver(Graphics graphics) {
        gameOverCtr--;
        // The text is drawn twice, the second copy 1 pixel up and left, for a shadow.
        if (gameOverCtr < 75) {
            graphics.setFont(Fonts.LARGE_FONT);
            graphics.setColor(1127752);
            graphics.drawString("GAME OVER", 88, 88, 17);
            graphics.setColor(15383040);
            graphics.drawString("GAME OVER", 87, 87, 17);
        }
        if (gameOverCtr == 0) {
            gameOver = false;
            showMenu(0);
        }
    }

    /**
     * Shows the whole picture and waits for key code -6.
     */
    private void drawRoundWon(Graphics graphics) {
        graphics.setColor(5854550);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(revealedImage, 6, 6, 20);
        graphics.setColor(-1);
        graphics.setFont(Fonts.PROMPT_FONT);
        graphics.drawString("Continue", 30, 191, 17);
        if ((keys & 0x200) != 0) {
            clearKeys();
            level++;
            roundWon = false;
            // Rounds run from 1 to 5, so reaching 6 means every round is won and the ending is
            // shown instead of a new round.
            if (level == 6) {
                gameCompleted = true;
                playTune(1, 0);
                return;
            }
            initLevel();
        }
    }

    /**
     * When the counter reaches 0, the next frame's game call shows the round-won screen.
     */
    private void updateAreaCompleted() {
        areaCompletedCtr--;
        if (areaCompletedCtr == 0) {
            areaCompleted = false;
            roundWon = true;
        }
    }

    private void drawStatus(Graphics graphics) {
        graphics.setFont(Fonts.SMALL_FONT);
        graphics.setColor(15383040);
        graphics.drawString("ROUND ", 6, 185, 20);
        graphics.drawString("SCORE ", 6, 197, 20);
        graphics.setColor(243, 243, 243);
        graphics.drawString(String.valueOf(level), 43, 185, 20);
        // Sum of the three score parts, including the not yet banked areaScore.
        graphics.drawString(String.valueOf(totalScore + areaScore + bonusScore), 43, 197, 20);
        graphics.setFont(Fonts.LARGE_FONT);
        // One ship icon per remaining life, 12 pixels apart from x 72.
        graphics.drawString(new StringBuffer("% ").append(String.valueOf(cutPercent)).toString(), 140, 189, 20);
        for (int index = 0; index < lives; index++) {
            graphics.drawImage(shipImage, 72 + index * 12, 187, 20);
        }
    }

    private void checkPlayerHit() {
        if (isPlayerHit()) {
            loseLife();
        }
    }

    // Erases the unfinished trace and puts the player back where the cut started.
    private void loseLife() {
        // The blood is stopped and rewound before the trace it follows is erased.
        mode = 1;
        bloodRunning = false;
        bloodIndex = 0;
        bloodTargetIndex = 0;
        lives--;
        playTune(3, 0);
        // Every trace segment's cells are set back to 0, converting pixels to cells with -5; the
        // first trace point is one cell inside the border, so the border cell the cut left from
        // keeps its value 1.
        for (int index = 0; index < trace.size() - 1; index++) {
            int[] start = (int[]) trace.elementAt(index);
            int[] end = (int[]) trace.elementAt(index + 1);
            int startCol = start[0] - 5;
            int endCol = end[0] - 5;
            int startRow = start[1] - 5;
            int endRow = end[1] - 5;
            if (startCol == endCol) {
                if (startRow > endRow) {
                    for (int row = endRow; row <= startRow; row++) {
                        area[row][startCol] = 0;
                    }
                } else {
                    for (int row = startRow; row <= endRow; row++) {
                        area[row][startCol] = 0;
                    }
                }
            } else {
                if (startCol > endCol) {
                    for (int col = endCol; col <= startCol; col++) {
                        area[startRow][col] = 0;
                    }
                } else {
                    for (int col = startCol; col <= endCol; col++) {
                        area[startRow][col] = 0;
                    }
                }
            }
        }
        // The stretch from the last corner to the ship is not stored in trace and is cleared
        // separately up to the ship's cell; this needs at least one trace point, which each cut
        // has from its first step.
        int[] last = (int[]) trace.elementAt(trace.size() - 1);
        int lastCol = last[0] - 5;
        int lastRow = last[1] - 5;
        int playerCol = gridX;
        int playerRow = gridY;
        if (lastCol == playerCol) {
            if (lastRow > playerRow) {
                for (int row = playerRow; row <= lastRow; row++) {
                    area[row][lastCol] = 0;
                }
            } else {
                for (int row = lastRow; row <= playerRow; row++) {
                    area[row][lastCol] = 0;
                }
            }
        } else if (lastCol > playerCol) {
            for (int col = playerCol; col <= lastCol; col++) {
                area[lastRow][col] = 0;
            }
        } else {
            for (int col = lastCol; col <= playerCol; col++) {
                area[lastRow][col] = 0;
            }
        }
        // The ship returns to cutStartX, cutStartY on the border in mode 1, with held keys cleared
        // so it does not move off again at once.
        trace.removeAllElements();
        nextTurn = -1;
        previousTurn = -5;
        playerX = cutStartX;
        playerY = cutStartY;
        gridX = playerX - 5;
        gridY = playerY - 5;
        clearKeys();
        // The game-over screen takes over on the next frame through the gameOver check in game.
        if (lives == 0) {
            gameOver = true;
            gameOverCtr = 100;
            playTune(2, 0);
        }
    }

    /**
     * The boss is tested unconditionally; minions only while alive.
     */
    private boolean isPlayerHit() {
        if (boss.hits(playerX, playerY)) {
            return true;
        }
        if (minion1.alive && minion1.hits(playerX, playerY)) {
            return true;
        }
        if (minion2.alive && minion2.hits(playerX, playerY)) {
            return true;
        }
        if (minion2.alive && minion2.hits(playerX, playerY)) {
            return true;
        }
        if (minion3.alive && minion3.hits(playerX, playerY)) {
            return true;
        }
        return false;
    }

    // Splits the remaining area along the finished cut and captures the side without the boss.
    private void completeCut() {
        // Both point lists start with the trace's inner corners, without its first and last
        // points, because each border walk below appends the border corners from the cut's end
        // back to its start.
        Vector firstPoints = new Vector<>();
        Vector secondPoints = new Vector<>();
        Vector firstRects = new Vector<>();
        Vector secondRects = new Vector<>();
        int[] first = (int[]) trace.elementAt(0);
        int minX = first[0];
        int maxX = first[0];
        int minY = first[1];
        int maxY = first[1];
        int startX = first[0];
        int startY = first[1];
        int[] last = (int[]) trace.elementAt(trace.size() - 1);
        int endX = last[0];
        int endY = last[1];
        // Bounding box of the whole trace, which traceRegion widens further as it walks the
        // border.
        for (int index = 1; index < trace.size(); index++) {
            int[] point = (int[]) trace.elementAt(index);
            if (index != trace.size() - 1) {
                firstPoints.addElement(point);
                secondPoints.addElement(point);
            }
            if (point[0] < minX) {
                minX = point[0];
            } else if (point[0] > maxX) {
                maxX = point[0];
            }
            if (point[1] < minY) {
                minY = point[1];
            } else if (point[1] > maxY) {
                maxY = point[1];
            }
        }
        // traceRegion appends to fillPoints, so it is seeded with the inner corners before the
        // first walk.
        for (int index = 0; index < firstPoints.size(); index++) {
            fillPoints.addElement(firstPoints.elementAt(index));
        }
        // The first walk marks the border cells it follows with 5; those cells no longer hold 1,
        // so the second walk with mark 6 cannot take them and follows the border the other way
        // round. The two results are the two sides of the cut.
        traceRegion(startX, startY, endX, endY, maxX, minX, minY, maxY, cutDirection, 5);
        firstPoints.removeAllElements();
        for (int index = 0; index < fillPoints.size(); index++) {
            firstPoints.addElement(fillPoints.elementAt(index));
        }
        for (int index = 0; index < fillRects.size(); index++) {
            firstRects.addElement(fillRects.elementAt(index));
        }
        // Both buffers are emptied between the walks so the second side's results do not mix with
        // the first.
        fillRects.removeAllElements();
        fillPoints.removeAllElements();
        for (int index = 0; index < secondPoints.size(); index++) {
            fillPoints.addElement(secondPoints.elementAt(index));
        }
        traceRegion(startX, startY, endX, endY, maxX, minX, minY, maxY, cutDirection, 6);
        secondPoints.removeAllElements();
        for (int index = 0; index < fillPoints.size(); index++) {
            secondPoints.addElement(fillPoints.elementAt(index));
        }
        for (int index = 0; index < fillRects.size(); index++) {
            secondRects.addElement(fillRects.elementAt(index));
        }
        fillRects.removeAllElements();
        fillPoints.removeAllElements();
        // The side whose rectangles contain the boss position stays open; the other side is
        // captured.
        boolean bossInFirst = false;
        for (int index = 0; !bossInFirst && index < firstRects.size(); index++) {
            int[] rect = (int[]) firstRects.elementAt(index);
            int bossX = boss.posX;
            int bossY = boss.posY;
            if (bossX >= rect[0] && bossX < rect[0] + rect[2] && bossY >= rect[1] && bossY < rect[1] + rect[3]) {
                bossInFirst = true;
            }
        }
        if (bossInFirst) {
            for (int index = 0; index < secondRects.size(); index++) {
                int[] rect = (int[]) secondRects.elementAt(index);
                // Each captured rectangle is widened by one cell on every side so its edge cells,
                // including the old border now marked 5 or 6, become captured as well; trace cells
                // keep 4 for the border pass below.
                for (int row = rect[1] - 1; row <= rect[1] + rect[3]; row++) {
                    for (int col = rect[0] - 1; col <= rect[0] + rect[2]; col++) {
                        if (area[row - 5][col - 5] != 4) {
                            area[row - 5][col - 5] = 2;
                        }
                    }
                }
            }
            // The open side's rectangles and corner list replace regions and border.
            regions.removeAllElements();
            border.removeAllElements();
            for (int index = 0; index < firstRects.size(); index++) {
                regions.addElement(firstRects.elementAt(index));
            }
            for (int index = 0; index < firstPoints.size(); index++) {
                border.addElement(firstPoints.elementAt(index));
            }
        } else {
            for (int index = 0; index < firstRects.size(); index++) {
                int[] rect = (int[]) firstRects.elementAt(index);
                for (int row = rect[1] - 1; row <= rect[1] + rect[3]; row++) {
                    for (int col = rect[0] - 1; col <= rect[0] + rect[2]; col++) {
                        if (area[row - 5][col - 5] != 4) {
                            area[row - 5][col - 5] = 2;
                        }
                    }
                }
            }
            regions.removeAllElements();
            border.removeAllElements();
            for (int index = 0; index < secondRects.size(); index++) {
                regions.addElement(secondRects.elementAt(index));
            }
            for (int index = 0; index < secondPoints.size(); index++) {
                border.addElement(secondPoints.elementAt(index));
            }
        }
        // Writes the new border polygon into the grid as 1, corner to corner with wrap-around,
        // which also turns the finished trace cells into border.
        for (int index = 0; index < border.size(); index++) {
            int[] point = (int[]) border.elementAt(index);
            int[] next = (int[]) border.elementAt((index + 1) % border.size());
            if (point[0] == next[0]) {
                if (point[1] > next[1]) {
                    for (int y = next[1]; y <= point[1]; y++) {
                        area[y - 5][point[0] - 5] = 1;
                    }
                } else {
                    for (int y = point[1]; y <= next[1]; y++) {
                        area[y - 5][point[0] - 5] = 1;
                    }
                }
            } else {
                if (point[0] > next[0]) {
                    for (int x = next[0]; x <= point[0]; x++) {
                        area[point[1] - 5][x - 5] = 1;
                    }
                } else {
                    for (int x = point[0]; x <= next[0]; x++) {
                        area[point[1] - 5][x - 5] = 1;
                    }
                }
            }
        }
        // Boxes and minions are tested after the captured cells are written, since both checks
        // look for value 2.
        openCapturedBoxes();
        killCapturedMinions();
        trace.removeAllElements();
        // Uncaptured area is the summed area of the open side's rectangles.
        int remaining = 0;
        for (int index = 0; index < regions.size(); index++) {
            int[] rect = (int[]) regions.elementAt(index);
            remaining += rect[2] * rect[3];
        }
        // 29548 is the whole 178 x 166 playfield
        areaScore = (29548 - remaining) / (50 - level * 4);
        cutPercent = (29548 - remaining) * 100 / 29548;
        // A winning cut banks areaScore, ends any speed-up and starts the 60-frame countdown to
        // the round-won screen.
        if (cutPercent >= 80) {
            totalScore += areaScore;
            areaScore = 0;
            areaCompleted = true;
            superPower = false;
            areaCompletedCtr = 60;
            playTune(4, 0);
        }
    }

    /**
     * A living minion whose centre cell is now captured dies and adds 200 to bonusScore; the boss
     * is not tested here.
     */
    private void killCapturedMinions() {
        if (minion1.alive && area[minion1.posY - 5][minion1.posX - 5] == 2) {
            minion1.alive = false;
            bonusScore += 200;
        }
        if (minion2.alive && area[minion2.posY - 5][minion2.posX - 5] == 2) {
            minion2.alive = false;
            bonusScore += 200;
        }
        if (minion3.alive && area[minion3.posY - 5][minion3.posX - 5] == 2) {
            minion3.alive = false;
            bonusScore += 200;
        }
    }

    // Opened box types: 0 freeze, 1 points, 2 speed-up.
    private void openCapturedBoxes() {
        // A box counts as captured when the grid cell under its top-left pixel is 2, e.g. the
        // top-left box at (11, 11) is area[6][6]. Points give 100 plus 25 per level above 1, so
        // 150 at level 3. An empty box adds no record but is still hidden.
        if (boxTopLeft.visible && area[6][6] == 2) {
            int[] opened = null;
            if (boxContents[0] == 10) {
                superPower = true;
                superPowerCtr = 150;
                opened = new int[3];
                opened[0] = 2;
            } else if (boxContents[0] == 20) {
                monstersFrozen = true;
                frozenCtr = 100;
                opened = new int[3];
            } else if (boxContents[0] == 30) {
                bonusScore += 100 + (level - 1) * 25;
                opened = new int[3];
                opened[0] = 1;
            }
            if (opened != null) {
                opened[1] = 11;
                opened[2] = 11;
                openedBoxes.addElement(opened);
            }
            boxTopLeft.visible = false;
        }
        if (boxTopRight.visible && area[6][138] == 2) {
            int[] opened = null;
            if (boxContents[1] == 10) {
                superPower = true;
                superPowerCtr = 150;
                opened = new int[3];
                opened[0] = 2;
            } else if (boxContents[1] == 20) {
                monstersFrozen = true;
                frozenCtr = 100;
                opened = new int[3];
            } else if (boxContents[1] == 30) {
                bonusScore += 100 + (level - 1) * 25;
                opened = new int[3];
                opened[0] = 1;
            }
            if (opened != null) {
                opened[1] = 143;
                opened[2] = 11;
                openedBoxes.addElement(opened);
            }
            boxTopRight.visible = false;
        }
        if (boxBottomLeft.visible && area[150][6] == 2) {
            int[] opened = null;
            if (boxContents[2] == 10) {
                superPower = true;
                superPowerCtr = 150;
                opened = new int[3];
                opened[0] = 2;
            } else if (boxContents[2] == 20) {
                monstersFrozen = true;
                frozenCtr = 100;
                opened = new int[3];
            } else if (boxContents[2] == 30) {
                bonusScore += 100 + (level - 1) * 25;
                opened = new int[3];
                opened[0] = 1;
            }
            if (opened != null) {
                opened[1] = 11;
                opened[2] = 155;
                openedBoxes.addElement(opened);
            }
            boxBottomLeft.visible = false;
        }
        if (boxBottomRight.visible && area[150][138] == 2) {
            int[] opened = null;
            if (boxContents[3] == 10) {
                superPower = true;
                superPowerCtr = 150;
                opened = new int[3];
                opened[0] = 2;
            } else if (boxContents[3] == 20) {
                monstersFrozen = true;
                frozenCtr = 100;
                opened = new int[3];
            } else if (boxContents[3] == 30) {
                bonusScore += 100 + (level - 1) * 25;
                opened = new int[3];
                opened[0] = 1;
            }
            if (opened != null) {
                opened[1] = 143;
                opened[2] = 155;
                openedBoxes.addElement(opened);
            }
            boxBottomRight.visible = false;
        }
        // The center box's top-left pixel (77, 83) is grid column 72, row 78.
        if (boxCenter.visible && area[78][72] == 2) {
            int[] opened = null;
            if (boxContents[4] == 10) {
                superPower = true;
                superPowerCtr = 150;
                opened = new int[3];
                opened[0] = 2;
            } else if (boxContents[4] == 20) {
                monstersFrozen = true;
                frozenCtr = 100;
                opened = new int[3];
            } else if (boxContents[4] == 30) {
                bonusScore += 100 + (level - 1) * 25;
                opened = new int[3];
                opened[0] = 1;
            }
            if (opened != null) {
                opened[1] = 77;
                opened[2] = 83;
                openedBoxes.addElement(opened);
            }
            boxCenter.visible = false;
        }
    }

    // Walks the border from the cut's end back to its start, marking it with mark and collecting the
    // corners in fillPoints, then scans the enclosed cells into one-row rectangles in fillRects.
    private void traceRegion(int startX, int startY, int x, int y, int maxX, int minX, int minY, int maxY,
            int direction, int mark) {
        // x and y are the walk head in screen pixels and col and row the same point in the grid;
        // they always move together in steps of 3.
        int col = x - 5;
        int row = y - 5;
        boolean tracing = true;
        // The walk ends one cell away from the cut's first trace point, which lies one cell off
        // the border where the cut began.
        while (tracing) {
            if (x == startX && (y == startY + 1 || y == startY - 1)) {
                // A corner is recorded at the stop point only when the walk arrives moving
                // crosswise to the trace start, horizontally for a point above or below it;
                // arriving vertically it is in line with the trace and adds nothing.
                if (direction == 0 || direction == 1) {
                    int[] point = {x, y};
                    fillPoints.addElement(point);
                }
                // On the second walk the stop cell, marked 6, is relabelled 4 so the scan treats
                // it like the cut.
                if (area[row][col] == 6) {
                    area[row][col] = 4;
                }
                tracing = false;
                continue;
            }
            if (y == startY && (x == startX + 1 || x == startX - 1)) {
                if (direction == 2 || direction == 3) {
                    int[] point = {x, y};
                    fillPoints.addElement(point);
                }
                if (area[row][col] == 6) {
                    area[row][col] = 4;
                }
                tracing = false;
                continue;
            }
            // Each branch first tries to keep going straight along border cells (value 1) and
            // records a corner only when it must turn; from a horizontal heading it tries up
            // before down, from a vertical heading left before right.
            int newDirection;
            if (direction == 0) {
                if (x != 5 && area[row][col - 1] == 1) {
                    area[row][col - 1] = (short) mark;
                    area[row][col - 2] = (short) mark;
                    area[row][col - 3] = (short) mark;
                    x -= 3;
                    col -= 3;
                    // The bounding box grows with the walk so the scan below covers the whole
                    // enclosed side, not only the trace's extent.
                    if (x < minX) {
                        minX = x;
                    }
                    continue;
                }
                // Turning up stores the current point as a corner before the three cells above are
                // marked.
                if (y != 5 && area[row - 1][col] == 1) {
                    int[] point = {x, y};
                    fillPoints.addElement(point);
                    area[row - 1][col] = (short) mark;
                    area[row - 2][col] = (short) mark;
                    area[row - 3][col] = (short) mark;
                    y -= 3;
                    row -= 3;
                    if (y < minY) {
                        minY = y;
                    }
                    newDirection = 2;
                } else {
                    // Neither straight nor up is possible, so the walk turns down when the cell
                    // below is border; 182 is the bottom edge, where there is no cell below.
                    if (y == 182 || area[row + 1][col] != 1) {
                        continue;
                    }
                    int[] point = {x, y};
                    fillPoints.addElement(point);
                    area[row + 1][col] = (short) mark;
                    area[row + 2][col] = (short) mark;
                    area[row + 3][col] = (short) mark;
                    y += 3;
                    row += 3;
                    if (y > maxY) {
                        maxY = y;
                    }
                    newDirection = 3;
                }
            } else if (direction == 1) {
                if (x != 170 && area[row][col + 1] == 1) {
                    area[row][col + 1] = (short) mark;
                    area[row][col + 2] = (short) mark;
                    area[row][col + 3] = (short) mark;
                    x += 3;
                    col += 3;
                    if (x > maxX) {
                        maxX = x;
                    }
                    continue;
                }
                if (y != 5 && area[row - 1][col] == 1) {
                    int[] point = {x, y};
                    fillPoints.addElement(point);
                    area[row - 1][col] = (short) mark;
                    area[row - 2][col] = (short) mark;
                    area[row - 3][col] = (short) mark;
                    y -= 3;
                    row -= 3;
                    if (y < minY) {
                        minY = y;
                    }
                    newDirection = 2;
                } else {
                    if (y == 182 || area[row + 1][col] != 1) {
                        continue;
                    }
                    int[] point = {x, y};
                    fillPoints.addElement(point);
                    area[row + 1][col] = (short) mark;
                    area[row + 2][col] = (short) mark;
                    area[row + 3][col] = (short) mark;
                    y += 3;
                    row += 3;
                    if (y > maxY) {
                        maxY = y;
                    }
                    newDirection = 3;
                }
            } else if (direction == 2) {
                if (y != 5 && area[row - 1][col] == 1) {
                    area[row - 1][col] = (short) mark;
                    area[row - 2][col] = (short) mark;
                    area[row - 3][col] = (short) mark;
                    y -= 3;
                    row -= 3;
                    if (y < minY) {
                        minY = y;
                    }
                    continue;
                }
                if (x != 5 && area[row][col - 1] == 1) {
                    int[] point = {x, y};
                    fillPoints.addElement(point);
                    area[row][col - 1] = (short) mark;
                    area[row][col - 2] = (short) mark;
                    area[row][col - 3] = (short) mark;
                    x -= 3;
                    col -= 3;
                    if (x < minX) {
                        minX = x;
                    }
                    newDirection = 0;
                } else {
                    if (x == 170 || area[row][col + 1] != 1) {
                        continue;
                    }
                    int[] point = {x, y};
                    fillPoints.addElement(point);
                    area[row][col + 1] = (short) mark;
                    area[row][col + 2] = (short) mark;
                    area[row][col + 3] = (short) mark;
                    x += 3;
                    col += 3;
                    if (x > maxX) {
                        maxX = x;
                    }
                    newDirection = 1;
                }
            } else {
                // Heading down continues down, else turns left, else right; 182 is the bottom
                // edge.
                if (direction != 3) {
                    continue;
                }
                if (y != 182 && area[row + 1][col] == 1) {
                    area[row + 1][col] = (short) mark;
                    area[row + 2][col] = (short) mark;
                    area[row + 3][col] = (short) mark;
                    y += 3;
                    row += 3;
                    if (y > maxY) {
                        maxY = y;
                    }
                    continue;
                }
                if (x != 5 && area[row][col - 1] == 1) {
                    int[] point = {x, y};
                    fillPoints.addElement(point);
                    area[row][col - 1] = (short) mark;
                    area[row][col - 2] = (short) mark;
                    area[row][col - 3] = (short) mark;
                    x -= 3;
                    col -= 3;
                    if (x < minX) {
                        minX = x;
                    }
                    newDirection = 0;
                } else {
                    if (x == 170 || area[row][col + 1] != 1) {
                        continue;
                    }
                    int[] point = {x, y};
                    fillPoints.addElement(point);
                    area[row][col + 1] = (short) mark;
                    area[row][col + 2] = (short) mark;
                    area[row][col + 3] = (short) mark;
                    x += 3;
                    col += 3;
                    if (x > maxX) {
                        maxX = x;
                    }
                    newDirection = 1;
                }
            }
            // The heading changes only after a turn; straight steps above continue the loop
            // without touching direction.
            direction = newDirection;
        }
        // Second phase: for each grid row strictly between the walk's top and bottom, scans the
        // bounding box left to right in steps of 3, treating cells with the mark or 4 as edges of
        // the enclosed side. fillStart is -1 outside, the column of the opening edge inside, and
        // -2 right after a span was closed.
        for (int scanRow = minY + 1 - 5; scanRow < maxY - 5; scanRow++) {
            int scanCol = minX - 5;
            int fillStart = -1;
            int state = 0;
            boolean onEdge = false;
            while (scanCol <= maxX - 5) {
                // Outside and on an edge: if the next cell is free (0 or 3) the span starts after
                // this edge; if the next cell is another edge, the scan is running along a
                // horizontal edge and onEdge is set.
                if (fillStart == -1 && (area[scanRow][scanCol] == mark || area[scanRow][scanCol] == 4)) {
                    if (scanCol < 165) {
                        if (area[scanRow][scanCol + 1] != 0 && area[scanRow][scanCol + 1] != 3) {
                            if (area[scanRow][scanCol + 1] == mark || area[scanRow][scanCol + 1] == 4) {
                                onEdge = true;
                            }
                        } else if (!onEdge) {
                            // First edge column with free space after it, not reached along a
                            // horizontal edge, opens a span.
                            fillStart = scanCol;
                        } else {
                            // Leaving a horizontal edge run, inside or outside is decided from the
                            // row above: the cell above, or above-left, is tested against the
                            // rectangles already collected for earlier rows.
                            if (area[scanRow - 1][scanCol] != mark && area[scanRow - 1][scanCol] != 4) {
                                if (area[scanRow + 1][scanCol] == mark || area[scanRow + 1][scanCol] == 4) {
                                    int checkRow = scanRow - 1;
                                    int checkCol = scanCol;
                                    boolean inside = false;
                                    for (int index = 0; !inside && index < fillRects.size(); index++) {
                                        int[] rect = (int[]) fillRects.elementAt(index);
                                        if (checkRow >= rect[1] - 5 && checkRow < rect[1] - 5 + rect[3]
                                                && checkCol >= rect[0] - 5 && checkCol < rect[0] - 5 + rect[2]) {
                                            inside = true;
                                        }
                                    }
                                    if (inside) {
                                        fillStart = scanCol;
                                    }
                                }
                            } else {
                                int checkRow = scanRow - 1;
                                int checkCol = scanCol - 1;
                                boolean inside = false;
                                for (int index = 0; !inside && index < fillRects.size(); index++) {
                                    int[] rect = (int[]) fillRects.elementAt(index);
                                    if (checkRow >= rect[1] - 5 && checkRow < rect[1] - 5 + rect[3]
                                            && checkCol >= rect[0] - 5 && checkCol < rect[0] - 5 + rect[2]) {
                                        inside = true;
                                    }
                                }
                                if (!inside) {
                                    fillStart = scanCol;
                                }
                            }
                            onEdge = false;
                        }
                    }
                    // Edge cells advance by 3 whether or not a span opened.
                    scanCol += 3;
                    continue;
                }
                if (fillStart > -1 && (area[scanRow][scanCol] == mark || area[scanRow][scanCol] == 4)) {
                    // Example: an opening edge at column 9 and a closing edge at column 30 on row
                    // 12 give {15, 17, 20, 1}, covering columns 10 to 29 converted back to pixels.
                    int[] rect = {fillStart + 1 + 5, scanRow + 5, scanCol - (fillStart + 1), 1};
                    boolean merged = false;
                    // A one-row span directly under an earlier rectangle with the same x and width
                    // extends that rectangle's height instead, so {15, 10, 20, 7} grows to height
                    // 8 and a plain rectangular area stays a single entry.
                    for (int index = 0; !merged && index < fillRects.size(); index++) {
                        int[] other = (int[]) fillRects.elementAt(index);
                        if (rect[0] == other[0] && rect[1] == other[1] + other[3] && rect[2] == other[2]) {
                            other[3]++;
                            fillRects.setElementAt(other, index);
                            merged = true;
                        }
                    }
                    if (!merged) {
                        fillRects.addElement(rect);
                    }
                    // state 10 means the closing edge continues to the right as a horizontal edge,
                    // 20 that it is a lone vertical edge; past column 164 there is no next cell to
                    // look at.
                    if (scanCol < 165) {
                        state = area[scanRow][scanCol + 1] != mark && area[scanRow][scanCol + 1] != 4 ? 20
                                : 10;
                    }
                    fillStart = -2;
                } else if (fillStart == -2) {
                    // After closing on a horizontal edge run, the same row-above test decides
                    // whether a new span opens at this column; if not, state 20 skips ahead.
                    if (state == 10) {
                        if (area[scanRow - 1][scanCol] != mark && area[scanRow - 1][scanCol] != 4) {
                            if (area[scanRow + 1][scanCol] == mark || area[scanRow + 1][scanCol] == 4) {
                                int checkRow = scanRow - 1;
                                int checkCol = scanCol;
                                boolean inside = false;
                                for (int index = 0; !inside && index < fillRects.size(); index++) {
                                    int[] rect = (int[]) fillRects.elementAt(index);
                                    if (checkRow >= rect[1] - 5 && checkRow < rect[1] - 5 + rect[3]
                                            && checkCol >= rect[0] - 5 && checkCol < rect[0] - 5 + rect[2]) {
                                        inside = true;
                                    }
                                }
                                if (inside) {
                                    fillStart = scanCol;
                                } else {
                                    state = 20;
                                }
                            }
                        } else {
                            int checkRow = scanRow - 1;
                            int checkCol = scanCol - 1;
                            boolean inside = false;
                            for (int index = 0; !inside && index < fillRects.size(); index++) {
                                int[] rect = (int[]) fillRects.elementAt(index);
                                if (checkRow >= rect[1] - 5 && checkRow < rect[1] - 5 + rect[3]
                                        && checkCol >= rect[0] - 5 && checkCol < rect[0] - 5 + rect[2]) {
                                    inside = true;
                                }
                            }
                            if (!inside) {
                                fillStart = scanCol;
                            } else {
                                state = 20;
                            }
                        }
                        scanCol += 3;
                        continue;
                    }
                    // Skips free cells outside the side until the next edge, then returns to -1
                    // without advancing, so that edge is re-examined as a possible opening.
                    if (state == 20) {
                        if (area[scanRow][scanCol] != 4 && area[scanRow][scanCol] != mark) {
                            scanCol += 3;
                            continue;
                        }
                        fillStart = -1;
                    }
                    continue;
                }
                scanCol += 3;
            }
        }
    }

    // Mode 1 walks along the border, mode 2 draws a cut through the free area.
    private void movePlayer() {
        // Mode 1: one 3-pixel step along the border per frame, or the start of a cut when the
        // chosen side is free.
        if (mode == 1) {
            if (nextTurn == 0) {
                if (playerX != 5 && area[gridY][gridX - 1] == 1) {
                    playerX -= 3;
                    gridX -= 3;
                } else if (area[gridY][gridX - 1] == 0) {
                    mode = 2;
                    cutStartX = playerX;
                    cutStartY = playerY;
                    playerX--;
                    gridX--;
                    int[] point = {playerX, playerY};
                    trace.addElement(point);
                    previousTurn = nextTurn;
                    area[gridY][gridX] = 4;
                    area[gridY][gridX - 1] = 4;
                    // If the cell 3 away is border again, the free gap was two cells wide and the
                    // cut ends at once on that border cell.
                    if (area[gridY][gridX - 2] == 1) {
                        int[] endPoint = {playerX - 2, playerY};
                        trace.addElement(endPoint);
                        cutCompleted = true;
                        cutDirection = 0;
                        clearKeys();
                    }
                    // That cell is set to 4 even when it was border; completeCut writes the border
                    // back as 1.
                    area[gridY][gridX - 2] = 4;
                    playerX -= 2;
                    gridX -= 2;
                    nextTurn = -1;
                    return;
                }
                // After a border step, a free cell next in line clears the keys, so a held key
                // stops the ship there instead of carrying it into the field; a fresh press starts
                // the cut.
                if (playerX != 5 && area[gridY][gridX - 1] == 0) {
                    clearKeys();
                }
                nextTurn = -1;
                return;
            }
            if (nextTurn == 1) {
                if (playerX != 170 && area[gridY][gridX + 1] == 1) {
                    playerX += 3;
                    gridX += 3;
                } else if (area[gridY][gridX + 1] == 0) {
                    // Cuts starting right, up or down repeat the left-hand sequence on their own
                    // axis.
                    mode = 2;
                    cutStartX = playerX;
                    cutStartY = playerY;
                    playerX++;
                    gridX++;
                    int[] point = {playerX, playerY};
                    trace.addElement(point);
                    previousTurn = nextTurn;
                    area[gridY][gridX] = 4;
                    area[gridY][gridX + 1] = 4;
                    if (area[gridY][gridX + 2] == 1) {
                        int[] endPoint = {playerX + 2, playerY};
                        trace.addElement(endPoint);
                        cutCompleted = true;
                        cutDirection = 1;
                        clearKeys();
                    }
                    area[gridY][gridX + 2] = 4;
                    playerX += 2;
                    gridX += 2;
                    nextTurn = -1;
                    return;
                }
                if (playerX != 170 && area[gridY][gridX + 1] == 0) {
                    clearKeys();
                }
                nextTurn = -1;
                return;
            }
            if (nextTurn == 2) {
                if (playerY != 5 && area[gridY - 1][gridX] == 1) {
                    playerY -= 3;
                    gridY -= 3;
                } else if (area[gridY - 1][gridX] == 0) {
                    mode = 2;
                    cutStartX = playerX;
                    cutStartY = playerY;
                    playerY--;
                    gridY--;
                    int[] point = {playerX, playerY};
                    trace.addElement(point);
                    previousTurn = nextTurn;
                    area[gridY][gridX] = 4;
                    area[gridY - 1][gridX] = 4;
                    if (area[gridY - 2][gridX] == 1) {
                        int[] endPoint = {playerX, playerY - 2};
                        trace.addElement(endPoint);
                        cutCompleted = true;
                        cutDirection = 2;
                        clearKeys();
                    }
                    area[gridY - 2][gridX] = 4;
                    playerY -= 2;
                    gridY -= 2;
                    nextTurn = -1;
                    return;
                }
                if (playerY != 5 && area[gridY - 1][gridX] == 0) {
                    clearKeys();
                }
                nextTurn = -1;
                return;
            }
            if (nextTurn == 3) {
                if (playerY != 182 && area[gridY + 1][gridX] == 1) {
                    playerY += 3;
                    gridY += 3;
                } else if (area[gridY + 1][gridX] == 0) {
                    mode = 2;
                    cutStartX = playerX;
                    cutStartY = playerY;
                    playerY++;
                    gridY++;
                    int[] point = {playerX, playerY};
                    trace.addElement(point);
                    previousTurn = nextTurn;
                    area[gridY][gridX] = 4;
                    area[gridY + 1][gridX] = 4;
                    if (area[gridY + 2][gridX] == 1) {
                        int[] endPoint = {playerX, playerY + 2};
                        trace.addElement(endPoint);
                        cutCompleted = true;
                        cutDirection = 3;
                        clearKeys();
                    }
                    area[gridY + 2][gridX] = 4;
                    playerY += 2;
                    gridY += 2;
                    nextTurn = -1;
                    return;
                }
                if (playerY != 182 && area[gridY + 1][gridX] == 0) {
                    clearKeys();
                }
                nextTurn = -1;
                return;
            }
        } else if (mode == 2) {
            if (nextTurn == 0) {
                playerX -= 3;
                gridX -= 3;
                if (area[gridY][gridX] == 1) {
                    int[] point = {playerX, playerY};
                    trace.addElement(point);
                    cutCompleted = true;
                    // Finishing the cut also stops any blood chasing the ship.
                    bloodRunning = false;
                    cutDirection = 0;
                    clearKeys();
                }
                nextTurn = -1;
                area[gridY][gridX] = 4;
                area[gridY][gridX + 1] = 4;
                area[gridY][gridX + 2] = 4;
                area[gridY][gridX + 3] = 4;
            } else if (nextTurn == 1) {
                playerX += 3;
                gridX += 3;
                if (area[gridY][gridX] == 1) {
                    int[] point = {playerX, playerY};
                    trace.addElement(point);
                    cutCompleted = true;
                    bloodRunning = false;
                    cutDirection = 1;
                    clearKeys();
                }
                nextTurn = -1;
                area[gridY][gridX] = 4;
                area[gridY][gridX - 1] = 4;
                area[gridY][gridX - 2] = 4;
                area[gridY][gridX - 3] = 4;
            } else if (nextTurn == 2) {
                playerY -= 3;
                gridY -= 3;
                if (area[gridY][gridX] == 1) {
                    int[] point = {playerX, playerY};
                    trace.addElement(point);
                    cutCompleted = true;
                    bloodRunning = false;
                    cutDirection = 2;
                    clearKeys();
                }
                nextTurn = -1;
                area[gridY][gridX] = 4;
                area[gridY + 1][gridX] = 4;
                area[gridY + 2][gridX] = 4;
                area[gridY + 3][gridX] = 4;
            } else if (nextTurn == 3) {
                playerY += 3;
                gridY += 3;
                if (area[gridY][gridX] == 1) {
                    int[] point = {playerX, playerY};
                    trace.addElement(point);
                    cutCompleted = true;
                    bloodRunning = false;
                    cutDirection = 3;
                    clearKeys();
                }
                nextTurn = -1;
                area[gridY][gridX] = 4;
                area[gridY - 1][gridX] = 4;
                area[gridY - 2][gridX] = 4;
                area[gridY - 3][gridX] = 4;
            }
        }
    }

    private void drawTrace(Graphics graphics) {
        graphics.setColor(-1);
        for (int index = 0; index < trace.size() - 1; index++) {
            int[] start = (int[]) trace.elementAt(index);
            int[] end = (int[]) trace.elementAt(index + 1);
            graphics.drawLine(start[0], start[1], end[0], end[1]);
        }
        // The last segment runs from the final corner to the ship; trace is not empty in mode 2,
        // the only mode in which game calls this.
        int[] last = (int[]) trace.elementAt(trace.size() - 1);
        graphics.drawLine(last[0], last[1], playerX, playerY);
    }

    private void drawPlayer(Graphics graphics) {
        graphics.drawImage(shipImage, playerX, playerY, 3);
    }

    // Higher levels move the monsters several steps per frame.
    private void moveMonsters() {
        // Per frame the boss moves once at level 1, twice at level 2, three times at levels 3 and
        // 4 and four times at level 5. minion1 moves 2, 3 or 4 times (levels 1, 2 to 4, 5),
        // minion2 2, 3 or 4 (levels 1 to 2, 3, 4 to 5) and minion3 2, 3 or 4 (levels 1 to 3, 4,
        // 5).
        boss.move(playerX, playerY);
        if (level > 1) {
            boss.move(playerX, playerY);
        }
        if (level > 2) {
            boss.move(playerX, playerY);
        }
        if (level == 5) {
            boss.move(playerX, playerY);
        }
        if (minion1.alive) {
            minion1.move(playerX, playerY);
        }
        if (minion1.alive) {
            minion1.move(playerX, playerY);
        }
        if (level > 1 && minion1.alive) {
            minion1.move(playerX, playerY);
        }
        if (level == 5 && minion1.alive) {
            minion1.move(playerX, playerY);
        }
        if (minion2.alive) {
            minion2.move(playerX, playerY);
        }
        if (minion2.alive) {
            minion2.move(playerX, playerY);
        }
        if (level > 2 && minion2.alive) {
            minion2.move(playerX, playerY);
        }
        if (level > 3 && minion2.alive) {
            minion2.move(playerX, playerY);
        }
        if (minion3.alive) {
            minion3.move(playerX, playerY);
        }
        if (minion3.alive) {
            minion3.move(playerX, playerY);
        }
        if (level > 3 && minion3.alive) {
            minion3.move(playerX, playerY);
        }
        if (level == 5 && minion3.alive) {
            minion3.move(playerX, playerY);
        }
    }

    /**
     * Anchor 3 is HCENTER | VCENTER, so each sprite is centred on its monster's position.
     */
    private void drawMonsters(Graphics graphics) {
        graphics.drawImage(bossImage, boss.posX, boss.posY, 3);
        if (minion1.alive) {
            graphics.drawImage(minionImage, minion1.posX, minion1.posY, 3);
        }
        if (minion2.alive) {
            graphics.drawImage(minionImage, minion2.posX, minion2.posY, 3);
        }
        if (minion3.alive) {
            graphics.drawImage(minionImage, minion3.posX, minion3.posY, 3);
        }
    }

    private void drawBoxes(Graphics graphics) {
        boxTopLeft.draw(graphics);
        boxTopRight.draw(graphics);
        boxBottomLeft.draw(graphics);
        boxBottomRight.draw(graphics);
        boxCenter.draw(graphics);
    }

    private void drawBorder(Graphics graphics) {
        for (int index = 0; index < border.size(); index++) {
            int[] point = (int[]) border.elementAt(index);
            // The modulo joins the last corner back to the first, closing the polygon.
            int[] next = (int[]) border.elementAt((index + 1) % border.size());
            graphics.setColor(16776960);
            graphics.drawLine(point[0], point[1], next[0], next[1]);
        }
    }

    /**
     * Draws the cover picture once per uncaptured rectangle, clipped to it, always at the grid
     * origin (5, 5) so each clip shows the matching part of the picture.
     */
    private void drawCover(Graphics graphics) {
        for (int index = 0; index < regions.size(); index++) {
            int[] rect = (int[]) regions.elementAt(index);
            // The clip is reset to the whole 176 by 208 screen afterwards so later drawing is not
            // cut off.
            graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
            graphics.drawImage(coverImage, 5, 5, 20);
        }
        graphics.setClip(0, 0, 176, 208);
    }

    // Directions: 0 left, 1 right, 2 up, 3 down.
    private void readDirection() {
        // Mode 1 takes the first held direction in the order left, right, up, down, and a blocked
        // held direction leaves nextTurn unset instead of trying another. A direction is allowed
        // when the ship is not on that outer edge, the next cell is not captured (2), and the cell
        // 3 away is not 3.
        if (mode == 1) {
            if ((keys & 4) != 0) {
                if (playerX != 5 && area[gridY][gridX - 1] != 2 && area[gridY][gridX - 3] != 3) {
                    nextTurn = 0;
                    return;
                }
            } else if ((keys & 0x20) != 0) {
                if (playerX != 170 && area[gridY][gridX + 1] != 2 && area[gridY][gridX + 3] != 3) {
                    nextTurn = 1;
                    return;
                }
            } else if ((keys & 2) != 0) {
                if (playerY != 5 && area[gridY - 1][gridX] != 2 && area[gridY - 3][gridX] != 3) {
                    nextTurn = 2;
                    return;
                }
            } else if ((keys & 0x40) != 0 && playerY != 182 && area[gridY + 1][gridX] != 2
                    && area[gridY + 3][gridX] != 3) {
                nextTurn = 3;
                return;
            }
        } else if (mode == 2) {
            // Mode 2 refuses a step whose target cell, 3 away, is 3 or already trace (4), so a cut
            // cannot cross itself, and refuses the reverse of previousTurn.
            int turn;
            if ((keys & 4) != 0) {
                short cell = area[gridY][gridX - 3];
                if (cell == 3 || cell == 4 || previousTurn == 1) {
                    return;
                }
                // A change of direction stores the current position as a trace corner first.
                // Example: cutting left (previousTurn 0) and pressing up adds the ship position
                // and sets both turns to 2; pressing right instead is ignored.
                if (previousTurn != 0) {
                    int[] point = {playerX, playerY};
                    trace.addElement(point);
                }
                turn = 0;
            } else if ((keys & 0x20) != 0) {
                short cell = area[gridY][gridX + 3];
                if (cell == 3 || cell == 4 || previousTurn == 0) {
                    return;
                }
                if (previousTurn != 1) {
                    int[] point = {playerX, playerY};
                    trace.addElement(point);
                }
                turn = 1;
            } else if ((keys & 2) != 0) {
                short cell = area[gridY - 3][gridX];
                if (cell == 3 || cell == 4 || previousTurn == 3) {
                    return;
                }
                if (previousTurn != 2) {
                    int[] point = {playerX, playerY};
                    trace.addElement(point);
                }
                turn = 2;
            } else {
                if ((keys & 0x40) == 0) {
                    return;
                }
                short cell = area[gridY + 3][gridX];
                if (cell == 3 || cell == 4 || previousTurn == 2) {
                    return;
                }
                if (previousTurn != 3) {
                    int[] point = {playerX, playerY};
                    trace.addElement(point);
                }
                turn = 3;
            }
            nextTurn = turn;
            previousTurn = nextTurn;
        }
    }

    // kind 0 is the main menu, 1 the pause menu.
    private void showMenu(int kind) {
        // Loads the sound setting; on the first run the key's data record is created empty,
        // readRecord then yields null, and the default 3 is written and used.
        byte[] stored;
        int setting;
        if ((stored = readRecord("ses")) == null) {
            System.out.println("Yessssssss nullllllll");
            writeRecord("ses", intToBytes(3));
            setting = 3;
        } else {
            setting = bytesToInt(stored);
        }
        soundLevel = setting;
        // Starts or resumes the looping background tune at the loaded level; with level 0 nothing
        // plays.
        playTune(0, 0);
        screen = 0;
        // The main menu releases the game images, so a game cannot be resumed from it; the pause
        // menu keeps them.
        if (kind == 0) {
            releaseImages();
            if (splashImage == null) {
                splashImage = loadImage("/splash.png");
            }
            if (menuBackground == null) {
                menuBackground = loadImage("/trans.png");
            }
            menuLabels = MAIN_MENU;
        } else if (kind == 1) {
            if (menuBackground == null) {
                menuBackground = loadImage("/trans.png");
            }
            menuLabels = PAUSE_MENU;
        }
        menuKind = kind;
        // Width is the widest label plus 24 plus the width of "*  *" for the selection stars;
        // height fits 4 rows of font height plus 1, plus 10, e.g. 62 for a 12-pixel font, and the
        // box is centred on the canvas.
        menuWidth = Fonts.MENU_FONT.stringWidth(menuLabels[0]);
        for (int index = 1; index < menuLabels.length; index++) {
            int width;
            if ((width = Fonts.MENU_FONT.stringWidth(menuLabels[index])) > menuWidth) {
                menuWidth = width;
            }
        }
        visibleItems = 4;
        menuWidth += 24 + Fonts.MENU_FONT.stringWidth("*  *");
        menuHeight = (Fonts.MENU_FONT.getHeight() + 1) * visibleItems + 10;
        menuTop = getHeight() / 2 - menuHeight / 2;
        menuLeft = getWidth() / 2 - menuWidth / 2;
        menuSel = 0;
        menuScroll = 0;
        // Resets the idle timer so the main menu box shows for 5 s.
        lastKeyTime = System.currentTimeMillis();
        System.gc();
    }

    /**
     * Dropping the text reference lets drawTextScreen's input be collected once the screen is
     * left.
     */
    private static final void clearTextLines() {
        textLines = null;
        System.gc();
    }

    // kind 3 shows the rules, 4 the about screen.
    private final void showTextScreen(int kind) {
        screen = 1;
        textScreen = kind;
        textPage = 0;
        // On a 208-pixel-high canvas this is (208 - 25 - 20) / 10 = 16 lines per page.
        linesPerPage = (getHeight() - textTop - 20) / lineHeight;
        switch (textScreen) {
            case 3:
                textLines = RULES_TEXT;
                break;
            case 4:
                textLines = ABOUT_TEXT;
                break;
            default:
                break;
        }
        System.gc();
    }

    /**
     * lastPage is the last page index that holds lines: with 16 lines per page the 26 about lines
     * give pages 0 and 1, while an exact multiple such as 32 would first give 2 and is reduced to
     * 1.
     */
    private void drawTextScreen(Graphics graphics) {
        int lastPage = textLines.length / linesPerPage;
        if (textLines.length % linesPerPage == 0) {
            lastPage--;
        }
        // Left and right turn pages, clamped to 0 and lastPage; FIRE or key code -6 returns to the
        // main menu.
        if (keys != 0) {
            if ((keys & 4) != 0) {
                textPage--;
                if (textPage < 0) {
                    textPage = 0;
                }
            } else if ((keys & 0x20) != 0) {
                textPage++;
                if (textPage > lastPage) {
                    textPage = lastPage;
                }
            } else if ((keys & 0x100) != 0 || (keys & 0x200) != 0) {
                switch (textScreen) {
                    case 3:
                    case 4:
                        clearTextLines();
                        showMenu(0);
                        return;
                    default:
                        break;
                }
            }
        }
        int lineCount;
        // On the last page only the leftover lines are drawn; when that page is also page 0, the
        // count is capped at one page.
        if (textPage == lastPage) {
            lineCount = textLines.length - textPage * linesPerPage;
            if (textPage == 0) {
                lineCount = textLines.length < linesPerPage ? textLines.length : linesPerPage;
            }
        } else {
            lineCount = linesPerPage;
        }
        graphics.setColor(3815223);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(16777215);
        String title = "";
        switch (textScreen) {
            case 3:
                title = "KURALLAR";
                break;
            case 4:
                title = "ABOUT";
                break;
            default:
                break;
        }
        renderer.drawText(graphics, title, getWidth() / 2, 5, 17);
        graphics.setColor(16777215);
        for (int line = textPage * linesPerPage; line < textPage * linesPerPage + lineCount; line++) {
            renderer.drawText(graphics, textLines[line], getWidth() / 2,
                    textTop + (line - textPage * linesPerPage) * lineHeight, 17);
        }
        // Arrows appear only on the sides where another page exists.
        String arrows = (textPage > 0 ? "<" : " ") + "     " + (textPage < lastPage ? ">" : " ");
        renderer.drawText(graphics, arrows, getWidth() / 2, getHeight() - 5, 33);
    }

    /**
     * Draws the menu first and then handles this frame's keys, so a change of selection shows on
     * the next frame.
     */
    private void drawMenu(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        if (menuKind == 0) {
            if (splashImage != null) {
                graphics.drawImage(splashImage, 0, 0, 20);
            }
        }
        // the main menu hides itself after five idle seconds
        if (System.currentTimeMillis() - lastKeyTime < 5000L || menuKind == 1) {
            // Drawing is clipped to the menu box, so the centred background image only shows
            // inside it.
            graphics.setClip(menuLeft, menuTop, menuWidth, menuHeight);
            graphics.drawImage(menuBackground, getWidth() / 2, getHeight() / 2, 3);
            graphics.setColor(-1);
            graphics.drawRect(menuLeft, menuTop, menuWidth - 1, menuHeight - 1);
            graphics.setFont(Fonts.MENU_FONT);
            for (int row = 0; row < visibleItems; row++) {
                if (row + menuScroll < menuLabels.length) {
                    int itemY = menuTop + row * (Fonts.MENU_FONT.getHeight() + 1) + 5;
                    if (row + menuScroll == menuSel) {
                        graphics.setColor(16776960);
                        graphics.drawString("*", menuLeft + 2, itemY, 20);
                        graphics.drawString("*", menuLeft - 2 + menuWidth, itemY, 24);
                    }
                    // The "Ses" and "Dil" labels are never overwritten by updateMenuLanguage, so
                    // they identify the sound and language rows, which show the current setting
                    // instead of the label.
                    if (menuLabels[row + menuScroll].equals("Ses")) {
                        if (soundLevel == 0) {
                            graphics.drawString(soundOffTexts[language], getWidth() / 2, itemY, 17);
                        } else if (soundLevel == 1) {
                            graphics.drawString(volumeLowTexts[language], getWidth() / 2, itemY, 17);
                        } else if (soundLevel == 2) {
                            graphics.drawString(volumeNormalTexts[language], getWidth() / 2, itemY, 17);
                        } else if (soundLevel == 3) {
                            graphics.drawString(volumeHighTexts[language], getWidth() / 2, itemY, 17);
                        }
                    } else if (menuLabels[row + menuScroll].equals("Dil")) {
                        if (language == 0) {
                            graphics.drawString("Language : ENG", getWidth() / 2, itemY, 17);
                        } else if (language == 1) {
                            graphics.drawString("Dil : TUR", getWidth() / 2, itemY, 17);
                        } else if (language == 2) {
                            graphics.drawString("Langue : FRA", getWidth() / 2, itemY, 17);
                        } else if (language == 3) {
                            graphics.drawString("Sprache : GER", getWidth() / 2, itemY, 17);
                        } else if (language == 4) {
                            graphics.drawString("Lengua : ESP", getWidth() / 2, itemY, 17);
                        } else if (language == 5) {
                            graphics.drawString("???? : RUS", getWidth() / 2, itemY, 17);
                        }
                    } else {
                        graphics.drawString(menuLabels[row + menuScroll], getWidth() / 2, itemY, 17);
                    }
                    if (row + menuScroll == menuSel) {
                        graphics.setColor(-1);
                    }
                }
            }
        }
        // previousSel is compared with the new selection below to keep the selected label inside
        // the visible rows.
        int previousSel = menuSel;
        if (keys != 0) {
            if ((keys & 2) != 0) {
                // Moving up from 0 gives -1 because Java's % keeps the sign, and that wraps to the
                // last label; moving down wraps through the modulo.
                menuSel = (menuSel - 1) % menuLabels.length;
                if (menuSel < 0) {
                    menuSel = menuLabels.length - 1;
                }
            } else if ((keys & 0x40) != 0) {
                menuSel = (menuSel + 1) % menuLabels.length;
            } else if ((keys & 0x100) != 0 || (keys & 0x200) != 0) {
                if (menuKind == 0) {
                    switch (menuSel) {
                        case 0:
                            // The menu images are released before newGame loads the game images;
                            // playTune(-1, 1) then stops the menu music and records -1 as
                            // lastTune.
                            releaseMenuImages();
                            newGame();
                            playTune(-1, 1);
                            return;
                        case 1:
                            {
                                // Cycles the stored sound level 0, 1, 2, 3, 0 and saves it. Level
                                // 0 stops the player; 1 starts the background tune again; every
                                // nonzero level sets the volume to level * 33, e.g. 66 for level
                                // 2. If the record cannot be read the press does nothing.
                                byte[] stored;
                                if ((stored = readRecord("ses")) != null) {
                                    soundLevel = bytesToInt(stored);
                                    soundLevel++;
                                    soundLevel %= 4;
                                    writeRecord("ses", intToBytes(soundLevel));
                                    if (soundLevel == 0) {
                                        playTune(-1, 1);
                                        break;
                                    }
                                    if (soundLevel == 1) {
                                        playTune(0, 0);
                                    }
                                    if (volumeCtr != null) {
                                        volumeCtr.setLevel(soundLevel * 33);
                                    }
                                }
                                break;
                            }
                        case 2:
                            // The language index steps through 0 to 4 and the menu labels are
                            // rewritten for it.
                            language++;
                            language %= 5;
                            updateMenuLanguage();
                            break;
                        case 3:
                            releaseMenuImages();
                            showTextScreen(4);
                            return;
                        case 4:
                            midlet.exit();
                            return;
                        default:
                            break;
                    }
                } else if (menuKind == 1) {
                    // Continue returns to screen 4 with the game state untouched, Play Again
                    // starts over, and Main Menu goes through showMenu(0), which releases the game
                    // images.
                    switch (menuSel) {
                        case 0:
                            releaseMenuImages();
                            screen = 4;
                            playTune(-1, 1);
                            return;
                        case 1:
                            releaseMenuImages();
                            newGame();
                            playTune(-1, 1);
                            return;
                        case 2:
                            {
                                byte[] stored;
                                if ((stored = readRecord("ses")) != null) {
                                    soundLevel = bytesToInt(stored);
                                    soundLevel++;
                                    soundLevel %= 4;
                                    writeRecord("ses", intToBytes(soundLevel));
                                    if (soundLevel == 0) {
                                        playTune(-1, 1);
                                        break;
                                    }
                                    if (soundLevel == 1) {
                                        playTune(0, 0);
                                    }
                                    if (volumeCtr != null) {
                                        volumeCtr.setLevel(soundLevel * 33);
                                    }
                                }
                                break;
                            }
                        case 3:
                            menuSel = 0;
                            collectGarbage();
                            showMenu(0);
                            return;
                        case 4:
                            midlet.exit();
                            return;
                        default:
                            break;
                    }
                }
            }
        }
        // Wrapping from last to first resets the scroll; wrapping from first to last scrolls so
        // the last label sits in the bottom row, e.g. 5 labels and 4 rows give menuScroll 1.
        if (previousSel == menuLabels.length - 1 && menuSel == 0) {
            menuScroll = 0;
            menuSel = 0;
            return;
        }
        if (previousSel == 0 && menuSel == menuLabels.length - 1) {
            menuSel = menuLabels.length - 1;
            if (menuLabels.length >= visibleItems) {
                menuScroll = menuLabels.length - visibleItems;
            } else {
                menuScroll = 0;
            }
        } else if (previousSel > menuSel) {
            // Otherwise the window moves one row only when the selection leaves it: above
            // menuScroll going up, or onto row visibleItems going down. Example: selection 3 with
            // scroll 0 moving down to 4 gives 4 - 0 = 4, so menuScroll becomes 1.
            if (menuSel - menuScroll >= 0) {
                return;
            }
            menuScroll = menuScroll - 1;
        } else {
            if (menuSel - menuScroll != visibleItems) {
                return;
            }
            menuScroll = menuScroll + 1;
        }
    }

    /**
     * Writes the current language's labels into both menu arrays, leaving MAIN_MENU items 1 and 2
     * and PAUSE_MENU item 2 as the "Ses" and "Dil" markers.
     */
    private void updateMenuLanguage() {
        MAIN_MENU[0] = startGameTexts[language];
        MAIN_MENU[3] = aboutTexts[language];
        MAIN_MENU[4] = exitTexts[language];
        PAUSE_MENU[0] = continueTexts[language];
        PAUSE_MENU[1] = playAgainTexts[language];
        PAUSE_MENU[3] = mainMenuTexts[language];
        PAUSE_MENU[4] = exitTexts[language];
        // Only width and position are recomputed; the label count, and so menuHeight, does not
        // change.
        menuLabels = MAIN_MENU;
        menuWidth = Fonts.MENU_FONT.stringWidth(menuLabels[0]);
        for (int index = 1; index < menuLabels.length; index++) {
            int width;
            if ((width = Fonts.MENU_FONT.stringWidth(menuLabels[index])) > menuWidth) {
                menuWidth = width;
            }
        }
        menuWidth += 24 + Fonts.MENU_FONT.stringWidth("*  *");
        menuTop = getHeight() / 2 - menuHeight / 2;
        menuLeft = getWidth() / 2 - menuWidth / 2;
    }

    private void releaseMenuImages() {
        splashImage = null;
        menuBackground = null;
        collectGarbage();
    }

    private static void collectGarbage() {
        System.gc();
    }

    /**
     * Shows three logos for 16 frames each, about 0.8 s apiece, then opens the main menu once tick
     * passes 48. The logo image is reloaded on every frame.
     */
    private void drawSplash(Graphics graphics) {
        if (tick > 48L) {
            showMenu(0);
            return;
        }
        graphics.setColor(15954977);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        String logo;
        if (tick < 16L) {
            logo = "/akiza.png";
        } else if (tick < 32L) {
            logo = "/hdlogo.png";
        } else {
            logo = "/sylklogo.png";
        }
        graphics.drawImage(loadImage(logo), getWidth() / 2, getHeight() / 2, 3);
        System.gc();
    }

    /**
     * Returns the held key plus any press since the last read, then forgets the press, so a tap
     * counts for exactly one frame.
     */
    private static int readKeys() {
        int bits = pressedKeys | heldKeys;
        pressedKeys = 0;
        return bits;
    }

    /**
     * Clears both sets, so a key still held has no effect until it is pressed again.
     */
    private static void clearKeys() {
        heldKeys = 0;
        pressedKeys = 0;
    }

    // Soft keys get their own bits, everything else the bit of its game action.
    private int keyToBit(int keyCode) {
        // Game actions map to 1 << action: UP 2, LEFT 4, RIGHT 0x20, DOWN 0x40 and FIRE 0x100. Key
        // code -6 gives 0x200, -7 gives 0x400, KEY_NUM3 and KEY_NUM7 get their own high bits, and
        // KEY_NUM9 gives no bit.
        int bit;
        if (keyCode == -6) {
            bit = 512;
        } else if (keyCode == -7) {
            bit = 1024;
        } else if (keyCode == 0) {
            bit = 2048;
        } else if (keyCode == 0) {
            bit = 4096;
        } else if (keyCode == KEY_NUM3) {
            bit = 32768;
        } else if (keyCode == KEY_NUM7) {
            bit = 65536;
        } else {
            if (keyCode == KEY_NUM9) {
                return 0;
            }
            bit = 1 << getGameAction(keyCode);
        }
        return bit;
    }

    /**
     * Replaces rather than adds to heldKeys, so only the latest key counts as held, and records
     * the press for the next frame.
     */
    public final void keyPressed(int keyCode) {
        lastKeyTime = System.currentTimeMillis();
        heldKeys = keyToBit(keyCode);
        pressedKeys = heldKeys;
    }

    /**
     * Clearing only the released key's bit leaves a newer held key in place.
     */
    public final void keyReleased(int keyCode) {
        heldKeys &= ~keyToBit(keyCode);
    }

    // action 0 plays the tune, 1 stops the current one.
    private void playTune(int tune, int action) {
        // Action 0 with sound off does nothing. A repeated tune with a player present is started
        // again without rebuilding; any other tune closes the old player and creates, realizes,
        // prefetches and starts a new one, and tune 0 loops without end through setLoopCount(-1).
        try {
            if (action == 0) {
                if (soundLevel == 0) {
                    return;
                }
                if (lastTune == tune && midi != null) {
                    midi.start();
                } else {
                    if (midi != null) {
                        midi.close();
                        midi = null;
                        System.gc();
                    }
                    if (tune == 0) {
                        midi = Manager.createPlayer(getClass().getResourceAsStream("/background.mid"), "audio/midi");
                    } else if (tune == 1) {
                        midi = Manager.createPlayer(getClass().getResourceAsStream("/win.mid"), "audio/midi");
                    } else if (tune == 2) {
                        midi = Manager.createPlayer(getClass().getResourceAsStream("/lost.mid"), "audio/midi");
                    } else if (tune == 3) {
                        midi = Manager.createPlayer(getClass().getResourceAsStream("/splash.mid"), "audio/midi");
                    } else if (tune == 4) {
                        midi = Manager.createPlayer(getClass().getResourceAsStream("/anahtar.mid"), "audio/midi");
                    } else if (tune == 5) {
                        midi = Manager.createPlayer(getClass().getResourceAsStream("/mantar.mid"), "audio/midi");
                    }
                    midi.realize();
                    midi.prefetch();
                    if (tune == 0) {
                        midi.setLoopCount(-1);
                    }
                    midi.start();
                    // The volume control of each new player is kept so the menu can change the
                    // level while it plays.
                    volumeCtr = (VolumeControl) midi.getControl("VolumeControl");
                    volumeCtr.setLevel(soundLevel * 33);
                }
            } else if (action == 1) {
                midi.stop();
            }
        } catch (Exception ex) {}
        // lastTune is set even for a stop, where callers pass -1, so the next play request
        // rebuilds the player from its resource.
        lastTune = tune;
    }

    /**
     * Only stores the base name and an empty cache; the stores "<name>_keys" and "<name>_db" are
     * opened, and created if missing, on each access.
     */
    private void initRecords(String recordStoreName) {
        this.recordStoreName = recordStoreName;
        recordKeyHash = new Hashtable<>();
        areIDsLoaded = false;
    }

    // Keys are stored in "<name>_keys" as key bytes followed by the record id in "<name>_db".
    private int getRecordId(String key) {
        // Returns the record id shared by the key's entry in the key store and its value in the
        // data store, or -1 if a store call fails. A new key gets id count + 1 and an empty data
        // record is added at the same time, keeping the ids of both stores in step.
        int result = -1;
        try {
            if (recordKeyHash.containsKey(key)) {
                return (Integer) recordKeyHash.get(key);
            }
            int id = -1;
            // entry holds the key bytes followed by 4 bytes for the id, filled in only when the
            // key is new.
            byte[] entry = new byte[key.getBytes().length + 4];
            System.arraycopy(key.getBytes(), 0, entry, 0, entry.length - 4);
            RecordStore keyStore = RecordStore.openRecordStore(new StringBuffer(String.valueOf(recordStoreName))
                    .append("_keys").toString(), true);
            int numRecords = keyStore.getNumRecords();
            boolean found = false;
            if (numRecords != 0) {
                // Record ids are visited from 1 to the record count, so every record is found only
                // while none has been deleted.
                for (int recordId = 1; recordId <= numRecords; recordId++) {
                    byte[] record = keyStore.getRecord(recordId);
                    String recordKey;
                    if ((recordKey = new String(record, 0, record.length - 4)).equals(key)) {
                        found = true;
                        id = recordId;
                        if (areIDsLoaded) {
                            break;
                        }
                        byte[] idBytes = new byte[4];
                        System.arraycopy(record, record.length - 4, idBytes, 0, 4);
                        // The id stored inside the entry is cached here, but the put after the
                        // loop replaces it with the scanned record id, which is the value
                        // returned.
                        Integer storedId = new Integer(bytesToInt(idBytes));
                        recordKeyHash.put(recordKey, storedId);
                    }
                }
            } else {
                id = 1;
            }
            areIDsLoaded = true;
            // A missing key is appended to the key store with the next id in its last 4 bytes.
            if (!found) {
                id = keyStore.getNumRecords() + 1;
                System.arraycopy(intToBytes(id), 0, entry, entry.length - 4, 4);
                keyStore.addRecord(entry, 0, entry.length);
            }
            result = id;
            recordKeyHash.put(key, new Integer(id));
            keyStore.closeRecordStore();
            if (!found) {
                RecordStore dataStore = RecordStore.openRecordStore(new StringBuffer(String.valueOf(recordStoreName))
                        .append("_db").toString(), true);
                // addRecord with length 0 creates an empty data record; getRecord returns null for
                // an empty record, which showMenu reads as no stored setting.
                dataStore.addRecord(new byte[1], 0, 0);
                dataStore.closeRecordStore();
            }
        } catch (Exception ex) {}
        return result;
    }

    /**
     * null data stores an empty record; if getRecordId failed with -1, setRecord throws inside the
     * try and nothing is written.
     */
    private void writeRecord(String key, byte[] data) {
        int id = getRecordId(key);
        try {
            RecordStore store = RecordStore.openRecordStore(new StringBuffer(String.valueOf(recordStoreName))
                    .append("_db").toString(), true);
            if (data == null) {
                store.setRecord(id, new byte[1], 0, 0);
            } else {
                store.setRecord(id, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {}
    }

    /**
     * Returns null both for an empty record and when any store call fails.
     */
    private byte[] readRecord(String key) {
        int id = getRecordId(key);
        try {
            RecordStore store = RecordStore.openRecordStore(new StringBuffer(String.valueOf(recordStoreName))
                    .append("_db").toString(), true);
            byte[] record = store.getRecord(id);
            store.closeRecordStore();
            return record;
        } catch (Exception ex) {
            return null;
        }
    }

    // Little-endian conversions.
    private static int bytesToInt(byte[] bytes) {
        // Any length other than 4 returns Integer.MIN_VALUE. Example: {3, 0, 0, 0} gives 3, since
        // the highest index is read first and ends in the top byte.
        int value = 0;
        if (bytes.length != 4) {
            return Integer.MIN_VALUE;
        }
        for (int index = bytes.length - 1; index >= 0; index--) {
            value = value << 8 | bytes[index] & 0xff;
        }
        return value;
    }

    /**
     * Lowest byte first, the inverse of bytesToInt. Example: 258 becomes {2, 1, 0, 0}.
     */
    private static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        for (int index = 0; index < bytes.length; index++) {
            bytes[index] = (byte) (value & 0xff);
            value >>>= 8;
        }
        return bytes;
    }
}
