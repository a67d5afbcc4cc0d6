/**
 * STAND-IN for the battle (state 9), which is not part of this project: it shows the stage being
 * played and answers only the keys that lead back to the menus, so that the menu jobs that start
 * or end in a battle run. Fire or 5 wins the stage at once.
 */
public final class BattleScreen implements MenuListener {
    public MainCanvas                  canvas;

    public ScreenController            controller;

    public Widget                      widget            = new Widget();

    public BattleScreen(MainCanvas _canvas, ScreenController _controller) {
        canvas = _canvas;
        controller = _controller;
    }

    public void onEnter() {
    }

    public void updateScreen() {
    }

    public void onLeave() {
    }

    public void onKeyReleased(int key) {
    }

    /**
     * Left soft key: main menu, where "Resume game" comes back. Right soft key: pause in the
     * settings. Fire or 5: the stage is won.
     */
    public void onKeyPressed(int key) {
        switch (key) {
        case -6:
            controller.gameMode = 7;
            canvas.setState((byte) 3);
            break;
        case -7:
            controller.gameMode = 6;
            canvas.setState((byte) 4);
            break;
        case -5:
        case 53:
            win();
            break;
        }
    }

    /**
     * A free battle returns to the menu. In story mode the next stage is saved and loaded; after
     * the last one the clear count rises and the credits run.
     */
    public void win() {
        if (controller.playMode == 1) {
            canvas.setState((byte) 3);
            return;
        }
        byte next = 10;
        if (controller.stage < controller.stageNames.length) {
            controller.stage++;
            controller.savedStage = controller.stage;
        } else {
            controller.clearCount++;
            controller.savedStage = 0;
            next = 8;
        }
        byte[] save = Storage.loadRecord("FB", 1);
        save[0] = controller.clearCount;
        save[1] = controller.savedStage;
        Storage.saveRecord("FB", 1, save);
        canvas.setState(next);
    }

    public void paint(GameGraphics g) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        g.setClip(0, 0, w, h);
        g.setColor(0x723129);
        g.fillRect(0, 0, w, h);
        widget.drawFrame(g, (w - 140) / 2, h / 2 - 30, 140, 50);
        controller.menuFont.drawAligned(g, w / 2, h / 2 - 24, "Stage " + controller.stage, (byte) 1);
        if (controller.stage > 0 && controller.stage <= controller.stageNames.length) {
            controller.smallFont.drawAligned(g, w / 2, h / 2 - 10, controller.stageNames[controller.stage - 1], (byte) 1);
        }
        controller.smallFont.drawAligned(g, w / 2, h / 2 + 30, "5/fire: win the stage", (byte) 1);
        widget.drawFrame(g, 0, h - 20, 60, 20);
        controller.menuFont.drawAligned(g, 30, h - 17, "Main menu", (byte) 1);
        widget.drawFrame(g, w - 60, h - 20, 60, 20);
        controller.menuFont.drawAligned(g, w - 30, h - 17, "Pause", (byte) 1);
    }
}
