/**
 * Frames and a scrolling text box. The box is {left, top, right, bottom, lineHeight}; its lines
 * are drawn scrollY pixels below their place.
 */
public final class Widget {
    public int                         scrollY;

    /**
     * Set once the text is drawn, cleared when it moves or changes.
     */
    public boolean                     skipRedraw;

    public String[]                    lines;
    public boolean                     bounded;
    public int[]                       box;
    public GameFont                    font;

    public void drawFrame(GameGraphics g, int x, int y, int w, int h) {
        g.setColor(0xFFE6C6);
        g.fillRect(x, y, w, h);
        g.setColor(0x3A1808);
        // This gives a one-pixel border in the text colour around a dark fill.
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * A bounded text scrolls only between its first and its last line; an unbounded one scrolls
     * on until its last line has left the top of the box.
     */
    public void setText(String[] _lines, boolean _bounded, int[] _box, ScreenController controller, boolean useMenuFont) {
        lines = _lines;
        bounded = _bounded;
        box = _box;
        font = useMenuFont ? controller.menuFont : controller.smallFont;
        scrollY = 0;
        skipRedraw = false;
    }

    public void drawText(GameGraphics g) {
        // Only the box's rows are drawn, across the full width; lines partly outside the box are
        // cut.
        g.setClip(0, box[1], Short.MAX_VALUE, box[3] - box[1]);
        for (int i = 0; i < lines.length; i++) {
            int y = box[1] + scrollY + i * box[4];
            if (y + box[4] > box[1] && y < box[3]) {
                font.drawString(g, box[0], y, lines[i]);
            }
        }
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
        skipRedraw = true;
    }

    public void scroll(int dy) {
        int old = scrollY;
        // A bounded text is kept between lastScroll() and 0. skipRedraw clears only when scrollY
        // really moves.
        scrollY = bounded ? Math.max(Math.min(scrollY + dy, 0), lastScroll()) : scrollY + dy;
        if (scrollY != old) {
            skipRedraw = false;
        }
    }

    public int lastScroll() {
        // For a box 100 high with 20 lines of 9, bounded gives -80 and unbounded -180. A bounded
        // text shorter than its box gives 0 and cannot scroll.
        return bounded ? Math.min(0, box[3] - box[1] - lines.length * box[4]) : -lines.length * box[4];
    }

    public boolean isScrollEnd() {
        return scrollY <= lastScroll();
    }
}
