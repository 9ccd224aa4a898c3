/*
 * Serves as the MIDlet entry point. The first startApp builds a two-argument GameCanvas and starts
 * its thread. loadGame builds the canvas the game uses and startGame shows it. destroyApp clears
 * that canvas's running flag and stops its music, and exitGame runs destroyApp before telling the
 * platform the MIDlet has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMain extends MIDlet {
    private GameCanvas canvas;
    private boolean started;

    // startApp runs again after every pauseApp; the protection starts only the first time.
    protected void startApp() {
        if (!started) {
            started = true;
            new GameCanvas(this, 0).startThread();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Null until loadGame runs, so an exit before then touches no canvas.
        if (canvas != null) {
            canvas.running = false;
            canvas.music.stop();
        }
    }

    public void loadGame() {
        // Replaces the field, so destroyApp acts on this canvas and not on the one startApp built.
        canvas = new GameCanvas(this);
    }

    public void startGame() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
