/*
 * Draws a ten-step black wipe over a 240 by 320 screen. Each paint advances one step and fills the
 * share covered so far, from the left, right, top, bottom, middle across or middle down depending
 * on kind, and the tenth paint sets finished.
 */
import javax.microedition.lcdui.Graphics;

public final class DialogueBox {
    private static final int STEPS = 10;

    public boolean finished;
    private final int kind;
    private int step;

    public DialogueBox(int kind) {
        this.kind = kind;
    }

    // The screen under it is repainted every time, so each call fills the whole covered part.
    public void paint(Graphics g) {
        if (step < STEPS) {
            step++;
        }
        // Integer arithmetic: at step 1 the fill is 24 pixels wide or 32 high, and at step 10 it
        // covers the whole screen.
        int w = 240 * step / STEPS;
        int h = 320 * step / STEPS;
        g.setClip(0, 0, 240, 320);
        g.setColor(0, 0, 0);
        switch (kind) {
            case 0:
                g.fillRect(0, 0, w, 320);
                break;
            case 1:
                g.fillRect(240 - w, 0, w, 320);
                break;
            case 2:
                g.fillRect(0, 0, 240, h);
                break;
            case 3:
                g.fillRect(0, 320 - h, 240, h);
                break;
            case 4:
                g.fillRect((240 - w) / 2, 0, w, 320);
                break;
            // Any kind other than 0 to 4 grows from the middle outwards, top and bottom.
            default:
                g.fillRect(0, (320 - h) / 2, 240, h);
                break;
        }
        // finished turns true on the same paint that covers the full screen, so that fully black
        // frame is drawn first.
        if (step == STEPS) {
            finished = true;
        }
    }
}
