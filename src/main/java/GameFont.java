import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A MIDP font that draws in the menus' text colour.
 */
public final class GameFont {
    public Font                        font;

    public GameFont(Font _font) {
        font = _font;
    }

    /**
     * Splits the text at '\n' and wraps each paragraph at spaces so that no line is wider than
     * width; a word wider than that is broken where it runs over.
     */
    public String[] wrap(char[] text, int width) {
        Vector lines = new Vector();
        int start = 0, space = -1;
        // The extra pass at i == text.length flushes the last line, so empty text gives one empty
        // line and a trailing '\n' gives an empty last line.
        for (int i = 0; i <= text.length; i++) {
            if (i == text.length || text[i] == '\n') {
                lines.addElement(new String(text, start, i - start));
                start = i + 1;
                space = -1;
                continue;
            }
            // i > start keeps at least one character on each line, even one wider than width.
            if (i > start && font.charsWidth(text, start, i - start + 1) > width) {
                int end = space > start ? space : i;
                lines.addElement(new String(text, start, end - start));
                // A break at a space drops that space; a break without one starts the next line
                // with character i.
                start = space > start ? space + 1 : i;
                space = -1;
            }
            if (text[i] == ' ') {
                space = i;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Align 1 centres the string on x; y is its top.
     */
    public void drawAligned(GameGraphics g, int x, int y, String s, byte align) {
        drawString(g, align == 1 ? x - stringWidth(s) / 2 : x, y, s);
    }

    public void drawString(GameGraphics g, int x, int y, String s) {
        g.graphics.setFont(font);
        g.setColor(0xFFE6C6);
        g.graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public int getHeight() {
        return font.getHeight();
    }
}
