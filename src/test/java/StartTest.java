import static org.junit.Assert.*;
import org.junit.Test;

public class StartTest {
    @Test
    public void refuses() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
            "--rms", "memory", "--appclassloader", "system", "GameMain"});
        Object m = org.microemu.MIDletBridge.getCurrentMIDlet();
        System.out.println("midlet " + m + " access " + org.microemu.MIDletBridge.getMIDletAccess());
        Thread.sleep(3000);
        System.out.println("midlet " + org.microemu.MIDletBridge.getCurrentMIDlet() + " display " + (m == null ? null : javax.microedition.lcdui.Display.getDisplay((javax.microedition.midlet.MIDlet) m).getCurrent()));
    }
}
