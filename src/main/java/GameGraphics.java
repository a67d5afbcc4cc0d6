import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Wraps the MIDP Graphics with images by id, read from the resources "/id.png" when first drawn.
 */
public final class GameGraphics {
    public Graphics                    graphics;

    public Hashtable                   images            = new Hashtable();

    /**
     * Flips by this game's numbers: 1 mirrors left to right, 2 turns upside down.
     */
    public static final int[]          TRANSFORMS        = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180 };

    public GameGraphics(Graphics _graphics) {
        graphics = _graphics;
    }

    public Image getImage(int id) {
        // Each image is read once and kept in the table for the life of this object.
        Image image = (Image) images.get(new Integer(id));
        if (image == null) {
            try {
                image = Image.createImage("/" + id + ".png");
            } catch (Exception ex) {
                // A missing or unreadable resource fails the caller, with the id in the message.
                throw new RuntimeException("image " + id + ": " + ex);
            }
            images.put(new Integer(id), image);
        }
        return image;
    }

    public void setColor(int color) {
        graphics.setColor(color & 0xFFFFFF);
    }

    public void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public void fillEllipse(int x, int y, int w, int h) {
        // A full arc from 0 to 360 degrees fills the ellipse inside the w x h box.
        graphics.fillArc(x, y, w, h, 0, 360);
    }

    public void drawImage(int id, int x, int y) {
        graphics.drawImage(getImage(id), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int getImageWidth(int id) {
        return getImage(id).getWidth();
    }

    public int getImageHeight(int id) {
        return getImage(id).getHeight();
    }

    /**
     * Shows the w x h area at x, y of the image drawn at x + dx, y + dy.
     */
    public void drawPart(int id, int x, int y, int w, int h, int dx, int dy) {
        drawPartTransformed(id, x, y, w, h, dx, dy, 0);
    }

    public void drawPartTransformed(int id, int x, int y, int w, int h, int dx, int dy, int t) {
        // The source region starts at -dx, -dy, so dx = -16, dy = 0 shows the image from its
        // column 16 on. t must be 0, 1 or 2.
        graphics.drawRegion(getImage(id), -dx, -dy, w, h, TRANSFORMS[t], x, y, Graphics.TOP | Graphics.LEFT);
    }
}
