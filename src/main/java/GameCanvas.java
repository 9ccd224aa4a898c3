/*
 * Runs the whole game on one MIDP canvas, in two modes chosen by the static decodeKey. While
 * decodeKey is 0, the (MIDlet, int) constructor decrypts a bundled data block, paint shows the
 * image found in it, and run counts 32 fixed frames before raising decodeKey and telling the
 * MIDlet to load and start the game. After that, the tick thread of the (GameMain) constructor
 * wakes about every 50 ms, advances per-phase counters and calls repaint, while keyPressed changes
 * the same fields from the event thread. A screen change is usually requested by storing a
 * DialogueBox in transition and a code in destination; paint draws the box and, once it reports
 * finished, paintTransition switches phase, chapter and lineIndex and reloads images. Story text
 * comes from per-chapter script files whose lines carry markup that parseDialogue turns into
 * speaker, portrait, choice and letter state.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Canvas that drives the game by phase: each phase change swaps the loaded image set, and a
 * separate thread runs against it.
 *
 * One canvas draws every screen, picked by phase, on a fixed 240x320 layout. Phase 0 and 1 use
 * logoImages and musicImages, 2 uses the menu images, 3 is the story screen with dialog box or
 * choices, 4 shows a loading line, 5 hands drawing to scene, 6 shows pendingText, 7 and 10 show
 * cgImage, 8 shows endImage and 9 shows the help page.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Shared by getMirroredImage, which stores each mirrored image under "TI" plus its key;
     * created in the static block with the argument 140.
     */
    private static ImageCache imageCache;

    public Panel animationPanel;

    public Panel mapPanel;

    /**
     * Owner of the game; title menu entry 6 calls its exitGame.
     */
    GameMain gameMain;

    /**
     * Created by the phase 4 loading ticks. Several paintTransition destinations release it and
     * then set it to null. Phase 5 forwards keys, key releases, painting and updates to it.
     */
    GameScene scene;

    /**
     * The tick thread started by the (GameMain) constructor; run also uses this object as the
     * monitor for its 50 ms waits.
     */
    Thread thread;

    /**
     * Current screen, 0 to 10, read by paint, run and keyPressed. Each change is paired with a
     * loadStateImages call, except the step from phase 4 to 5, where run loads the images itself.
     */
    int phase;

    /**
     * Per-phase tick count whose range depends on phase: 0 to 20 for the logos, 0 to 4 for the
     * bobbing music prompt, 0 to 5 for the menu arrows and 0 to 25 while loading.
     */
    int counter;

    /**
     * run's tick loop continues while this is true.
     */
    boolean running;

    /**
     * Cleared for the duration of loadStateImages, so paint on the event thread draws nothing
     * while the image set is half swapped.
     */
    boolean ready;

    /**
     * Large bold font for the saving box, the loading line, the pendingText card and the empty
     * gallery label.
     */
    Font bigFont;

    /**
     * Small bold font for dialogue, choices and help pages; the width of one wide glyph in it sets
     * charsPerLine.
     */
    Font font;

    Image[] logoImages;

    Image[] musicImages;

    /**
     * Phase 1 cursor, 0 or 1. Confirming on 0 enters the menu with musicOn set and on 1 with it
     * cleared. paint draws the marker at x = 139 + 36 * musicChoice, so at 139 or 175.
     */
    int musicChoice;

    /**
     * Direction flag for the phase 1 bobbing: counter rises to 4 while it is set and falls to 0
     * while it is clear.
     */
    boolean bobbingDown;

    /**
     * Whether music should play; checked when phases 2, 3 and 5 load, and toggled from both the
     * title menu and the in-game menu.
     */
    boolean musicOn;

    /**
     * Cursor shared by the title menu (0 to 6), the in-game menu (0 to 3) and the gallery (0 to 7,
     * used directly as an index into cgUnlocked).
     */
    int selection;

    /**
     * Music player; playMusicTrack loads a /music<n>.mid file into it and stop silences it.
     */
    GuideHelper music;

    /**
     * Static flag for the in-game menu in phase 3. releaseStateImages does not touch it, so every
     * path that leaves the menu clears it itself.
     */
    static boolean menuOpen;

    /**
     * Set by key 7 in phase 3 to show the saving box; the run thread clears it after 20 ticks and
     * then runs a Checker check.
     */
    boolean saving;

    /**
     * Code read by paintTransition when the transition finishes. 0 to 20 start that chapter, 30
     * returns to the menu, 50 to 55 start loading, 100 to 106 start side chapters, 200 shows
     * pendingText, 300 shows a picture, 350 shows the end screen and 400 resumes the story. The
     * value stays set afterwards, and phase 3 reads it to hide the right icon and to ignore key 7.
     */
    int destination;

    /**
     * Active DialogueBox. While it is non-null, keyPressed ignores every key and paint draws the
     * box over the current screen.
     */
    DialogueBox transition;

    /**
     * Ticks since saving was set, counted by run in phase 3.
     */
    int saveTimer;

    /**
     * Paged text for phase 9 and for the help view inside the in-game menu; null means no help
     * page is showing.
     */
    HelpPage helpPage;

    /**
     * Full-screen backdrop drawn behind helpPage.
     */
    Image strImage;

    /**
     * Script number. loadScript reads /s/<chapter>.txt, and the branch jumps, end-of-script
     * destinations, picture unlocks and pendingText all switch on it.
     */
    int chapter;

    /**
     * Lines of the current script; each entry is replaced by its parsed text, without markup, when
     * it becomes current.
     */
    String[] lines;

    /**
     * Name shown on the plate above the dialogue box; null hides the plate.
     */
    String speakerName;

    /**
     * Index of the current line in lines; choices and branch jumps move it by more than one.
     */
    int lineIndex;

    Image nameBackground;

    /**
     * Dialogue box image; its own height decides where the box sits at the bottom of the screen.
     */
    Image diaBackRed;

    /**
     * Box image used in place of the dialogue box while choices are listed.
     */
    Image diaBackRed2;

    /**
     * Pointer drawn beside the selected choice.
     */
    Image titleA1;

    Image background;

    /**
     * Base portrait layer for the speaker, loaded by parseDialogue from /dia/<prefix>0.png.
     */
    Image portraitImage;

    /**
     * Expression layer, /dia/<prefix><face>.png, drawn last so it sits over the clothing.
     */
    Image faceImage;

    /**
     * Character group chosen by parseDialogue: 0 xy, 1 shl, 2 da, 3 shx and 4 jy, matching the
     * /dia file prefixes.
     */
    int portraitKind;

    /**
     * Clothing code from the "(n)" markup. Together with portraitKind it picks which clothImages
     * to load and where drawDialogBox places them.
     */
    int clothId;

    /**
     * Clothing layers for the current portraitKind and clothId, one to three images.
     */
    Image[] clothImages;

    /**
     * choiceIndex of the last type 1 choice. It drives the branch jumps and the rejoin step for
     * chapters 1, 5, 8, 11, 14 and 19, and picks which second picture chapter 20 unlocks.
     */
    int route;

    /**
     * Count of rewarded answers, reset only by destination 0; the chapter 19 ending leads to
     * chapter 20 only when it is exactly 5.
     */
    int favor;

    /**
     * Text shown centred in phase 6; destination 200 picks it from the chapter.
     */
    String pendingText;

    /**
     * Picture shown in phase 7 and in the gallery; null when nothing is loaded.
     */
    Image cgImage;

    /**
     * Small badge drawn at (194, 295) over cgImage.
     */
    Image cgBack;

    /**
     * One flag per gallery slot, CG_COUNT of them. Phase 7 sets the flag for the picture it shows,
     * and phase 10 reads the flags.
     */
    boolean[] cgUnlocked;

    Image menuBack;

    /**
     * Title menu entries: indexes 0 to 6 follow the menu, and 7 replaces entry 2 when music is
     * off.
     */
    Image[] menuImages;

    /**
     * Left and right arrows. Phase 2 loads /title/A0 and A1 into it, and phase 10 loads /title/r0
     * and r1.
     */
    Image[] arrowImages;

    /**
     * In-game menu images, as paint uses them: 0 is the box, 1 the music-off mark and 2 the
     * cursor.
     */
    Image[] mcImages;

    /**
     * Corner icons for phase 3; phase 5 reloads only the first.
     */
    Image[] iconImages;

    /**
     * Makes phase 3 load music track 3 instead of 1; every destination from 0 to 20 clears it.
     */
    boolean timeUp;

    Image endImage;

    /**
     * Seeded with getTimeMillis, which returns 0 while decodeKey is below 1, so a canvas built at
     * that stage always gets the same sequence; randomInt draws from it.
     */
    public Random random;

    /**
     * Set by a "^" in the current line; drawTypedText then uses red instead of the normal text
     * colour.
     */
    boolean isLetter;

    /**
     * True while a choice list replaces the dialogue box. parseDialogue sets it from "*n*" markup,
     * and a confirmed choice clears it.
     */
    boolean choosing;

    /**
     * Number between the asterisks of the choice markup. It decides whether route is recorded
     * (type 1) and which options add to favor (types 2 to 9).
     */
    int choiceType;

    /**
     * Number of options, from the "#n#" markup; choiceIndex wraps within it.
     */
    int choiceCount;

    /**
     * Option texts, filled in order from "/text/" markup.
     */
    String[] choices;

    /**
     * Selected option. It is kept after a choice is confirmed until the rejoin step uses it, and
     * is then reset to 0.
     */
    int choiceIndex;

    /**
     * Horizontal scroll of the selected option in pixels. drawChoices advances it by 2 on each
     * paint, and every cursor move resets it.
     */
    int choiceScroll;

    /**
     * Set by a confirmed choice, so that the next advance skips over the other replies.
     */
    boolean skipNext;

    /**
     * Set after a jump into a branch, so that the following advance moves back to the shared
     * script.
     */
    boolean rejoinPending;

    /**
     * Characters of the current line revealed so far. It is static and is cleared whenever a new
     * line or phase begins.
     */
    static StringBuffer typedText;

    /**
     * Length of typedText, which is also the index of the next character to reveal.
     */
    static int typedLength;

    /**
     * Typing pace counter from 0 to 2; drawTypedText adds a character in the call that brings it
     * to 2.
     */
    static int typeDelay;

    /**
     * Set by confirm while typing, to reveal the rest of the current page at once.
     */
    boolean revealPage;

    /**
     * When false, drawTypedText adds no characters one at a time.
     */
    boolean typingEnabled;

    /**
     * 1-based page of the current line; page n ends after charsPerPage * n characters.
     */
    int pageIndex;

    /**
     * Characters per text row, derived from the font width; used both to wrap rows and to size
     * pages.
     */
    int charsPerLine;

    /**
     * Two rows of text, the visible height of the box.
     */
    int charsPerPage;

    /**
     * Twenty slots. initResources fills them with the decimal text of the first 20 integers of the
     * decrypted block, paint then rewrites each with decodeString, and the isTampered checks hash
     * entries 6, 7 and 19.
     */
    private static String[] decodedStrings;

    /**
     * Raw bytes of the bundled /_bb resource; initResources replaces them with the decrypted
     * result and then drops them.
     */
    private static byte[] data;

    /**
     * Number of decodedStrings entries that paint has rewritten so far, 0 to 20.
     */
    private int checksum = 0;

    /**
     * Milliseconds per splash frame; run also adds exactly this to elapsed for each shown frame.
     */
    private int frameDelay;

    /**
     * Splash length in the same units as elapsed; with frameDelay 64 the splash lasts 2048 / 64 =
     * 32 shown frames.
     */
    private long endTime;

    /**
     * Static splash clock. It ends at exactly 2048 after the 32 frames and is subtracted in the
     * isTampered checks.
     */
    private static long elapsed;

    /**
     * MIDlet passed to the splash constructor; used for the Display and cast to GameMain by
     * initGameMain.
     */
    private static MIDlet midlet;

    /**
     * Image built from the decrypted block from offset 80 on, and centred on screen during the
     * splash.
     */
    private Image bufferImage;

    /**
     * Required first byte of the encrypted block; decryptData rejects any other value.
     */
    private byte magic = 2;

    /**
     * Permutation state of the RC4 stream cipher used by initCipher and streamXor.
     */
    private final byte[] sbox = new byte[256];

    /**
     * RC4 index i; bufferY holds j. Both are carried between streamXor calls so the key stream
     * continues where it stopped.
     */
    private int bufferX;

    private int bufferY;

    /**
     * bufferW, bufferH, cursorX, cursorY and digestH4 are the five SHA-1 chaining words.
     * resetDigest sets them and processBlock updates them.
     */
    private int bufferW;

    private int bufferH;

    private int cursorX;

    private int cursorY;

    private int digestH4;

    /**
     * Bits hashed in whole blocks, 512 per processBlock call; finishDigest adds the pending bytes
     * times 8.
     */
    private long byteCount;

    /**
     * Bytes waiting in buffer, 0 to 63, until a 64-byte block is complete.
     */
    private int bufferLength;

    /**
     * Partial 64-byte input block; finishDigest sets it to null after padding.
     */
    private byte[] buffer;

    /**
     * Eighty-word SHA-1 message schedule, reused by every processBlock call.
     */
    private int[] decodeInts;

    /**
     * Static stage counter: 0 during the splash, 1 once the splash ends, and 2 after the first
     * hideNotify at stage 1. paint, run, getTimeMillis, openResource and getVisibleDisplayable all
     * branch on it.
     */
    private static int decodeKey;

    private static int seed0 = -1331048618;

    private static long seed1 = -93731927;

    private static int seed2 = -77340701;

    private static long seed3 = 19526;

    private static int seed4 = 879563118;

    private static long seed5 = 788609846;

    /**
     * Expected hash for isTampered6; isTampered7 and isTampered19 use seed7 and seed19 in the same
     * way.
     */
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

    /**
     * Gallery size. It must equal the length of cgUnlocked, because every gallery loop indexes up
     * to this value.
     */
    final static int CG_COUNT = 8;

    static {
        // These fields are static, so they exist before either constructor runs and are shared by
        // every canvas instance.
        decodedStrings = new String[20];
        // Sized to hold the whole bundled resource in one array.
        data = new byte[8842];
        decodeKey = 0;
        imageCache = new ImageCache(140);
        typedText = new StringBuffer();
        Object o = null;
        byte[] bs = new byte[8842];
        // Load the packed data block bundled as "/_bb"
        try {
            // Any failure here is swallowed and leaves data zero-filled. decryptData then rejects
            // the block because its first byte is not magic, loadPayload returns null, and
            // initResources ends the MIDlet.
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
            resourceAsStream.read(data);
            resourceAsStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the canvas used after the splash: it starts the tick thread, switches to full
     * screen, loads the phase 0 logos and sizes the text layout.
     */
    public GameCanvas(GameMain gameMain) {
        this.music = new GuideHelper();
        // Eight flags, one per gallery slot; the length must match CG_COUNT.
        this.cgUnlocked = new boolean[] {false, false, false, false, false,
            false, false, false};
        this.typingEnabled = true;
        this.pageIndex = 1;
        this.running = true;
        this.ready = true;
        this.bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                    Font.SIZE_LARGE);
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                 Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                     Font.SIZE_MEDIUM);
        this.gameMain = gameMain;
        // thread is assigned before start because run synchronizes on this field. Until the lines
        // below run, run sees phase 0 and counter 0 from their defaults.
        this.thread = new Thread(this);
        this.thread.start();
        this.counter = 0;
        setFullScreenMode(true);
        this.random = new Random(getTimeMillis());
        this.phase = 0;
        this.loadStateImages();
        // Number of wide glyphs that fit in 200 pixels, e.g. a 12-pixel glyph gives 16, and
        // charsPerPage then 32.
        this.charsPerLine = 200 / this.font.stringWidth("光");
        this.charsPerPage = this.charsPerLine * 2;
        Checker checker = new Checker(this);
        if (checker.isEnabled()) {
            checker.start();
        }
    }

    /**
     * Swaps the loaded image set for the current phase. It clears ready, drops everything
     * releaseStateImages owns, loads what paint needs for the phase, and sets ready again. Callers
     * set phase first, and for phase 3 also chapter and lineIndex. Phases 4, 5 and 6 load nothing
     * here; run loads the phase 5 images itself.
     */
    private void loadStateImages() {
        this.ready = false;
        this.releaseStateImages();
        switch (this.phase) {
            case 0:
                // Two logos, /title/log_0.png and log_1.png, which paint shows in turn.
                logoImages = new Image[2];
                for (int i = 0; i < 2; i++) {
                    logoImages[i] = loadImage("/title/log_" + String.valueOf(i) +
                                              ".png");
                }
                break;
            case 1:
                // The prompt image, its caption and the marker.
                musicImages = new Image[3];
                for (int i = 0; i < 3; i++) {
                    musicImages[i] = loadImage("/title/music_" +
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
                arrowImages = new Image[2];
                for (int i = 0; i < arrowImages.length; i++) {
                    arrowImages[i] = loadImage("/title/A" +
                                               String.valueOf(i) + ".png");
                }
                // With musicOn, the menu plays track 0; otherwise the music player is stopped.
                if (this.musicOn) {
                    this.playMusicTrack(0);
                } else {
                    this.music.stop();
                }
                break;
            case 3:
                iconImages = new Image[2];
                for (int i = 0; i < 2; i++) {
                    iconImages[i] = loadImage("/title/icon" +
                                                  String.valueOf(i) +
                                                  ".png");
                }
                diaBackRed = loadImage("/dia/r_back.png");
                nameBackground = loadImage("/dia/n_back.png");
                diaBackRed2 = loadImage("/dia/r_back0.png");
                titleA1 = loadImage("/title/A1.png");
                // loadScript reads the file for chapter and parses lines[lineIndex], so both must
                // already hold the values wanted.
                this.loadScript();
                // With musicOn clear, nothing here starts or stops music, so whatever was playing
                // continues.
                if (this.musicOn) {
                    if (!this.timeUp) {
                        this.playMusicTrack(1);
                    }
                    else {
                        this.playMusicTrack(3);
                    }
                }
                break;
            case 7:
                // Each of chapters 7, 10, 13 and 16 shows the first picture of a pair and unlocks
                // its even slot. loadCgImages maps slot 2n to cg<n>1, so cg01 is slot 0 and cg31
                // is slot 6.
                if (chapter == 7) {
                    cgImage = loadImage("/CG/cg01.png");
                    cgBack = loadImage("/title/back.png");
                    cgUnlocked[0] = true;
                }
                else if (chapter == 10) {
                    cgImage = loadImage("/CG/cg11.png");
                    cgBack = loadImage("/title/back.png");
                    cgUnlocked[2] = true;
                }
                else if (chapter == 13) {
                    cgImage = loadImage("/CG/cg21.png");
                    cgBack = loadImage("/title/back.png");
                    cgUnlocked[4] = true;
                }
                else if (chapter == 16) {
                    cgImage = loadImage("/CG/cg31.png");
                    cgBack = loadImage("/title/back.png");
                    cgUnlocked[6] = true;
                }
                else if (chapter == 20) {
                    // Routes 0 to 3 unlock slots 5, 3, 1 and 7. Any other route leaves cgImage
                    // null.
                    switch (this.route) {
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
                // arrowImages is also used by phase 2, which loads different files into it.
                arrowImages = new Image[2];
                for (int i = 0; i < arrowImages.length; i++) {
                    arrowImages[i] = loadImage("/title/r" + String.valueOf(i) + ".png");
                }
                // Selects the first unlocked slot. If none is unlocked, selection keeps its previous
                // value.
                for (int i = 0; i < CG_COUNT; i++) {
                    if (this.cgUnlocked[i]) {
                        this.selection = i;
                        break;
                    }
                }
                // Loads the picture for the selection chosen just above.
                this.loadCgImages();
                break;
            default:

        }
        this.ready = true;
    }

    /**
     * Also resets the typing state, so every phase change starts with no text typed and the
     * page reveal off. mcImages are not cleared here and survive phase changes.
     */
    private void releaseStateImages() {
        endImage = null;
        cgImage = null;
        cgBack = null;
        iconImages = null;
        strImage = null;
        helpPage = null;
        arrowImages = null;
        menuBack = null;
        menuImages = null;
        logoImages = null;
        musicImages = null;
        diaBackRed = null;
        nameBackground = null;
        diaBackRed2 = null;
        titleA1 = null;
        background = null;
        lines = null;
        speakerName = null;
        portraitImage = null;
        faceImage = null;
        clothImages = null;
        // The typing state is static and lasts between lines unless cleared here, so the first
        // line of the next script starts typing from its first character.
        typedText.delete(0, typedText.length());
        typedLength = 0;
        typeDelay = 0;
        typingEnabled = true;
        revealPage = false;
        pageIndex = 1;
        // Requests a collection so the dropped images can be freed before the next set loads.
        System.gc();
    }

    /**
     * Reads the chapter's script, /s/<chapter>.txt (UTF-8, one dialogue line a text line), into
     * lines and prepares the current line as keyPressed does.
     */
    private void loadScript() {
        // The panel is built with 's' and 30 and opens the chapter's file by name; for chapter 3
        // that is "3.txt".
        Panel panel = new Panel('s', 30);
        try {
            java.io.DataInputStream in = panel.openStream(chapter + ".txt");
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            int b;
            // Reads one byte at a time into a growing buffer, so the whole file is in memory
            // before decoding. Decoding all at once keeps multi-byte UTF-8 characters intact.
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            String text = new String(bytes.toByteArray(), "UTF-8");
            java.util.Vector found = new java.util.Vector();
            int start = 0;
            // Splits on '\n'. After the last newline, one more line is taken up to the end, so
            // "a\nb" gives {"a", "b"} and "a\n" gives {"a", ""}. A trailing '\r' is removed, so
            // CRLF line ends give the same lines.
            for (int end = text.indexOf('\n'); start <= text.length(); end = text.indexOf('\n', start)) {
                String line = text.substring(start, end < 0 ? text.length() : end);
                found.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
                start = end < 0 ? text.length() + 1 : end + 1;
            }
            lines = new String[found.size()];
            found.copyInto(lines);
        } catch (Exception e) {
            // Errors are only printed.
            e.printStackTrace();
        }
        panel.close();
        // Only the current line is parsed now. Later lines are parsed when keyPressed reaches
        // them, so portraits are loaded one line at a time.
        lines[lineIndex] = parseDialogue(lines[lineIndex]);
    }

    /**
     * Loads the gallery's back badge and, when slot selection is unlocked, its picture: slot 2n is
     * /CG/cg<n>1.png and slot 2n+1 /CG/cg<n>2.png.
     */
    private void loadCgImages() {
        cgBack = loadImage("/title/back.png");
        // Example: selection 5 gives 5 / 2 = 2 and 5 % 2 + 1 = 2, so /CG/cg22.png. A locked slot
        // leaves cgImage null, and paint shows the placeholder text instead.
        cgImage = cgUnlocked[selection] ? loadImage("/CG/cg" + String.valueOf(selection / 2) + String.valueOf(selection % 2 + 1) + ".png") : null;
    }

    /**
     * Loads /music<track>.mid and plays it. The tracks used in this class are 0 for the title, 1
     * for the story, 2 for the scene and 3 for the story after timeUp.
     */
    public final void playMusicTrack(int track) {
        this.music.load("/music" + String.valueOf(track) + ".mid");
        this.music.play(true);
    }

    /**
     * On any failure, such as a missing resource, it prints the path and returns null. paint draws
     * most results without a null check, so the listed resources are expected to exist.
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
     * Called whenever the in-game menu closes; the menu images are the only ones that
     * releaseStateImages leaves alone.
     */
    public final void releaseMcImages() {
        this.mcImages = null;
        System.gc();
    }

    /**
     * Loaded before menuOpen is set, because paint draws mcImages[0] to mcImages[2] as soon as the
     * menu flag is on.
     */
    public final void loadMcImages() {
        this.mcImages = new Image[3];
        for (int i = 0; i < this.mcImages.length; i++) {
            this.mcImages[i] = loadImage("/title/mc" + String.valueOf(i) + ".png");
        }
    }



    /**
     * Handles one key for the current phase. After Math.abs, the digit keys '2', '4', '8', '6' and
     * '5' share cases with the small codes 1 to 5, code 6 opens the in-game menu, and code 7 acts
     * as back or save depending on the phase.
     */
    public final void keyPressed(int key) {
        // For example, key codes -5 and 5 both reach the same confirm case.
        int k = Math.abs(key);
        // Every key is ignored while a DialogueBox is showing. Each branch below that opens one
        // also sets destination, and that value is the only thing that differs between them, so
        // keep each pair together.
        if (transition != null)
            return;
        switch (phase) {
            case 1:
                // Both directions just toggle, since the only options are 0 and 1.
                switch (k) {
                    case 50: // '2'
                    case 1:
                    case 52: // '4'
                    case 3:
                        if (musicChoice > 0)
                            musicChoice--;
                        else
                            musicChoice = 1;
                        break;

                    case 56: // '8'
                    case 2:
                    case 54: // '6'
                    case 4:
                        if (musicChoice < 1)
                            musicChoice++;
                        else
                            musicChoice = 0;
                        break;

                    case 53: // '5'
                    case 5:
                    case 6:
                        // Choice 0 enters phase 2 with musicOn on, choice 1 with it off. Both
                        // reset musicChoice, bobbingDown and counter.
                        if (musicChoice == 0) {
                            musicOn = true;
                            phase = 2;
                            loadStateImages();
                            musicChoice = 0;
                            bobbingDown = false;
                            counter = 0;
                            return;
                        }
                        if (musicChoice == 1) {
                            musicOn = false;
                            phase = 2;
                            loadStateImages();
                            musicChoice = 0;
                            bobbingDown = false;
                            counter = 0;
                            return;
                        }
                        break;
                }
                break;

            case 2:
                switch (k) {
                    case 50: // '2'
                    case 1:
                    case 52: // '4'
                    case 3:
                        // The title menu has entries 0 to 6 and wraps at both ends. selection is
                        // shared with the in-game menu (0 to 3) and the gallery (0 to 7), and the
                        // exits from those set it back.
                        if (selection != 0)
                            selection--;
                        else
                            selection = 6;
                        break;

                    case 56: // '8'
                    case 2:
                    case 54: // '6'
                    case 4:
                        if (selection != 6)
                            selection++;
                        else
                            selection = 0;
                        break;

                    case 53: // '5'
                    case 5:
                    case 6:
                        // Entry 0 starts chapter 0 from scratch, 1 resumes the story after Checker
                        // applies its state, 2 toggles music, 3 opens the gallery, 4 and 5 show
                        // help pages, and 6 exits.
                        switch (selection) {
                            case 5:
                                counter = 0;
                                phase = 9;
                                loadStateImages();
                                // helpPage is created after loadStateImages because
                                // releaseStateImages sets it to null; if it were built first, it
                                // would be lost.
                                helpPage = new HelpPage();
                                helpPage.setText("=遊戲名稱=\n真夏月之館\n=遊戲版本= \nV1.0\n\n=公司資訊=\n範例工作室(ExampleSoft)\n客服專線：\n00-0000-0000\n客服時間：\nAM10:00~PM:6:00(非假日)\nWEB&WAP： www.examplesoft.example\n", font, 200, 290, 20, 40, 9, 12, "\n");
                                break;

                            case 4:
                                counter = 0;
                                phase = 9;
                                loadStateImages();
                                helpPage = new HelpPage();
                                helpPage.setText("遊戲幫助：\n按鍵設置：\n問答模式：\n方向鍵上：光標向上移動\n方向鍵下：光標向下移動\n確認鍵：\t確認選擇，答題\n遊戲模式：\n數字鍵2/方向鍵上：角色向上移動\n數字鍵8/方向鍵下：角色向下移動\n數字鍵4/方向鍵左：角色向左移動\n數字鍵6/方向鍵右：角色向右移動\n數位鍵5/確認鍵：確認選擇\n左功能鍵：調出系統功能表/確認選擇\n操作說明：\n遊戲分為2個模式第一個模式為戀愛模式，玩家只要回答女孩的問題即可過關。對話模式結束後為尋寶模式，尋寶模式中，玩家可以在各個已開放的房間中遊蕩，沒有開放的房間等待劇情延續，取得該房間的鑰匙即可進入。在房間中尋找相關的線索和劇情物品，收集到足夠的劇情物品即可過關。若角色未在規定時間內找到任務物品，則遊戲失敗。\n", font, 200, 290, 20, 40, 9, 12, "\n");
                                break;

                            case 3:
                                // The gallery opens on the first unlocked slot, which
                                // loadStateImages chooses.
                                phase = 10;
                                loadStateImages();
                                break;

                            case 6:
                                gameMain.exitGame();
                                break;

                            case 2:
                                // Entry 2 toggles musicOn. Turning it on starts track 0 and
                                // turning it off stops music; the return only skips the break.
                                musicOn = !musicOn;
                                if (musicOn) {
                                    playMusicTrack(0);
                                    return;
                                }
                                music.stop();
                                break;

                            case 1:
                                Checker checker = new Checker(this);
                                // State is applied and a transition opened only when check passes.
                                // Otherwise the key has no effect.
                                if (checker.check()) {
                                    checker.apply();
                                    counter = 0;
                                    // randomInt(6) gives the new DialogueBox a value from 0 to 5.
                                    // Destination 400 later returns to phase 3 without resetting
                                    // chapter or lineIndex.
                                    transition = new DialogueBox(randomInt(6));
                                    destination = 400;
                                }
                                break;

                            case 0:
                                counter = 0;
                                transition = new DialogueBox(randomInt(6));
                                destination = 0;
                                break;
                        }
                        break;
                }
                break;

            case 3:
                // While the menu is open, a choice is pending or saving is set, keys never reach
                // the line-advance code below. With only saving set they do nothing here.
                if (menuOpen || saving || choosing) {
                    if (choosing) {
                        switch (k) {
                            case 50: // '2'
                            case 1:
                            case 52: // '4'
                            case 3:
                                // Wraps over choiceCount options; with 3 options, moving back from
                                // 0 goes to 2. Each move resets choiceScroll.
                                if (choiceIndex != 0)
                                    choiceIndex--;
                                else
                                    choiceIndex = choiceCount - 1;
                                choiceScroll = 0;
                                break;

                            case 56: // '8'
                            case 2:
                            case 54: // '6'
                            case 4:
                                if (choiceIndex != choiceCount - 1)
                                    choiceIndex++;
                                else
                                    choiceIndex = 0;
                                choiceScroll = 0;
                                break;

                            case 53: // '5'
                            case 5:
                                switch (choiceType) {
                                    case 1:
                                        // Type 1 leaves favor alone. It records route, which
                                        // later drives the jumps and rejoin for chapter 1, 5, 8,
                                        // 11, 14 and 19.
                                        route = choiceIndex;
                                        // Example: route 2 moves from the choice line L to L + 3.
                                        lineIndex += route + 1;
                                        break;

                                    case 2:
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 1 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 3:
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 0 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 4:
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 0 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 5:
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 1 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 6:
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 1 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 7:
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 1 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 8:
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 1 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 9:
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 1 || choiceIndex == 2)
                                            favor++;
                                        break;
                                }
                                System.out.println("Favor = " + favor);
                                // After a choice the reply line is prepared exactly like a normal
                                // advance. The choice list is cleared, but choiceIndex is kept for
                                // the rejoinPending rejoin.
                                lines[lineIndex] = parseDialogue(lines[lineIndex]);
                                typedText.delete(0, typedText.length());
                                typedLength = 0;
                                typeDelay = 0;
                                typingEnabled = true;
                                revealPage = false;
                                pageIndex = 1;
                                choosing = false;
                                choiceType = 0;
                                choiceCount = 0;
                                choices = null;
                                choiceScroll = 0;
                                // The next confirm then jumps from the reply to L + c + 5 instead
                                // of showing the following reply.
                                skipNext = true;
                                break;
                        }
                    } else if (menuOpen)
                        if (helpPage == null) {
                            // In-game menu with no help page: entry 0 resumes, 1 toggles music, 2
                            // shows help and 3 returns to the title; the cursor wraps from 0 to 3
                            // and back.
                            switch (k) {
                                case 50: // '2'
                                case 1:
                                case 52: // '4'
                                case 3:
                                    selection--;
                                    if (selection == -1)
                                        selection = 3;
                                    break;

                                case 56: // '8'
                                case 2:
                                case 54: // '6'
                                case 4:
                                    selection++;
                                    if (selection == 4)
                                        selection = 0;
                                    break;

                                case 53: // '5'
                                case 5:
                                    // Entry 0 and key 7 close the menu, reset selection to 0 and
                                    // release the menu images.
                                    if (selection == 0) {
                                        selection = 0;
                                        menuOpen = false;
                                        releaseMcImages();
                                    } else if (selection == 1) {
                                        // Toggles musicOn like the title entry does, but starts
                                        // story track 1.
                                        musicOn = !musicOn;
                                        if (musicOn) {
                                            playMusicTrack(1);
                                            return;
                                        }
                                        music.stop();
                                    } else if (selection == 2) {
                                        // Shows help inside the menu: while menuOpen stays set,
                                        // paint draws strImage and helpPage over the menu box.
                                        strImage = GameCanvas.loadImage("/title/str.png");
                                        helpPage = new HelpPage();
                                        helpPage.setText("遊戲幫助：\n按鍵設置：\n問答模式：\n方向鍵上：光標向上移動\n方向鍵下：光標向下移動\n確認鍵：\t確認選擇，答題\n遊戲模式：\n數字鍵2/方向鍵上：角色向上移動\n數字鍵8/方向鍵下：角色向下移動\n數字鍵4/方向鍵左：角色向左移動\n數字鍵6/方向鍵右：角色向右移動\n數位鍵5/確認鍵：確認選擇\n左功能鍵：調出系統功能表/確認選擇\n操作說明：\n遊戲分為2個模式第一個模式為戀愛模式，玩家只要回答女孩的問題即可過關。對話模式結束後為尋寶模式，尋寶模式中，玩家可以在各個已開放的房間中遊蕩，沒有開放的房間等待劇情延續，取得該房間的鑰匙即可進入。在房間中尋找相關的線索和劇情物品，收集到足夠的劇情物品即可過關。若角色未在規定時間內找到任務物品，則遊戲失敗。\n", font, 200, 290, 20, 40, 9, 12, "\n");
                                    } else if (selection == 3) {
                                        // Returning to the title resets selection on both sides of
                                        // loadStateImages, then clears menuOpen, which
                                        // releaseStateImages does not touch.
                                        selection = 0;
                                        phase = 2;
                                        loadStateImages();
                                        selection = 0;
                                        menuOpen = false;
                                        releaseMcImages();
                                    }
                                    break;

                                case 7:
                                    selection = 0;
                                    menuOpen = false;
                                    releaseMcImages();
                                    break;
                            }
                        } else {
                            // With a help page open, left and right page through it, and key 7
                            // closes it back to the menu.
                            switch (k) {
                                case 50: // '2'
                                case 1:
                                case 52: // '4'
                                case 3:
                                    // Pages wrap between 1 and pageCount; with 3 pages, going back
                                    // from page 1 shows page 3.
                                    helpPage.page--;
                                    if (helpPage.page == 0)
                                        helpPage.page = helpPage.pageCount;
                                    helpPage.showPage(helpPage.page);
                                    break;

                                case 56: // '8'
                                case 2:
                                case 54: // '6'
                                case 4:
                                    helpPage.page++;
                                    if (helpPage.page == helpPage.pageCount + 1)
                                        helpPage.page = 1;
                                    helpPage.showPage(helpPage.page);
                                    break;

                                case 7:
                                    // Only the help page closes; menuOpen stays set, so the menu
                                    // shows again.
                                    helpPage = null;
                                    strImage = null;
                                    System.gc();
                                    break;
                            }
                        }
                    break;
                }
                // Story keys when no overlay is active: confirm reveals or advances text, 7 saves
                // and 6 opens the menu.
                switch (k) {
                    case 53: // '5'
                    case 5:
                        // Confirm advances only once the whole line is revealed (typedLength equals
                        // its length). Before that it flips typingEnabled and revealPage. On the last line
                        // there is nothing to advance to, so the script ends in a DialogueBox
                        // chosen by chapter.
                        if (typedLength == lines[lineIndex].length()) {
                            if (lineIndex < lines.length - 1) {
                                // Portrait state is cleared before the next line is parsed, so a
                                // line with no name or tag markup shows no portrait.
                                speakerName = null;
                                portraitImage = null;
                                faceImage = null;
                                clothImages = null;
                                System.gc();
                                // skipNext is tested before rejoinPending, and either one replaces the
                                // normal one-line advance. The branch jumps below run only on a
                                // plain advance.
                                if (!skipNext && !rejoinPending) {
                                    lineIndex++;
                                    // certain lines jump to the branch picked in the last choice
                                    if (chapter == 5) {
                                        if (lineIndex == 2 || lineIndex == 9) {
                                            // The net effect lands on the reached line plus
                                            // route. For example, reaching 9 with route 2
                                            // gives 11, then rejoinPending adds 4 - 2 and rejoins at 13.
                                            lineIndex--;
                                            lineIndex += route + 1;
                                            rejoinPending = true;
                                        }
                                    } else if (chapter == 8) {
                                        if (lineIndex == 9) {
                                            lineIndex--;
                                            lineIndex += route + 1;
                                            rejoinPending = true;
                                        }
                                    } else if (chapter == 11) {
                                        if (lineIndex == 12) {
                                            lineIndex--;
                                            lineIndex += route + 1;
                                            rejoinPending = true;
                                        }
                                    } else if (chapter == 14) {
                                        if (lineIndex == 10) {
                                            lineIndex--;
                                            lineIndex += route + 1;
                                            rejoinPending = true;
                                        }
                                    } else if (chapter == 19) {
                                        // Chapter 19 has three branch points. Each lands on the
                                        // reached line plus route and rejoins after 4 - route more
                                        // lines, so at the reached line plus 4 whatever the route.
                                        if (lineIndex == 2 || lineIndex == 15 || lineIndex == 33) {
                                            lineIndex--;
                                            lineIndex += route + 1;
                                            rejoinPending = true;
                                        }
                                    }
                                } else if (skipNext) {
                                    // A confirmed choice sets skipNext, so this advance jumps 4
                                    // lines past the chosen reply and sets rejoinPending. With the choice
                                    // at line L and option c picked, the reply is L+c+1 and this
                                    // lands on L+c+5.
                                    lineIndex += 4;
                                    skipNext = false;
                                    rejoinPending = true;
                                } else if (rejoinPending) {
                                    // Rejoins the shared script after a branch. For chapter 6, 9,
                                    // 12, 15 or 18 the step is 4 - choiceIndex, so every option
                                    // reaches L+9 (c=0 goes L+5 to L+9, c=2 goes L+7 to L+9). The
                                    // first group uses route instead, matching the jumps
                                    // above. Other steps only clear rejoinPending and leave lineIndex as
                                    // it is.
                                    if (chapter == 1 || chapter == 5 || chapter == 8 || chapter == 11 || chapter == 14 || chapter == 19)
                                        lineIndex += 4 - route;
                                    else
                                    if (chapter == 6 || chapter == 9 || chapter == 12 || chapter == 15 || chapter == 18)
                                        lineIndex += 4 - choiceIndex;
                                    choiceIndex = 0;
                                    rejoinPending = false;
                                }
                                // Parsing can set choosing from the new line; in that case paint
                                // shows the choice list next.
                                lines[lineIndex] = parseDialogue(lines[lineIndex]);
                                typedText.delete(0, typedText.length());
                                typedLength = 0;
                                typeDelay = 0;
                                typingEnabled = true;
                                revealPage = false;
                                pageIndex = 1;
                            } else {
                                // End of script. Chapters 0, 5, 8, 11, 14 and 17 lead to loading
                                // codes 50 to 55, chapters 7, 10, 13, 16 and 20 lead to the
                                // picture screen 300, and chapter 9 leads to the pendingText card
                                // 200. Side chapters 100 to 105 return to the menu, and chapters 1
                                // to 4, 6, 12, 15 and 18 lead to the next chapter. Any other
                                // chapter number opens nothing.
                                switch (chapter) {
                                    case 0:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 50;
                                        break;

                                    case 1:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 2;
                                        break;

                                    case 2:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 3;
                                        break;

                                    case 3:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 4;
                                        break;

                                    case 4:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 5;
                                        break;

                                    case 5:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 51;
                                        break;

                                    case 6:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 7;
                                        break;

                                    case 7:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 300;
                                        break;

                                    case 8:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 52;
                                        break;

                                    case 9:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 200;
                                        break;

                                    case 10:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 300;
                                        break;

                                    case 11:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 53;
                                        break;

                                    case 12:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 13;
                                        break;

                                    case 13:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 300;
                                        break;

                                    case 14:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 54;
                                        break;

                                    case 15:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 16;
                                        break;

                                    case 16:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 300;
                                        break;

                                    case 17:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 55;
                                        break;

                                    case 18:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 19;
                                        break;

                                    case 19:
                                        transition = new DialogueBox(randomInt(6));
                                        // Only a favor of exactly 5 leads on to chapter 20; values
                                        // of 4 and 6 both end at the end screen 350.
                                        if (favor == 5)
                                            destination = 20;
                                        else
                                            destination = 350;
                                        break;

                                    case 20:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 300;
                                        break;

                                    case 100:
                                    case 101:
                                    case 102:
                                    case 103:
                                    case 104:
                                    case 105:
                                        transition = new DialogueBox(randomInt(6));
                                        destination = 30;
                                        break;
                                }
                            }
                        } else if (typingEnabled) {
                            // The first confirm while typing pauses typing and asks drawTypedText
                            // to reveal the page; a second confirm resumes typing.
                            typingEnabled = false;
                            revealPage = true;
                        } else {
                            typingEnabled = true;
                            revealPage = false;
                        }
                        break;

                    case 7:
                        // Key 7 is ignored at these destination values. Otherwise it sets saving
                        // with saveTimer at 0, which blocks line advancing from then on.
                        if (destination == 100 || destination == 101 || destination == 102 || destination == 104 || destination == 105 || destination == 106)
                            break;
                        saving = true;
                        saveTimer = 0;
                        break;

                    case 6:
                        // Images are loaded before the flag is set because paint draws them as
                        // soon as menuOpen is true.
                        loadMcImages();
                        menuOpen = true;
                        break;
                }
                break;

            case 5:
                if (transition == null)
                    scene.onKey(k);
                break;

            case 7:
                if (k == 7) {
                    // In phase 7 only key 7 acts. chapter 20 picks 350, anything else 200.
                    if (chapter == 20) {
                        transition = new DialogueBox(randomInt(6));
                        destination = 350;
                    } else {
                        transition = new DialogueBox(randomInt(6));
                        destination = 200;
                    }
                }
                break;

            // In phase 8 any key, not just confirm, opens a transition.
            case 8:
                transition = new DialogueBox(randomInt(6));
                destination = 30;
                break;

            case 9:
                switch (k) {
                    case 50: // '2'
                    case 1:
                    case 52: // '4'
                    case 3:
                        // Same page wrapping as the help view in the in-game menu.
                        helpPage.page--;
                        if (helpPage.page == 0)
                            helpPage.page = helpPage.pageCount;
                        helpPage.showPage(helpPage.page);
                        break;

                    case 56: // '8'
                    case 2:
                    case 54: // '6'
                    case 4:
                        helpPage.page++;
                        if (helpPage.page == helpPage.pageCount + 1)
                            helpPage.page = 1;
                        helpPage.showPage(helpPage.page);
                        break;

                    case 7:
                        // Back to the title; loadStateImages releases helpPage and strImage on the
                        // way.
                        phase = 2;
                        loadStateImages();
                        break;
                }
                break;

            case 10:
                switch (k) {
                    case 52: // '4'
                    case 3:
                        // Finds the first unlocked picture. If the selection is already on it, this
                        // wraps to the last unlocked one; otherwise it moves to the nearest
                        // unlocked one before the selection. With nothing unlocked selection stays put,
                        // but images are still reloaded.
                        int num = 0;
                        for (int idx = 0; idx < CG_COUNT; idx++)
                            if (cgUnlocked[idx]) {
                                num = idx;
                                break;
                            }

                        if (selection != num) {
                            for (int i = selection - 1; i > -1; i--) {
                                if (!cgUnlocked[i])
                                    continue;
                                selection = i;
                                break;
                            }

                        } else {
                            for (int i = CG_COUNT - 1; i > -1; i--) {
                                if (!cgUnlocked[i])
                                    continue;
                                selection = i;
                                break;
                            }

                        }
                        loadCgImages();
                        break;

                    case 54: // '6'
                    case 4:
                        // Mirror of the left key. It finds the last unlocked slot, wraps to the
                        // first unlocked one when the selection is already there, and otherwise
                        // moves to the next unlocked slot after the selection. With slots 1, 3 and
                        // 6 unlocked, right from 3 goes to 6 and right from 6 goes to 1.
                        int num2 = 0;
                        for (int idx = CG_COUNT - 1; idx > -1; idx--)
                            if (cgUnlocked[idx]) {
                                num2 = idx;
                                break;
                            }

                        if (selection != num2) {
                            for (int j = selection + 1; j < CG_COUNT; j++) {
                                if (!cgUnlocked[j])
                                    continue;
                                selection = j;
                                System.out.println("num == " + j);
                                break;
                            }

                        } else {
                            for (int j = 0; j < CG_COUNT; j++) {
                                if (!cgUnlocked[j])
                                    continue;
                                selection = j;
                                System.out.println("num == " + j);
                                break;
                            }

                        }
                        loadCgImages();
                        break;

                    case 7:
                        // Leaving the gallery puts the title selection on entry 3, the one that opens
                        // it.
                        selection = 3;
                        phase = 2;
                        loadStateImages();
                        break;
                }
                break;

            // Phase 4, phase 0 and any phase not listed ignore keys.
            case 4:
            default:
                return;

            case 6:
                switch (k) {
                    case 53: // '5'
                    case 5:
                        // Confirm acts only at these chapter values; at others it does nothing.
                        if (chapter == 7) {
                            transition = new DialogueBox(randomInt(6));
                            destination = 8;
                        } else if (chapter == 9) {
                            transition = new DialogueBox(randomInt(6));
                            destination = 10;
                        } else if (chapter == 10) {
                            transition = new DialogueBox(randomInt(6));
                            destination = 11;
                        } else if (chapter == 13) {
                            transition = new DialogueBox(randomInt(6));
                            destination = 14;
                        } else if (chapter == 16) {
                            transition = new DialogueBox(randomInt(6));
                            destination = 17;
                        }
                        break;
                }
                break;
        }
    }


    /**
     * Releasing any key during phase 5 stops the scene's walking; other phases ignore releases.
     */
    public final void keyReleased(int keyCode) {
        switch (this.phase) {
            case 5:
                this.scene.stopWalking();
                break;
            default:
                break;
        }
    }

    public final void keyRepeated(int keyCode) {
    }

    /**
     * Draws one frame. Before the splash ends, it shows only the splash image and rewrites one
     * decodedStrings entry per call. Afterwards, when ready is set, it draws the screen for phase
     * and then lets paintTransition overlay and possibly finish the transition.
     */
    public final void paint(Graphics g) {
        if (decodeKey < 1) {
            // decode one stored string per repaint
            if (checksum < 20) {
                // checksum counts converted entries, so the conversion ends on the 20th splash
                // paint and later splash paints only draw.
                decodedStrings[checksum] = decodeString(decodedStrings[checksum]);
                checksum++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            if (bufferImage != null) {
                // Anchor 3 is HCENTER | VCENTER, so the centre of the image sits at the centre of
                // the canvas.
                g.drawImage(bufferImage, getWidth() / 2, getHeight() / 2, 3);
            }
        } else if (this.ready) {
            g.setColor(0, 0, 0);
            // The game layout is fixed at 240 by 320 whatever the canvas size; every clip reset in
            // this class returns to that rectangle.
            g.fillRect(0, 0, 240, 320);
            switch (this.phase) {
                case 0:
                    // A counter from 0 to 8 shows logoImages[0] and 9 to 19 shows logoImages[1]. At 20 or
                    // more only the black fill remains.
                    if (this.counter < 9) {
                        g.drawImage(this.logoImages[0], 0, 138, 0);
                        break;
                    } else if (this.counter < 20) {
                        g.drawImage(this.logoImages[1], 0, 138, 0);
                        break;
                    }
                    break;
                case 1:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    // The prompt bobs between y = 102 and y = 106 as counter swings from 0 to 4.
                    g.drawImage(this.musicImages[0], 11, this.counter + 102, 0);
                    g.drawImage(this.musicImages[1], 133, 139, 0);
                    g.drawImage(this.musicImages[2], (this.musicChoice * 36) + 139, 162, 0);
                    break;
                case 2:
                    g.drawImage(this.menuBack, 0, 0, 0);
                    // Entry 2 is swapped for menuImages[7] when musicOn is off, so menuImages
                    // needs at least 8 entries.
                    if (this.selection != 2 || this.musicOn) {
                        g.drawImage(this.menuImages[this.selection], 69, 279, 0);
                    } else {
                        g.drawImage(this.menuImages[7], 69, 279, 0);
                    }
                    // The two arrows move outward as counter grows. At counter 0 they sit at x=30
                    // and x=198, and at counter 5 at x=25 and x=203.
                    g.drawImage(this.arrowImages[0], 30 - this.counter, 283, 0);
                    g.drawImage(this.arrowImages[1], this.counter + 198, 283, 0);
                    break;
                case 3:
                    g.setFont(this.font);
                    if (this.background != null) {
                        g.drawImage(this.background, 0, 0, 0);
                    }
                    // Only one of the dialogue box and the choice list is drawn, chosen by
                    // choosing.
                    if (!this.choosing) {
                        drawDialogBox(g);
                    } else {
                        drawChoices(g);
                    }
                    // The corner icons show only when no overlay is up: no choice list, no menu,
                    // no saving box and no transition.
                    if (!(this.choosing || menuOpen || this.saving || this.transition != null)) {
                        // Each icon's own size places it flush with a bottom corner.
                        g.drawImage(this.iconImages[0], 0, 320 - this.iconImages[0].getHeight(), 0);
                        // The right icon is hidden for destination 100 to 102 and 104 to 106.
                        // These are the same values paintTransition turns into chapter 100 to 105.
                        if (!(this.destination == 100 || this.destination == 101 || this.destination == 102 || this.destination == 104 || this.destination == 105 || this.destination == 106)) {
                            g.drawImage(this.iconImages[1], 240 - this.iconImages[1].getWidth(), 320 - this.iconImages[1].getHeight(), 0);
                        }
                    }
                    if (menuOpen) {
                        // The box is centred by the width of mcImages[0], and the other menu parts
                        // use that same offset. The marker moves 30 pixels per entry, so selection 2
                        // puts it at y=156.
                        g.drawImage(this.mcImages[0], (240 - this.mcImages[0].getWidth()) / 2, 60, 0);
                        g.drawImage(this.mcImages[2], ((240 - this.mcImages[0].getWidth()) / 2) + 23, (this.selection * 30) + 96, 0);
                        if (!this.musicOn) {
                            g.drawImage(this.mcImages[1], ((240 - this.mcImages[0].getWidth()) / 2) + 98, 117, 0);
                        }
                        if (this.helpPage != null) {
                            g.drawImage(this.strImage, 0, 0, 0);
                            this.helpPage.drawPage(g, true);
                        }
                    }
                    if (this.saving) {
                        g.setFont(this.bigFont);
                        g.setColor(255, 255, 255);
                        // A white rectangle 2 pixels wider and taller than the black one gives a
                        // 1-pixel border. For a 60-pixel text and a 16-pixel font, the white box
                        // is 74 by 26 at (83, 147) and the black one is 72 by 24 at (84, 148).
                        g.fillRect((240 - (this.bigFont.stringWidth("儲存中...") + 14)) / 2, (320 - (this.bigFont.getHeight() + 10)) / 2, this.bigFont.stringWidth("儲存中...") + 14, this.bigFont.getHeight() + 10);
                        g.setColor(0, 0, 0);
                        g.fillRect((240 - (this.bigFont.stringWidth("儲存中...") + 12)) / 2, (320 - (this.bigFont.getHeight() + 8)) / 2, this.bigFont.stringWidth("儲存中...") + 12, this.bigFont.getHeight() + 8);
                        g.setColor(155, 155, 155);
                        // Grey text, then white text one pixel down and right, gives a shadow; the
                        // empty gallery label is drawn the same way.
                        g.drawString("儲存中...", (240 - this.bigFont.stringWidth("儲存中...")) / 2, (320 - this.bigFont.getHeight()) / 2, 0);
                        g.setColor(255, 255, 255);
                        g.drawString("儲存中...", ((240 - this.bigFont.stringWidth("儲存中...")) / 2) + 1, ((320 - this.bigFont.getHeight()) / 2) + 1, 0);
                        break;
                    }
                    break;
                case 4:
                    g.setFont(this.bigFont);
                    g.setColor(255, 255, 255);
                    // Right-aligned, 20 pixels in from the bottom-right corner.
                    g.drawString("LOADING...", (240 - this.bigFont.stringWidth("LOADING...")) - 20, (320 - this.bigFont.getHeight()) - 20, 0);
                    break;
                case 5:
                    this.scene.paint(g);
                    break;
                case 6:
                    g.setFont(this.bigFont);
                    g.setColor(255, 255, 255);
                    // pendingText must be non-null here, because stringWidth and drawString throw
                    // on null. paintTransition sets it only for some chapter values; otherwise the
                    // previous text stays.
                    g.drawString(this.pendingText, (240 - this.bigFont.stringWidth(this.pendingText)) / 2, (320 - this.bigFont.getHeight()) / 2, 0);
                    break;
                case 7:
                    g.drawImage(this.cgImage, 0, 0, 0);
                    g.drawImage(this.cgBack, 194, 295, 0);
                    break;
                case 8:
                    g.drawImage(this.endImage, 0, 0, 0);
                    break;
                case 9:
                    g.drawImage(this.strImage, 0, 0, 0);
                    this.helpPage.drawPage(g, true);
                    break;
                case 10:
                    // selection must be a valid index into cgUnlocked. An unlocked entry with a null
                    // cgImage shows only the arrows.
                    if (this.cgUnlocked[this.selection]) {
                        if (this.cgImage != null) {
                            g.drawImage(this.cgImage, 0, 0, 0);
                            g.drawImage(this.cgBack, 194, 295, 0);
                        }
                    } else {
                        g.setFont(this.bigFont);
                        g.setColor(125, 125, 125);
                        g.drawString("暫無圖片", (240 - this.bigFont.stringWidth("暫無圖片")) / 2, (320 - this.bigFont.getHeight()) / 2, 0);
                        g.setColor(255, 255, 255);
                        g.drawString("暫無圖片", ((240 - this.bigFont.stringWidth("暫無圖片")) / 2) + 1, ((320 - this.bigFont.getHeight()) / 2) + 1, 0);
                    }
                    // The arrows are drawn at y = 200 on both edges, whatever the state of the
                    // slot.
                    g.drawImage(this.arrowImages[0], 0, 200, 0);
                    g.drawImage(this.arrowImages[1], 240 - this.arrowImages[1].getWidth(), 200, 0);
                    break;
                default:
                    break;
            }
            // This runs after every screen while ready is true. The transition therefore overlays the
            // current phase, and its finishing changes state during a paint.
            paintTransition(g);
        }
    }

    /**
     * Lists the options in rows spaced font height + 3 apart from y = 217, each clipped to a
     * 135-pixel box at x = 60. It then outlines the selected row in red and puts the pointer at x
     * = 10. With a 14-pixel font, the rows start at 217, 234 and 251.
     */
    private void drawChoices(Graphics g) {
        g.drawImage(this.diaBackRed2, 0, 320 - this.diaBackRed2.getHeight(), 0);
        g.setColor(3215873);
        g.setFont(this.font);

        int i;
        for(i = 0; i < this.choiceCount; ++i) {
            if(this.choiceIndex == i) {
                // the selected choice scrolls horizontally inside its box
                g.setClip(60, 217 + i * (this.font.getHeight() + 3) - 3, 135, this.font.getHeight() + 3);
                g.drawString(this.choices[i], 60 - this.choiceScroll, 217 + i * (this.font.getHeight() + 3), 0);
                g.setClip(0, 0, 240, 320);
                // paint advances the scroll, so its speed follows the repaint rate. Once the text
                // has fully left the box, it restarts at -130, that is at x = 190, just inside the
                // right edge of the box.
                this.choiceScroll += 2;
                if(this.choiceScroll >= this.font.stringWidth(this.choices[i])) {
                    this.choiceScroll = -130;
                }
            } else {
                g.setClip(60, 217 + i * (this.font.getHeight() + 3) - 3, 135, this.font.getHeight() + 3);
                g.drawString(this.choices[i], 60, 217 + i * (this.font.getHeight() + 3), 0);
                g.setClip(0, 0, 240, 320);
            }
        }

        g.setColor(255, 0, 0);
        g.drawRect(60, 217 + this.choiceIndex * (this.font.getHeight() + 3) - 3, 135, this.font.getHeight() + 3);
        g.drawImage(this.titleA1, 10, 217 + this.choiceIndex * (this.font.getHeight() + 3), 0);
    }

    /**
     * The portrait is drawn back to front. portraitKind 0 to 4 pairs with clothId values in the
     * hundreds: 100s for kind 0 up to 500s for kind 4. Any other pairing draws no portrait, but
     * the box and text are still drawn. clothImages needs up to 3 entries, depending on the variant.
     */
    private void drawDialogBox(Graphics g) {
        if(this.portraitImage != null) {
            if(this.portraitKind == 0) {
                if(this.clothId == 100) {
                    g.drawImage(this.portraitImage, 85, 4, 0);
                    g.drawImage(this.clothImages[0], 116, 70, 0);
                    g.drawImage(this.clothImages[1], 86, 63, 0);
                    g.drawImage(this.faceImage, 152, 20, 0);
                } else if(this.clothId == 101) {
                    g.drawImage(this.portraitImage, 85, 4, 0);
                    g.drawImage(this.clothImages[0], 116, 70, 0);
                    g.drawImage(this.faceImage, 152, 20, 0);
                }
            } else if(this.portraitKind == 1) {
                if(this.clothId == 200) {
                    g.drawImage(this.portraitImage, 109, 16, 0);
                    // In this variant clothImages[2] takes the spot that the next variant gives to
                    // clothImages[0], so the frame order differs per clothId.
                    g.drawImage(this.clothImages[2], 111, 143, 0);
                    g.drawImage(this.clothImages[0], 124, 75, 0);
                    g.drawImage(this.clothImages[1], 109, 16, 0);
                    g.drawImage(this.faceImage, 139, 36, 0);
                } else if(this.clothId == 201) {
                    g.drawImage(this.portraitImage, 109, 16, 0);
                    g.drawImage(this.clothImages[0], 111, 143, 0);
                    g.drawImage(this.clothImages[1], 124, 75, 0);
                    g.drawImage(this.faceImage, 139, 36, 0);
                } else if(this.clothId == 202) {
                    g.drawImage(this.portraitImage, 109, 16, 0);
                    g.drawImage(this.clothImages[1], 125, 103, 0);
                    g.drawImage(this.clothImages[0], 111, 143, 0);
                    g.drawImage(this.faceImage, 139, 36, 0);
                }
            } else if(this.portraitKind == 2) {
                if(this.clothId == 300) {
                    g.drawImage(this.portraitImage, 109, 19, 0);
                    g.drawImage(this.clothImages[0], 119, 137, 0);
                    g.drawImage(this.clothImages[1], 115, 80, 0);
                    g.drawImage(this.clothImages[2], 117, 19, 0);
                    g.drawImage(this.faceImage, 144, 41, 0);
                } else if(this.clothId == 301) {
                    g.drawImage(this.portraitImage, 109, 19, 0);
                    g.drawImage(this.clothImages[0], 119, 137, 0);
                    g.drawImage(this.clothImages[1], 115, 80, 0);
                    g.drawImage(this.faceImage, 144, 41, 0);
                } else if(this.clothId == 302) {
                    g.drawImage(this.portraitImage, 109, 19, 0);
                    g.drawImage(this.clothImages[0], 135, 106, 0);
                    g.drawImage(this.clothImages[1], 119, 137, 0);
                    g.drawImage(this.faceImage, 144, 41, 0);
                } else if(this.clothId == 303) {
                    g.drawImage(this.portraitImage, 109, 19, 0);
                    g.drawImage(this.clothImages[0], 135, 106, 0);
                    g.drawImage(this.faceImage, 144, 41, 0);
                }
            } else if(this.portraitKind == 3) {
                if(this.clothId == 400) {
                    g.drawImage(this.portraitImage, 119, 12, 0);
                    g.drawImage(this.clothImages[0], 149, 125, 0);
                    g.drawImage(this.clothImages[1], 152, 70, 0);
                    g.drawImage(this.clothImages[2], 119, 12, 0);
                    g.drawImage(this.faceImage, 175, 44, 0);
                } else if(this.clothId == 401) {
                    g.drawImage(this.portraitImage, 119, 12, 0);
                    g.drawImage(this.clothImages[0], 149, 125, 0);
                    g.drawImage(this.clothImages[1], 152, 70, 0);
                    g.drawImage(this.faceImage, 175, 44, 0);
                } else if(this.clothId == 402) {
                    g.drawImage(this.portraitImage, 119, 12, 0);
                    g.drawImage(this.clothImages[0], 161, 94, 0);
                    g.drawImage(this.clothImages[1], 149, 125, 0);
                    g.drawImage(this.faceImage, 175, 44, 0);
                }
            } else if(this.portraitKind == 4) {
                if(this.clothId == 500) {
                    g.drawImage(this.portraitImage, 107, 21, 0);
                    g.drawImage(this.clothImages[0], 129, 120, 0);
                    g.drawImage(this.clothImages[1], 115, 82, 0);
                    g.drawImage(this.clothImages[2], 107, 21, 0);
                    g.drawImage(this.faceImage, 135, 39, 0);
                } else if(this.clothId == 501) {
                    g.drawImage(this.portraitImage, 107, 21, 0);
                    g.drawImage(this.clothImages[0], 129, 120, 0);
                    g.drawImage(this.clothImages[1], 115, 82, 0);
                    g.drawImage(this.faceImage, 135, 39, 0);
                } else if(this.clothId == 502) {
                    g.drawImage(this.portraitImage, 107, 21, 0);
                    g.drawImage(this.clothImages[0], 131, 100, 0);
                    g.drawImage(this.clothImages[1], 129, 120, 0);
                    g.drawImage(this.faceImage, 135, 39, 0);
                }
            }
        }

        // The box image is drawn after the speaker's name, so any overlap ends up under the box.
        drawSpeakerName(g, 0, 211);
        // The box is aligned to the bottom of the screen by its own height.
        g.drawImage(this.diaBackRed, 0, 320 - this.diaBackRed.getHeight(), 0);
        // Text is clipped from y = 260 down, so rows scrolled above 260 are hidden.
        g.setClip(0, 260, 240, 73);
        if(this.lines != null) {
            // Text starts at (12, 260), with rows font height + 3 apart; drawTypedText scrolls so
            // that the last two rows stay in this area.
            this.drawTypedText(g, this.lines[this.lineIndex], 12, 260, this.charsPerLine, this.font.getHeight() + 3);
        }
        g.setClip(0, 0, 240, 320);
    }

    // once the current transition has finished, switch to the state it leads to
    private void paintTransition(Graphics g) {
        // The transition stays open until it reports finished. The next state is then chosen by
        // destination.
        if(this.transition != null) {
            // The DialogueBox draws itself over the finished frame on every paint until it reports
            // finished.
            this.transition.paint(g);
            if(this.transition.finished) {
                // Values 0 to 20 go to phase 3 with chapter equal to destination. Of those, 1, 6,
                // 9, 12, 15 and 18 also drop the scene. 100 to 102 keep their number as chapter,
                // but 104 to 106 map to chapter 103 to 105.
                switch(this.destination) {
                    case 0:
                        this.timeUp = false;
                        this.chapter = 0;
                        // A new game starts without the favour and the reply state of the one left.
                        this.favor = 0;
                        this.choiceIndex = 0;
                        this.skipNext = false;
                        this.rejoinPending = false;
                        this.selection = 0;
                        this.lineIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 1:
                        this.timeUp = false;
                        // The scene is released before its reference is dropped, so its resources
                        // are handed back first; the other scene-dropping destinations follow the
                        // same order.
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.chapter = 1;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 2:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 2;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 3:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 3;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 4:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 4;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 5:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 5;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 6:
                        this.timeUp = false;
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.chapter = 6;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 7:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 7;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 8:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 8;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 9:
                        this.timeUp = false;
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.chapter = 9;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 10:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 10;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 11:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 11;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 12:
                        this.timeUp = false;
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.chapter = 12;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 13:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 13;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 14:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 14;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 15:
                        this.timeUp = false;
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.chapter = 15;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 16:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 16;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 17:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 17;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 18:
                        this.timeUp = false;
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.chapter = 18;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 19:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 19;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 20:
                        this.timeUp = false;
                        this.lineIndex = 0;
                        this.chapter = 20;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    // Value 30 returns to the menu in phase 2. lineIndex and chapter are kept.
                    case 30:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }
                        this.selection = 0;
                        this.phase = 2;
                        this.loadStateImages();
                        break;
                    case 50:
                        // Codes 50 to 55 behave alike: they reset the counters and enter the
                        // loading phase, and chapter keeps its value.
                        this.counter = 0;
                        this.lineIndex = 0;
                        this.selection = 0;
                        this.phase = 4;
                        this.loadStateImages();
                        break;
                    case 51:
                        this.counter = 0;
                        this.lineIndex = 0;
                        this.selection = 0;
                        this.phase = 4;
                        this.loadStateImages();
                        break;
                    case 52:
                        this.counter = 0;
                        this.lineIndex = 0;
                        this.selection = 0;
                        this.phase = 4;
                        this.loadStateImages();
                        break;
                    case 53:
                        this.counter = 0;
                        this.lineIndex = 0;
                        this.selection = 0;
                        this.phase = 4;
                        this.loadStateImages();
                        break;
                    case 54:
                        this.counter = 0;
                        this.lineIndex = 0;
                        this.selection = 0;
                        this.phase = 4;
                        this.loadStateImages();
                        break;
                    case 55:
                        this.counter = 0;
                        this.lineIndex = 0;
                        this.selection = 0;
                        this.phase = 4;
                        this.loadStateImages();
                        break;
                    case 100:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.chapter = 100;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 101:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.chapter = 101;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 102:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.chapter = 102;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 104:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        // Codes 104 to 106 are offset by one, so 104 starts chapter 103.
                        // destination keeps the value 104, which phase 3 uses to hide the right
                        // icon and ignore key 7.
                        this.chapter = 103;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 105:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.chapter = 104;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 106:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.chapter = 105;
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    // Only chapter 7, 9, 10, 13 and 16 set new text. Any other chapter shows
                    // whatever pendingText held before, which must not be null.
                    case 200:
                        if(this.chapter == 7) {
                            this.pendingText = "次日早晨";
                        } else if(this.chapter == 9) {
                            this.pendingText = "次日清晨";
                        } else if(this.chapter == 10) {
                            this.pendingText = "次日";
                        } else if(this.chapter == 13) {
                            this.pendingText = "兩天後";
                        } else if(this.chapter == 16) {
                            this.pendingText = "暑假的尾聲";
                        }

                        this.lineIndex = 0;
                        this.selection = 0;
                        this.phase = 6;
                        this.loadStateImages();
                        break;
                    case 300:
                        // loadStateImages then picks the picture from chapter, and for chapter 20
                        // from route.
                        this.lineIndex = 0;
                        this.selection = 0;
                        this.phase = 7;
                        this.loadStateImages();
                        break;
                    case 350:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        // The end screen keeps chapter and lineIndex; any key there returns to the
                        // menu through code 30.
                        this.selection = 0;
                        this.phase = 8;
                        this.loadStateImages();
                        break;
                    // Value 400 goes back to the story screen without resetting chapter or
                    // lineIndex, so the text continues where it was.
                    case 400:
                        this.selection = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    default:
                        break;
                }

                // The transition is cleared for every finished transition. A destination with no case
                // therefore only closes the transition and leaves phase unchanged.
                this.transition = null;
            }
        }

    }

    /**
     * Returns 0 to bound - 1. The remainder takes the sign of nextInt, which is why Math.abs is
     * needed: -13 % 6 is -1, which gives 1. bound must be positive, because 0 throws
     * ArithmeticException.
     */
    public final int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * With decodeKey below 1 this runs the timed loop and then shuts down. Otherwise it runs the
     * state machine until running is cleared.
     */
    public final void run() {
        if (decodeKey < 1) {
            // fixed-rate frame loop
            while (elapsed < endTime) {
                // elapsed advances only while the canvas is shown, so the 32 frames count visible
                // time.
                if (isShown()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    idle();
                    repaint();
                    serviceRepaints();
                    int frameTime = (int) (System.currentTimeMillis() - currentTimeMillis);
                    // Sleeps for the rest of the 64 ms. A slow frame is not made up, but elapsed
                    // still grows by exactly frameDelay, so the loop always ends after 32 shown
                    // frames.
                    if (frameTime < frameDelay) {
                        try {
                            Thread.sleep(frameDelay - frameTime);
                        } catch (Exception ex) {}
                        elapsed += (long) frameDelay;
                        continue;
                    }
                    elapsed += (long) frameDelay;
                }
            }
            // decodeKey becomes 1 before the game starts, so getTimeMillis and openResource return
            // real values, and the run of the game canvas takes the tick-loop path.
            markVisible();
            try {
                // Errors from loadGame and startGame are ignored, and this thread then ends.
                initGameMain();
            } catch (Exception ex) {}
            return;
        }
        // Object.wait requires holding the monitor, hence the synchronized block. wait(50)
        // releases the monitor while waiting, which gives roughly 20 ticks a second plus the work
        // of each tick.
        synchronized (thread) {
            while (running) {
                try {
                    switch (phase) {
                        case 0:
                            // About 20 ticks, one second at 50 ms each, for the logos before the
                            // music prompt.
                            if (counter < 20) {
                                counter++;
                                break;
                            }
                            counter = 0;
                            phase = 1;
                            loadStateImages();
                            break;
                        case 1:
                            // counter swings between 0 and 4
                            if (bobbingDown) {
                                if (counter == 4) {
                                    bobbingDown = false;
                                    break;
                                }
                                counter++;
                                break;
                            }
                            if (counter == 0) {
                                bobbingDown = true;
                                break;
                            }
                            counter--;
                            break;
                        case 2:
                            // counter cycles from 0 to 5 and back to 0, moving the menu arrows
                            // outward and then snapping them back.
                            if (counter < 5) {
                                counter++;
                                break;
                            }
                            counter = 0;
                            break;
                        case 3:
                            // While neither the menu nor the save box is up, typeDelay cycles 0..2
                            // only when no transition is set.
                            if (!menuOpen && !saving) {
                                if (transition == null) {
                                    if (typeDelay < 2) {
                                        typeDelay++;
                                        break;
                                    }
                                    typeDelay = 0;
                                }
                                break;
                            }
                            if (saving) {
                                saveTimer++;
                                // The check runs about 20 ticks after saving was set, and
                                // then only once, since the flag is cleared first.
                                if (saveTimer >= 20) {
                                    saveTimer = 0;
                                    saving = false;
                                    Checker checker = new Checker(this);
                                    checker.check();
                                }
                            }
                            break;
                        case 4:
                            System.out.println("x = " + counter);
                            // Loading is staged across ticks. The music stops at 1, the scene is
                            // created at 4 and its stage loaded at 7. Creation must stay before
                            // 7 and before phase 5, which calls scene.update().
                            if (counter == 1) {
                                if (musicOn) {
                                    music.stop();
                                }
                            } else if (counter == 4) {
                                scene = new GameScene(this);
                            } else if (counter == 7) {
                                scene.loadStage();
                            }
                            // The loading screen lasts 26 ticks, with counter going from 0 to 25,
                            // before phase 5 begins.
                            if (counter < 25) {
                                counter++;
                                break;
                            }
                            counter = 0;
                            phase = 5;
                            // Switching to phase 5 keeps a single icon and loads the name
                            // background that drawSpeakerName needs.
                            releaseStateImages();
                            // Phase 5 needs only the first icon; nameBackground is reloaded
                            // because releaseStateImages has just cleared it.
                            iconImages = new Image[1];
                            iconImages[0] = loadImage("/title/icon0.png");
                            nameBackground = loadImage("/dia/n_back.png");
                            if (musicOn) {
                                playMusicTrack(2);
                            }
                            break;
                        case 5:
                            // The scene is frozen while a transition plays.
                            if (transition == null) {
                                scene.update();
                            }
                            break;
                        default:
                            break;
                    }
                    // Every tick requests a repaint, so the phase 3 typing and choice scrolling,
                    // both driven from paint, advance with these ticks.
                    repaint();
                    thread.wait(50L);
                } catch (Exception ex) {}
            }
        }
    }

    protected final void showNotify() {}

    protected final void hideNotify() {
        // Only the first hide while decodeKey is 1 bumps it to 2. Later hides change nothing.
        if (decodeKey == 1) {
            decodeKey++;
            return;
        }
    }

    /**
     * Advances the typing of text and draws what is revealed, wrapped every charsPerLine
     * characters and scrolled so that the last two rows start at y. With typing on, typeDelay goes
     * 0, 1, 2, 0, and a character is added on the call that reaches 2. With typing off, typeDelay
     * is held at 0. run also steps typeDelay in phase 3, so the actual pace depends on both.
     */
    public final void drawTypedText(Graphics graphics, String text, int x, int y, int charsPerLine, int lineHeight) {
        int scrollOffset = 0;
        if (!menuOpen && !saving) {
            if (typeDelay < 2 && typingEnabled) {
                typeDelay++;
            } else {
                typeDelay = 0;
            }
            if (typeDelay == 2 && typedText.length() < text.length()) {
                typedText.append(text.charAt(typedLength));
                typedLength++;
                if (typedLength == charsPerPage * pageIndex) {
                    pageIndex++;
                }
            }
        }
        // reveal the rest of the current page at once
        if (revealPage && !typingEnabled) {
            // The rest of the line is revealed at once when it fits in a page and the current page
            // ends at least one row before the text does; otherwise the reveal stops at the end of
            // the current page. With 16 per row and 32 per page, a 50-character line with 20 typed
            // shows all 50, and a 40-character line with 5 typed stops at 32 and sets pageIndex to
            // 2.
            if (charsPerPage >= text.length() - typedLength && charsPerPage * pageIndex <= text.length() - charsPerLine) {
                for (int index = typedLength; index < text.length(); index++) {
                    if (typedText.length() < text.length()) {
                        typedText.append(text.charAt(index));
                        typedLength++;
                    }
                    if (typedLength == text.length()) {
                        revealPage = false;
                    }
                }
            } else {
                // Appending stops at the end of text, so a short line is completed here without
                // indexing past it; revealPage then stays set, because the page end was not
                // reached.
                for (int index = typedLength; index < charsPerPage * pageIndex; index++) {
                    if (typedText.length() < text.length()) {
                        typedText.append(text.charAt(index));
                        typedLength++;
                    }
                }
                if (typedLength == charsPerPage * pageIndex) {
                    revealPage = false;
                    pageIndex++;
                }
            }
        }
        String shown = new String(typedText);
        // The row count is rounded up: 40 characters at 16 per row give 3 rows, so the view
        // scrolls up one lineHeight and the first row falls above the clip.
        int lineCount = shown.length() / charsPerLine;
        if (shown.length() % charsPerLine != 0) {
            lineCount++;
        }
        if (lineCount > 2) {
            scrollOffset = lineHeight * (lineCount - 2);
        }
        graphics.setFont(font);
        if (!isLetter) {
            graphics.setColor(3215873);
        } else {
            graphics.setColor(255, 0, 0);
        }
        for (int line = 0; line < lineCount; line++) {
            // The last row may be shorter than charsPerLine, so it takes whatever remains of the
            // string.
            if (line == lineCount - 1) {
                graphics.drawString(shown.substring(line * charsPerLine, shown.length()), x,
                        y + line * lineHeight - scrollOffset, 0);
            } else {
                graphics.drawString(shown.substring(line * charsPerLine, line * charsPerLine + charsPerLine), x,
                        y + line * lineHeight - scrollOffset, 0);
            }
        }
    }

    /**
     * Draws the name plate at (x, y) and centres the name on it 15 pixels down; nothing is drawn
     * when speakerName is null. nameBackground must be loaded in every phase that calls this,
     * which is why phase 5 reloads it.
     */
    public final void drawSpeakerName(Graphics graphics, int x, int y) {
        if (speakerName != null) {
            graphics.drawImage(nameBackground, x, y, 0);
            graphics.setColor(3215873);
            graphics.drawString(speakerName, x + nameBackground.getWidth() / 2, y + 15, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // Parses the markup of one dialogue line: {name}<face>(cloth), [tag]<face>(cloth),
    // *question id*, #question count#, /question text/ and ^ for letter text.
    private String parseDialogue(String line) {
        // Returns the visible text of line with the markup removed, and sets the speaker,
        // portrait, clothing, choice and letter fields as side effects. choosing, choiceType,
        // choiceCount and choices are only ever set here, so keyPressed clears them after a
        // choice.
        speakerName = null;
        System.out.println("FString == " + line);
        // Without a "{", nameStart is 0, and the name part is used only when a "}" comes after it.
        // Example: "{N}<2>(100)Hi" gives speaker "N", face "2", clothId 100 and remaining text
        // "Hi".
        int nameStart = line.indexOf("{") + 1;
        int nameEnd;
        if ((nameEnd = line.indexOf("}")) > nameStart) {
            speakerName = slice(line, nameStart, nameEnd);
            String rest = line.substring(nameEnd + 1, line.length());
            int faceStart = rest.indexOf("<") + 1;
            int faceEnd = rest.indexOf(">");
            // Fixed speaker names select a portrait group and portraitKind. A name outside every
            // group keeps the earlier portraitKind and images, but its cloth number is still read.
            if (speakerName.equals("\u590f\u6708")) {
                portraitImage = loadImage("/dia/xy0.png");
                faceImage = loadImage("/dia/xy" + slice(rest, faceStart, faceEnd) + ".png");
                portraitKind = 0;
            } else if (!speakerName.equals("\u7da0\u9aee\u5973\u50d5") && !speakerName.equals("\u6642\u7483")) {
                if (!speakerName.equals("\u6a59\u9aee\u5973\u50d5") && !speakerName.equals("\u9d5c\u611b")) {
                    if (speakerName.equals("\u6c34\u7dd2")) {
                        portraitImage = loadImage("/dia/shx0.png");
                        faceImage = loadImage("/dia/shx" + slice(rest, faceStart, faceEnd) + ".png");
                        portraitKind = 3;
                    } else if (speakerName.equals("\u85cd\u9aee\u5973\u50d5") || speakerName.equals("\u93e1\u6708")) {
                        portraitImage = loadImage("/dia/jy0.png");
                        faceImage = loadImage("/dia/jy" + slice(rest, faceStart, faceEnd) + ".png");
                        portraitKind = 4;
                    }
                } else {
                    portraitImage = loadImage("/dia/da0.png");
                    faceImage = loadImage("/dia/da" + slice(rest, faceStart, faceEnd) + ".png");
                    portraitKind = 2;
                }
            } else {
                portraitImage = loadImage("/dia/shl0.png");
                faceImage = loadImage("/dia/shl" + slice(rest, faceStart, faceEnd) + ".png");
                portraitKind = 1;
            }
            String clothPart = rest.substring(faceEnd + 1, rest.length());
            int clothStart = clothPart.indexOf("(") + 1;
            int clothEnd = clothPart.indexOf(")");
            // The name must be followed by "<face>" and a numeric "(cloth)"; a missing or
            // non-numeric cloth part throws.
            clothId = Integer.parseInt(slice(clothPart, clothStart, clothEnd));
            line = clothPart.substring(clothEnd + 1, clothPart.length());
        }
        int tagStart = line.indexOf("[") + 1;
        int tagEnd;
        // The "[tag]" form picks the portrait by file prefix and leaves speakerName alone. A
        // tagged line therefore shows a portrait without a name plate, unless braces in the same
        // line named someone.
        if ((tagEnd = line.indexOf("]")) > tagStart) {
            String tag = slice(line, tagStart, tagEnd);
            String rest = line.substring(tagEnd + 1, line.length());
            int faceStart = rest.indexOf("<") + 1;
            int faceEnd = rest.indexOf(">");
            if (tag.equals("xy")) {
                portraitKind = 0;
                portraitImage = loadImage("/dia/xy0.png");
                faceImage = loadImage("/dia/xy" + slice(rest, faceStart, faceEnd) + ".png");
            } else if (tag.equals("shl")) {
                portraitKind = 1;
                portraitImage = loadImage("/dia/shl0.png");
                faceImage = loadImage("/dia/shl" + slice(rest, faceStart, faceEnd) + ".png");
            } else if (tag.equals("da")) {
                portraitKind = 2;
                portraitImage = loadImage("/dia/da0.png");
                faceImage = loadImage("/dia/da" + slice(rest, faceStart, faceEnd) + ".png");
            } else if (tag.equals("shx")) {
                portraitKind = 3;
                portraitImage = loadImage("/dia/shx0.png");
                faceImage = loadImage("/dia/shx" + slice(rest, faceStart, faceEnd) + ".png");
            } else if (tag.equals("jy")) {
                portraitKind = 4;
                portraitImage = loadImage("/dia/jy0.png");
                faceImage = loadImage("/dia/jy" + slice(rest, faceStart, faceEnd) + ".png");
            }
            String clothPart = rest.substring(faceEnd + 1, rest.length());
            int clothStart = clothPart.indexOf("(") + 1;
            int clothEnd = clothPart.indexOf(")");
            clothId = Integer.parseInt(slice(clothPart, clothStart, clothEnd));
            line = clothPart.substring(clothEnd + 1, clothPart.length());
        }
        StringBuffer buffer = new StringBuffer();
        // Token loop: after each closed token, the line is cut to what follows the closing mark
        // and pos restarts at 0, so any text before a token is dropped. Example:
        // "Q*2*#2#/Yes//No/Which?" gives choiceType 2, choices {"Yes", "No"} and the returned text
        // "Which?".
        scan: for (int pos = 0; pos < line.length(); pos++) {
            if (line.charAt(pos) == '*') {
                for (int next = pos + 1; next < line.length(); next++) {
                    buffer.append(line.charAt(next));
                    if (line.charAt(next) == '*') {
                        buffer.delete(buffer.length() - 1, buffer.length());
                        choosing = true;
                        // Each "*n*" also sets choosing, which makes paint draw the choice list
                        // instead of the dialogue box.
                        choiceType = Integer.parseInt(new String(buffer));
                        buffer.delete(0, buffer.length());
                        line = line.substring(next + 1, line.length());
                        pos = -1;
                        break;
                    }
                }
            } else {
                if (line.charAt(pos) == '#') {
                    int next = pos + 1;
                    while (true) {
                        if (next >= line.length()) {
                            continue scan;
                        }
                        buffer.append(line.charAt(next));
                        if (line.charAt(next) == '#') {
                            buffer.delete(buffer.length() - 1, buffer.length());
                            choiceCount = Integer.parseInt(new String(buffer));
                            // Allocating the array drops any earlier question texts. A '#' count
                            // must appear before the first '/' text so that choices is set.
                            choices = new String[choiceCount];
                            buffer.delete(0, buffer.length());
                            line = line.substring(next + 1, line.length());
                            pos = -1;
                            continue scan;
                        }
                        next++;
                    }
                }
                if (line.charAt(pos) == '/') {
                    for (int next = pos + 1; next < line.length(); next++) {
                        buffer.append(line.charAt(next));
                        if (line.charAt(next) == '/') {
                            buffer.delete(buffer.length() - 1, buffer.length());
                            // Each /text/ fills the first empty slot. For "#2#/Yes//No/" choices
                            // becomes {"Yes", "No"}, and any extra text beyond the count is
                            // dropped.
                            for (int slot = 0; slot < choices.length; slot++) {
                                if (choices[slot] == null) {
                                    choices[slot] = new String(buffer);
                                    System.out.println("sss == " + slot);
                                    System.out.println("Questions_str == " + choices[slot]);
                                    break;
                                }
                            }
                            buffer.delete(0, buffer.length());
                            line = line.substring(next + 1, line.length());
                            pos = -1;
                            break;
                        }
                    }
                }
            }
        }
        // Everything up to and including the first "^" is dropped, and the rest is drawn in red.
        for (int pos = 0; pos < line.length(); pos++) {
            isLetter = false;
            if (line.charAt(pos) == '^') {
                line = line.substring(pos + 1, line.length());
                isLetter = true;
                break;
            }
        }
        // Loads the clothing layers for the pair (portraitKind, clothId). An unlisted clothId keeps
        // the previous clothImages.
        switch (portraitKind) {
            case 0:
                switch (clothId) {
                    // Example: kind 1 with clothId 200 loads shl201 to shl203, and kind 2 with
                    // clothId 300 loads da302 to da304. The load order must match the indexes
                    // drawDialogBox uses for each variant.
                    case 100:
                        clothImages = new Image[2];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage("/dia/xy10" + String.valueOf(index + 1) + ".png");
                        }
                        break;
                    case 101:
                        clothImages = new Image[1];
                        clothImages[0] = loadImage("/dia/xy101.png");
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (clothId) {
                    case 200:
                        clothImages = new Image[3];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage("/dia/shl20" + String.valueOf(index + 1) + ".png");
                        }
                        break;
                    case 201:
                        clothImages = new Image[2];
                        clothImages[0] = loadImage("/dia/shl203.png");
                        clothImages[1] = loadImage("/dia/shl201.png");
                        break;
                    case 202:
                        clothImages = new Image[2];
                        clothImages[0] = loadImage("/dia/shl203.png");
                        clothImages[1] = loadImage("/dia/shl204.png");
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (clothId) {
                    case 300:
                        clothImages = new Image[3];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage("/dia/da30" + String.valueOf(index + 2) + ".png");
                        }
                        break;
                    case 301:
                        clothImages = new Image[2];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage("/dia/da30" + String.valueOf(index + 2) + ".png");
                        }
                        break;
                    case 302:
                        clothImages = new Image[2];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage("/dia/da30" + String.valueOf(index + 1) + ".png");
                        }
                        break;
                    case 303:
                        clothImages = new Image[1];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage("/dia/da30" + String.valueOf(index + 1) + ".png");
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (clothId) {
                    case 400:
                        clothImages = new Image[3];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage("/dia/shx40" + String.valueOf(index + 1) + ".png");
                        }
                        break;
                    case 401:
                        clothImages = new Image[2];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage("/dia/shx40" + String.valueOf(index + 1) + ".png");
                        }
                        break;
                    case 402:
                        clothImages = new Image[2];
                        clothImages[0] = loadImage("/dia/shx404.png");
                        clothImages[1] = loadImage("/dia/shx401.png");
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (clothId) {
                    case 500:
                        clothImages = new Image[3];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage("/dia/jy50" + String.valueOf(index + 1) + ".png");
                        }
                        break;
                    case 501:
                        clothImages = new Image[2];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage("/dia/jy50" + String.valueOf(index + 1) + ".png");
                        }
                        break;
                    case 502:
                        clothImages = new Image[2];
                        clothImages[0] = loadImage("/dia/jy504.png");
                        clothImages[1] = loadImage("/dia/jy501.png");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        System.out.println("BString == " + line);
        System.out.println("Questions_id == " + choiceType);
        System.out.println("Questions_L == " + choiceCount);
        System.out.println("if_Questions == " + choosing);
        System.out.println("if_letter == " + isLetter);
        System.out.println("cloth_id == " + clothId);
        System.out.println("Favor == " + favor);
        System.out.println("maid_id == " + route);
        return line;
    }

    /**
     * Plain substring from start to end. An index of -1 from a failed indexOf, or an end before
     * start, makes it throw, which is how malformed markup shows up.
     */
    public static String slice(String text, int start, int end) {
        return text.substring(start, end);
    }

    /**
     * Draws the width-by-height region at (offsetX, offsetY) of image at (x, y), by clipping to
     * the target rectangle and shifting the whole image left and up. Example: a 16-by-16 frame at
     * offset (32, 0) drawn at (100, 50) draws the image at (68, 50) inside a clip from x 100 to
     * 116. The clip is then reset to the full 240 by 320, not to the caller's earlier clip.
     */
    public static void drawClippedImage(Graphics graphics, Image image, int x, int y, int offsetX, int offsetY, int width,
            int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Returns a horizontally flipped copy of a region of image, cached under "TI" + key. A later
     * call with the same key returns the cached copy whatever region it asks for, so each key must
     * name a single region. On failure it prints the error and returns null.
     */
    public static Image getMirroredImage(Image image, int x, int y, int width, int height, String key) {
        Image cached;
        if ((cached = (Image) imageCache.get("TI" + key)) != null) {
            return cached;
        }
        try {
            int[] pixels = new int[width * height];
            image.getRGB(pixels, 0, width, x, y, width, height);
            for (int row = 0; row < height; row++) {
                // Swaps column col with width - 1 - col in each row. With width 5, columns 0 and 4
                // and columns 1 and 3 swap, and the middle column stays.
                for (int col = 0; col < width / 2; col++) {
                    int pixel = pixels[row * width + col];
                    pixels[row * width + col] = pixels[row * width + (width - col) - 1];
                    pixels[row * width + (width - col) - 1] = pixel;
                }
            }
            // processAlpha false makes the copy fully opaque, so transparency in the source region
            // is not kept.
            Image mirrored = Image.createRGBImage(pixels, width, height, false);
            imageCache.put(mirrored, "TI" + key);
            return mirrored;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * RC4 key schedule. It starts from the identity permutation and swaps each entry with one
     * chosen by a running sum of entries and key bytes, repeating the key as needed. Signed bytes
     * give the same result modulo 256 because the sum is masked with 0xff. The indices are reset
     * so that streamXor starts a fresh key stream.
     */
    private void initCipher(byte[] key) {
        for (int i = 0; i < 256; i++) {
            sbox[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = j + sbox[i] + key[i % key.length] & 0xff;
            byte swap = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = swap;
        }
        bufferX = 0;
        bufferY = 0;
    }

    /**
     * Hashes the platform-encoded bytes of text from the last byte to the first. It starts at 147
     * and replaces the hash with hash * 147 XOR byte at each step, with int overflow wrapping.
     * Example: "1" is the single byte 49, so the result is 21609 XOR 49 = 21592.
     */
    private static final int toInt(String text) {
        byte[] bytes = text.getBytes();
        int hash = 147;
        try {
            int length = bytes.length;
            while (length > 0) {
                length--;
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception ex) {
            return hash;
        }
    }

    /**
     * Seeds random in the game constructor.
     */
    public static long getTimeMillis() {
        // Returns 0 whenever decodeKey is below 1.
        if (decodeKey >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    /**
     * Opens name relative to type, or as an absolute path when type is null; a name without a
     * leading slash gets one, so "a.png" becomes "/a.png".
     */
    public static InputStream openResource(Class type, String name) {
        if (decodeKey >= 1) {
            if (type != null) {
                return type.getResourceAsStream(name);
            }
            if (!name.startsWith("/")) {
                name = new StringBuffer().append("/").append(name).toString();
            }
            return "".getClass().getResourceAsStream(name);
        }
        // Returns null whenever decodeKey is below 1.
        return null;
    }

    /**
     * Maps each character c at position n to (c - 1) XOR n; subtraction binds before the XOR.
     * Example: "21" becomes "11", since 50 - 1 = 49 XOR 0 = 49, and 49 - 1 = 48 XOR 1 = 49.
     */
    private String decodeString(String encoded) {
        char[] chars = new char[encoded.length()];
        encoded.getChars(0, encoded.length(), chars, 0);
        char index = (char) 0;
        for (int n = 0; n < chars.length; n++) {
            chars[n] = (char) (chars[n] - 1 ^ index++);
        }
        return new String(chars);
    }

    /**
     * RC4 output step. For each byte it steps i, adds S[i] to j, swaps S[i] and S[j], and XORs the
     * source byte with S[S[i] + S[j]]. The indices are stored back, so a later call continues the
     * same stream.
     */
    private void streamXor(byte[] src, int srcOff, byte[] dst, int dstOff,
            int len) {
        int x = bufferX;
        int y = bufferY;
        for (int k = 0; k < len; k++) {
            x = x + 1 & 0xff;
            y = y + sbox[x] & 0xff;
            byte tmp = sbox[x];
            sbox[x] = sbox[y];
            sbox[y] = tmp;
            dst[dstOff + k] = (byte) (src[srcOff + k] ^ sbox[sbox[x] + sbox[y] & 0xff]);
        }
        bufferX = x;
        bufferY = y;
    }

    /**
     * Starts a SHA-1 computation with the standard initial words, an empty 64-byte block and a new
     * 80-word schedule. It must be called before updateDigest, which writes into buffer.
     */
    private final void resetDigest() {
        bufferW = 0x67452301;
        bufferH = 0xefcdab89;
        cursorX = 0x98badcfe;
        cursorY = 0x10325476;
        digestH4 = 0;
        byteCount = 0;
        bufferLength = 0;
        digestH4 = 0xc3d2e1f0;
        buffer = new byte[64];
        decodeInts = new int[80];
    }

    /**
     * Stores value big-endian: 0x01020304 becomes the bytes 1, 2, 3, 4.
     */
    private static void writeInt(byte[] dst, int off, int value) {
        dst[off] = (byte) (value >>> 24);
        dst[off + 1] = (byte) (value >>> 16);
        dst[off + 2] = (byte) (value >>> 8);
        dst[off + 3] = (byte) value;
    }

    /**
     * SHA-1 compression of the 64 bytes at off. It reads sixteen big-endian words, extends them to
     * eighty with a one-bit left rotation, runs four rounds of twenty steps with the SHA-1 round
     * functions and constants, and adds the result into the chaining words.
     */
    private void processBlock(byte[] src, int off) {
        int[] w = decodeInts;
        int n = 0;
        while (n < 16) {
            // The top byte needs no mask, because its sign-extension bits are shifted out past bit
            // 31.
            w[n] = (src[off] << 24) | ((src[off + 1] & 0xff) << 16)
                    | ((src[off + 2] & 0xff) << 8) | (src[off + 3] & 0xff);
            n++;
            off += 4;
        }
        for (int ti = 16; ti < 80; ti++) {
            int v = w[ti - 3] ^ w[ti - 8] ^ w[ti - 14] ^ w[ti - 16];
            w[ti] = v << 1 | v >>> 31;
        }
        int a, b, c, d, e;
        a = bufferW;
        b = bufferH;
        c = cursorX;
        d = cursorY;
        e = digestH4;
        int t;
        for (t = 0; t < 20; t++) {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t]
                    + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 40; t++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t]
                    + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 60; t++) {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e
                    + w[t] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 80; t++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t]
                    - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        bufferW += a;
        bufferH += b;
        cursorX += c;
        cursorY += d;
        digestH4 += e;
        // Counts bits: one block is 512.
        byteCount += 512;
    }

    /**
     * Pads the pending bytes as SHA-1 requires: a 0x80 byte, zeros up to offset 56, and the 64-bit
     * bit length big-endian. It then writes the five words to out. If the 0x80 lands past offset
     * 56, an extra block is needed: with 60 pending bytes, the first block is filled to 64 and a
     * second carries the zeros and the length. buffer is then set to null, so a second call writes
     * the same words without padding again.
     */
    private final void finishDigest(byte[] out, int off) {
        byte[] blk = buffer;
        if (blk != null) {
            int pos = bufferLength;
            long bits = byteCount + (pos << 3);
            blk[pos++] = (byte) 0x80;
            if (pos > 56) {
                while (pos < 64) {
                    blk[pos++] = 0;
                }
                processBlock(blk, 0);
                pos = 0;
            }
            while (pos < 56) {
                blk[pos++] = 0;
            }
            writeInt(blk, 56, (int) (bits >> 32));
            writeInt(blk, 60, (int) bits);
            processBlock(blk, 0);
            buffer = null;
            decodeInts = null;
        }
        writeInt(out, off, bufferW);
        writeInt(out, off + 4, bufferH);
        writeInt(out, off + 8, cursorX);
        writeInt(out, off + 12, cursorY);
        writeInt(out, off + 16, digestH4);
    }

    /**
     * Returns the 20-byte result of the current computation in a new array.
     */
    private final byte[] digest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    /**
     * Feeds len bytes: it first tops up a partial block, then hashes whole 64-byte blocks straight
     * from src, then keeps the tail. With 10 bytes pending and 100 new, 54 complete the block and
     * the other 46 are kept. With 10 pending and only 20 new, nothing is hashed and 30 bytes wait.
     */
    private final void updateDigest(byte[] src, int off, int len) {
        if (bufferLength > 0) {
            int fill = 64 - bufferLength;
            if (len >= fill) {
                System.arraycopy(src, off, buffer, bufferLength, fill);
                processBlock(buffer, 0);
                bufferLength = 0;
                off += fill;
                len -= fill;
            }
        }
        while (len >= 64) {
            processBlock(src, off);
            off += 64;
            len -= 64;
        }
        System.arraycopy(src, off, buffer, bufferLength, len);
        bufferLength += len;
    }

        /**
         * Returns the current Displayable of the splash MIDlet, or null when there is none or the
         * splash has not ended.
         */
        public static Displayable getVisibleDisplayable() {
                return Display.getDisplay(midlet).getCurrent() == null ? null
                                : (decodeKey < 1 ? null : Display
                                                .getDisplay(midlet).getCurrent());
        }

        /**
         * Moves decodeKey from the splash stage to the game stage; run calls it once, after the
         * splash frames.
         */
        private void markVisible() {
                ++decodeKey;
        }

        /**
         * Big-endian read, the inverse of writeInt.
         */
        private static int readInt(byte[] src, int off) {
                return ((src[off] & 0xff) << 24) | ((src[off + 1] & 0xff) << 16)
                                | ((src[off + 2] & 0xff) << 8)
                                | (src[off + 3] & 0xff);
        }

        /**
         * Checks and decrypts the bundled block. Byte 0 must equal magic, bytes 1 to 7 are hashed
         * with key into the RC4 key, and the rest decrypts into body. The SHA-1 of the 8 header
         * bytes and of body without its last 20 bytes must equal those 20 bytes. body then holds
         * the result size, a marker that must be -1, and the data. The minimum is 36 bytes: 8
         * header, 8 size and marker, and 20 check bytes.
         */
        private byte[] decryptData(byte[] key, byte[] payload) {
                int length = payload.length;
                if (length < 36 || payload[0] != magic) {
                        throw new IllegalArgumentException();
                }
                resetDigest();
                updateDigest(payload, 1, 7);
                updateDigest(key, 0, key.length);
                initCipher(digest());
                // For a 100-byte block, body is 92 bytes, the check covers body[0..72) and is
                // compared with body[72..92), and 64 data bytes are copied.
                byte[] body = new byte[length - 8];
                streamXor(payload, 8, body, 0, length - 8);
                // The digest is reset so that the check hash is computed independently of the key
                // hash.
                resetDigest();
                updateDigest(payload, 0, 8);
                updateDigest(body, 0, length - 28);
                byte[] check = digest();
                for (int n = 0; n < 20; n++) {
                        if (check[n] != body[length - 28 + n]) {
                                throw new IllegalArgumentException();
                        }
                }
                int size = readInt(body, 0);
                int marker = readInt(body, 4);
                // The result has the stored size, and the copied data is length - 36 bytes long.
                byte[] result = new byte[size];
                if (marker == -1) {
                        System.arraycopy(body, 8, result, 0, length - 36);
                } else {
                        throw new IllegalArgumentException();
                }
                return result;
        }

        /**
         * Builds a 16-byte key from the first 8 bytes of each of two decodeString results, and
         * decrypts the bundled data with it. Any failure, including a rejected block, gives null.
         */
        private byte[] loadPayload() {
                try {
                        byte[] key = new byte[16];
                        System.arraycopy(decodeString("e48c1112").getBytes(), 0,
                                        key, 0, 8);
                        System.arraycopy(decodeString("bda64b34").getBytes(), 0,
                                        key, 8, 8);
                        return decryptData(key, data);
                } catch (Exception e) {
                        return null;
                }
        }

        /**
         * Replaces data with the decrypted block, stores its first 20 big-endian integers as
         * decimal text in decodedStrings, and builds bufferImage from the bytes after the first
         * 80. Any failure ends the MIDlet, and so does a null image.
         */
        private void initResources() {
                try {
                        data = loadPayload();
                        int offset = 0;
                        // Twenty entries of 4 bytes are exactly the 80 bytes that the image starts
                        // after.
                        for (int n = 0; n < decodedStrings.length; n++) {
                                decodedStrings[n] = new StringBuffer().append("")
                                        .append(((data[offset] & 0xff) << 24)
                                                | ((data[offset + 1] & 0xff) << 16)
                                                | ((data[offset + 2] & 0xff) << 8)
                                                | (data[offset + 3] & 0xff)).toString();
                                offset += 4;
                        }
                        bufferImage = Image.createImage(data, 80, data.length - 80);
                        // The block is dropped once the image exists.
                        data = null;
                        if (bufferImage == null) {
                                GameCanvas.midlet.notifyDestroyed();
                        }
                } catch (Exception e) {
                        data = null;
                        GameCanvas.midlet.notifyDestroyed();
                }
        }

        /**
         * Draws str with a one-pixel black outline: four black copies offset up, left, right and
         * down, then the white text on top. Anchor 20 is TOP | LEFT.
         */
        private static final void DrawEffect(Graphics g, String str, int x,
                        int y) {
                g.setColor(0);
                g.drawString(str, x, y - 1, 20);
                g.drawString(str, x - 1, y, 20);
                g.drawString(str, x + 1, y, 20);
                g.drawString(str, x, y + 1, 20);
                g.setColor(0xffffff);
                g.drawString(str, x, y, 20);
        }

        /**
         * Hands control to the MIDlet, which must be a GameMain; loadGame runs before startGame.
         */
        public void initGameMain() throws Exception {
                ((GameMain) midlet).loadGame();
                ((GameMain) midlet).startGame();
        }

        private void idle() {}

        /**
         * Splash canvas: sets a splash of 32 frames of 64 ms each, decrypts the bundled block and
         * makes this canvas current. initResources runs before setCurrent, so bufferImage exists
         * for the first paint. The splash loop runs only once startThread is called.
         */
        public GameCanvas(MIDlet dlet, int mode) {
                frameDelay = 64;
                endTime = 2048L;
                // elapsed is static, so each new canvas resets it for all the isTampered
                // checks.
                elapsed = 0L;
                // Must be set before initResources, which ends the MIDlet through it on failure.
                midlet = dlet;
                initResources();
                Display.getDisplay(midlet).setCurrent(this);
        }

        /**
         * Each call starts another thread on run; while decodeKey is 0, that thread takes the
         * splash path.
         */
        public void startThread() {
                new Thread(this).start();
        }

        // Integrity checks against the values decoded from the payload
        public static boolean isTampered7() {
                // Compares seed7 with the toInt hash of entry 7 minus elapsed. The result
                // therefore depends on paint having rewritten entry 7 and on elapsed having
                // reached 2048.
                return seed7 != toInt(decodedStrings[7]) - elapsed;
        }

        public static boolean isTampered19() {
                // The same check for entry 19 against seed19.
                return seed19 != toInt(decodedStrings[19]) - elapsed;
        }

        public static boolean isTampered6() {
                // The same check for entry 6 against seed6.
                return seed6 != toInt(decodedStrings[6]) - elapsed;
        }
}
