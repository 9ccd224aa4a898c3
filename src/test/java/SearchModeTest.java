import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;

public class SearchModeTest {
    private static final int DOWN = 0, UP = 2, LEFT = 4, RIGHT = 6;
    private static GameCanvas c;
    private static Object lock;

    @BeforeClass
    public static void boot() {
        c = Game.boot();
        Game.passChecks();
        lock = c.thread;
        assertTrue(Game.waitFor(() -> c.phase == 1, 5000));
        Game.press(4);
        Game.press(5);
        assertTrue(Game.waitFor(() -> c.phase == 2, 2000));
    }

    // --- one test for each part of search mode ---

    @Test
    public void stage50WalkedToItsEnd() {
        GameScene s = stage(50);
        walk(1, () -> s.plrPixelY == 44);
        walk(3, () -> s.plrPixelX == 160);
        Game.press(1);
        Game.press(5);
        assertTrue(s.messageShown);
        read(s);
        walk(2, () -> s.plrPixelY == 240);
        walk(3, () -> s.plrPixelX == 84);
        Game.press(5);
        read(s);
        chapter(1);
    }

    @Test
    public void doorTakenAndDoorRefused() {
        GameScene s = stage(50);
        walk(2, () -> s.mapId == 2);
        assertArrayEquals(new int[] {196, 24, DOWN}, new int[] {s.plrPixelX, s.plrPixelY, s.actor.getDirection()});
        walk(1, () -> s.mapId == 1);
        assertArrayEquals(new int[] {232, 368, UP}, new int[] {s.plrPixelX, s.plrPixelY, s.actor.getDirection()});
        place(s, 8, 304, LEFT);
        walk(3, () -> s.messageShown);
        assertEquals("時璃", c.speakerName);
        assertEquals("主人！請不要亂跑哦~", s.messages[0]);
        read(s);
        assertArrayEquals(new int[] {1, 8, 304}, new int[] {s.mapId, s.plrPixelX, s.plrPixelY});
        door(s, 12);
        door(s, 214);
        assertNull("the garden's sprites are let go in the court", s.spriteImages);
    }

    @Test
    public void timeRunsOutIntoItsChapterThenTitle() {
        GameScene s = stage(53);
        synchronized (lock) {
            s.minutes = 0;
            s.seconds = 1;
            s.ticks = 0;
        }
        chapter(103);
        assertEquals(104, c.destination);
        for (int i = 0; i < 20 && c.transition == null; i++) {
            synchronized (lock) {
                reveal(c.lines[c.lineIndex]);
            }
            Game.press(5);
        }
        assertTrue(Game.waitFor(() -> c.transition == null && c.phase == 2, 5000));
    }

    @Test
    public void searchMenu() {
        GameScene s = stage(51);
        int x = s.plrPixelX, y = s.plrPixelY;
        Game.press(6);
        assertTrue(GameCanvas.menuOpen);
        Game.press(7);
        assertFalse(GameCanvas.menuOpen);
        Game.press(6);
        Game.press(5);
        assertFalse(GameCanvas.menuOpen);
        Game.press(6);
        Game.press(2);
        boolean music = c.musicOn;
        Game.press(5);
        assertEquals(!music, c.musicOn);
        Game.press(5);
        assertEquals(music, c.musicOn);
        Game.press(2);
        Game.press(5);
        assertEquals(1, c.helpPage.page);
        Game.press(1);
        assertEquals(c.helpPage.pageCount, c.helpPage.page);
        Game.press(2);
        assertEquals(1, c.helpPage.page);
        Game.press(7);
        assertNull(c.helpPage);
        assertTrue(GameCanvas.menuOpen);
        assertArrayEquals(new int[] {x, y}, new int[] {s.plrPixelX, s.plrPixelY});
        Game.press(2);
        Game.press(5);
        assertTrue(Game.waitFor(() -> c.transition == null && c.phase == 2, 5000));
        assertNull(c.scene);
        assertFalse(GameCanvas.menuOpen);
    }

    // --- the rules ---

    @Test
    public void wallsStopTheWalkAndFloorMovesByOneStep() {
        GameScene s = stage(50);
        int bx = s.cameraX;
        step(s, 1);
        at(s, 232, 364);
        step(s, 4);
        at(s, 236, 364);
        assertEquals(bx + 4, s.cameraX);
        step(s, 2);
        at(s, 236, 368);
        step(s, 3);
        at(s, 232, 368);
        assertEquals(bx, s.cameraX);
        int[][] blocked = {{8, 200, 3}, {200, 44, 1}, {368, 80, 4}, {100, 368, 2}, {84, 228, 3}};
        for (int[] b : blocked) {
            place(s, b[0], b[1], UP);
            step(s, b[2]);
            at(s, b[0], b[1]);
        }
        place(s, 84, 224, UP);
        step(s, 3);
        at(s, 80, 224);
    }

    @Test
    public void exitsAndEventsNeedTheirValueInTheFourCellsAhead() {
        GameScene s = stage(50);
        int[][] none = {{180, 44, UP}, {148, 44, UP}, {176, 44, LEFT}, {352, 196, UP}};
        for (int[] p : none) {
            place(s, p[0], p[1], p[2]);
            Game.press(5);
            assertFalse(p[0] + "," + p[1], s.messageShown);
        }
        place(s, 8, 308, LEFT);
        step(s, 3);
        assertFalse(s.messageShown);
        int[][] fire = {{176, 44, UP, 0}, {356, 196, UP, 0}, {8, 304, LEFT, 3}};
        for (int[] p : fire) {
            place(s, p[0], p[1], p[2]);
            if (p[3] == 0) {
                Game.press(5);
            } else {
                step(s, p[3]);
            }
            assertTrue(p[0] + "," + p[1], s.messageShown);
            read(s);
        }
    }

    @Test
    public void stage50EndsOnlyAfterDrawerThenCabinet() {
        chain(50, 1, new int[][] {{0, 84, 240, LEFT, 1, 0}, {0, 160, 44, UP, 0, 1}, {0, 84, 240, LEFT, 1, 1}});
    }

    @Test
    public void stage51Ends() {
        chain(51, 6, new int[][] {{0, 32, 44, UP, 0, 1}, {511, 80, 124, UP, 1, 1}, {47, 68, 260, UP, 2, 1},
            {13, 100, 216, UP, 2, 1}});
    }

    @Test
    public void stage52Ends() {
        chain(52, 9, new int[][] {{0, 120, 44, UP, 0, 1}, {0, 84, 188, UP, 0, 2}, {13, 72, 44, UP, 2, 1},
            {513, 84, 188, UP, 3, 1}});
    }

    @Test
    public void stage53Ends() {
        chain(53, 12, new int[][] {{0, 180, 80, UP, 0, 1}, {13, 112, 44, UP, 0, 2}, {214, 180, 80, UP, 0, 3},
            {49, 16, 240, UP, 0, 4}, {13, 152, 44, UP, 0, 5}, {0, 112, 44, UP, 0, 6}, {214, 180, 80, UP, 0, 6}});
    }

    @Test
    public void stage54Ends() {
        chain(54, 15, new int[][] {{0, 84, 244, UP, 0, 1}, {0, 80, 44, UP, 0, 2}, {0, 84, 244, UP, 0, 3},
            {48, 108, 152, UP, 0, 4}, {13, 192, 44, UP, 0, 5}, {1215, 84, 244, UP, 0, 5}});
    }

    @Test
    public void stage55Ends() {
        chain(55, 18, new int[][] {{410, 20, 220, UP, 0, 1}, {48, 108, 152, UP, 0, 2}, {46, 80, 44, UP, 0, 3},
            {49, 16, 240, UP, 0, 4}, {47, 68, 260, UP, 0, 5}, {1215, 120, 264, DOWN, 0, 6}, {46, 80, 44, UP, 0, 7}});
    }

    @Test
    public void maidBlocksAreClearedWhileTheMaidIsElsewhere() {
        GameScene s = stage(50);
        // door, value, top row, left column, columns, stage she is there (0 none), stage she is elsewhere
        int[][] maids = {{21, 9, 45, 90, 6, 50, 51}, {31, 9, 45, 90, 6, 0, 50}, {41, 9, 45, 90, 6, 0, 50},
            {121, 9, 45, 90, 6, 0, 50}, {13, 8, 50, 25, 4, 51, 50}, {47, 3, 61, 17, 4, 50, 53},
            {48, 3, 34, 27, 4, 50, 51}, {49, 3, 56, 4, 4, 50, 52}, {410, 3, 51, 5, 4, 50, 54},
            {513, 6, 43, 21, 4, 52, 50}, {214, 3, 16, 45, 4, 53, 50}, {1215, 5, 57, 21, 4, 54, 50}};
        for (int[] m : maids) {
            for (int k = 5; k < 7; k++) {
                if (m[k] == 0) {
                    continue;
                }
                synchronized (lock) {
                    c.destination = m[k];
                    door(s, m[0]);
                }
                for (int i = 0; i < 4 * m[4]; i++) {
                    assertEquals("door " + m[0] + " stage " + m[k], k == 5 ? m[1] : 0,
                        s.collisionMap[m[2] + i % 4][m[3] + i / 4]);
                }
            }
        }
        synchronized (lock) {
            c.destination = 50;
        }
    }

    @Test
    public void timerCountsOnlyWhileWalkingFree() throws Exception {
        GameScene s = stage(50);
        synchronized (lock) {
            s.minutes = 1;
            s.seconds = 0;
            s.ticks = 0;
        }
        assertTrue(Game.waitFor(() -> s.minutes == 0 && s.seconds == 59, 3000));
        Game.press(6);
        synchronized (lock) {
            s.seconds = 1;
            s.ticks = 0;
        }
        Thread.sleep(1500);
        assertEquals(1, s.seconds);
        Game.press(7);
        place(s, 160, 44, UP);
        Game.press(5);
        assertTrue(s.messageShown);
        Thread.sleep(1500);
        assertEquals(1, s.seconds);
        assertEquals(50, c.destination);
        synchronized (lock) {
            s.minutes = 5;
        }
        read(s);
    }

    // --- helpers ---

    private static GameScene stage(int n) {
        assertTrue(Game.waitFor(() -> c.transition == null, 3000));
        synchronized (lock) {
            GameCanvas.menuOpen = false;
            c.helpPage = null;
            reveal("");
            Game.goTo(n);
        }
        assertTrue(Game.waitFor(() -> c.transition == null && c.phase == 5, 8000));
        assertEquals(n, c.destination);
        return c.scene;
    }

    // Each step {door or 0, x, y, facing, flag index, value after select}; then the next chapter.
    private static void chain(int stage, int next, int[][] steps) {
        GameScene s = stage(stage);
        int[] f = s.flags;
        for (int[] t : steps) {
            assertEquals(stage, c.destination);
            if (t[0] != 0) {
                door(s, t[0]);
            }
            place(s, t[1], t[2], t[3]);
            Game.press(5);
            assertEquals("door " + t[0] + " at " + t[1] + "," + t[2], t[5], f[t[4]]);
            read(s);
        }
        chapter(next);
    }

    private static void chapter(int chapter) {
        assertTrue(Game.waitFor(() -> c.transition == null && c.phase == 3, 5000));
        assertEquals(chapter, c.chapter);
        assertNull(c.scene);
    }

    private static void place(GameScene s, int x, int y, int facing) {
        synchronized (lock) {
            s.plrPixelX = x;
            s.plrPixelY = y;
            s.walkDirection = 4;
            s.actor.setAnimation(facing, 0);
        }
    }

    private static void door(GameScene s, int n) {
        synchronized (lock) {
            Game.call(s, "loadStage", new Class[] {int.class}, new Object[] {Integer.valueOf(n)});
        }
    }

    // One tick of walking: the key down, the game's update once, the key up.
    private static void step(GameScene s, int k) {
        synchronized (lock) {
            c.keyPressed(-k);
            s.update();
            c.keyReleased(-k);
        }
    }

    // Holds the key while the game walks; lets go in the tick the condition first holds.
    private static void walk(int k, Game.Condition stop) {
        c.keyPressed(-k);
        boolean ok = Game.waitFor(() -> {
            synchronized (lock) {
                if (!stop.holds()) {
                    return false;
                }
                c.keyReleased(-k);
                return true;
            }
        }, 10000);
        if (!ok) {
            c.keyReleased(-k);
        }
        assertTrue(ok);
    }

    private static void read(GameScene s) {
        for (int i = 0; i < 30 && s.messageShown; i++) {
            synchronized (lock) {
                reveal(s.messages[c.lineIndex]);
            }
            Game.press(5);
        }
        assertFalse(s.messageShown);
    }

    private static void reveal(String t) {
        GameCanvas.typedText.setLength(0);
        GameCanvas.typedText.append(t);
        GameCanvas.typedLength = t.length();
    }

    private static void at(GameScene s, int x, int y) {
        assertArrayEquals(new int[] {x, y}, new int[] {s.plrPixelX, s.plrPixelY});
    }
}
