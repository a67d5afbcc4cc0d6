/*
 * Walks the menus key by key through the shared emulated MIDlet and checks the canvas state, the
 * menu's rows and selection, and the settings they change. Most tests begin with toMenu, so each
 * starts on the main menu whatever the one before it left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menus' jobs, pressed as a player would.
 */
public class MenuTest extends Phone {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    @Test
    public void soundPromptSplashAndTitle() throws Exception {
        // Restart shows the sound prompt again; -6 answers yes, -7 no, and either way the splash
        // moves on by itself to state 2, where key 49 opens the main menu.
        restart();
        assertEquals(0, canvas.getState());
        press(-6);
        assertTrue(SoundManager.isEnabled());
        assertEquals(1, canvas.getState());
        waitFor(2);
        press(49);
        assertEquals(3, canvas.getState());

        restart();
        press(-7);
        assertFalse(SoundManager.isEnabled());
        waitFor(2);
    }

    @Test
    public void mainMenuMovesOpensAndReturns() throws Exception {
        toMenu(0, 0);
        assertArrayEquals(new String[] { "Start game", "Password", "Settings", "Instructions", "About" }, menu.items);
        // Five presses from row 0 end on row 4: the selection stops at the last row.
        press(-2, -2, -2, -2, -2);
        assertEquals(4, menu.selectedIndex);
        press(-1);
        press(-5);
        assertEquals(5, canvas.getState());
        // Back keeps the row that opened the page selected.
        press(-7);
        assertEquals(3, canvas.getState());
        assertEquals(3, menu.selectedIndex);
        // The left soft key -6 opens the selected row just as -5 does.
        press(-1, -6);
        assertEquals(4, canvas.getState());
        press(-7, -2, -2, -6);
        assertEquals(6, canvas.getState());
        press(48);
        assertEquals(3, canvas.getState());

        // Entering state 3 with gameMode 7, as the battle's left soft key does, rebuilds the rows
        // with Resume game first.
        midlet.gameMode = 7;
        canvas.setState((byte) 3);
        assertEquals("Resume game", menu.items[0]);
    }

    @Test
    public void backOnTheMainMenuQuits() throws Exception {
        toMenu(0, 0);
        // Back on the main menu ends the MIDlet and the loop; restart brings it back for later
        // tests.
        press(-7);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertFalse(canvas.running);
        restart();
    }

    @Test
    public void startGameSubMenuAndLockedFreeBattles() throws Exception {
        toMenu(0, 0);
        press(-5);
        assertEquals(1, menu.subState);
        assertArrayEquals(new String[] { "Story mode", "Free battles", "Erase save" }, menu.subItems);
        // With clearCount 0 Free battles opens locked, without a left label, and -5 starts
        // nothing.
        press(-2, -5);
        assertEquals(2, menu.subState);
        assertEquals("", menu.leftLabel);
        press(-5);
        assertEquals(3, canvas.getState());
        assertEquals(2, menu.subState);
        press(-7);
        assertEquals(1, menu.subState);
        assertEquals(1, menu.selectedIndex);
        press(-7);
        assertEquals(0, menu.subState);
        assertEquals("Start game", menu.items[menu.selectedIndex]);
    }

    @Test
    public void settingsCapDifficultyAndSwitchSound() throws Exception {
        toMenu(0, 0);
        midlet.difficulty = 0;
        SoundManager.setEnabled(true);
        press(-2, -2, -5);
        assertEquals(4, canvas.getState());
        // With no clear counted the difficulty stops at Normal, so one -3 brings it back to 0.
        press(-4, -4, -4);
        assertEquals("Normal", menu.items[0]);
        press(-3);
        assertEquals(0, midlet.difficulty);
        press(-2, -5);
        assertFalse(SoundManager.isEnabled());
        assertEquals("Off", menu.items[1]);
        press(-3);
        assertTrue(SoundManager.isEnabled());
        press(-7);
        assertEquals(3, canvas.getState());
    }

    @Test
    public void instructionsScrollBothWaysWithinTheText() throws Exception {
        toMenu(0, 0);
        press(-2, -2, -2, -5);
        assertEquals(5, canvas.getState());
        // The text is bounded, so scrolling up at the top keeps 0; each step is 9 pixels.
        press(-1);
        assertEquals(0, menu.widget.scrollY);
        press(-2, -2);
        assertEquals(-18, menu.widget.scrollY);
        press(-1);
        assertEquals(-9, menu.widget.scrollY);
        for (int i = 0; i < 100; i++) {
            press(-2);
        }
        assertTrue(menu.widget.isScrollEnd());
        // At the end further presses change nothing, and the end lies below -9, so the text is
        // taller than its box.
        int end = menu.widget.scrollY;
        press(-2);
        assertEquals(end, menu.widget.scrollY);
        assertTrue(end < -9);
    }

    @Test
    public void storyIntroScrollsIntoLoadingAndBattle() throws Exception {
        toMenu(0, 0);
        press(-5, -5);
        assertEquals(7, canvas.getState());
        assertEquals(0, midlet.playMode);
        assertEquals(1, midlet.stage);
        // every line fits between the box's left and right bounds
        for (int i = 0; i < menu.widget.lines.length; i++) {
            assertTrue(midlet.smallFont.stringWidth(menu.widget.lines[i]) <= menu.widget.box[2] - menu.widget.box[0]);
        }
        // Waits up to about five seconds for the intro to start scrolling by itself.
        for (int i = 0; i < 100 && menu.widget.scrollY == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(menu.widget.scrollY < 0);
        // held down, the text runs faster to its end
        canvas.keyPressed(-2);
        waitFor(10);
        canvas.keyReleased(-2);
        waitFor(9);

        toMenu(0, 0);
        // -6 skips the intro and goes straight to loading.
        press(-5, -5, -6);
        assertEquals(10, canvas.getState());
        waitFor(9);
    }
}
