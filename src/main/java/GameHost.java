import javax.microedition.lcdui.Canvas;

/**
 * The state side of the canvas. While a change of state runs the screens' onEnter, getState()
 * already gives the state being entered and state still the one being left.
 */
public abstract class GameHost extends Canvas {
    public byte                        state, nextState;

    public byte getState() {
        return nextState;
    }
}
