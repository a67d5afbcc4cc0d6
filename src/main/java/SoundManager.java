import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music through MIDP's media API: track n is the resource "/n.wav". Where the phone cannot play
 * it the game goes on silently.
 */
public final class SoundManager {
    public static boolean              enabled;

    public static Player               player;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void play(int track, boolean loop) {
        // While disabled, nothing new starts; a track already playing goes on.
        if (!enabled) {
            return;
        }
        try {
            player = Manager.createPlayer(SoundManager.class.getResourceAsStream("/" + track + ".wav"), "audio/x-wav");
            // -1 repeats until stopped; 1 plays once.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Exception ex) {
            // no sound device
            player = null;
        }
    }

    public static void stop() {
        // With nothing playing, stop does nothing.
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
