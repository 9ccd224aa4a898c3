/*
 * Saves and restores story progress in a one-record RMS store named save. write serialises the
 * canvas's chapter, line, favour, route, choice index, two flags and CG unlock slots. read loads
 * them only into this object's own fields. apply then copies what read loaded onto the canvas, and
 * start merges only the unlocked CG slots. check writes when the canvas phase is 3 and reads
 * otherwise, so check, isEnabled or start must succeed before apply has anything to copy.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Checker {
    private static final String STORE = "save";

    private final GameCanvas canvas;
    private int chapter;
    private int lineIndex;
    private int favor;
    private int route;
    private int choiceIndex;
    private boolean skipNext;
    private boolean rejoinPending;
    // Null until a save has been read.
    private boolean[] cgUnlocked;

    public Checker(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public boolean isEnabled() {
        return read();
    }

    public void start() {
        if (read()) {
            unlock();
        }
    }

    public boolean check() {
        // In phase 3 the current progress is written; in any other phase the stored record is only
        // loaded into this object, leaving the canvas as it was.
        return canvas.phase == 3 ? write() : read();
    }

    public void apply() {
        // Without a successful read there is nothing to restore, so the canvas is left untouched.
        if (cgUnlocked == null) {
            return;
        }
        canvas.chapter = chapter;
        canvas.lineIndex = lineIndex;
        canvas.favor = favor;
        canvas.route = route;
        canvas.choiceIndex = choiceIndex;
        canvas.skipNext = skipNext;
        canvas.rejoinPending = rejoinPending;
        unlock();
    }

    // Slots are only added: a CG seen since the save stays in the gallery.
    private void unlock() {
        // Bounded by both lengths, so a save with more or fewer slots than the canvas never
        // overruns either array; saved slots 0 and 3 plus a live slot 6 leave all three set.
        for (int i = 0; i < cgUnlocked.length && i < canvas.cgUnlocked.length; i++) {
            if (cgUnlocked[i]) {
                canvas.cgUnlocked[i] = true;
            }
        }
    }

    private boolean write() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(canvas.chapter);
            out.writeInt(canvas.lineIndex);
            out.writeInt(canvas.favor);
            out.writeInt(canvas.route);
            out.writeInt(canvas.choiceIndex);
            out.writeBoolean(canvas.skipNext);
            out.writeBoolean(canvas.rejoinPending);
            // The slot count is written as one byte and read back unsigned, and read must take the
            // fields in exactly this order.
            out.writeByte(canvas.cgUnlocked.length);
            for (int i = 0; i < canvas.cgUnlocked.length; i++) {
                out.writeBoolean(canvas.cgUnlocked[i]);
            }
            out.close();
            byte[] data = bytes.toByteArray();
            // true creates the store on the first save.
            rs = RecordStore.openRecordStore(STORE, true);
            // The store only ever holds this one record, so it has id 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(rs);
        }
    }

    private boolean read() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE, false);
            if (rs.getNumRecords() == 0) {
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            chapter = in.readInt();
            lineIndex = in.readInt();
            favor = in.readInt();
            route = in.readInt();
            choiceIndex = in.readInt();
            skipNext = in.readBoolean();
            rejoinPending = in.readBoolean();
            boolean[] slots = new boolean[in.readUnsignedByte()];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = in.readBoolean();
            }
            // Assigned only after the whole record has parsed, so apply stays a no-op unless some
            // read completed.
            cgUnlocked = slots;
            return true;
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(rs);
        }
    }

    /**
     * Close failures are swallowed, so they never replace the result that write or read returns.
     */
    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
