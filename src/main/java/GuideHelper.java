/*
 * Plays one MIDI resource at a time through MMAPI. load closes any earlier player before creating
 * the next one, and play loops forever or plays once. stop closes and drops the player, so a null
 * player means silence and makes play and stop do nothing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GuideHelper {
    private Player player;

    public void load(String path) {
        stop();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
        } catch (Exception e) {
            e.printStackTrace();
            player = null;
        }
    }

    public void play(boolean loop) {
        if (player == null) {
            return;
        }
        try {
            // -1 is the MMAPI loop count for repeating indefinitely.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached even when stop threw, so the player is always closed and the field cleared.
        player.close();
        player = null;
    }
}
