/*
 * Splits help text into screen lines and shows them a page at a time. setText cuts the text at
 * each separator, wraps each part to the pixel width by measuring growing prefixes with the font,
 * and counts pages of linesPerPage lines. showPage only records the 1-based page number, and
 * drawPage reads it to choose the slice of lines and, if asked, a page/total marker. The caller
 * keeps page between 1 and pageCount.
 */
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpPage {
    public int page;
    public int pageCount;
    private String[] lines;
    private Font font;
    private int width;
    private int height;
    private int x;
    private int y;
    private int linesPerPage;
    private int lineGap;

    public void setText(String text, Font font, int width, int height, int x, int y,
            int linesPerPage, int lineGap, String separator) {
        this.font = font;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.linesPerPage = linesPerPage;
        this.lineGap = lineGap;
        Vector out = new Vector();
        int start = 0;
        // A text ending in the separator gives no empty part after it.
        while (start < text.length()) {
            int end = text.indexOf(separator, start);
            if (end < 0) {
                end = text.length();
            }
            wrap(text.substring(start, end), out);
            // The separator itself is dropped; two separators in a row give an empty part, which
            // wrap turns into an empty line.
            start = end + separator.length();
        }
        lines = new String[out.size()];
        out.copyInto(lines);
        // Ceiling division: 5 lines at 2 per page give (5 + 1) / 2 = 3 pages, and an empty text
        // still gets one page.
        pageCount = (lines.length + linesPerPage - 1) / linesPerPage;
        if (pageCount == 0) {
            pageCount = 1;
        }
        showPage(1);
    }

    // Breaks between any two characters: the text is Chinese and has no spaces to break at.
    private void wrap(String part, Vector out) {
        int start = 0;
        for (int i = 1; i <= part.length(); i++) {
            // When the prefix up to i overflows, the line ends before character i - 1, the last
            // one that fitted. The test i - 1 > start keeps a single over-wide character on a line
            // of its own rather than emitting an empty line.
            if (font.substringWidth(part, start, i - start) > width && i - 1 > start) {
                out.addElement(part.substring(start, i - 1));
                start = i - 1;
            }
        }
        // The remainder always goes out, so an empty part still yields one empty line.
        out.addElement(part.substring(start));
    }

    public void showPage(int page) {
        this.page = page;
    }

    // The canvas may paint between new HelpPage() and setText: there is nothing to draw yet.
    public void drawPage(Graphics g, boolean showNumber) {
        if (lines == null) {
            return;
        }
        g.setClip(0, 0, 240, 320);
        g.setFont(font);
        g.setColor(255, 255, 255);
        int first = (page - 1) * linesPerPage;
        for (int i = first; i < first + linesPerPage && i < lines.length; i++) {
            g.drawString(lines[i], x, y + (i - first) * (font.getHeight() + lineGap),
                    Graphics.TOP | Graphics.LEFT);
        }
        if (showNumber) {
            // The marker is centred on the text column at y = height, so height here is a position
            // on screen.
            g.drawString(page + "/" + pageCount, x + width / 2, height,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }
}
