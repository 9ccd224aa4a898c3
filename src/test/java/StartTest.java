import static org.junit.Assert.*;
import javax.microedition.lcdui.Display;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class StartTest {
    /** The real start: without /_bb the protection ends GameMain and no game canvas is made. */
    @Test
    public void startRefusesWithoutTheProtectedResource() throws Exception {
        assertNull(GameMain.class.getResourceAsStream("/_bb"));
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
            "--rms", "memory", "--appclassloader", "system", "GameMain"});
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMain);
        assertFalse(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
    }
}
