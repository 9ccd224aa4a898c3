import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static ImageCache imageCache;
    public Panel firstPanel;
    public Panel secondPanel;
    GameMain gameMain;
    TextFade textFade;
    Thread thread;
    int state;
    int counter;
    boolean running;
    boolean enabled;
    Font font;
    boolean fadingIn;
    boolean soundEnabled;
    Audio audio;
    static boolean dialogPaused;
    boolean checkPending;
    int checkTimer;
    DrawText drawText;
    String speakerName;
    Image nameBackground;
    Image portraitBase;
    Image portraitExpression;
    int characterId;
    int clothId;
    Image[] clothImages;
    int maidId;
    int favor;
    Image[] menuIcons;
    public Random random;
    boolean isLetter;
    boolean hasQuestion;
    int questionId;
    int questionCount;
    String[] questions;
    static StringBuffer typedText;
    static int typedLength;
    static int typeDelay;
    boolean fastForward;
    boolean typingEnabled;
    int pageIndex;
    int charsPerPage;
    private int frameDelay;
    private long endTime;
    private static long elapsed;
    private byte streamMode = 2;
    private final byte[] sbox = new byte[256];
    private int cipherJ;
    private int cipherI;
    private int cipherX;
    private int cipherY;
    private int cipherZ;
    private static int runMode;

    /**
     * Returns 0..bound-1 for a positive bound and 0..|bound|-1 for a negative one. A bound of 0
     * throws ArithmeticException. Math.abs sees only the remainder, whose magnitude is below
     * |bound|, so it never meets Integer.MIN_VALUE.
     */
    public final int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * With runMode below 1 this runs the timed loop and then shuts down. Otherwise it runs the
     * state machine until running is cleared.
     */
    public final void run() {
        if (runMode < 1) {
            // fixed-rate frame loop
            while (elapsed < endTime) {
                // elapsed only advances while the canvas is shown, so hidden time does not count
                // toward endTime.
                if (isShown()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    updateFrame();
                    repaint();
                    serviceRepaints();
                    int frameTime = (int) (System.currentTimeMillis() - currentTimeMillis);
                    if (frameTime < frameDelay) {
                        try {
                            Thread.sleep(frameDelay - frameTime);
                        } catch (Exception ex) {}
                        // Each shown frame counts as exactly frameDelay, even when it ran longer.
                        // elapsed therefore tracks frames, not wall time.
                        elapsed += (long) frameDelay;
                        continue;
                    }
                    elapsed += (long) frameDelay;
                }
            }
            finishLoop();
            try {
                shutdown();
            } catch (Exception ex) {}
            return;
        }
        // wait() needs the monitor of thread, so the whole loop holds it. A notify on thread wakes
        // a tick early.
        synchronized (thread) {
            while (running) {
                try {
                    switch (state) {
                        case 0:
                            // Counts 0..20, which is 21 ticks, before the title starts.
                            if (counter < 20) {
                                counter++;
                                break;
                            }
                            counter = 0;
                            state = 1;
                            startTitle();
                            break;
                        case 1:
                            // counter swings between 0 and 4
                            if (fadingIn) {
                                if (counter == 4) {
                                    fadingIn = false;
                                    break;
                                }
                                counter++;
                                break;
                            }
                            if (counter == 0) {
                                fadingIn = true;
                                break;
                            }
                            counter--;
                            break;
                        case 2:
                            // counter cycles 0,1,..,5,0 endlessly in this state.
                            if (counter < 5) {
                                counter++;
                                break;
                            }
                            counter = 0;
                            break;
                        case 3:
                            // While nothing is paused or pending, typeDelay cycles 0..2 only when
                            // no drawText is set.
                            if (!dialogPaused && !checkPending) {
                                if (drawText == null) {
                                    if (typeDelay < 2) {
                                        typeDelay++;
                                        break;
                                    }
                                    typeDelay = 0;
                                }
                                break;
                            }
                            if (checkPending) {
                                checkTimer++;
                                // The check runs about 20 ticks after checkPending was set, and
                                // then only once, since the flag is cleared first.
                                if (checkTimer >= 20) {
                                    checkTimer = 0;
                                    checkPending = false;
                                    Checker checker = new Checker(this);
                                    checker.check();
                                }
                            }
                            break;
                        case 4:
                            System.out.println(new StringBuffer().append("x = ").append(counter).toString());
                            // Loading is staged across ticks. Audio is prepared at 1, TextFade is
                            // created at 4 and its thread started at 7. Creation must stay before
                            // 7 and before state 5, which calls textFade.update().
                            if (counter == 1) {
                                if (soundEnabled) {
                                    audio.prepare();
                                }
                            } else if (counter == 4) {
                                textFade = new TextFade(this);
                            } else if (counter == 7) {
                                textFade.startNextStoryChapterThread();
                            }
                            if (counter < 25) {
                                counter++;
                                break;
                            }
                            counter = 0;
                            state = 5;
                            // Switching to state 5 keeps a single icon and loads the name
                            // background that drawSpeakerName needs.
                            unloadUiImages();
                            menuIcons = new Image[1];
                            menuIcons[0] = loadImage("/title/icon0.png");
                            nameBackground = loadImage("/dia/n_back.png");
                            if (soundEnabled) {
                                playSound(2);
                            }
                            break;
                        case 5:
                            if (drawText == null) {
                                textFade.update();
                            }
                            break;
                        default:
                            break;
                    }
                    repaint();
                    // One tick is about 50 ms. Counter limits below are in ticks: 20 ticks in case
                    // 0 is about one second. Any exception is swallowed and the loop goes on.
                    thread.wait(50L);
                } catch (Exception ex) {}
            }
        }
    }

    protected final void showNotify() {}

    protected final void hideNotify() {
        // Only the first hide while runMode is 1 bumps it to 2. Later hides change nothing.
        if (runMode == 1) {
            runMode++;
            return;
        }
    }

    /**
     * Relies on typedText holding the first typedLength characters of text. Both must be reset
     * together whenever text changes. charsPerLine must be positive.
     */
    public final void drawTypedText(Graphics graphics, String text, int x, int y, int charsPerLine, int lineHeight) {
        int scrollOffset = 0;
        if (!dialogPaused && !checkPending) {
            // While typing is enabled, one character is added every third call. When typing is
            // disabled, typeDelay is forced to 0, so nothing is added automatically.
            if (typeDelay < 2 && typingEnabled) {
                typeDelay++;
            } else {
                typeDelay = 0;
            }
            if (typeDelay == 2 && typedText.length() < text.length()) {
                typedText.append(text.charAt(typedLength));
                typedLength++;
                // Crossing a page boundary (charsPerPage * pageIndex characters) moves pageIndex
                // to the next page.
                if (typedLength == charsPerPage * pageIndex) {
                    pageIndex++;
                }
            }
        }
        // reveal the rest of the current page at once
        if (fastForward && !typingEnabled) {
            // If at most one page remains, everything left is revealed. Otherwise only the current
            // page is filled up to charsPerPage * pageIndex.
            if (charsPerPage >= text.length() - typedLength && charsPerPage * pageIndex <= text.length() - charsPerLine) {
                for (int index = typedLength; index < text.length(); index++) {
                    if (typedText.length() < text.length()) {
                        typedText.append(text.charAt(index));
                        typedLength++;
                    }
                    if (typedLength == text.length()) {
                        fastForward = false;
                    }
                }
            } else {
                for (int index = typedLength; index < charsPerPage * pageIndex; index++) {
                    if (typedText.length() < text.length()) {
                        typedText.append(text.charAt(index));
                        typedLength++;
                    }
                }
                if (typedLength == charsPerPage * pageIndex) {
                    fastForward = false;
                    pageIndex++;
                }
            }
        }
        String shown;
        // Line count is the ceiling of length / charsPerLine. For 45 characters at 20 per line
        // that gives 3 lines.
        int lineCount = (shown = new String(typedText)).length() / charsPerLine;
        if (shown.length() % charsPerLine != 0) {
            lineCount++;
        }
        // Only the last two lines stay in place. With 3 lines everything shifts up by one
        // lineHeight.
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
            if (line == lineCount - 1) {
                // The last line takes whatever is left, which may be shorter than charsPerLine.
                graphics.drawString(shown.substring(line * charsPerLine, shown.length()), x,
                        y + line * lineHeight - scrollOffset, 0);
            } else {
                graphics.drawString(shown.substring(line * charsPerLine, line * charsPerLine + charsPerLine), x,
                        y + line * lineHeight - scrollOffset, 0);
            }
        }
    }

    public final void drawSpeakerName(Graphics graphics, int x, int y) {
        if (speakerName != null) {
            graphics.drawImage(nameBackground, x, y, 0);
            graphics.setColor(3215873);
            // Anchor 17 is TOP|HCENTER, which centers the name over nameBackground. nameBackground
            // must already be loaded whenever speakerName is set.
            graphics.drawString(speakerName, x + nameBackground.getWidth() / 2, y + 15, 17);
        }
    }

    // Parses the markup of one dialogue line: {name}<face>(cloth), [tag]<face>(cloth),
    // *question id*, #question count#, /question text/ and ^ for letter text.
    private String parseDialogLine(String line) {
        // Cleared first, so a line without a name block shows no name.
        speakerName = null;
        System.out.println(new StringBuffer().append("FString == ").append(line).toString());
        int nameStart = line.indexOf("{") + 1;
        int nameEnd;
        // The name block is used only when the first '}' lies past the first '{' + 1, so an empty
        // "{}" is ignored.
        if ((nameEnd = line.indexOf("}")) > nameStart) {
            speakerName = slice(line, nameStart, nameEnd);
            String rest;
            int faceStart = (rest = line.substring(nameEnd + 1, line.length())).indexOf("<") + 1;
            int faceEnd = rest.indexOf(">");
            if (speakerName.equals("\u590f\u6708")) {
                portraitBase = loadImage("/dia/xy0.png");
                // The face number inside <...> is appended to the portrait prefix. With <3> this
                // loads "/dia/xy3.png".
                portraitExpression = loadImage(new StringBuffer().append("/dia/xy").append(slice(rest, faceStart, faceEnd))
                        .append(".png").toString());
                characterId = 0;
            } else if (!speakerName.equals("\u7da0\u9aee\u5973\u50d5") && !speakerName.equals("\u6642\u7483")) {
                if (!speakerName.equals("\u6a59\u9aee\u5973\u50d5") && !speakerName.equals("\u9d5c\u611b")) {
                    if (speakerName.equals("\u6c34\u7dd2")) {
                        portraitBase = loadImage("/dia/shx0.png");
                        portraitExpression = loadImage(new StringBuffer().append("/dia/shx")
                                .append(slice(rest, faceStart, faceEnd)).append(".png").toString());
                        characterId = 3;
                    } else if (speakerName.equals("\u85cd\u9aee\u5973\u50d5") || speakerName.equals("\u93e1\u6708")) {
                        portraitBase = loadImage("/dia/jy0.png");
                        portraitExpression = loadImage(new StringBuffer().append("/dia/jy")
                                .append(slice(rest, faceStart, faceEnd)).append(".png").toString());
                        characterId = 4;
                    }
                } else {
                    portraitBase = loadImage("/dia/da0.png");
                    portraitExpression = loadImage(new StringBuffer().append("/dia/da").append(slice(rest, faceStart, faceEnd))
                            .append(".png").toString());
                    characterId = 2;
                }
            } else {
                portraitBase = loadImage("/dia/shl0.png");
                portraitExpression = loadImage(new StringBuffer().append("/dia/shl").append(slice(rest, faceStart, faceEnd))
                        .append(".png").toString());
                characterId = 1;
            }
            String clothPart;
            int clothStart = (clothPart = rest.substring(faceEnd + 1, rest.length())).indexOf("(") + 1;
            int clothEnd = clothPart.indexOf(")");
            // A missing or non-numeric (...) part makes parseInt or substring throw, and nothing
            // here catches it.
            clothId = Integer.parseInt(slice(clothPart, clothStart, clothEnd));
            // Only the text after ')' is kept, so a [tag] block can follow and override the
            // name-based portrait.
            line = clothPart.substring(clothEnd + 1, clothPart.length());
        }
        int tagStart = line.indexOf("[") + 1;
        int tagEnd;
        if ((tagEnd = line.indexOf("]")) > tagStart) {
            String tag = slice(line, tagStart, tagEnd);
            String rest;
            int faceStart = (rest = line.substring(tagEnd + 1, line.length())).indexOf("<") + 1;
            int faceEnd = rest.indexOf(">");
            if (tag.equals("xy")) {
                characterId = 0;
                portraitBase = loadImage("/dia/xy0.png");
                portraitExpression = loadImage(new StringBuffer().append("/dia/xy").append(slice(rest, faceStart, faceEnd))
                        .append(".png").toString());
            } else if (tag.equals("shl")) {
                characterId = 1;
                portraitBase = loadImage("/dia/shl0.png");
                portraitExpression = loadImage(new StringBuffer().append("/dia/shl").append(slice(rest, faceStart, faceEnd))
                        .append(".png").toString());
            } else if (tag.equals("da")) {
                characterId = 2;
                portraitBase = loadImage("/dia/da0.png");
                portraitExpression = loadImage(new StringBuffer().append("/dia/da").append(slice(rest, faceStart, faceEnd))
                        .append(".png").toString());
            } else if (tag.equals("shx")) {
                characterId = 3;
                portraitBase = loadImage("/dia/shx0.png");
                portraitExpression = loadImage(new StringBuffer().append("/dia/shx").append(slice(rest, faceStart, faceEnd))
                        .append(".png").toString());
            } else if (tag.equals("jy")) {
                characterId = 4;
                portraitBase = loadImage("/dia/jy0.png");
                portraitExpression = loadImage(new StringBuffer().append("/dia/jy").append(slice(rest, faceStart, faceEnd))
                        .append(".png").toString());
            }
            String clothPart;
            int clothStart = (clothPart = rest.substring(faceEnd + 1, rest.length())).indexOf("(") + 1;
            int clothEnd = clothPart.indexOf(")");
            clothId = Integer.parseInt(slice(clothPart, clothStart, clothEnd));
            line = clothPart.substring(clothEnd + 1, clothPart.length());
        }
        StringBuffer buffer = new StringBuffer();
        // Markers are consumed one at a time. After each, the line is cut past the closing mark
        // and the scan restarts from 0.
        scan: for (int pos = 0; pos < line.length(); pos++) {
            if (line.charAt(pos) == '*') {
                // An unclosed '*' leaves the line unchanged, and the scan moves on to the next
                // position.
                for (int next = pos + 1; next < line.length(); next++) {
                    buffer.append(line.charAt(next));
                    if (line.charAt(next) == '*') {
                        buffer.delete(buffer.length() - 1, buffer.length());
                        // Set here and never cleared in this method.
                        hasQuestion = true;
                        questionId = Integer.parseInt(new String(buffer));
                        buffer.delete(0, buffer.length());
                        line = line.substring(next + 1, line.length());
                        // Set to -1 so that the loop's pos++ brings the scan back to 0 on the
                        // shortened line.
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
                            questionCount = Integer.parseInt(new String(buffer));
                            // Allocating the array drops any earlier question texts. A '#' count
                            // must appear before the first '/' text so that questions is set.
                            questions = new String[questionCount];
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
                            // Each /text/ fills the first empty slot. For "#2#/Yes//No/" questions
                            // becomes {"Yes", "No"}, and any extra text beyond the count is
                            // dropped.
                            for (int slot = 0; slot < questions.length; slot++) {
                                if (questions[slot] == null) {
                                    questions[slot] = new String(buffer);
                                    System.out.println(new StringBuffer().append("sss == ").append(slot).toString());
                                    System.out.println(new StringBuffer().append("Questions_str == ").append(questions[slot])
                                            .toString());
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
        // Text before '^' is discarded. isLetter is reset per position, so an empty remaining line
        // keeps the previous isLetter value.
        for (int pos = 0; pos < line.length(); pos++) {
            isLetter = false;
            if (line.charAt(pos) == '^') {
                line = line.substring(pos + 1, line.length());
                isLetter = true;
                break;
            }
        }
        // Loads the clothing layers for the pair (characterId, clothId). An unlisted clothId keeps
        // the previous clothImages.
        switch (characterId) {
            case 0:
                switch (clothId) {
                    case 100:
                        clothImages = new Image[2];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage(new StringBuffer().append("/dia/xy10").append(String.valueOf(index + 1))
                                    .append(".png").toString());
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
                            clothImages[index] = loadImage(new StringBuffer().append("/dia/shl20").append(String.valueOf(index + 1))
                                    .append(".png").toString());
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
                            // Numbering starts at index + 2, so cloth 300 loads da302, da303 and
                            // da304.
                            clothImages[index] = loadImage(new StringBuffer().append("/dia/da30").append(String.valueOf(index + 2))
                                    .append(".png").toString());
                        }
                        break;
                    case 301:
                        clothImages = new Image[2];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage(new StringBuffer().append("/dia/da30").append(String.valueOf(index + 2))
                                    .append(".png").toString());
                        }
                        break;
                    case 302:
                        clothImages = new Image[2];
                        for (int index = 0; index < clothImages.length; index++) {
                            // Starts at index + 1, so cloth 302 loads da301 and da302.
                            clothImages[index] = loadImage(new StringBuffer().append("/dia/da30").append(String.valueOf(index + 1))
                                    .append(".png").toString());
                        }
                        break;
                    case 303:
                        clothImages = new Image[1];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage(new StringBuffer().append("/dia/da30").append(String.valueOf(index + 1))
                                    .append(".png").toString());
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
                            clothImages[index] = loadImage(new StringBuffer().append("/dia/shx40").append(String.valueOf(index + 1))
                                    .append(".png").toString());
                        }
                        break;
                    case 401:
                        clothImages = new Image[2];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage(new StringBuffer().append("/dia/shx40").append(String.valueOf(index + 1))
                                    .append(".png").toString());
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
                            clothImages[index] = loadImage(new StringBuffer().append("/dia/jy50").append(String.valueOf(index + 1))
                                    .append(".png").toString());
                        }
                        break;
                    case 501:
                        clothImages = new Image[2];
                        for (int index = 0; index < clothImages.length; index++) {
                            clothImages[index] = loadImage(new StringBuffer().append("/dia/jy50").append(String.valueOf(index + 1))
                                    .append(".png").toString());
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
        System.out.println(new StringBuffer().append("BString == ").append(line).toString());
        System.out.println(new StringBuffer().append("Questions_id == ").append(questionId).toString());
        System.out.println(new StringBuffer().append("Questions_L == ").append(questionCount).toString());
        System.out.println(new StringBuffer().append("if_Questions == ").append(hasQuestion).toString());
        System.out.println(new StringBuffer().append("if_letter == ").append(isLetter).toString());
        System.out.println(new StringBuffer().append("cloth_id == ").append(clothId).toString());
        System.out.println(new StringBuffer().append("Favor == ").append(favor).toString());
        System.out.println(new StringBuffer().append("maid_id == ").append(maidId).toString());
        return line;
    }

    /**
     * Plain substring. An end below start, or out of range, throws
     * StringIndexOutOfBoundsException.
     */
    public static String slice(String text, int start, int end) {
        return text.substring(start, end);
    }

    /**
     * Draws the width x height region at (offsetX, offsetY) of image onto (x, y). It does this by
     * shifting the whole image and clipping to the target box.
     */
    public static void drawClippedImage(Graphics graphics, Image image, int x, int y, int offsetX, int offsetY, int width,
            int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - offsetX, y - offsetY, 20);
        // Resets the clip to the full 240x320 area, so any clip the caller had set is lost.
        graphics.setClip(0, 0, 240, 320);
    }

    public static Image getMirroredImage(Image image, int x, int y, int width, int height, String key) {
        Image cached;
        // The cache is looked up by "TI" + key alone. The same key returns the first mirrored
        // region whatever x, y, width and height are passed.
        if ((cached = (Image) imageCache.get(new StringBuffer().append("TI").append(key).toString())) != null) {
            return cached;
        }
        try {
            int[] pixels = new int[width * height];
            image.getRGB(pixels, 0, width, x, y, width, height);
            for (int row = 0; row < height; row++) {
                // Swaps column col with width-1-col in each row. With width 5, 0 swaps with 4 and
                // 1 with 3, while column 2 stays.
                for (int col = 0; col < width / 2; col++) {
                    int pixel = pixels[row * width + col];
                    pixels[row * width + col] = pixels[row * width + (width - col) - 1];
                    pixels[row * width + (width - col) - 1] = pixel;
                }
            }
            // processAlpha is false, so the mirrored image is fully opaque.
            Image mirrored = Image.createRGBImage(pixels, width, height, false);
            imageCache.put(mirrored, new StringBuffer().append("TI").append(key).toString());
            return mirrored;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * RC4 key schedule. It fills sbox with 0..255, then swaps entries as the key bytes direct. An
     * empty key throws ArithmeticException from the modulo.
     */
    private void initCipher(byte[] key) {
        for (int i = 0; i < 256; i++) {
            sbox[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // The mask applies to the whole sum, because & binds looser than +. This keeps j in
            // 0..255 even though sbox and key bytes are signed.
            j = j + sbox[i] + key[i % key.length] & 0xff;
            byte swap = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = swap;
        }
        // Both stream indices restart at 0, so every keying begins a fresh stream.
        cipherJ = 0;
        cipherI = 0;
    }

    /**
     * Walks the bytes from last to first, folding each in as hash * 147 ^ byte. Overflow wraps
     * silently. An empty string returns 147. For "a" (byte 97) the result is 147 * 147 = 21609,
     * then 21609 ^ 97 = 21512.
     */
    private static final int hashString(String text) {
        // getBytes() uses the platform default charset, so non-ASCII text can hash differently on
        // different devices.
        byte[] bytes = text.getBytes();
        int hash = 147;
        try {
            int length = bytes.length;
            while (length > 0) {
                length--;
                // Bytes are signed, so values above 127 are XORed in as negative ints and set the
                // high bits.
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception ex) {
            return hash;
        }
    }

    public static long getTimeMillis() {
        // Returns 0 whenever runMode is below 1.
        if (runMode >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    public static InputStream openResource(Class type, String name) {
        if (runMode >= 1) {
            if (type != null) {
                return type.getResourceAsStream(name);
            }
            // A leading '/' makes the name resolve from the resource root. Without it, String's
            // class would resolve the name against its own package.
            if (!name.startsWith("/")) {
                name = new StringBuffer().append("/").append(name).toString();
            }
            return "".getClass().getResourceAsStream(name);
        }
        // Returns null whenever runMode is below 1.
        return null;
    }
}
