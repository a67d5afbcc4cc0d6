import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas. A loop updates and paints the screen of the current state into an
 * off-screen image every frame; keys go to that screen. State 9, the battle, has its own screen.
 */
public final class MainCanvas extends Canvas implements Runnable {
    /**
     * While a change of state runs the screens' onEnter, getState() already gives the state being
     * entered and state still the one being left.
     */
    public byte                        state, nextState;

    public ScreenController            controller;

    public MenuListener                menu, battle;

    public Image                       buffer;
    public GameGraphics                graphics;

    public boolean                     overlay, running;
    public int                         overlayColor;

    public MainCanvas(ScreenController _controller) {
        controller = _controller;
        setFullScreenMode(true);
    }

    /**
     * The full-screen size is known only once the canvas is shown, so the screens are made here,
     * the first time, and the loop starts in state 0.
     */
    protected void showNotify() {
        // showNotify runs again each time the canvas comes back into view; the screens and the
        // loop thread are made only the first time.
        if (menu == null) {
            buffer = Image.createImage(getWidth(), getHeight());
            graphics = new GameGraphics(buffer.getGraphics());
            menu = new MenuScreen(this, controller);
            battle = new BattleScreen(this, controller);
            running = true;
            // state is still 0 here, so the menu screen gets onLeave before its onEnter.
            setState((byte) 0);
            new Thread(this).start();
        }
    }

    public byte getState() {
        return nextState;
    }

    public MenuListener listener(byte s) {
        return s == 9 ? battle : menu;
    }

    public synchronized void setState(byte s) {
        // Locked with the loop and the keys, so a change of state never falls inside a frame or a
        // key event.
        listener(state).onLeave();
        nextState = s;
        listener(s).onEnter();
        state = s;
    }

    /**
     * While on, the frame is covered in the given colour after the screen has painted it.
     */
    public void setOverlay(boolean on, int color) {
        overlay = on;
        overlayColor = color;
    }

    public void quit() {
        running = false;
        controller.destroyApp(true);
        controller.notifyDestroyed();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                listener(state).updateScreen();
                listener(state).paint(graphics);
                if (overlay) {
                    // The screen may have left a narrower clip; the overlay must cover the whole
                    // buffer.
                    graphics.setClip(0, 0, buffer.getWidth(), buffer.getHeight());
                    graphics.setColor(overlayColor);
                    graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
                }
            }
            repaint();
            // serviceRepaints waits until paint has copied the buffer, so the next frame does not
            // draw into it while it is shown.
            serviceRepaints();
            // A frame that took 45 ms sleeps 15; one that took over 60 ms still sleeps 1.
            try {
                // about 16 frames a second
                Thread.sleep(Math.max(1, 60 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException ex) {
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected synchronized void keyPressed(int key) {
        listener(state).onKeyPressed(key);
    }

    protected synchronized void keyReleased(int key) {
        listener(state).onKeyReleased(key);
    }
}
