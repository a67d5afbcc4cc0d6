/*
 * Starts story battles from the menu and checks where the battle's keys lead: the left soft key to
 * the main menu and back, the right soft key to the settings and back through loading, and wins to
 * the save and the credits.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu jobs that pass through the battle's stand-in.
 */
public class BattleTest extends Phone {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    /** Story mode from the menu, the intro skipped: the battle of stage 1. */
    static void storyBattle() throws Exception {
        toMenu(0, 0);
        press(-5, -5, -6);
        waitFor(9);
        assertEquals(1, midlet.stage);
    }

    @Test
    public void mainMenuFromTheBattleThenResume() throws Exception {
        storyBattle();
        press(-6);
        assertEquals(3, canvas.getState());
        assertEquals(7, midlet.gameMode);
        assertEquals("Resume game", menu.items[0]);
        press(-5);
        assertEquals(5, midlet.gameMode);
        waitFor(9);
        assertEquals(1, midlet.stage);
    }

    @Test
    public void pauseOpensTheSettingsAndBackResumes() throws Exception {
        storyBattle();
        press(-7);
        assertEquals(4, canvas.getState());
        assertEquals(6, midlet.gameMode);
        press(-7);
        assertEquals(4, midlet.gameMode);
        assertEquals(10, canvas.getState());
        waitFor(9);
        assertEquals(1, midlet.stage);
    }

    @Test
    public void winningEveryStageRunsTheCreditsAndUnlocks() throws Exception {
        storyBattle();
        // Winning stage 1 makes stage and savedStage 2 and writes byte 1 of record 1 at once.
        press(-5);
        assertEquals(2, midlet.savedStage);
        assertEquals(2, Storage.loadRecord("FB", 1)[1]);
        waitFor(9);
        assertEquals(2, midlet.stage);
        press(53);
        waitFor(9);
        // Stage 3 is the last: its win counts a clear, resets savedStage to 0 and shows the
        // credits.
        press(-5);
        assertEquals(8, canvas.getState());
        assertEquals(1, midlet.clearCount);
        assertEquals(1, Storage.loadRecord("FB", 1)[0]);
        assertEquals(0, Storage.loadRecord("FB", 1)[1]);
        press(-6);
        assertEquals(3, canvas.getState());

        midlet.difficulty = 0;
        // Settings from the main menu: with a clear counted, three presses of -4 now reach Hard
        // instead of stopping at Normal.
        press(-2, -2, -5, -4, -4, -4);
        assertEquals("Hard", menu.items[0]);
    }
}
