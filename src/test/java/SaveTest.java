/*
 * Checks the save in record store FB: the blank records of a new store, the header read at start,
 * team passwords, erasing, loading a saved stage and free battles. Records are written straight
 * through Storage before a restart or a menu job and compared byte for byte afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The save in record store "FB" and the team passwords.
 */
public class SaveTest extends Phone {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    /**
     * The 233-byte record a new store gets, with clearCount put in byte 0.
     */
    static byte[] blank(int clearCount) {
        byte[] record = new byte[233];
        record[0] = (byte) clearCount;
        record[3] = 1;
        record[4] = 1;
        return record;
    }

    /** Opens Password, then Import (row 0) or Export (row 1). */
    static void password(int row) {
        toMenu(0, 0);
        // Row 1 of the main menu is Password; Import is its row 0, Export row 1.
        press(-2, -5);
        if (row == 1) {
            press(-2);
        }
        press(-5);
    }

    @Test
    public void aNewStoreGetsTwoBlankRecords() throws Exception {
        canvas.quit();
        RecordStore.deleteRecordStore("FB");
        restart();
        assertArrayEquals(blank(0), Storage.loadRecord("FB", 1));
        assertArrayEquals(blank(0), Storage.loadRecord("FB", 2));
    }

    @Test
    public void theHeaderIsReadBackAtStart() throws Exception {
        byte[] record = blank(1);
        record[1] = 3;
        Storage.saveRecord("FB", 1, record);
        record = blank(0);
        record[2] = 1;
        Storage.saveRecord("FB", 2, record);
        restart();
        assertEquals(1, midlet.clearCount);
        assertEquals(3, midlet.savedStage);
        assertEquals(1, midlet.teamImported);
    }

    @Test
    public void anExportedPasswordImportsToTheSameTeam() throws Exception {
        byte[] record = blank(0);
        int[] values = { 1200, 9900, 0, 4500, 100, 7700, 3300, 5000 };
        // Eight blocks of 28 bytes start at byte 9, each with an int at offset 16: 1200 fills
        // bytes 25 to 28 and 5000 bytes 221 to 224.
        for (int i = 0; i < 8; i++) {
            System.arraycopy(Storage.toBytes(values[i]), 0, record, 9 + i * 28 + 16, 4);
        }
        Storage.saveRecord("FB", 2, record);
        password(1);
        String exported = menu.passwordText;
        assertEquals(10, exported.length());

        Storage.saveRecord("FB", 2, blank(0));
        password(0);
        assertEquals(5, menu.subState);
        for (int i = 0; i < 10; i++) {
            // Instead of typing, each digit is set to its character's place in the alphabet.
            menu.passwordDigits[i] = (byte) new String(menu.passwordAlphabet).indexOf(exported.charAt(i));
        }
        press(-6);
        assertEquals(8, menu.subState);
        assertEquals(1, midlet.teamImported);
        // The import restores all eight values and sets the import flag in byte 2.
        record[2] = 1;
        assertArrayEquals(record, Storage.loadRecord("FB", 2));

        password(1);
        assertEquals(exported, menu.passwordText);
    }

    @Test
    public void aWrongCharacterIsRefusedAndKept() throws Exception {
        Storage.saveRecord("FB", 2, blank(0));
        password(0);
        menu.passwordDigits[4] = 1;
        // The changed digit is refused: subState 7, record 2 untouched, and back returns to the
        // entry with the digits kept.
        press(-6);
        assertEquals(7, menu.subState);
        assertArrayEquals(blank(0), Storage.loadRecord("FB", 2));
        press(-7);
        assertEquals(5, menu.subState);
        assertEquals(1, menu.passwordDigits[4]);
    }

    @Test
    public void eraseRemovesTheSaveAndKeepsTheClearCount() throws Exception {
        toMenu(2, 3);
        midlet.teamImported = 1;
        press(-5);
        assertEquals("Load game: Stage 3", menu.subItems[0]);
        // Three rows below Load game is Erase save; -5 asks and -6 confirms. Load game is then
        // gone, leaving three rows with Erase save still selected.
        press(-2, -2, -2, -5, -6);
        assertEquals(1, menu.subState);
        assertEquals("Erase save", menu.subItems[menu.selectedIndex]);
        assertEquals(3, menu.subItems.length);
        assertEquals(0, midlet.savedStage);
        assertEquals(0, midlet.teamImported);
        // Both records become blank again, but byte 0 keeps clearCount 2.
        assertArrayEquals(blank(2), Storage.loadRecord("FB", 1));
        assertArrayEquals(blank(2), Storage.loadRecord("FB", 2));

        // nothing left to erase: Yes writes nothing
        byte[] kept = blank(2);
        kept[100] = 7;
        Storage.saveRecord("FB", 2, kept);
        press(-5, -6);
        assertEquals(1, menu.subState);
        assertArrayEquals(kept, Storage.loadRecord("FB", 2));
    }

    @Test
    public void loadGameLoadsTheSavedStage() throws Exception {
        toMenu(0, 2);
        // Load game, the first row when a stage is saved, goes to loading at stage 2 without the
        // story intro.
        press(-5, -5);
        assertEquals(10, canvas.getState());
        assertEquals(2, midlet.stage);
        waitFor(9);
    }

    @Test
    public void freeBattlesListTheStagesOnceUnlocked() throws Exception {
        toMenu(1, 0);
        // clearCount 1 unlocks Free battles: the stage names are read and the second row starts
        // stage 2 with playMode 1.
        press(-5, -2, -5);
        assertEquals(2, menu.subState);
        assertNotNull(midlet.stageNames);
        assertArrayEquals(new String[] { "01. Green Hills", "02. Dark Forest", "03. Wizard's Tower" }, midlet.stageNames);
        press(-2, -5);
        assertEquals(10, canvas.getState());
        assertEquals(1, midlet.playMode);
        assertEquals(2, midlet.stage);
        waitFor(9);
    }
}
