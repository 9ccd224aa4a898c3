import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    boolean active;
    Image[] frames;
    private static String[] decodedStrings;
    private static byte[] data;
    private int stepSize;
    private long endTime;
    private static long checkOffset;
    private static MIDlet midlet;
    private Image bufferImage;
    private byte magic = 2;
    private final byte[] sbox = new byte[256];
    private int bufferX;
    private int bufferY;

    private int bufferW;
    private int bufferH;
    private int cursorX;
    private int cursorY;
    private int digestH4;
    private long byteCount;
    private int bufferLength;
    private byte[] buffer;
    private static int decodeKey;
    private static int expectedValue6 = 3172467;
    private static long expectedValue7 = 1114323370;
    private static long expectedValue19 = 1398651297;

    private String decodeString(String encoded) {
        char[] chars = new char[encoded.length()];
        encoded.getChars(0, encoded.length(), chars, 0);
        char index = (char) 0;
        for (int n = 0; n < chars.length; n++) {
            chars[n] = (char) (chars[n] - 1 ^ index++);
        }
        return new String(chars);
    }

    /**
     * RC4-style keystream. The indices live in bufferX/bufferY, so consecutive calls continue one
     * stream rather than restarting it. Encrypting and decrypting are the same operation.
     */
    private void streamXor(byte[] src, int srcOff, byte[] dst, int dstOff,
            int len) {
        int x = bufferX;
        int y = bufferY;
        for (int k = 0; k < len; k++) {
            x = x + 1 & 0xff;
            y = y + sbox[x] & 0xff;
            byte tmp = sbox[x];
            sbox[x] = sbox[y];
            sbox[y] = tmp;
            // sbox holds signed bytes, so the sum is masked to 0..255 before it is used as an
            // index.
            dst[dstOff + k] = (byte) (src[srcOff + k] ^ sbox[sbox[x] + sbox[y] & 0xff]);
        }
        bufferX = x;
        bufferY = y;
    }

    private int[] decodeInts;

    /**
     * Loads the SHA-1 initial state. This must run before every updateDigest, because finishDigest
     * drops the block buffers.
     */
    private final void resetDigest() {
        bufferW = 0x67452301;
        bufferH = 0xefcdab89;
        cursorX = 0x98badcfe;
        cursorY = 0x10325476;
        digestH4 = 0;
        byteCount = 0;
        bufferLength = 0;
        digestH4 = 0xc3d2e1f0;
        buffer = new byte[64];
        decodeInts = new int[80];
    }

    private static void writeInt(byte[] dst, int off, int value) {
        dst[off] = (byte) (value >>> 24);
        dst[off + 1] = (byte) (value >>> 16);
        dst[off + 2] = (byte) (value >>> 8);
        dst[off + 3] = (byte) value;
    }

    /**
     * One SHA-1 compression over 64 bytes at src[off]. The negative round constants are the usual
     * high-bit constants under 32-bit wraparound, e.g. -1894007588 is 0x8F1BBCDC.
     */
    private void processBlock(byte[] src, int off) {
        int[] w = decodeInts;
        int n = 0;
        while (n < 16) {
            w[n] = (src[off] << 24) | ((src[off + 1] & 0xff) << 16)
                    | ((src[off + 2] & 0xff) << 8) | (src[off + 3] & 0xff);
            n++;
            off += 4;
        }
        for (int ti = 16; ti < 80; ti++) {
            int v = w[ti - 3] ^ w[ti - 8] ^ w[ti - 14] ^ w[ti - 16];
            w[ti] = v << 1 | v >>> 31;
        }
        int a, b, c, d, e;
        a = bufferW;
        b = bufferH;
        c = cursorX;
        d = cursorY;
        e = digestH4;
        int t;
        for (t = 0; t < 20; t++) {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t]
                    + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 40; t++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t]
                    + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 60; t++) {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e
                    + w[t] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 80; t++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t]
                    - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        bufferW += a;
        bufferH += b;
        cursorX += c;
        cursorY += d;
        digestH4 += e;
        // byteCount counts bits, 512 per block, as the length field of the padding needs.
        byteCount += 512;
    }

    /**
     * Pads with 0x80, then zeros, then the 64-bit big-endian bit length. Example: 60 buffered
     * bytes make pos 61 after the 0x80, which is past 56, so an extra zero block is compressed
     * first.
     */
    private final void finishDigest(byte[] out, int off) {
        byte[] blk = buffer;
        if (blk != null) {
            int pos = bufferLength;
            long bits = byteCount + (pos << 3);
            blk[pos++] = (byte) 0x80;
            if (pos > 56) {
                while (pos < 64) {
                    blk[pos++] = 0;
                }
                processBlock(blk, 0);
                pos = 0;
            }
            while (pos < 56) {
                blk[pos++] = 0;
            }
            writeInt(blk, 56, (int) (bits >> 32));
            writeInt(blk, 60, (int) bits);
            processBlock(blk, 0);
            // After this, another call only rewrites the stored state. Any update needs
            // resetDigest first.
            buffer = null;
            decodeInts = null;
        }
        writeInt(out, off, bufferW);
        writeInt(out, off + 4, bufferH);
        writeInt(out, off + 8, cursorX);
        writeInt(out, off + 12, cursorY);
        writeInt(out, off + 16, digestH4);
    }

    private final byte[] digest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    /**
     * If the buffered tail plus len stays below 64 bytes, the data is only appended to the tail.
     */
    private final void updateDigest(byte[] src, int off, int len) {
        if (bufferLength > 0) {
            int fill = 64 - bufferLength;
            if (len >= fill) {
                System.arraycopy(src, off, buffer, bufferLength, fill);
                processBlock(buffer, 0);
                bufferLength = 0;
                off += fill;
                len -= fill;
            }
        }
        while (len >= 64) {
            processBlock(src, off);
            off += 64;
            len -= 64;
        }
        System.arraycopy(src, off, buffer, bufferLength, len);
        bufferLength += len;
    }

        public Panel choiceBox;

        /**
         * Returns null until markVisible has run at least once.
         */
        public static Displayable getVisibleDisplayable() {
                return Display.getDisplay(midlet).getCurrent() == null ? null
                                : (decodeKey < 1 ? null : Display
                                                .getDisplay(midlet).getCurrent());
        }

        private void markVisible() {
                ++decodeKey;
        }

        private static int readInt(byte[] src, int off) {
                return ((src[off] & 0xff) << 24) | ((src[off + 1] & 0xff) << 16)
                                | ((src[off + 2] & 0xff) << 8)
                                | (src[off + 3] & 0xff);
        }

        /**
         * Payload layout: the byte magic, then 7 bytes that are hashed with the key to make the
         * stream key, then ciphertext. The plaintext body is an int size, an int -1 marker, the
         * data, and a 20-byte SHA-1 over the 8 header bytes plus everything before it. 36 is the
         * smallest size: 8 + 8 + 20.
         */
        private byte[] decryptData(byte[] key, byte[] payload) {
                int length = payload.length;
                if (length < 36 || payload[0] != magic) {
                        throw new IllegalArgumentException();
                }
                resetDigest();
                updateDigest(payload, 1, 7);
                updateDigest(key, 0, key.length);
                initKeyStream(digest());
                byte[] body = new byte[length - 8];
                streamXor(payload, 8, body, 0, length - 8);
                resetDigest();
                updateDigest(payload, 0, 8);
                updateDigest(body, 0, length - 28);
                byte[] check = digest();
                for (int n = 0; n < 20; n++) {
                        if (check[n] != body[length - 28 + n]) {
                                throw new IllegalArgumentException();
                        }
                }
                // These fields are read only after the checksum matched. If size is below
                // length-36, the copy throws; if above, the tail stays zero.
                int size = readInt(body, 0);
                int marker = readInt(body, 4);
                byte[] result = new byte[size];
                if (marker == -1) {
                        System.arraycopy(body, 8, result, 0, length - 36);
                } else {
                        throw new IllegalArgumentException();
                }
                return result;
        }

        private byte[] loadPayload() {
                try {
                        byte[] key = new byte[16];
                        // getBytes uses the platform default encoding. Fewer than 8 bytes makes
                        // arraycopy throw, which gives null.
                        System.arraycopy(decodeString("e48c1112").getBytes(), 0,
                                        key, 0, 8);
                        System.arraycopy(decodeString("bda64b34").getBytes(), 0,
                                        key, 8, 8);
                        return decryptData(key, data);
                } catch (Exception e) {
                        return null;
                }
        }

        /**
         * A null payload fails at data[offset] and ends in the catch below. midlet must already be
         * set for that path.
         */
        private void initResources() {
                try {
                        data = loadPayload();
                        int offset = 0;
                        for (int n = 0; n < decodedStrings.length; n++) {
                                // Each entry is the decimal text of one big-endian int taken from
                                // consecutive 4-byte slots.
                                decodedStrings[n] = new StringBuffer().append("")
                                        .append(((data[offset] & 0xff) << 24)
                                                | ((data[offset + 1] & 0xff) << 16)
                                                | ((data[offset + 2] & 0xff) << 8)
                                                | (data[offset + 3] & 0xff)).toString();
                                offset += 4;
                        }
                        // The image data starts after 80 bytes of ints. Unsupported image data
                        // throws and destroys the MIDlet.
                        bufferImage = Image.createImage(data, 80, data.length - 80);
                        data = null;
                        if (bufferImage == null) {
                                GameCanvas.midlet.notifyDestroyed();
                        }
                } catch (Exception e) {
                        data = null;
                        GameCanvas.midlet.notifyDestroyed();
                }
        }

        /**
         * Black copies at four 1-pixel offsets form an outline. White is drawn last so it stays on
         * top. Anchor 20 is TOP|LEFT.
         */
        private static final void DrawEffect(Graphics g, String str, int x,
                        int y) {
                g.setColor(0);
                g.drawString(str, x, y - 1, 20);
                g.drawString(str, x - 1, y, 20);
                g.drawString(str, x + 1, y, 20);
                g.drawString(str, x, y + 1, 20);
                g.setColor(0xffffff);
                g.drawString(str, x, y, 20);
        }

        public void initGameMain() throws Exception {
                ((GameMain) midlet).loadGame();
                ((GameMain) midlet).startGame();
        }

        private void idle() {}

        public GameCanvas(MIDlet dlet, int mode) {
                stepSize = 64;
                endTime = 2048L;
                // checkOffset is static, so each new canvas resets it for all the isTampered
                // checks.
                checkOffset = 0L;
                midlet = dlet;
                initResources();
                Display.getDisplay(midlet).setCurrent(this);
        }

        public void startThread() {
                new Thread(this).start();
        }

        // Integrity checks against the values decoded from the payload
        public static boolean isTampered7() {
                return expectedValue7 != toInt(decodedStrings[7]) - checkOffset;
        }

        public static boolean isTampered19() {
                return expectedValue19 != toInt(decodedStrings[19]) - checkOffset;
        }

        public static boolean isTampered6() {
                return expectedValue6 != toInt(decodedStrings[6]) - checkOffset;
        }

}
