/*
 * Drives the booted game through its player-facing flows with key presses, sharing one canvas
 * across tests through c. Each test first returns to a known state with Game.reset and usually the
 * title, so the flags, counters and selection reset clears must cover everything a test leaves
 * behind. In these tests keys 1 and 2 move up and down, 3 and 4 left and right, 5 selects, 6 opens
 * the story menu and 7 saves in the story or goes back elsewhere.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import org.junit.BeforeClass;
import org.junit.Test;

/** One test for each thing the player can do, search mode and leaving the game aside. */
public class JobsTest {
    private static GameCanvas c;

    @BeforeClass
    public static void boot() {
        c = Game.boot();
        // Phase 1 comes after the opening screens, and one select there leads on to title phase 2.
        Game.await(() -> Game.i("phase") == 1);
        Game.press(5);
    }

    @Test
    public void logoThenMusicQuestionPicksMusic() {
        // Re-enters phases 0 and 1 by hand and checks that their images load, that both horizontal
        // keys toggle musicChoice between 0 and 1, and that the choice decides whether music
        // starts.
        title();
        enter(0);
        assertNotNull(((Object[]) Game.get(c, "logoImages"))[1]);
        Game.await(() -> Game.i("phase") == 1 && ((Object[]) Game.get(c, "musicImages"))[2] != null);
        // musicChoice starts at 0 and each horizontal press flips it, so 4, 4, 3 gives 1, 0, 1.
        Game.press(4);
        Game.eq(1, "musicChoice");
        Game.press(4);
        Game.eq(0, "musicChoice");
        Game.press(3);
        Game.eq(1, "musicChoice");
        Game.press(5);
        Game.eq(2, "phase");
        // Selecting with choice 1 leaves music off with no player; after re-entering phase 1, one
        // select turns music on and creates a player.
        assertFalse(Game.is("musicOn"));
        assertNull(player());
        enter(1);
        Game.press(5);
        Game.eq(2, "phase");
        assertTrue(Game.is("musicOn"));
        assertNotNull(player());
    }

    @Test
    public void titleMenuWrapsOverSevenEntries() {
        // Up from entry 0 wraps to 6; seven downs then visit all seven entries once and end on 6,
        // and one more down wraps to 0.
        title();
        Game.press(1);
        Game.eq(6, "selection");
        java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
        for (int k = 0; k < 7; k++) {
            Game.press(2);
            seen.add(Game.i("selection"));
        }
        assertEquals(7, seen.size());
        Game.eq(6, "selection");
        Game.press(2);
        Game.eq(0, "selection");
    }

    @Test
    public void newGameTypesOutTextSelectRevealsThenMovesOn() {
        title();
        Game.press(5);
        Game.settle(3);
        Game.eq(0, "chapter");
        assertEquals("夏月", Game.get(c, "speakerName"));
        String text = line(0);
        Game.await(() -> Game.i("typedLength") > 1);
        // Checked while typing: part of the line is out, and that part is the line's beginning.
        assertTrue(Game.i("typedLength") < text.length());
        assertTrue(text.startsWith(Game.get(GameCanvas.class, "typedText").toString()));
        Game.press(5);
        Game.await(() -> Game.i("typedLength") == text.length());
        Game.eq(0, "lineIndex");
        Game.press(5);
        Game.eq(1, "lineIndex");
        Game.eq(0, "typedLength");
    }

    @Test
    public void routeQuestionSetsTheRouteRepliesSkipsAndRejoins() {
        Game.reset();
        Game.open(1, 1);
        assertTrue(Game.is("choosing"));
        Game.eq(4, "choiceCount");
        choose(2);
        Game.eq(2, "route");
        Game.eq(4, "lineIndex");
        assertFalse(Game.is("choosing"));
        assertTrue(((String[]) Game.get(c, "lines"))[4].endsWith("路線2答"));
        Game.next();
        Game.eq(8, "lineIndex");
        Game.next();
        Game.eq(10, "lineIndex");
        Game.next();
        Game.next();
        // Destination 2 is the next chapter; the test waits for the wipe to land there.
        Game.eq(2, "destination");
        Game.await(() -> Game.i("chapter") == 2 && Game.get(c, "transition") == null);
    }

    @Test
    public void favourQuestionAddsFavourAndRejoins() {
        Game.reset();
        Game.set(c, "route", 3);
        Game.open(6, 1);
        choose(1);
        Game.eq(1, "favor");
        Game.eq(3, "lineIndex");
        Game.next();
        Game.eq(7, "lineIndex");
        Game.next();
        Game.eq(10, "lineIndex");
        Game.eq(3, "route");
    }

    @Test
    public void storyMenuBackMusicHelpAndTitle() {
        Game.reset();
        Game.set(c, "musicOn", false);
        // In the story, key 6 opens the menu and loads its images, and select on entry 0 closes it
        // again and drops them. Entry 1 toggles music, entry 2 opens paged help, where up wraps to
        // the last page, down returns to the first and back closes help into the still-open menu.
        // Entry 3 returns to the title.
        Game.open(2, 0);
        Game.press(6);
        assertTrue(menuOpen());
        assertNotNull(Game.get(c, "mcImages"));
        Game.press(5);
        assertFalse(menuOpen());
        assertNull(Game.get(c, "mcImages"));
        keys(6, 2, 5);
        assertTrue(Game.is("musicOn"));
        assertNotNull(player());
        Game.press(5);
        assertFalse(Game.is("musicOn"));
        assertNull(player());
        keys(2, 5);
        HelpPage help = (HelpPage) Game.get(c, "helpPage");
        assertTrue(help.pageCount > 1);
        Game.press(1);
        assertEquals(help.pageCount, help.page);
        Game.press(2);
        assertEquals(1, help.page);
        Game.press(7);
        assertNull(Game.get(c, "helpPage"));
        assertTrue(menuOpen());
        keys(2, 5);
        Game.eq(2, "phase");
        assertFalse(menuOpen());
    }

    @Test
    public void saveThenContinueRestoresChapterAndLine() {
        Game.reset();
        Game.open(8, 3);
        Game.press(7);
        assertTrue(Game.is("saving"));
        assertFalse(new Checker(c).isEnabled());
        Game.await(() -> new Checker(c).isEnabled());
        assertFalse(Game.is("saving"));
        Game.open(12, 5);
        lead(30, 2);
        keys(2, 5);
        Game.eq(400, "destination");
        Game.settle(3);
        Game.eq(8, "chapter");
        Game.eq(3, "lineIndex");
        assertEquals(line(3), ((String[]) Game.get(c, "lines"))[3]);
    }

    @Test
    public void favourFiveLeadsThroughChapterTwentyToTheRoutesCg() {
        Game.reset();
        boolean[] slots = unlockNone();
        Game.set(c, "favor", 5);
        Game.set(c, "route", 1);
        // With favour 5 and route 1, the last line of chapter 19 leads to chapter 20. Reading it
        // to the end reaches CG phase 7 and unlocks slot 3; back goes to ending phase 8, and up
        // goes to the title.
        Game.open(19, 38);
        Game.next();
        Game.eq(20, "destination");
        Game.settle(3);
        Game.eq(20, "chapter");
        while (Game.get(c, "transition") == null) {
            Game.next();
        }
        Game.settle(7);
        assertNotNull(Game.get(c, "cgImage"));
        assertArrayEquals(new boolean[] {false, false, false, true, false, false, false, false}, slots);
        Game.press(7);
        Game.settle(8);
        assertNotNull(Game.get(c, "endImage"));
        Game.press(1);
        Game.settle(2);
        // slotOf maps route to CG slot, so routes 0, 2 and 3 must unlock slots 5, 1 and 7.
        int[] slotOf = {5, 3, 1, 7};
        for (int v : new int[] {0, 2, 3}) {
            Game.set(c, "route", v);
            Game.open(20, 3);
            Game.next();
            Game.settle(7);
            assertTrue("route " + v, slots[slotOf[v]]);
            assertNotNull(Game.get(c, "cgImage"));
        }
    }

    @Test
    public void favourBelowFiveLeadsStraightToTheEndingScreen() {
        Game.reset();
        boolean[] slots = unlockNone();
        Game.set(c, "favor", 4);
        // Favour 4 sends the last line of chapter 19 to destination 350, ending phase 8, without
        // entering chapter 20 or unlocking a slot; select returns to the title.
        Game.open(19, 38);
        Game.next();
        Game.eq(350, "destination");
        Game.settle(8);
        Game.eq(19, "chapter");
        assertArrayEquals(new boolean[8], slots);
        Game.press(5);
        Game.settle(2);
    }

    @Test
    public void galleryShowsUnlockedSlotsOnly() {
        title();
        boolean[] slots = unlockNone();
        // Title entry 3 opens the gallery in phase 10, where with nothing unlocked the selection
        // sits on a locked slot and no CG shows, even after moving right.
        keys(2, 2, 2, 5);
        Game.eq(10, "phase");
        assertFalse(slots[Game.i("selection")]);
        assertNull(Game.get(c, "cgImage"));
        Game.press(4);
        assertFalse(slots[Game.i("selection")]);
        Game.press(7);
        Game.eq(2, "phase");
        slots[0] = slots[3] = slots[7] = true;
        Game.press(5);
        // With slots 0, 3 and 7 unlocked, presses 1 to 3 go right and 4 to 6 go left: 0, 3, 7,
        // wrap to 0, then back through 7 and 3 to 0.
        int[] walk = {0, 3, 7, 0, 7, 3, 0};
        for (int k = 0; k < walk.length; k++) {
            if (k > 0) {
                Game.press(k < 4 ? 4 : 3);
            }
            Game.eq(walk[k], "selection");
            assertNotNull(Game.get(c, "cgImage"));
        }
        Game.press(7);
        Game.eq(2, "phase");
        // Leaving the gallery keeps title entry 3 selected.
        Game.eq(3, "selection");
    }

    @Test
    public void helpAndAboutPageAndGoBack() {
        // Title entries 4 and 5 both open a paged text in phase 9 on page 1; up wraps to the last
        // page, down wraps to page 1 and then moves to 2, and back returns to the title.
        for (int entry = 4; entry <= 5; entry++) {
            title();
            for (int k = 0; k < entry; k++) {
                Game.press(2);
            }
            Game.press(5);
            Game.eq(9, "phase");
            HelpPage help = (HelpPage) Game.get(c, "helpPage");
            assertEquals(1, help.page);
            assertTrue(help.pageCount > 1);
            Game.press(1);
            assertEquals(help.pageCount, help.page);
            Game.press(2);
            assertEquals(1, help.page);
            Game.press(2);
            assertEquals(2, help.page);
            Game.press(7);
            Game.eq(2, "phase");
        }
    }

    @Test
    public void titleMusicEntryStartsAndStopsThePlayer() throws Exception {
        Game.set(c, "musicOn", false);
        title();
        assertNull(player());
        // Title entry 2 toggles music: the first select starts a player looping indefinitely, and
        // the second stops and closes it and clears the field.
        keys(2, 2, 5);
        assertTrue(Game.is("musicOn"));
        Player p = player();
        assertNotNull(p);
        assertEquals(-1, Game.get(p, "iLoopCount"));
        Game.press(5);
        assertFalse(Game.is("musicOn"));
        assertNull(player());
        assertEquals(Player.CLOSED, p.getState());
    }

    @Test
    public void newGameStartsFresh() {
        Game.reset();
        Game.open(6, 1);
        choose(1);
        // Leaving the story by the menu's last entry (up wraps there) returns to the title, and a
        // new game then starts with favour back at 0.
        keys(6, 1, 5);
        Game.eq(2, "phase");
        Game.press(5);
        Game.settle(3);
        Game.eq(0, "favor");
        Game.next();
        Game.eq(1, "lineIndex");
    }

    private static void keys(int... ks) {
        for (int k : ks) {
            Game.press(k);
        }
    }

    private static boolean menuOpen() {
        return ((Boolean) Game.get(GameCanvas.class, "menuOpen")).booleanValue();
    }

    private static Player player() {
        return (Player) Game.get(Game.get(c, "music"), "player");
    }

    private static void enter(int phase) {
        // Enters a phase by hand: counter 0, the new phase, then the private loadStateImages loads
        // that phase's images.
        Game.set(c, "counter", 0);
        Game.set(c, "phase", phase);
        Game.call(c, "loadStateImages", new Class[0], new Object[0]);
    }

    private static void lead(int n, int phase) {
        Game.goTo(n);
        Game.settle(phase);
    }

    private static void title() {
        Game.reset();
        // Destination 30 settles in title phase 2.
        lead(30, 2);
    }

    private static boolean[] unlockNone() {
        // The canvas's own array, so the test sees unlocks as the game makes them and can set
        // slots directly.
        boolean[] slots = (boolean[]) Game.get(c, "cgUnlocked");
        java.util.Arrays.fill(slots, false);
        return slots;
    }

    private static String line(int i) {
        // Line i of the current chapter's script, stripped from a leading { to the last ) on the
        // line.
        return new java.util.Scanner(JobsTest.class.getResourceAsStream("/s/" + Game.i("chapter") + ".txt"), "UTF-8")
            .useDelimiter("\\A").next().split("\n")[i].replaceAll("^\\{.*\\)", "");
    }

    private static void choose(int option) {
        for (int k = 0; k < option; k++) {
            Game.press(2);
        }
        // Each down moves choiceIndex one on from 0, checked before selecting.
        Game.eq(option, "choiceIndex");
        Game.press(5);
    }
}
