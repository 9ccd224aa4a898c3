/*
 * Opens resources from a folder named after a one-character kind and keeps at most one stream
 * open. Each openStream closes the previous stream first, so a caller must finish reading before
 * opening the next.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Panel {
    private final String folder;
    private DataInputStream stream;

    // size was the entry count of the original packs; a resource folder needs none.
    public Panel(char kind, int size) {
        this.folder = "/" + kind + "/";
    }

    // Gives null when the resource is missing; the callers' reads then fail and are caught.
    public DataInputStream openStream(String name) {
        close();
        InputStream in = getClass().getResourceAsStream(folder + name);
        if (in != null) {
            stream = new DataInputStream(in);
        }
        // close has just nulled the field, so a missing resource returns null and never the
        // earlier stream.
        return stream;
    }

    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
            stream = null;
        }
    }
}
