import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: holds the game's settings and progress for the screens, reads the save back at
 * start and shows the canvas.
 */
public final class ScreenController extends MIDlet {
    public byte                        menuIndex, savedStage, difficulty, currentDifficulty, clearCount, teamImported, stage;
    public byte                        gameMode, playMode;

    public String[]                    stageNames;

    public GameFont                    smallFont, menuFont;

    public MainCanvas                  canvas;

    protected void startApp() {
        // startApp runs again after a pause; the canvas, fonts and settings are made only once.
        if (canvas == null) {
            smallFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            menuFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            // Record 1 holds clearCount and savedStage in bytes 0 and 1, record 2 the import flag
            // in byte 2. A new store gets the blank records that Erase save writes.
            byte[] save = Storage.loadRecord("FB", 1);
            if (save == null) {
                // The same blank record becomes records 1 and 2, so a new store starts with
                // teamImported 0.
                save = new byte[233];
                save[3] = 1;
                save[4] = 1;
                Storage.saveRecord("FB", 1, save);
                Storage.saveRecord("FB", 2, save);
            }
            clearCount = save[0];
            savedStage = save[1];
            // The import flag is read from record 2, not record 1.
            teamImported = Storage.loadRecord("FB", 2)[2];
            canvas = new MainCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // quit calls this before notifyDestroyed, so the music stops on leaving.
        SoundManager.stop();
    }
}
