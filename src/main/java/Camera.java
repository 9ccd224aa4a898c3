/*
 * Steps and draws an animated sprite. The DialogBox table lists each animation's frames as indexes
 * into the image array, and the current animation and frame choose which image paints.
 * setAnimation changes both values together. nextFrame wraps back to frame 0 at the end of a
 * sequence, and paint skips slots whose image is null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera {
    private final DialogBox data;
    private final Image[] images;
    private int animation;
    private int frame;

    public Camera(DialogBox data, Image[] images, int animation) {
        this.data = data;
        this.images = images;
        this.animation = animation;
    }

    public void setAnimation(int animation, int frame) {
        this.animation = animation;
        this.frame = frame;
    }

    public int getDirection() {
        return animation;
    }

    public void nextFrame() {
        frame++;
        if (frame >= data.frames[animation].length) {
            frame = 0;
        }
    }

    // The scene passes the middle of the player's 16-pixel block (x + 8) and a point 10 pixels
    // above it, so the picture hangs centred from there.
    public void paint(Graphics g, int x, int y) {
        Image image = images[data.frames[animation][frame]];
        if (image != null) {
            g.drawImage(image, x, y, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
