/*
 * Reads an animation table from a stream. It takes a byte count of image names stored as UTF
 * strings, then a byte count of animations, each one a byte length followed by that many frame
 * bytes. A read error is printed and leaves the arrays filled only as far as the read got.
 */
import java.io.DataInputStream;

public final class DialogBox {
    public int imageCount;
    public String[] imageNames;
    // frames[animation][frame] is an index into imageNames.
    public byte[][] frames;

    public void load(DataInputStream in) {
        try {
            imageCount = in.readUnsignedByte();
            imageNames = new String[imageCount];
            for (int i = 0; i < imageCount; i++) {
                imageNames[i] = in.readUTF();
            }
            frames = new byte[in.readUnsignedByte()][];
            for (int a = 0; a < frames.length; a++) {
                frames[a] = new byte[in.readUnsignedByte()];
                in.readFully(frames[a]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
