import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet in MicroEmulator without a window, as the phone does, and presses its
 * keys. One MIDlet and one record store in memory serve all tests of a run.
 */
public abstract class Phone {
    static ScreenController            midlet;

    static MainCanvas                  canvas;

    static MenuScreen                  menu;

    static void start() throws Exception {
        if (midlet == null) {
            // The system class loader shares this test's classes and statics with the MIDlet;
            // records live in memory; the screen is 240 x 320.
            Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320",
                    "ScreenController" });
            shown();
        }
    }

    /** Starts the MIDlet anew, as after leaving and starting it again on the phone. */
    static void restart() throws Exception {
        // A test may already have quit the MIDlet.
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            canvas.quit();
        }
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        shown();
    }

    static void shown() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // This waits until the new MIDlet's canvas is shown and showNotify has made its screens,
        // then points the statics at the new instances.
        while (!(MIDletBridge.getCurrentMIDlet() instanceof ScreenController)
                || Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null
                || ((MainCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent()).menu == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
        midlet = (ScreenController) MIDletBridge.getCurrentMIDlet();
        canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
        menu = (MenuScreen) canvas.menu;
    }

    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            // The key methods lock the canvas, so each press is handled before press returns, and
            // asserts may follow at once.
            canvas.keyPressed(keys[i]);
            canvas.keyReleased(keys[i]);
        }
    }

    /** Shows the main menu with the given progress, as after the title. */
    static void toMenu(int clearCount, int savedStage) {
        // The lock keeps the loop from running a frame between these writes and the change of
        // state.
        synchronized (canvas) {
            midlet.clearCount = (byte) clearCount;
            midlet.savedStage = (byte) savedStage;
            midlet.gameMode = 0;
            midlet.menuIndex = 0;
            canvas.setState((byte) 3);
        }
    }

    /** Waits until the loop has reached the state. */
    static void waitFor(int state) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (canvas.getState() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + canvas.getState() + " instead of " + state);
            }
            Thread.sleep(10);
        }
    }
}
