/*
 * Checks the rules beneath the story by calling private methods such as parseDialogue through
 * reflection and by reading the shipped scripts under /s/. The canvas is booted once and shared.
 * Story tests reset flags with Game.reset first and leave choosing off when done. The help-page,
 * wipe and cache tests use those classes directly on their own data.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules beneath the story, the save, the help pages, the transitions and the image cache. */
public class RulesTest {
    private static GameCanvas c;

    @BeforeClass
    public static void boot() {
        c = Game.boot();
        Game.await(() -> Game.i("phase") == 1);
        Game.press(5);
    }

    @Test
    public void parseDialogueReadsNamesTagsQuestionsAndLetters() {
        Game.reset();
        Game.goTo(30);
        Game.settle(2);
        String[] names = {"夏月", "時璃", "鵜愛", "水緒", "鏡月"};
        String[] tags = {"xy", "shl", "da", "shx", "jy"};
        int[] cloths = {2, 3, 4, 3, 3};
        for (int kind = 0; kind < 5; kind++) {
            for (int k = 0; k < cloths[kind]; k++) {
                // Speaker 0 gets outfits 100 and 101 and speaker 4 gets 500 to 502; the number in
                // <> only cycles through 0 to 2.
                int cloth = (kind + 1) * 100 + k;
                // A {name} line sets the speaker name and a [tag] line clears it, and both load
                // the speaker's portrait, face and outfit images.
                assertEquals("說", parse("{" + names[kind] + "}<" + (k % 3) + ">(" + cloth + ")說"));
                assertEquals(names[kind], Game.get(c, "speakerName"));
                portrait(kind, cloth);
                assertEquals("說", parse("[" + tags[kind] + "]<1>(" + cloth + ")說"));
                assertNull(Game.get(c, "speakerName"));
                portrait(kind, cloth);
            }
        }
        // *7* gives the question type, #3# the option count and each /…/ one option; the remaining
        // text is what parse returns.
        assertEquals("問", parse("*7*#3#/甲//乙//丙/問"));
        assertTrue(Game.is("choosing"));
        Game.eq(7, "choiceType");
        Game.eq(3, "choiceCount");
        assertArrayEquals(new String[] {"甲", "乙", "丙"}, (String[]) Game.get(c, "choices"));
        assertEquals("信", parse("^信"));
        assertTrue(Game.is("isLetter"));
        assertEquals("旁白", parse("旁白"));
        assertFalse(Game.is("isLetter"));
        assertNull(Game.get(c, "speakerName"));
        // Steps 0 to 20, then a jump to 100 to 105.
        for (int step = 0; step <= 105; step = step == 20 ? 100 : step + 1) {
            for (String line : script(step)) {
                Game.set(c, "choosing", false);
                parse(line);
                // The first character alone decides: { sets a speaker, * starts a question, ^
                // marks a letter.
                assertEquals(line, line.startsWith("{"), Game.get(c, "speakerName") != null);
                assertEquals(line, line.startsWith("*"), Game.is("choosing"));
                assertEquals(line, line.startsWith("^"), Game.is("isLetter"));
            }
        }
        // Left off so the next test does not start inside a question.
        Game.set(c, "choosing", false);
    }

    @Test
    public void selectRevealsAPageAndTypingGoesOnToTheNext() throws Exception {
        Game.reset();
        Game.open(2, 0);
        int page = Game.i("charsPerPage");
        StringBuffer text = new StringBuffer();
        // With 40 per page that is 100 distinct characters: pages fill at 40 and 80, and the line
        // ends 20 into the third.
        for (int k = 0; k < page * 5 / 2; k++) {
            text.append((char) ('一' + k));
        }
        ((String[]) Game.get(c, "lines"))[1] = text.toString();
        Game.next();
        Game.eq(1, "lineIndex");
        for (int p = 1; p <= 2; p++) {
            int end = p * page;
            // Waits until page p has started typing, so the select reveals that page and does not
            // move on.
            Game.await(() -> Game.i("typedLength") > end - page);
            Game.press(5);
            Game.await(() -> Game.i("typedLength") == end);
            assertEquals(text.substring(0, end), Game.get(GameCanvas.class, "typedText").toString());
            Game.eq(p + 1, "pageIndex");
            assertFalse(Game.is("typingEnabled"));
            // Typing must stay stopped over time, not just at the moment of the check.
            Thread.sleep(300);
            Game.eq(end, "typedLength");
            Game.press(5);
            assertTrue(Game.is("typingEnabled"));
        }
        Game.await(() -> Game.i("typedLength") > 2 * page);
        Game.press(5);
        Game.await(() -> Game.i("typedLength") == text.length());
        Game.eq(1, "lineIndex");
        Game.press(5);
        Game.eq(2, "lineIndex");
    }

    @Test
    public void questionsRewardFavourByTypeAndOnlyFiveAskForIt() {
        Game.reset();
        Game.open(6, 1);
        for (int type = 2; type <= 9; type++) {
            for (int option = 0; option < 3; option++) {
                Game.set(c, "favor", 0);
                Game.set(c, "choiceIndex", 0);
                parse("*" + type + "*#3#/甲//乙//丙/問");
                // Reset each round because every answer moves the line on.
                Game.set(c, "lineIndex", 1);
                for (int k = 0; k < option; k++) {
                    Game.press(2);
                }
                Game.press(5);
                assertEquals(type + "/" + option, gain(type, option), Game.i("favor"));
                Game.eq(2 + option, "lineIndex");
                assertTrue(Game.is("skipNext"));
            }
        }
        int asked = 0;
        for (int step = 0; step <= 105; step = step == 20 ? 100 : step + 1) {
            for (String line : script(step)) {
                if (line.startsWith("*") && !line.startsWith("*1*")) {
                    parse(line);
                    String[] choices = (String[]) Game.get(c, "choices");
                    for (int option = 0; option < 3; option++) {
                        assertEquals(line, choices[option].endsWith("好感+1"), gain(Game.i("choiceType"), option) == 1);
                    }
                    asked++;
                }
            }
        }
        assertEquals(5, asked);
    }

    // Types 3 and 4 reward options 0 and 2, the others 1 and 2.
    private static int gain(int type, int option) {
        // Type 3 gives 1 for option 0 and 0 for option 1; type 5 gives 0 for option 0 and 1 for
        // option 1; option 2 gives 1 for every type.
        return option == 2 || (option == 0) == (type == 3 || type == 4) ? 1 : 0;
    }

    @Test
    public void branchesJumpByTheChosenRouteAndRejoin() {
        // At each branch the route picks one of four consecutive lines, at + route, and sets
        // rejoinPending. The next line jumps to the rejoin line at + 4 and clears the flag, with
        // routes cycling 0 to 3 over the eight points.
        int[][] points = {{5, 2}, {5, 9}, {8, 9}, {11, 12}, {14, 10}, {19, 2}, {19, 15}, {19, 33}};
        for (int k = 0; k < points.length; k++) {
            int step = points[k][0];
            int at = points[k][1];
            int route = k % 4;
            Game.reset();
            Game.set(c, "route", route);
            Game.open(step, at - 1);
            Game.next();
            assertEquals(step + "@" + at, at + route, Game.i("lineIndex"));
            assertTrue(Game.is("rejoinPending"));
            assertTrue(current().endsWith("路線" + route));
            Game.next();
            Game.eq(at + 4, "lineIndex");
            assertFalse(Game.is("rejoinPending"));
            assertTrue(current().endsWith("會合"));
        }
    }

    @Test
    public void saveRoundTripsThroughChecker() {
        Game.reset();
        Game.open(8, 3);
        boolean[] slots = (boolean[]) Game.get(c, "cgUnlocked");
        Arrays.fill(slots, false);
        slots[0] = slots[3] = true;
        Game.set(c, "favor", 3);
        Game.set(c, "route", 2);
        Game.set(c, "choiceIndex", 1);
        Game.set(c, "rejoinPending", true);
        // Story phase 3, so check writes.
        assertTrue(new Checker(c).check());
        Game.set(c, "rejoinPending", false);
        Game.goTo(30);
        Game.settle(2);
        Game.reset();
        Game.set(c, "chapter", 5);
        Game.set(c, "lineIndex", 0);
        Game.set(c, "skipNext", true);
        Arrays.fill(slots, false);
        slots[6] = true;
        Checker saved = new Checker(c);
        assertTrue(saved.isEnabled());
        // Title phase, so check only reads and chapter stays 5 until apply.
        assertTrue(saved.check());
        Game.eq(5, "chapter");
        saved.apply();
        Game.eq(8, "chapter");
        Game.eq(3, "lineIndex");
        Game.eq(3, "favor");
        Game.eq(2, "route");
        Game.eq(1, "choiceIndex");
        assertTrue(Game.is("rejoinPending"));
        assertFalse(Game.is("skipNext"));
        assertArrayEquals(new boolean[] {true, false, false, true, false, false, true, false}, slots);
        Arrays.fill(slots, false);
        new Checker(c).start();
        assertArrayEquals(new boolean[] {true, false, false, true, false, false, false, false}, slots);
        Game.reset();
    }

    @Test
    public void helpPageSplitsAtTheSeparatorAndPagesByLines() {
        Font font = (Font) Game.get(c, "font");
        // Wider than three lines at any glyph width: a CJK font or none changes the width of 說.
        String part = new String(new char[300 / font.stringWidth("說") + 1]).replace('\0', '說');
        HelpPage help = new HelpPage();
        help.setText("一|二\n|" + part + "|", font, 100, 290, 0, 0, 2, 4, "|");
        String[] lines = (String[]) Game.get(help, "lines");
        assertEquals("一", lines[0]);
        // Only the separator splits; a newline stays inside its line, and the trailing separator
        // adds no empty part.
        assertEquals("二\n", lines[1]);
        StringBuffer joined = new StringBuffer();
        for (int k = 2; k < lines.length; k++) {
            assertTrue(font.stringWidth(lines[k]) <= 100);
            // Each wrapped line fits 100 pixels, and all but the last would overflow with one more
            // character.
            assertTrue(font.stringWidth(lines[k] + "說") > 100 || k == lines.length - 1);
            joined.append(lines[k]);
        }
        assertEquals(part, joined.toString());
        assertTrue(lines.length >= 5);
        for (int per = 2; per <= 4; per++) {
            help.setText("一|二\n|" + part + "|", font, 100, 290, 0, 0, per, 4, "|");
            // 6 lines at 4 per page give (6 + 3) / 4 = 2 pages.
            assertEquals((lines.length + per - 1) / per, help.pageCount);
            assertEquals(1, help.page);
        }
    }

    @Test
    public void dialogueBoxCoversMoreEachPaintAndFinishesCovered() {
        // The tenth covered by the first paint: from the left, right, top, bottom, middle across, middle down.
        int[][] firstBoxes = {{0, 0, 23, 319}, {216, 0, 239, 319}, {0, 0, 239, 31}, {0, 288, 239, 319},
            {108, 0, 131, 319}, {0, 144, 239, 175}};
        for (int kind = 0; kind < 6; kind++) {
            Image screen = Image.createImage(240, 320);
            Graphics g = screen.getGraphics();
            DialogueBox box = new DialogueBox(kind);
            int[] rgb = new int[240 * 320];
            int covered = 0;
            for (int paint = 1; paint <= 10; paint++) {
                assertFalse(box.finished);
                box.paint(g);
                screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
                int black = 0;
                int[] edges = {240, 320, -1, -1};
                for (int i = 0; i < rgb.length; i++) {
                    // Alpha is masked off so only the colour decides black.
                    if ((rgb[i] & 0xFFFFFF) == 0) {
                        black++;
                        // edges collects min x, min y, max x and max y; a 24-wide fill from the
                        // left spans x 0 to 23.
                        edges[0] = Math.min(edges[0], i % 240);
                        edges[1] = Math.min(edges[1], i / 240);
                        edges[2] = Math.max(edges[2], i % 240);
                        edges[3] = Math.max(edges[3], i / 240);
                    }
                }
                assertTrue(black > covered);
                covered = black;
                if (paint == 1) {
                    assertArrayEquals(firstBoxes[kind], edges);
                }
            }
            assertTrue(box.finished);
            assertEquals(240 * 320, covered);
        }
    }

    @Test
    public void imageCacheEmptiesWhenFull() {
        // Puts four keys into a cache of capacity 3: after a, b and c all three are present, and
        // putting d clears them first, leaving only d.
        ImageCache cache = new ImageCache(3);
        String[] keys = {"a", "b", "c", "d"};
        for (int k = 0; k < 4; k++) {
            cache.put(keys[k] + "!", keys[k]);
            for (int j = 0; j < 4; j++) {
                // Key j is expected once it has been put, unless the clear at k = 3 removed it.
                assertEquals(j <= k && (k < 3 || j == 3) ? keys[j] + "!" : null, cache.get(keys[j]));
            }
        }
    }

    private static void portrait(int kind, int cloth) {
        // A parsed speaker line must set its kind and outfit id and load portrait, face and every
        // outfit image.
        Game.eq(kind, "portraitKind");
        Game.eq(cloth, "clothId");
        assertNotNull(Game.get(c, "portraitImage"));
        assertNotNull(Game.get(c, "faceImage"));
        for (Object image : (Object[]) Game.get(c, "clothImages")) {
            assertNotNull(kind + "/" + cloth, image);
        }
    }

    private static String parse(String line) {
        return (String) Game.call(c, "parseDialogue", new Class[] {String.class}, new Object[] {line});
    }

    private static String[] script(int step) {
        // The \A delimiter reads the whole resource as one UTF-8 token, which is then split into
        // lines at \n.
        return new java.util.Scanner(RulesTest.class.getResourceAsStream("/s/" + step + ".txt"), "UTF-8")
            .useDelimiter("\\A").next().split("\n");
    }

    private static String current() {
        return ((String[]) Game.get(c, "lines"))[Game.i("lineIndex")];
    }
}
