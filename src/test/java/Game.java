/*
 * Provides the test harness for the suites. boot starts MicroEmulator headless with in-memory RMS
 * and keeps the MIDlet and its displayed GameCanvas in static fields that every other helper uses.
 * Private members are reached by reflection through get, set and call. waitFor polls every 20 ms
 * so tests can wait on what the canvas does outside the key calls. goTo, open, settle and next
 * move through the story with the game's own transitions and keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: boots a MIDlet in MicroEmulator's headless host and drives the canvas. */
public final class Game {
    public static MIDlet midlet;
    public static GameCanvas canvas;

    public static GameCanvas boot(String midletClass) {
        // In-memory RMS means every boot starts with no saved record.
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
            "--rms", "memory", "--appclassloader", "system", midletClass});
        midlet = MIDletBridge.getCurrentMIDlet();
        // The result is not checked; after a timeout, whatever is current is cast below.
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof GameCanvas, 5000);
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        return canvas;
    }

    public static GameCanvas boot() {
        return boot("TestMidlet");
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static boolean waitFor(Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                // Exceptions from the condition count as not yet true, so a read of a field that
                // is still null simply retries.
                if (c.holds()) {
                    return true;
                }
            } catch (Exception e) {
                // not there yet
            }
            // Checked after one attempt, so even a zero timeout tries the condition once.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Presses and releases a key as the device sends it: game keys arrive negative. */
    public static void press(int key) {
        // Codes below 10 are negated, so press(5) sends -5; larger values pass through unchanged.
        int code = key < 10 ? -key : key;
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    public static Object get(Object target, String name) {
        try {
            // A Class target reads a static field and any other object an instance field;
            // getDeclaredField only searches the class itself, not its superclasses.
            Field f = field(target instanceof Class ? (Class) target : target.getClass(), name);
            return f.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            Field f = field(target instanceof Class ? (Class) target : target.getClass(), name);
            f.set(target instanceof Class ? null : target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int i(String name) {
        // Unboxes an int field of the booted canvas; a field of any other type throws
        // ClassCastException.
        return ((Integer) get(canvas, name)).intValue();
    }

    public static Object call(Object target, String name, Class[] types, Object[] args) {
        try {
            // Only methods declared on the target's own class with exactly these parameter types
            // are found.
            Method m = target.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Search mode checks decodedStrings 6, 7 and 19 against seeds: give them strings of the
     * test's own and matching seeds, as a passed protection would.
     */
    public static void passChecks() {
        String[] strings = (String[]) get(GameCanvas.class, "decodedStrings");
        // Each seed is set to the string's toInt value minus elapsed, so seed plus elapsed gives
        // back that value.
        long elapsed = ((Long) get(GameCanvas.class, "elapsed")).longValue();
        strings[6] = "six";
        strings[7] = "seven";
        strings[19] = "nineteen";
        set(GameCanvas.class, "seed6", Integer.valueOf((int) (hash("six") - elapsed)));
        set(GameCanvas.class, "seed7", Long.valueOf(hash("seven") - elapsed));
        set(GameCanvas.class, "seed19", Long.valueOf(hash("nineteen") - elapsed));
    }

    private static int hash(String s) {
        try {
            Method m = GameCanvas.class.getDeclaredMethod("toInt", new Class[] {String.class});
            m.setAccessible(true);
            return ((Integer) m.invoke(null, new Object[] {s})).intValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Leads on to destination value n through the game's own transition, as keyPressed does. */
    public static void goTo(int n) {
        set(canvas, "destination", Integer.valueOf(n));
        set(canvas, "transition", new DialogueBox(0));
    }

    public static void eq(int expected, String field) {
        assertEquals(expected, Game.i(field));
    }

    public static void settle(int phase) {
        // Fails the test if the transition is not gone and the phase reached within 5 seconds.
        await(() -> Game.get(canvas, "transition") == null && Game.i("phase") == phase);
    }

    public static void await(Game.Condition cond) {
        assertTrue(Game.waitFor(cond, 5000));
    }

    public static boolean is(String field) {
        return ((Boolean) Game.get(canvas, field)).booleanValue();
    }

    public static void reset() {
        // menuOpen is static on GameCanvas, so it is reset through the class.
        Game.set(GameCanvas.class, "menuOpen", false);
        for (String f : new String[] {"saving", "choosing", "skipNext", "rejoinPending"}) {
            Game.set(canvas, f, false);
        }
        for (String f : new String[] {"favor", "route", "choiceIndex", "selection"}) {
            Game.set(canvas, f, 0);
        }
    }

    // As title "continue" does; lines cleared so the screen under the transition keeps drawing.
    public static void open(int step, int line) {
        Game.goTo(400);
        // The chapter and line are written while the wipe is still running; settle(3) then waits
        // for the story phase.
        Game.set(canvas, "lines", null);
        Game.set(canvas, "chapter", step);
        Game.set(canvas, "lineIndex", line);
        settle(3);
    }

    // Reveals the current line if need be, then moves on.
    public static void next() {
        // A line not yet fully typed takes one select to reveal it and a second to move on; a line
        // already fully typed takes one.
        int at = Game.i("lineIndex");
        int length = ((String[]) Game.get(canvas, "lines"))[at].length();
        if (Game.i("typedLength") < length) {
            Game.press(5);
        }
        await(() -> Game.i("typedLength") == length || Game.i("lineIndex") != at || Game.get(canvas, "transition") != null);
        // Skipped when the first press already moved the line or started a transition, so next
        // never advances twice.
        if (Game.i("lineIndex") == at && Game.get(canvas, "transition") == null) {
            Game.press(5);
        }
    }

    private static Field field(Class c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        // setAccessible lets private fields be read and written.
        f.setAccessible(true);
        return f;
    }
}
