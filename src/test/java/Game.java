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
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
            "--rms", "memory", "--appclassloader", "system", midletClass});
        midlet = MIDletBridge.getCurrentMIDlet();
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
                if (c.holds()) {
                    return true;
                }
            } catch (Exception e) {
                // not there yet
            }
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
        int code = key < 10 ? -key : key;
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    public static Object get(Object target, String name) {
        try {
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
        return ((Integer) get(canvas, name)).intValue();
    }

    public static Object call(Object target, String name, Class[] types, Object[] args) {
        try {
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

    /** Leads on to frameCounter value n through the game's own transition, as keyPressed does. */
    public static void goTo(int n) {
        set(canvas, "frameCounter", Integer.valueOf(n));
        set(canvas, "dialog", new DialogueBox(0));
    }

    private static Field field(Class c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
