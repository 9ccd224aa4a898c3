/*
 * Boots the game, selects past phase 1 into phase 2, moves up so the menu wraps to entry 6, and
 * selects it. It then checks that the MIDlet is no longer current, the canvas loop flag is off and
 * the music player is gone.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEntryEndsTheMidlet() throws Exception {
        GameCanvas c = Game.boot();
        assertTrue(Game.waitFor(() -> Game.i("phase") == 1, 5000));
        Game.press(5);
        assertEquals(2, Game.i("phase"));
        assertSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
        Game.press(1);
        assertEquals(6, Game.i("selection"));
        Game.press(5);
        // Polled rather than asserted at once, so the emulator has time to replace the current
        // MIDlet.
        assertTrue(Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Game.midlet, 5000));
        assertFalse(((Boolean) Game.get(c, "running")).booleanValue());
        assertNull(Game.get(Game.get(c, "music"), "player"));
    }
}
