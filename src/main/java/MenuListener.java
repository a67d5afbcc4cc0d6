/**
 * A screen that the canvas drives: it is entered and left on state changes, updated and painted
 * once a frame, and handed the keys while its state is shown.
 */
public interface MenuListener {
    void onEnter();

    /**
     * Each frame, updateScreen runs before paint, both under the canvas's lock.
     */
    void updateScreen();

    void onLeave();

    void onKeyPressed(int key);

    void onKeyReleased(int key);

    void paint(GameGraphics g);
}
