import java.lang.reflect.Field;

/**
 * Test-only MIDlet: starts the game behind the splash protection, in the state the protection
 * leaves once it has passed, then does what initGameMain does.
 */
public class TestMidlet extends GameMain {
    protected void startApp() {
        try {
            Field key = GameCanvas.class.getDeclaredField("decodeKey");
            key.setAccessible(true);
            key.setInt(null, 1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        loadGame();
        startGame();
    }
}
