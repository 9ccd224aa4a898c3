import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that drives the game by phase: each phase change swaps the loaded image set, and a
 * separate thread runs against it.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static ImageCache imageCache;

    public Panel firstMenu;

    public Panel choiceBox;

    GameMain gameMain;

    GameScene scene;

    Thread thread;

    int phase;

    int cursor;

    boolean running;

    boolean ready;

    Font bigFont;

    Font font;

    Image[] images;

    Image[] images2;

    int keyState;

    boolean busy;

    boolean autoplay;

    int cgIndex;

    GuideHelper guide;

    static boolean dialogOpen;

    boolean waiting;

    int frameCounter;

    DialogueBox dialog;

    int cursorIndex;

    HelpPage helpPage;

    Image strImage;

    int cgStep;

    String[] lines;

    String menuTitle;

    int lineIndex;

    Image backdrop;

    Image diaBackRed;

    Image diaBackRed2;

    Image titleA1;

    Image background;

    Image backgroundImage;

    Image foregroundImage;

    int portraitKind;

    int clothId;

    Image[] frames;

    int cgVariant;

    int favor;

    String pendingText;

    Image cgImage;

    Image cgBack;

    boolean[] cgUnlocked;

    Image menuBack;

    Image[] menuImages;

    Image[] aImages;

    Image[] mcImages;

    Image[] iconImages;

    boolean endingSeen;

    Image endImage;

    public Random random;

    boolean blinking;

    boolean choosing;

    int choiceType;

    int choiceCount;

    String[] choices;

    int choiceIndex;

    int keyRepeat;

    boolean skipNext;

    boolean paused;

    static StringBuffer inputBuffer;

    static int charIndex;

    static int inputPos;

    boolean cursorOn;

    boolean canType;

    int cursorCount;

    int charWidth;

    int charSpacing;

    private static String[] stringTable;

    private static byte[] data;

    private int checksum = 0;

    private int bufferSize;

    private long endTime;

    private static long elapsed;

    private static MIDlet midlet;

    private Image bufferImage;

    private byte magic = 2;

    private final byte[] sbox = new byte[256];

    private int bufferX;

    private int bufferY;

    private int bufferW;

    private int bufferH;

    private int cursorX;

    private int cursorY;

    private int digestH4;

    private long byteCount;

    private int bufferLength;

    private byte[] buffer;

    private int[] decodeInts;

    private static int decodeKey;

    private static int seed0 = -1331048618;

    private static long seed1 = -93731927;

    private static int seed2 = -77340701;

    private static long seed3 = 19526;

    private static int seed4 = 879563118;

    private static long seed5 = 788609846;

    private static int seed6 = 3172467;

    private static long seed7 = 1114323370;

    private static int seed8 = 466669607;

    private static long seed9 = -1061423889;

    private static int seed10 = 425081453;

    private static long seed11 = -2090542655;

    private static int seed12 = -121292138;

    private static long seed13 = 19526;

    private static int seed14 = 1788025160;

    private static long seed15 = 723370830;

    private static int seed16 = 118891393;

    private static long seed17 = 637866720;

    private static int seed18 = 1333439271;

    private static long seed19 = 1398651297;

    final static int CG_COUNT = 8;

    static {
        // The table sizes are fixed here, and the data block is read once for the whole class.
        stringTable = new String[20];
        data = new byte[8842];
        decodeKey = 0;
        imageCache = new ImageCache(140);
        inputBuffer = new StringBuffer();
        Object o = null;
        byte[] bs = new byte[8842];
        // Load the packed data block bundled as "/_bb"
        try {
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
            resourceAsStream.read(data);
            resourceAsStream.close();
        } catch (Exception e) {
        }
    }

    public GameCanvas(GameMain gameMain) {
        this.guide = new GuideHelper();
        // One flag per CG slot, as long as CG_COUNT (8); the CG phase sets these as images are
        // shown.
        this.cgUnlocked = new boolean[] {false, false, false, false, false,
            false, false, false};
        this.canType = true;
        this.cursorCount = 1;
        this.running = true;
        this.ready = true;
        this.bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                    Font.SIZE_LARGE);
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                 Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                     Font.SIZE_MEDIUM);
        this.gameMain = gameMain;
        this.thread = new Thread(this);
        this.thread.start();
        this.cursor = 0;
        setFullScreenMode(true);
        Object o = null;
        long l = 0L;
        Object o1 = null;
        this.random = new Random(getTimeMillis());
        this.phase = 0;
        this.loadStateImages();
        // Number of wide glyphs that fit in 200 pixels, e.g. a 12-pixel glyph gives 16, and
        // charSpacing then 32.
        this.charWidth = 200 / this.font.stringWidth("光");
        this.charSpacing = this.charWidth * 2;
        Checker checker;
        if ( (checker = new Checker(this)).isEnabled()) {
            checker.start();
        }
    }

    /**
     * Frees the previous phase's images and then loads only those the current phase draws. ready
     * stays false until the load ends. Phases not listed here load nothing.
     */
    private void loadStateImages() {
        this.ready = false;
        // Releasing first keeps at most one phase's image set in memory at a time.
        this.releaseStateImages();
        switch (this.phase) {
            case 0:
                images = new Image[2];
                for (int i = 0; i < 0 + 2; i++) {
                    images[i - 0] = loadImage("/title/log_" + String.valueOf(i) +
                                              ".png");
                }
                break;
            case 1:
                images2 = new Image[3];
                for (int i = 0; i < 0 + 3; i++) {
                    images2[i - 0] = loadImage("/title/music_" +
                                               String.valueOf(i) + ".png");
                }
                break;
            case 2:
                menuBack = loadImage("/title/menuback.png");
                menuImages = new Image[8];
                for (int i = 0; i < menuImages.length; i++) {
                    menuImages[i] = loadImage("/title/menu" + String.valueOf(i) +
                                              ".png");
                }
                aImages = new Image[2];
                for (int i = 0; i < 0 + aImages.length; i++) {
                    aImages[i - 0] = loadImage("/title/A" +
                                               String.valueOf(i) + ".png");
                }
                // With autoplay, the menu plays track 0; otherwise the guide player is stopped.
                if (this.autoplay) {
                    this.playMusicTrack(0);
                } else {
                    this.guide.stop();
                }
                break;
            case 3:
                iconImages = new Image[2];
                for (int i = 0; i < 0 + 2; i++) {
                    iconImages[i - 0] = loadImage("/title/icon" +
                                                  String.valueOf(i) +
                                                  ".png");
                }
                diaBackRed = loadImage("/dia/r_back.png");
                backdrop = loadImage("/dia/n_back.png");
                diaBackRed2 = loadImage("/dia/r_back0.png");
                titleA1 = loadImage("/title/A1.png");
                // The script loads after this phase's images.
                this.loadScript();
                if (this.autoplay) {
                    // Track 1 plays until the ending has been seen, then track 3.
                    if (!this.endingSeen) {
                        this.playMusicTrack(1);
                    }
                    else {
                        this.playMusicTrack(3);
                    }
                }
                break;
            case 7:
                // First CGs go to even slots (0, 2, 4, 6) and second CGs to odd slots. Only steps
                // 7, 10, 13, 16 and 20 load anything.
                if (cgStep == 7) {
                    cgImage = loadImage("/CG/cg01.png");
                    cgBack = loadImage("/title/back.png");
                    cgUnlocked[0] = true;
                }
                else if (cgStep == 10) {
                    cgImage = loadImage("/CG/cg11.png");
                    cgBack = loadImage("/title/back.png");
                    cgUnlocked[2] = true;
                }
                else if (cgStep == 13) {
                    cgImage = loadImage("/CG/cg21.png");
                    cgBack = loadImage("/title/back.png");
                    cgUnlocked[4] = true;
                }
                else if (cgStep == 16) {
                    cgImage = loadImage("/CG/cg31.png");
                    cgBack = loadImage("/title/back.png");
                    cgUnlocked[6] = true;
                }
                else if (cgStep == 20) {
                    // Variants 0 to 3 unlock slots 5, 3, 1 and 7. Any other variant leaves cgImage
                    // null.
                    switch (this.cgVariant) {
                        case 0:
                            cgImage = loadImage("/CG/cg22.png");
                            cgBack = loadImage("/title/back.png");
                            cgUnlocked[5] = true;
                            break;
                        case 1:
                            cgImage = loadImage("/CG/cg12.png");
                            cgBack = loadImage("/title/back.png");
                            cgUnlocked[3] = true;
                            break;
                        case 2:
                            cgImage = loadImage("/CG/cg02.png");
                            cgBack = loadImage("/title/back.png");
                            cgUnlocked[1] = true;
                            break;
                        case 3:
                            cgImage = loadImage("/CG/cg32.png");
                            cgBack = loadImage("/title/back.png");
                            cgUnlocked[7] = true;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 8:
                endImage = loadImage("/title/end.png");
                break;
            case 9:
                strImage = loadImage("/title/str.png");
                break;
            case 10:
                // aImages is also used by phase 2, which loads different files into it.
                aImages = new Image[2];
                for (int i = 0; i < 0 + aImages.length; i++) {
                    aImages[i - 0] = loadImage("/title/r" + String.valueOf(i) + ".png");
                }
                // Selects the first unlocked slot. If none is unlocked, cgIndex keeps its previous
                // value.
                for (int i = 0; i < CG_COUNT; i++) {
                    if (this.cgUnlocked[i]) {
                        this.cgIndex = i;
                        break;
                    }
                }
                this.loadCgImages();
                break;
            default:

        }
        this.ready = true;
    }

    /**
     * Also resets the text-entry state, so every phase change starts with an empty input and the
     * cursor hidden. mcImages are not cleared here and survive phase changes.
     */
    private void releaseStateImages() {
        endImage = null;
        cgImage = null;
        cgBack = null;
        iconImages = null;
        strImage = null;
        helpPage = null;
        aImages = null;
        menuBack = null;
        menuImages = null;
        images = null;
        images2 = null;
        diaBackRed = null;
        backdrop = null;
        diaBackRed2 = null;
        titleA1 = null;
        background = null;
        lines = null;
        menuTitle = null;
        backgroundImage = null;
        foregroundImage = null;
        frames = null;
        inputBuffer.delete(0, inputBuffer.length());
        charIndex = 0;
        inputPos = 0;
        canType = true;
        cursorOn = false;
        cursorCount = 1;
        System.gc();
    }

    /**
     * The track number is part of the file name, e.g. track 3 loads "/music3.mid".
     */
    public final void playMusicTrack(int track) {
        this.guide.load("/music" + String.valueOf(track) + ".mid");
        this.guide.play(true);
    }

    /**
     * Returns null when the image cannot be created and prints the path, so callers must allow for
     * a null entry.
     */
    public static Image loadImage(final String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (final Exception e) {
            System.out.println("name==" + path);
        }
        return image;
    }

    /**
     * Pairs with loadMcImages, because releasing phase images leaves these loaded.
     */
    public final void releaseMcImages() {
        this.mcImages = null;
        System.gc();
    }

    /**
     * Loads mc0 to mc2 into a new array each call, replacing any earlier set.
     */
    public final void loadMcImages() {
        this.mcImages = new Image[3];
        for (int i = 0; i < 0 + this.mcImages.length; i++) {
            this.mcImages[i - 0] = loadImage("/title/mc" + String.valueOf(i) + ".png");
        }
    }


}
