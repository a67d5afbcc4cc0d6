/*
 * Runs the game's front-end screens, choosing behaviour from the canvas state number. The screens
 * are a sound prompt, a splash image, a press-any-key title, the main menu with its nested
 * sub-menus, settings, scrolling instructions and about text, the story intro, the ending credits
 * and a loading screen. onEnter resets the per-state fields; updateScreen, paint and the key
 * handlers then read and change them, and move between screens only through canvas.setState.
 * onKeyPressed keeps the held key in lastKey so updateScreen and paint can keep reacting until
 * onKeyReleased clears it. Menu choices such as game mode, stage, difficulty and menu position are
 * written into the shared controller. The team password screens turn eight stored team values into
 * a ten-character code and back, rewriting save records through Storage.
 */
import java.io.DataInputStream;

/**
 * Every handler branches first on canvas.getState(), so one state's behaviour is spread over
 * onEnter, updateScreen, onKeyPressed, paint, onBack and onSelect; a new or renumbered state has
 * to be handled in each of these switches.
 */
public final class MenuScreen implements MenuListener {
    public MainCanvas                  canvas;

    public ScreenController            controller;

    /**
     * Holds the main menu labels in state 3, the two setting values (difficulty name, then sound
     * On/Off) in state 4, or the wrapped text lines given to the widget in states 5 to 8. onSelect
     * and onBack find main menu entries by their label text, so the labels must match the strings
     * compared there exactly.
     */
    public String[]                    items;                                                                          //menu
    /**
     * Entries of the Start game sub-menu shown in subState 1; the Load game entry is present only
     * when a save exists, which shifts the positions of the others, so onSelect resolves the
     * choice by label.
     */
    public String[]                    subItems;

    /**
     * selectedIndex is the cursor in whichever list is active: main menu, sub-menu, stage list,
     * import/export choice, or password character 0..9. focusIndex is the row cursor on the
     * settings screen. subState picks the phase inside state 3: 0 main menu, 1 start sub-menu, 2
     * stage picker, 3 erase confirm, 4 import/export choice, 5 password editing, 6 exported
     * password, 7 invalid password, 8 import succeeded.
     */
    public byte                        selectedIndex, focusIndex, subState;
    /**
     * Ten indices into passwordAlphabet, one per character; a new all-zero array is made each time
     * Import or Export is chosen, so editing starts with every character set to the alphabet's
     * first symbol.
     */
    public byte[]                      passwordDigits;

    /**
     * controller.difficulty indexes this array; onSelect only allows the higher entries once
     * controller.clearCount has grown.
     */
    public String[]                    difficultyNames   = { "Easy", "Normal", "Hard", "Super hard" };
    /**
     * Frame counter reset by onEnter; paint adds one per call and the loading state's updateScreen
     * adds another, and it times the splash, the delayed sound prompt, the password cursor blink
     * and the loading hand-off.
     */
    public int                         tick;

    /**
     * Soft key captions drawn by drawSoftKeys; a caption the menu font measures as zero width is
     * skipped, which is how a screen hides one key.
     */
    public String                      leftLabel, rightLabel;
    /**
     * Settings hint wrapped in onEnter and drawn under the two settings rows.
     */
    public String[]                    hintLines;

    /**
     * 85 symbols, so each password character is one base-85 digit; its length sets the wrap-around
     * while editing, the encode and decode loops and the check rule, so changing it changes the
     * meaning of every existing password.
     */
    public char[]                      passwordAlphabet  = ".ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+-*#/=_()@&?!;:'<>[]%,".toCharArray();
    /**
     * Ten characters currently displayed, rebuilt from passwordDigits on each paint while editing
     * and once when exporting; the cursor underline measures prefixes of it.
     */
    public String                      passwordText;

    /**
     * Cached canvas size; every layout below centres a 176 by 208 panel inside it.
     */
    public int                         screenHeight, screenWidth;

    /**
     * Key code of the last press, reset to 0 on any release; updateScreen repeats scrolling and
     * character changes while it stays set, and paint nudges the menu arrows by one pixel while up
     * or down is held.
     */
    public int                         lastKey;

    /**
     * Draws frames and the scrolling text given to setText; its scrollY and skipRedraw are read
     * directly by paint.
     */
    public Widget                      widget;

    /**
     * Caches the canvas size once; all later layout uses these values.
     */
    public MenuScreen(MainCanvas _canvas, ScreenController _controller) {
        canvas = _canvas;
        controller = _controller;
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        canvas.setOverlay(false, 0);
        widget = new Widget();
        tick = 0;
    }

    public final void onEnter() {
        // Story and credits text rectangle inset 20 pixels into the centred 176 by 208 panel, as
        // left, top, right, bottom and a fifth value passed on to the widget; a 240 by 320 screen
        // gives {52, 76, 188, 241, 10}.
        int[] storyBounds = { (screenWidth - 176) / 2 + 20, (screenHeight - 208) / 2 + 20,
                (screenWidth - 176) / 2 + 156, (screenHeight - 208) / 2 + 185, 10 };
        // Full-width text box under the 20-pixel title frame; a 240 by 320 screen gives {15, 38,
        // 227, 288, 10}.
        int[] textBounds = { 15, 38, screenWidth - 13, screenHeight - 20 - 12, 10 };
        tick = 0;
        // Restores the main menu highlight that onSelect saved in controller.menuIndex, so coming
        // back from Settings, Instructions or About lands on the entry that opened them.
        selectedIndex = controller.menuIndex;
        focusIndex = 0;
        subState = 0;
        leftLabel = "";
        rightLabel = "";
        canvas.setOverlay(false, 0);
        // States 0, 1, 4, 5 and 6 return from their own case and states 7 and 8 reach the default
        // return; only states 2 and 3 break out to the music and main menu setup after the switch.
        switch (canvas.getState()) {
        case 0:
            // Stage names are loaded for the sound prompt as well as the main menu, so
            // controller.stageNames is filled before the stage picker can be opened.
            loadStageNames();
            leftLabel = "Yes";
            rightLabel = "No";
            return;
        case 1:
            leftLabel = "Yes";
            rightLabel = "No";
            return;
        case 2:
            break;
        case 3:
            loadStageNames();
            subState = 0;
            leftLabel = "Select";
            rightLabel = "Exit";

            // A savedStage above zero means a save exists; the Load game label built here must
            // equal the one rebuilt in onSelect case 1, or choosing it does nothing.
            if (controller.savedStage > 0) {
                subItems = new String[] {
                        "Load game: Stage " + Math.abs(controller.savedStage),
                        "Story mode", "Free battles", "Erase save" };
            } else {
                subItems = new String[] { "Story mode", "Free battles",
                        "Erase save" };
            }
            break;
        case 4:
            // items[0] shows the difficulty name and items[1] the sound switch; onKeyPressed and
            // onSelect overwrite these strings in place when the values change.
            items = new String[] { difficultyNames[controller.difficulty],
                    (SoundManager.isEnabled() ? "On" : "Off") };
            // Wrapped to the screen width less the 15-pixel margin on each side.
            hintLines = controller.smallFont.wrap("Select difficulty before you start game.".toCharArray(),
                    screenWidth - textBounds[0] * 2);
            leftLabel = "Select";
            rightLabel = "Confirm";
            return;
        case 5:
        case 6:
            // States 5 and 6 share the wrapping and widget setup and differ only in the text
            // chosen by state; the second setText argument is true here and false for the story
            // screens.
            items = controller.smallFont.wrap((canvas.getState() == 6
                    ? "Brightplay\nFantasy Battle\nV.1.0.0\n\nFixed by mobile.patcher.example.\n(C)Brightplay 2005.\nAll rights reserved."
                    : "Eliminate the influence of the evil wizard.\nAccomplish the goal of each level.\n\nStrengthen your attack by encircling an enemy. Stand next to your comrades to help lessen the injury level from the enemies.\n\nYou can attain extra difficulty settings if you have completed all stages.\n\nKeypad:\n2/up: Up\n8/down: Down\n4/left: Left\n6/right: Right\n#/5/fire: Confirm\n0: Cancel\n9: Next warrior\nLEFT SOFT KEY: Main menu\nRIGHT SOFT KEY: Pause\n\nHP: Hit point\nMP: Magic point\nLV: Level\nEXP: Experience\nSTR: Strength\nDEF: Defense")
                    .toCharArray(),
                    screenWidth - textBounds[0] * 2);
            widget.setText(items, true, textBounds, controller, false);
            // Only the Back caption is set; leftLabel stays empty from the reset above, so the
            // left key frame is not drawn.
            rightLabel = "Back";
            return;
        case 8:
            // The ending credits stop the music first, then fall into the story setup shared with
            // state 7.
            SoundManager.stop();
        case 7:
            // Wrap width is the screen width minus twice the story inset, which is 136 pixels on a
            // 176-pixel-wide screen, matching the 156 - 20 text width inside the panel.
            items = controller.smallFont.wrap((canvas.getState() == 7
                    ? "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\nWho gave this live-walking demon a rebirth? After an earthquake, the sealed Evil Wizard from the core of Fantasy World was released.  He is eager to lead his evil troops to rule the World. In order to smash his devilish plan, the Saintly Priest of Fantasy World has assembled the bravest warriors to fight against the Evil Wizard."
                    : "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\nThe threat of Clay is eliminated. Zeke started to recruit new warriors to strengthen the Royal Troop. Many young boys joined the service, including....\n\n\n      (Credits)\n\n\n          Scouts\n\n\n\n          Wizards\n\n\n\n          Fighters\n\n\n\n          Archers\n\n\n\n          Knights\n\n\n\n          Beasts\n\n\n\n          Dragons\n\n\n\n          Zeke\n\n\n\nStory by\n  Anna Brook\n  Mia Hart\n\nProgrammer\n  Leo Grant\n  Tom Reed\n\nGraphics Designer\n  Kim Vale\n  Pixelo\n\nProduced by\n  BRIGHTPLAY 2005\n\nThank you for playing!")
                    .toCharArray(),
                    screenWidth - storyBounds[0] * 2);
            widget.setText(items, false, storyBounds, controller, false);
            // With no break this case runs into default and returns, so the intro and credits skip
            // the music restart and main menu setup below.
            leftLabel = (canvas.getState() == 7) ? "Start"
                    : "Finish";
        default:
            return;
        }
        // restart the background music
        if (canvas.getState() == 2 || canvas.state == 9) {
            SoundManager.stop();
            SoundManager.play(0, true);
        }
        // gameMode 7 adds Resume game at the top, moving every other entry down by one; onSelect
        // and onBack therefore match entries by label, not by position.
        if (controller.gameMode == 7) {
            items = new String[] { "Resume game", "Start game",
                    "Password", "Settings", "Instructions", "About" };
        } else {
            items = new String[] { "Start game", "Password", "Settings",
                    "Instructions", "About" };
        }
    }

    /**
     * Runs the timed hand-offs of the splash, intro, credits and loading screens, and repeats held
     * keys through lastKey, independently of key events.
     */
    public final void updateScreen() {
        switch (canvas.getState()) {
        case 1:
            // tick is advanced by paint, so the splash stays up for about 38 painted frames before
            // the title screen.
            if (tick > 37) {
                canvas.setState((byte) 2);
            }
            break;
        case 3:
            // While a password character is being edited, holding down (-2 or '8') steps it
            // forward through passwordAlphabet and up (-1 or '2') steps it back, once per update
            // until release. Both ends wrap: forward from index 84 gives 0, back from 0 gives 84.
            if (subState == 5) {
                switch (lastKey) {
                case -2:
                case 56:
                    passwordDigits[selectedIndex]++;
                    if (passwordDigits[selectedIndex] > passwordAlphabet.length - 1) {
                        passwordDigits[selectedIndex] = 0;
                    }
                    break;
                case -1:
                case 50:
                    passwordDigits[selectedIndex]--;
                    if (passwordDigits[selectedIndex] < 0) {
                        passwordDigits[selectedIndex] = (byte) (passwordAlphabet.length - 1);
                    }
                    break;
                }
            }
            break;
        case 5:
            // Held up or down keeps scrolling the instructions by 9 pixels per update, on top of
            // the single step made at key press.
            switch (lastKey) {
            case -2:
            case 56:
                widget.scroll(-9);
                break;
            case -1:
            case 50:
                widget.scroll(9);
                break;
            }
            break;
        case 7:
            // The intro goes to the loading screen when its text has scrolled to the end; the
            // credits go back to the main menu instead.
            if (widget.isScrollEnd()) {
                canvas.setState((byte) 10);
            }
            break;
        case 8:
            if (widget.isScrollEnd()) {
                canvas.setState((byte) 3);
            }
            break;
        case 10:
            // Counted here and in paint; once tick passes 3 the loading screen moves on to state
            // 9.
            if (++tick > 3) {
                canvas.setState((byte) 9);
            }
            break;
        }
    }

    public final void onLeave() {
    }

    public final void onKeyReleased(int key) {
        // Any release clears lastKey, so repeat and arrow nudging stop even if a different key is
        // still held.
        lastKey = 0;
    }

    public final void onKeyPressed(int key) {
        // Negative codes are device keys, paired with the ASCII code of the keypad key that
        // mirrors them: -1 up with '2' (50), -2 down with '8' (56), -3 left with '4' (52), -4
        // right with '6' (54), -5 fire with '5' (53) and '#' (35), -6 left soft key, -7 right soft
        // key with '0' (48).
        lastKey = key;
        switch (canvas.getState()) {
        case 0:
            // On the sound prompt the left soft key answers Yes and the right soft key No; both go
            // on to the splash, and any other key is ignored.
            if (key == -6) {
                SoundManager.setEnabled(true);
                canvas.setState((byte) 1);
            } else if (key == -7) {
                SoundManager.setEnabled(false);
                canvas.setState((byte) 1);
            }
            break;
        case 2:
            // Any key on the title screen opens the main menu.
            canvas.setState((byte) 3);
            break;
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            // States 3 to 8 share one key map; whether a key does anything is decided inside each
            // branch and in onBack and onSelect.
            switch (key) {
            case -7:
            case 48:
                onBack();
                break;
            case -6:
            case -5:
            case 35:
            case 53:
                onSelect();
                break;
            case -4:
            case 54:
                // On settings, right acts as select, raising the difficulty or toggling sound;
                // while editing a password it moves the cursor right, stopping at the tenth
                // character, index 9.
                if (4 == canvas.getState()) {
                    onSelect();
                }
                if (subState == 5 && selectedIndex < 9) {
                    selectedIndex++;
                }
                break;
            case -3:
            case 52:
                // On settings, left lowers the difficulty down to Easy without the unlock check
                // that raising it needs, or toggles sound when the sound row has focus; while
                // editing a password it moves the cursor left, stopping at 0.
                if (4 == canvas.getState()) {
                    if (focusIndex == 0) {
                        if (controller.difficulty > 0) {
                            controller.difficulty--;
                            items[0] = difficultyNames[controller.difficulty];
                        }
                    } else {
                        onSelect();
                    }
                }
                if (subState == 5 && selectedIndex > 0) {
                    selectedIndex--;
                }
                break;
            case -2:
            case 56:
                switch (subState) {
                case 0:
                case 1:
                    // Settings move only focusIndex across their two rows; other screens move
                    // selectedIndex, bounded by the sub-menu in subState 1 and by items otherwise.
                    // The instructions screen also scrolls 9 pixels right away.
                    if (4 != canvas.getState()
                            && selectedIndex < (subState == 1 ? subItems : items).length - 1) {
                        selectedIndex++;
                    }
                    if (focusIndex < (subState == 1 ? subItems : items).length - 1) {
                        focusIndex++;
                    }
                    if (5 == canvas.getState()) {
                        widget.scroll(-9);
                    }
                    break;
                case 2:
                    // The stage picker is bounded by the number of loaded stage names.
                    if (4 != canvas.getState()
                            && selectedIndex < controller.stageNames.length - 1) {
                        selectedIndex++;
                    }
                    break;
                case 4:
                    // The import/export choice has two rows, so down only moves from Import to
                    // Export.
                    if (selectedIndex == 0) {
                        selectedIndex++;
                    }
                    break;
                }
                break;
            case -1:
            case 50:
                switch (subState) {
                // Up is handled alike in these sub-states; in password editing up and down are
                // left to updateScreen, which changes the character instead of moving the cursor.
                case 0:
                case 1:
                case 2:
                case 4:
                    if (4 != canvas.getState()
                            && selectedIndex > 0) {
                        selectedIndex--;
                    }
                    if (focusIndex > 0) {
                        focusIndex--;
                    }
                    if (5 == canvas.getState()) {
                        widget.scroll(9);
                    }
                    break;
                }
                break;
            }
            break;
        }
    }

    public final void paint(GameGraphics g) {
        // Overlay is switched off on every frame, and tick advances once per call for the blink
        // and timers.
        canvas.setOverlay(false, 0);
        tick++;
        switch (canvas.getState()) {
        case 0:
            // The prompt is left out on the first frame after entering and drawn from the second
            // frame on.
            if (tick > 1) {
                g.setColor(0xFF723129);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawSoftKeys(g);
                g.setClip(0, 0, screenWidth, screenHeight);
                widget.drawFrame(g, (screenWidth - 95) / 2, (screenHeight - 23) / 2 - 1, 95, 23);
                controller.menuFont.drawAligned(g, screenWidth / 2, screenHeight / 2 - 4, "Enable sound?", (byte) 1);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            break;
        case 1:
            g.setColor(0xFFFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Image 21 is centred on a white fill using its own size.
            g.drawImage(21, (screenWidth - g.getImageWidth(21)) / 2, (screenHeight - g.getImageHeight(21)) / 2);
            break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            // Fill and panel image 6 are repainted on every frame, except on the instructions and
            // about screens while widget.skipRedraw is set, where the previous frame is left in
            // place.
            if (canvas.getState() != 5 && canvas.getState() != 6 || !widget.skipRedraw) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xFF723129);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(6, (screenWidth - 176) / 2, (screenHeight - 208) / 2);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            switch (canvas.getState()) {
            case 2:
                widget.drawFrame(g, (screenWidth - 95) / 2, (screenHeight + 208)
                        / 2
                        - 80
                        - 1
                        - (21 - controller.smallFont.getHeight())
                        / 2, 95, 21);

                // Blinks by wall clock: the caption shows during the second 300 ms of each 600 ms
                // period.
                if (System.currentTimeMillis() % 600L > 300L) {
                    controller.menuFont.drawAligned(g, screenWidth / 2, (screenHeight + 208)
                            / 2
                            - 80, "Press any key", (byte) 1);
                }

                break;
            case 3:
                switch (subState) {
                case 0:
                    // The main menu shows one entry at a time in the title frame, with arrows
                    // above and below marking that more entries exist.
                    widget.drawFrame(g, (screenWidth - 95) / 2, (screenHeight + 208)
                            / 2
                            - 80
                            - 1
                            - (21 - controller.smallFont.getHeight())
                            / 2, 95, 21);
                    controller.menuFont.drawAligned(g, screenWidth / 2, (screenHeight + 208)
                            / 2
                            - 80, items[selectedIndex], (byte) 1);
                    // The upper arrow appears only when an earlier entry exists and shifts 1 pixel
                    // while up is held, as pressed feedback; the lower arrow below does the same
                    // for later entries and the down key.
                    if (selectedIndex > 0) {
                        g.drawPartTransformed(23,
                                (screenWidth - 10) / 2,
                                (screenHeight + 208)
                                        / 2
                                        - 80
                                        - 1
                                        - (21 - controller.smallFont.getHeight())
                                        / 2
                                        - 7
                                        + ((lastKey != -1 && lastKey != 50) ? 0
                                                : 1), 9, 6, 0, -12, 2);
                    }
                    if (selectedIndex < items.length - 1) {
                        g.drawPart(23,
                                (screenWidth - 10) / 2,
                                (screenHeight + 208)
                                        / 2
                                        - 80
                                        - 1
                                        + (21 + controller.smallFont.getHeight())
                                        / 2
                                        + 1
                                        + ((lastKey != -2 && lastKey != 56) ? 0
                                                : 1), 9, 6, 0, -12);
                    }
                    break;
                case 1:
                    // Same layout as the main menu, but the frame is 130 pixels wide instead of
                    // 95.
                    widget.drawFrame(g, (screenWidth - 130) / 2, (screenHeight + 208)
                            / 2
                            - 80
                            - 1
                            - (21 - controller.smallFont.getHeight())
                            / 2, 130, 21);
                    controller.menuFont.drawAligned(g, screenWidth / 2, (screenHeight + 208)
                            / 2
                            - 80, subItems[selectedIndex], (byte) 1);
                    if (selectedIndex > 0) {
                        g.drawPartTransformed(23,
                                (screenWidth - 10) / 2,
                                (screenHeight + 208)
                                        / 2
                                        - 80
                                        - 1
                                        - (21 - controller.smallFont.getHeight())
                                        / 2
                                        - 7
                                        + ((lastKey != -1 && lastKey != 50) ? 0
                                                : 1), 9, 6, 0, -12, 2);
                    }
                    if (selectedIndex < subItems.length - 1) {
                        g.drawPart(23,
                                (screenWidth - 10) / 2,
                                (screenHeight + 208)
                                        / 2
                                        - 80
                                        - 1
                                        + (21 + controller.smallFont.getHeight())
                                        / 2
                                        + 1
                                        + ((lastKey != -2 && lastKey != 56) ? 0
                                                : 1), 9, 6, 0, -12);
                    }
                    break;
                case 2:
                    // With at least one clear, one stage name is shown with arrows, 30 pixels
                    // above the panel bottom; with none, a two-line locked message is drawn in a
                    // taller 29-pixel frame.
                    if (controller.clearCount > 0) {
                        widget.drawFrame(g, (screenWidth - 120) / 2, (screenHeight + 208)
                                / 2
                                - 30
                                - 1
                                - (21 - controller.smallFont.getHeight())
                                / 2, 120, 21);
                        controller.menuFont.drawString(g, (screenWidth - 120) / 2 + 10,
                                (screenHeight + 208) / 2 - 30,
                                controller.stageNames[selectedIndex]);
                        if (selectedIndex > 0) {
                            g.drawPartTransformed(23,
                                    (screenWidth - 10) / 2,
                                    (screenHeight + 208)
                                            / 2
                                            - 30
                                            - 1
                                            - (21 - controller.smallFont.getHeight())
                                            / 2
                                            - 7, 9, 6, 0, -12, 2);
                        }
                        if (selectedIndex < controller.stageNames.length - 1) {
                            g.drawPart(23,
                                    (screenWidth - 10) / 2,
                                    (screenHeight + 208)
                                            / 2
                                            - 30
                                            - 1
                                            + (21 + controller.smallFont.getHeight())
                                            / 2
                                            + 1, 9, 6, 0, -12);
                        }
                    } else {
                        widget.drawFrame(g, (screenWidth - 110) / 2, (screenHeight + 208)
                                / 2
                                - 30
                                - 1
                                - (29 - controller.smallFont.getHeight())
                                / 2, 110, 29);
                        controller.menuFont.drawString(g, (screenWidth - 110) / 2 + 13,
                                (screenHeight + 208) / 2 - 33,
                                "Finish story mode");
                        controller.menuFont.drawString(
                                g,
                                (screenWidth - 110) / 2 + 13,
                                (screenHeight + 208) / 2 - 25, "to unlock this.");
                    }
                    break;
                case 3:
                    // The three warning lines are spaced 8 pixels apart inside a 39-pixel frame
                    // whose bottom is 15 pixels above the panel bottom.
                    widget.drawFrame(g, (screenWidth - 100) / 2, (screenHeight + 208)
                            / 2
                            - 15
                            - 39, 100, 39);
                    String[] eraseLines = { "This will erase", "saved game,",
                            "Are you sure?" };
                    for (int i = 0; i < eraseLines.length; i++) {
                        controller.menuFont.drawAligned(g, screenWidth / 2, (screenHeight + 208)
                                / 2
                                - 15
                                - 39
                                + 8
                                + 8
                                * i, eraseLines[i],
                                (byte) 1);
                    }
                    break;
                case 4:
                    widget.drawFrame(g, (screenWidth - 120) / 2, (screenHeight + 208)
                            / 2
                            - 20
                            - 33, 120, 33);
                    controller.menuFont.drawAligned(g, screenWidth / 2, (screenHeight + 208)
                            / 2
                            - 20
                            - 33
                            + 10, "Import team",
                            (byte) 1);
                    controller.menuFont.drawAligned(g, screenWidth / 2, (screenHeight + 208)
                            / 2
                            - 20
                            - 33
                            + 10
                            + 8, "Export team",
                            (byte) 1);
                    // Cursor y follows selectedIndex at the same 8-pixel line pitch, one pixel
                    // above each label line (-21 against -20).
                    int subY = (screenHeight + 208) / 2
                            - 21
                            - 33
                            + 8
                            + 8
                            * selectedIndex;
                    g.drawPart(23, screenWidth / 2 - 50, subY, 6, 9, -9, -10);
                    break;
                case 5:
                    // Rebuilt every frame so changes from updateScreen show at once; there is no
                    // break, so drawing continues in case 6 with the new text.
                    passwordText = ""
                            + passwordAlphabet[passwordDigits[0]]
                            + passwordAlphabet[passwordDigits[1]]
                            + passwordAlphabet[passwordDigits[2]]
                            + passwordAlphabet[passwordDigits[3]]
                            + passwordAlphabet[passwordDigits[4]]
                            + passwordAlphabet[passwordDigits[5]]
                            + passwordAlphabet[passwordDigits[6]]
                            + passwordAlphabet[passwordDigits[7]]
                            + passwordAlphabet[passwordDigits[8]]
                            + passwordAlphabet[passwordDigits[9]];
                case 6:
                    widget.drawFrame(g, (screenWidth - 120) / 2, (screenHeight + 208)
                            / 2
                            - 20
                            - 33, 120, 33);
                    controller.menuFont.drawAligned(g, screenWidth / 2, (screenHeight + 208)
                            / 2
                            - 20
                            - 33
                            + 10, "Password:",
                            (byte) 1);
                    controller.smallFont.drawAligned(g, screenWidth / 2, (screenHeight + 208)
                            / 2
                            - 20
                            - 33
                            + 10
                            + 8, passwordText,
                            (byte) 1);

                    // blinking underline below the character being edited
                    if (tick % 2 == 0 && subState == 5) {
                        g.setColor(0xFFFF0000);
                        // The underline covers the character at selectedIndex, measured from the
                        // left edge of the centred string: from the width of the characters before
                        // it plus 1 to the width including it. With selectedIndex 3 it spans width
                        // of the first 3 characters + 1 to width of the first 4.
                        g.drawLine(
                                (screenWidth - controller.smallFont
                                        .stringWidth(passwordText))
                                        / 2
                                        + controller.smallFont.stringWidth(passwordText
                                                .substring(0, selectedIndex))
                                        + 1,
                                (screenHeight + 208)
                                        / 2
                                        - 20
                                        - 33
                                        + 10
                                        + 8
                                        + 6,
                                (screenWidth - controller.smallFont
                                        .stringWidth(passwordText))
                                        / 2
                                        + controller.smallFont.stringWidth(passwordText
                                                .substring(0,
                                                        selectedIndex + 1)),
                                (screenHeight + 208)
                                        / 2
                                        - 20
                                        - 33
                                        + 10
                                        + 8
                                        + 6);

                    }
                    break;
                case 7:
                case 8:
                    String[] teamPasswordLines;
                    // subState 7 shows the rejection message and 8 the import confirmation.
                    if (subState == 7) {
                        teamPasswordLines = new String[] {
                                "Password invalid.", "Please enter ",
                                "valid password." };
                    } else {
                        teamPasswordLines = new String[] { "Import succeeded.",
                                "Choose story mode or", "free battle to use",
                                "this team." };
                    }

                    // The frame is 48 pixels high for four lines and 8 less for each missing line,
                    // so the three-line message gets 40 pixels; the bottom stays 20 pixels above
                    // the panel bottom either way.
                    widget.drawFrame(g, (screenWidth - 120) / 2, (screenHeight + 208)
                            / 2
                            - 20
                            - (48 + (teamPasswordLines.length - 4) * 8), 120,
                            48 + (teamPasswordLines.length - 4) * 8);
                    // Lines start 7 pixels inside the frame, 9 pixels apart.
                    for (int i = 0; i < teamPasswordLines.length; i++) {
                        controller.menuFont
                                .drawString(g, (screenWidth - 120) / 2 + 9,
                                        (screenHeight + 208)
                                                / 2
                                                - 20
                                                - (48 + (teamPasswordLines.length - 4) * 8)
                                                + 7 + i * 9,
                                        teamPasswordLines[i]);
                    }
                    break;
                }
                break;
            case 4:
                widget.drawFrame(g, (screenWidth - 90) / 2, 5, 90, 20);
                g.setClip(0, 0, screenWidth, screenHeight);
                // The body frame runs from y 25 to 20 pixels above the screen bottom, leaving the
                // bottom row for the soft key frames.
                widget.drawFrame(g, 0, 25, screenWidth, screenHeight - 5
                        - 20 - 20);
                controller.menuFont.drawAligned(g, screenWidth / 2, 12, "Settings",
                        (byte) 1);
                controller.smallFont.drawAligned(g, screenWidth / 2 - 30,
                        screenHeight / 2 - 31, "Difficulty",
                        (byte) 1);
                controller.smallFont.drawAligned(g, screenWidth / 2 + 25,
                        screenHeight / 2 - 31, items[0],
                        (byte) 1);
                controller.smallFont.drawAligned(g, screenWidth / 2 - 30,
                        screenHeight / 2 - 18, "Sound",
                        (byte) 1);
                controller.smallFont.drawAligned(g, screenWidth / 2 + 25,
                        screenHeight / 2 - 18, items[1],
                        (byte) 1);

                // Arrow row is 2 pixels above the matching label row: -33 for the difficulty row
                // at -31, -20 for the sound row at -18.
                int menuSettingsY = 0;
                switch (focusIndex) {
                case 0:
                    menuSettingsY = screenHeight / 2 - 33;
                    break;
                case 1:
                    menuSettingsY = screenHeight / 2 - 20;
                    break;
                case 2:
                    menuSettingsY = screenHeight / 2 - 7;
                    break;
                }
                // The transformed arrow sits left of the focused value and the plain one right,
                // each placed by half the value's text width, so they follow the value as its
                // width changes.
                g.drawPartTransformed(23,
                        screenWidth
                                / 2
                                + 25
                                - controller.smallFont.stringWidth(items[focusIndex])
                                / 2 - 8, menuSettingsY, 6, 9, -9, -10, 1);
                g.drawPart(23,
                        screenWidth
                                / 2
                                + 25
                                + controller.smallFont.stringWidth(items[focusIndex])
                                / 2 + 3, menuSettingsY, 6, 9, -9, -10);

                // Every hint line takes its x from the first line's width, so the block is
                // left-aligned and centred on the first line.
                for (int i = 0; i < hintLines.length; i++) {
                    controller.smallFont.drawString(
                            g,
                            (screenWidth - controller.smallFont
                                    .stringWidth(hintLines[0]))
                                    / 2,
                            screenHeight / 2 + 7 + i * 8,
                            hintLines[i]);
                }
                drawSoftKeys(g);
                break;
            case 5:
            case 6:
                // Frames, text and soft keys are drawn only when skipRedraw is not set.
                if (!widget.skipRedraw) {
                    widget.drawFrame(g, (screenWidth - 90) / 2, 5, 90, 20);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    widget.drawFrame(g, 0, 25, screenWidth, screenHeight - 5 - 20
                            - 20);
                    widget.drawText(g);
                    controller.menuFont.drawAligned(
                            g,
                            screenWidth / 2,
                            12,
                            (canvas.getState() == 5) ? "Instructions"
                                    : "About", (byte) 1);
                    drawSoftKeys(g);
                }
                break;
            case 7:
            case 8:
                // The text frame is inset 10 pixels into the panel, and the text is drawn inside
                // it.
                widget.drawFrame(g, (screenWidth - 176) / 2 + 10,
                        (screenHeight - 208) / 2 + 10, 176 - 20, 208 - 20);
                widget.drawText(g);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xFF714A03);
                // Paints the band above the panel after the text is drawn.
                g.fillRect(0, 0, screenWidth, (screenHeight - 208) / 2);
                if (canvas.getState() == 8) {
                    // portraits next to the credit headings, shown only while inside the frame
                    if (widget.scrollY + (screenHeight - 208) / 2 + 310 > (screenHeight - 208) / 2 + 20
                            && widget.scrollY + (screenHeight - 208) / 2 + 310 + 18 < (screenHeight + 208) / 2) {
                        g.drawPart(34, (screenWidth - 176) / 2 + 20,
                                widget.scrollY + (screenHeight - 208) / 2 + 310, 30, 30, 0, 0);
                    }
                    if (widget.scrollY + (screenHeight - 208) / 2 + 350 > (screenHeight - 208) / 2 + 20
                            && widget.scrollY + (screenHeight - 208) / 2 + 350 + 18 < (screenHeight + 208) / 2) {
                        g.drawPart(34, (screenWidth - 176) / 2 + 20,
                                widget.scrollY + (screenHeight - 208) / 2 + 350, 30, 30, -30, 0);
                    }
                    if (widget.scrollY + (screenHeight - 208) / 2 + 390 > (screenHeight - 208) / 2 + 20
                            && widget.scrollY + (screenHeight - 208) / 2 + 390 + 18 < (screenHeight + 208) / 2) {
                        g.drawPart(34, (screenWidth - 176) / 2 + 20,
                                widget.scrollY + (screenHeight - 208) / 2 + 390, 30, 30, -60, 0);
                    }
                    if (widget.scrollY + (screenHeight - 208) / 2 + 430 > (screenHeight - 208) / 2 + 20
                            && widget.scrollY + (screenHeight - 208) / 2 + 430 + 18 < (screenHeight + 208) / 2) {
                        g.drawPart(34, (screenWidth - 176) / 2 + 20,
                                widget.scrollY + (screenHeight - 208) / 2 + 430, 30, 30, -90, 0);
                    }
                    if (widget.scrollY + (screenHeight - 208) / 2 + 470 > (screenHeight - 208) / 2 + 20
                            && widget.scrollY + (screenHeight - 208) / 2 + 470 + 18 < (screenHeight + 208) / 2) {
                        g.drawPart(34, (screenWidth - 176) / 2 + 20,
                                widget.scrollY + (screenHeight - 208) / 2 + 470, 30, 30, -120, 0);
                    }
                    if (widget.scrollY + (screenHeight - 208) / 2 + 510 > (screenHeight - 208) / 2 + 20
                            && widget.scrollY + (screenHeight - 208) / 2 + 510 + 18 < (screenHeight + 208) / 2) {
                        g.drawPart(34, (screenWidth - 176) / 2 + 20,
                                widget.scrollY + (screenHeight - 208) / 2 + 510, 30, 30, -150, 0);
                    }
                    if (widget.scrollY + (screenHeight - 208) / 2 + 550 > (screenHeight - 208) / 2 + 20
                            && widget.scrollY + (screenHeight - 208) / 2 + 550 + 18 < (screenHeight + 208) / 2) {
                        g.drawPart(34, (screenWidth - 176) / 2 + 20,
                                widget.scrollY + (screenHeight - 208) / 2 + 550, 30, 30, -180, 0);
                    }
                    if (widget.scrollY + (screenHeight - 208) / 2 + 590 > (screenHeight - 208) / 2 + 20
                            && widget.scrollY + (screenHeight - 208) / 2 + 590 + 18 < (screenHeight + 208) / 2) {
                        g.drawPart(34, (screenWidth - 176) / 2 + 20,
                                widget.scrollY + (screenHeight - 208) / 2 + 590, 30, 30, -210, 0);
                    }
                    // Repaints a 17-pixel band of the panel image, starting at panel top plus 191,
                    // and then the frame, over the bottom edge of the credits.
                    g.setClip(0, (screenHeight - 208)
                            / 2
                            + 10
                            + 208
                            - 20
                            - 7, screenWidth, 17);
                    g.drawImage(6, (screenWidth - 176) / 2, (screenHeight - 208) / 2);
                    widget.drawFrame(g, (screenWidth - 176) / 2 + 10,
                            (screenHeight - 208) / 2 + 10, 176 - 20, 208 - 20);
                }
                // Advances the text 2 pixels per frame in the same direction the down key scrolls,
                // or 5 while down is held; updateScreen ends the screen once the widget reports
                // the end.
                widget.scroll(-2 - (lastKey != 56 && lastKey != -2 ? 0 : 3));
                break;
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            drawSoftKeys(g);
            break;
        case 10:
            // The loops below read the first eight offsets, giving dots 7 pixels apart from 10 to
            // 59 inside the 69-pixel frame.
            final int[] PROG_BAR_CIRCLE_X = { 10, 17, 24, 31, 38, 45, 52, 59,
                    52, 45, 38, 31, 24, 17, 10, 17, 24, 31, 38, 45, 52, 59 };
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xFF723129);
            g.fillRect(0, 0, screenWidth, screenHeight);
            widget.drawFrame(g, (screenWidth - 69) / 2, (screenHeight - 59)
                    / 2, 69, 59);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFE6C6);
            // Each dot is a light 4-pixel circle with a red 3-pixel square drawn over it; the
            // first dot is then redrawn larger (6 and 5 pixels).
            for (int i = 0; i < 8; i++) {
                g.fillEllipse((screenWidth - 69) / 2
                        + PROG_BAR_CIRCLE_X[i] - 2,
                        (screenHeight - 59) / 2 + 33 - 2, 4, 4);
            }
            g.fillEllipse((screenWidth - 69) / 2
                    + PROG_BAR_CIRCLE_X[0] - 3, (screenHeight - 59)
                    / 2 + 33 - 3, 6, 6);
            g.setColor(0xFFA52128);
            for (int i = 0; i < 8; i++) {
                g.fillRect((screenWidth - 69) / 2
                        + PROG_BAR_CIRCLE_X[i] - 1,
                        (screenHeight - 59) / 2 + 33 - 1, 3, 3);
            }
            g.fillRect((screenWidth - 69) / 2
                    + PROG_BAR_CIRCLE_X[0] - 2, (screenHeight - 59)
                    / 2 + 33 - 2, 5, 5);
            controller.menuFont.drawAligned(g, screenWidth / 2, (screenHeight - 59) / 2 + 22, "Loading", (byte) 1);
            break;
        }
    }

    public final void drawSoftKeys(GameGraphics g) {
        // States 2, 3 and 8 anchor the 50 by 20 key frames to the bottom corners of the centred
        // panel; other states use the screen corners. On a 240 by 320 screen in state 3 the left
        // frame is at x 32, y 244 and the right at x 158.
        int menuX, menuW, menuBottom;

        switch (canvas.getState()) {
        case 2:
        case 3:
        case 8:
            menuX = (screenWidth - 176) / 2;
            menuW = 176;
            menuBottom = (screenHeight + 208) / 2;
            break;
        default:
            menuX = 0;
            menuW = screenWidth;
            menuBottom = screenHeight;
        }

        // Each caption is centred in its frame, 7 pixels below the frame top.
        if (controller.menuFont.stringWidth(leftLabel) != 0) {
            g.setClip(0, 0, screenWidth, screenHeight);
            widget.drawFrame(g, menuX, menuBottom - 20, 50, 20);
            controller.menuFont.drawAligned(g, menuX + 50 / 2, menuBottom - 20
                    + 7, leftLabel, (byte) 1);
        }

        if (controller.menuFont.stringWidth(rightLabel) != 0) {
            g.setClip(0, 0, screenWidth, screenHeight);
            widget.drawFrame(g, menuX + menuW - 50, menuBottom - 20, 50, 20);
            controller.menuFont.drawAligned(g, menuX + menuW - 50 / 2, menuBottom - 20
                    + 7, rightLabel, (byte) 1);
        }
    }

    /**
     * Reached from the right soft key or '0' in states 3 to 8; the intro and credits have no case
     * here, so back does nothing there.
     */
    public final void onBack() {
        switch (canvas.getState()) {
        case 3:
            // Captions are set to defaults first and adjusted by the cases below.
            leftLabel = "Select";
            rightLabel = "Back";
            switch (subState) {
            case 0:
                canvas.quit();
                break;
            case 1:
            case 4:
                // Puts the main menu cursor back on the entry that opened the sub-menu, found by
                // label because Resume game can shift positions; if no label matches,
                // selectedIndex keeps its value.
                for (int i = 0; i < items.length; i++) {
                    if (items[i]
                            .equals(subState == 4 ? "Password" : "Start game")) {
                        selectedIndex = (byte) i;
                        break;
                    }
                }
                subState = 0;
                rightLabel = "Exit";
                break;
            case 2:
            case 3:
                subState = 1;
                // onSelect case 1 saved the chosen sub-menu index in controller.menuIndex, so this
                // returns to Free battles or Erase save.
                selectedIndex = controller.menuIndex;
                break;
            case 5:
            case 6:
            case 8:
                // Password screens return to the import/export choice with Import highlighted.
                subState = 4;
                selectedIndex = 0;
                break;
            case 7:
                // A rejected password goes back to editing with the same digits and cursor, so it
                // can be corrected, and Confirm is shown again.
                subState = 5;
                leftLabel = "Confirm";
                break;
            }
            break;
        case 4:
            // Leaving settings in gameMode 6 sets gameMode 4 and opens the loading screen;
            // otherwise it returns to the main menu.
            if (controller.gameMode == 6) {
                controller.gameMode = 4;
                canvas.setState((byte) 10);
                break;
            }
            canvas.setState((byte) 3);
            break;
        case 5:
        case 6:
            canvas.setState((byte) 3);
            break;
        }
    }

    public final void onSelect() {
        switch (canvas.getState()) {
        case 3:
            switch (subState) {
            case 0:
                String selectedItem = items[selectedIndex];
                // Saved so that onEnter can restore the highlight when Settings, Instructions or
                // About return to state 3.
                controller.menuIndex = selectedIndex;
                if (selectedItem.equals("Resume game")) {
                    controller.gameMode = 5;
                    canvas.setState((byte) 10);
                } else if (selectedItem.equals("Start game")) {
                    subState = 1;
                    selectedIndex = 0;
                    leftLabel = "Select";
                    rightLabel = "Back";
                } else if (selectedItem.equals("Password")) {
                    subState = 4;
                    selectedIndex = 0;
                    leftLabel = "Select";
                    rightLabel = "Back";
                } else if (selectedItem.equals("Settings")) {
                    canvas.setState((byte) 4);
                } else if (selectedItem.equals("Instructions")) {
                    canvas.setState((byte) 5);
                } else if (selectedItem.equals("About")) {
                    canvas.setState((byte) 6);
                }
                break;
            case 1:
                String selectedSubItem = subItems[selectedIndex];
                // Saved so that onBack from the stage picker or erase confirmation restores this
                // highlight; the cursor then starts at 0 in the next list.
                controller.menuIndex = selectedIndex;
                selectedIndex = 0;
                // Load game copies savedStage into stage and goes straight to loading with
                // gameMode 3.
                if (selectedSubItem.equals("Load game: Stage "
                        + Math.abs(controller.savedStage))) {
                    controller.gameMode = 3;
                    controller.stage = controller.savedStage;
                    canvas.setState((byte) 10);
                } else if (selectedSubItem.equals("Story mode")) {
                    // Story mode starts at stage 1 with playMode 0, copies the chosen difficulty
                    // into currentDifficulty and shows the intro before loading.
                    controller.playMode = 0;
                    controller.gameMode = 2;
                    controller.currentDifficulty = controller.difficulty;
                    controller.stage = 1;
                    controller.menuIndex = 0;
                    canvas.setState((byte) 7);
                } else if (selectedSubItem.equals("Erase save")) {
                    subState = 3;
                    leftLabel = "Yes";
                    rightLabel = "No";
                } else if (selectedSubItem.equals("Free battles")) {
                    subState = 2;
                    // The picker always opens, but without a clear the Select caption is hidden
                    // and case 2 ignores select.
                    if (controller.clearCount <= 0) {
                        leftLabel = "";
                    }
                }
                break;
            case 2:
                if (controller.clearCount > 0) {
                    controller.playMode = 1;
                    controller.currentDifficulty = controller.difficulty;
                    controller.gameMode = 2;
                    // Stages are numbered from 1, so picker index 0 starts stage 1.
                    controller.stage = (byte) (selectedIndex + 1);
                    controller.menuIndex = 0;
                    canvas.setState((byte) 10);
                    break;
                }
                break;
            case 3:
                // Records are written only if a save or an imported team exists; in either case
                // the view returns to the sub-menu with Select and Back.
                if (controller.savedStage > 0 || controller.teamImported == 1) {
                    // 233-byte record, zero except its first five bytes: the clear count is kept,
                    // the saved stage and imported flag are cleared, and bytes 3 and 4 are set to
                    // 1. It replaces both records 1 and 2 of store FB, which also zeroes the team
                    // values at offsets 25 to 224.
                    byte[] blankRecord = new byte[233];
                    controller.teamImported = 0;
                    controller.savedStage = 0;
                    controller.stage = 1;
                    blankRecord[0] = controller.clearCount;
                    blankRecord[1] = controller.savedStage;
                    blankRecord[2] = controller.teamImported;
                    blankRecord[3] = 1;
                    blankRecord[4] = 1;
                    Storage.saveRecord("FB", 1, blankRecord);
                    Storage.saveRecord("FB", 2, blankRecord);

                    // Load game is removed and the cursor moves to Erase save, the last of the
                    // three entries.
                    subItems = new String[] { "Story mode", "Free battles",
                            "Erase save" };
                    selectedIndex = (byte) (subItems.length - 1);
                }
                subState = 1;
                leftLabel = "Select";
                rightLabel = "Back";
                break;
            case 4:
                rightLabel = "Back";
                // Import opens the editor with ten zero digits and a Confirm key; Export computes
                // the code at once and hides the left key, since there is nothing to confirm.
                if (selectedIndex == 0) {
                    subState = 5;
                    leftLabel = "Confirm";
                    passwordDigits = new byte[10];
                } else if (selectedIndex == 1) {
                    subState = 6;
                    leftLabel = "";
                    passwordDigits = new byte[10];

                    // read the eight stored team values (in hundreds) from record 2
                    int[] teamScore = new int[8];
                    byte[] file2 = Storage.loadRecord("FB", 2);
                    for (int i = 0; i < teamScore.length; i++) {
                        // Each team value is four bytes at offset 9 + 28*i + 16 of record 2, bytes
                        // 25..28 for the first and 221..224 for the eighth. Integer division drops
                        // the remainder, so 1234 becomes 12 and a later import writes back 1200.
                        teamScore[i] = Storage.toInt(file2[9 + i
                                * 28 + 16], file2[9 + i
                                * 28 + 17], file2[9 + i
                                * 28 + 18], file2[9 + i
                                * 28 + 19]) / 100;
                    }
                    // pack them in base 100, then write the number out in base 85
                    long sum = 0L;
                    long power = 0L;
                    // Example: values {12, 5, 0, ...} pack to 12 + 5*100 = 512.
                    for (int i = 0; i < teamScore.length; i++) {
                        power = 1L;
                        // power is 100^i, so value i takes base-100 digit i. Each must be 0..99, and
                        // eight of them stay below 10^16.
                        for (int j = 0; j < i; j++) {
                            power *= 100L;
                        }
                        sum += teamScore[i] * power;
                    }
                    // Base-85 digits, least significant first: 512 gives digit 0 = 512 % 85 = 2
                    // and digit 1 = 6, the rest 0. While the sum stays below 10^16, which is under
                    // 85^9, the tenth digit comes out 0, leaving that place for the check value.
                    for (int i = 0; i < passwordDigits.length; i++) {
                        passwordDigits[i] = (byte) (sum % passwordAlphabet.length);
                        sum /= passwordAlphabet.length;
                    }

                    // last digit makes the digit sum end on 84 modulo 85
                    long checksum = 0L;
                    // Continuing the example, digits 2 and 6 sum to 8, so the tenth digit becomes
                    // 84 - 8 = 76 and all ten digits sum to 84, which is the test in case 5.
                    for (int i = 0; i < passwordDigits.length; i++) {
                        checksum += passwordDigits[i];
                    }
                    passwordDigits[passwordDigits.length - 1] = (byte) (passwordAlphabet.length - 1 - checksum
                            % passwordAlphabet.length);

                    // Built once here because export has no editing; paint recomputes the text
                    // only in subState 5.
                    passwordText = ""
                            + passwordAlphabet[passwordDigits[0]]
                            + passwordAlphabet[passwordDigits[1]]
                            + passwordAlphabet[passwordDigits[2]]
                            + passwordAlphabet[passwordDigits[3]]
                            + passwordAlphabet[passwordDigits[4]]
                            + passwordAlphabet[passwordDigits[5]]
                            + passwordAlphabet[passwordDigits[6]]
                            + passwordAlphabet[passwordDigits[7]]
                            + passwordAlphabet[passwordDigits[8]]
                            + passwordAlphabet[passwordDigits[9]];
                }
                break;
            case 5:
                rightLabel = "Back";
                leftLabel = "";

                // The password is valid when the digit sum leaves remainder 84 modulo 85, as
                // export produces; an untouched editor of all zeros sums to 0 and is rejected.
                int digitSum = 0;
                for (int i = 0; i < passwordDigits.length; i++) {
                    digitSum += passwordDigits[i];
                }
                if (digitSum % passwordAlphabet.length == passwordAlphabet.length - 1) {
                    subState = 8;
                    byte[] file2 = Storage.loadRecord("FB", 2);
                    // decode the base-85 digits back into the eight team values
                    long sum = 0L;
                    long power = 0L;
                    // Only the first nine digits carry the value; the tenth is the check digit and
                    // is skipped.
                    for (int i = 0; i < passwordDigits.length - 1; i++) {
                        power = 1L;
                        for (int j = 0; j < i; j++) {
                            power *= passwordAlphabet.length;
                        }
                        sum += passwordDigits[i] * power;
                    }

                    // Splits the value back into base-100 digits, each 0..99 and so within a byte;
                    // 512 gives 12, 5 and then zeros.
                    byte[] teamScore = new byte[8];
                    for (int i = 0; i < teamScore.length; i++) {
                        teamScore[i] = (byte) (sum % 100);
                        sum /= 100;
                    }
                    // Each value is multiplied back by 100 and written as four bytes at the same
                    // offsets export read, so imported values are always multiples of 100.
                    for (int i = 0; i < teamScore.length; i++) {
                        System.arraycopy(Storage.toBytes(teamScore[i] * 100), 0, file2,
                                9 + i * 28 + 16, 4);
                    }
                    // The imported flag is set in memory and in byte 2 of record 2, and erase
                    // later checks it.
                    controller.teamImported = 1;
                    file2[2] = controller.teamImported;
                    Storage.saveRecord("FB", 2, file2);
                } else {
                    subState = 7;
                }
                break;
            }
            break;
        case 4:
            switch (focusIndex) {
            case 0:
                // The limit is 1 + clearCount: with no clears difficulty stops at Normal, one
                // clear allows Hard, two allow Super hard. The clamp keeps larger clear counts
                // inside the array.
                if (controller.difficulty < difficultyNames.length - 3
                        + controller.clearCount) {
                    controller.difficulty++;
                    if (controller.difficulty > difficultyNames.length - 1) {
                        controller.difficulty = (byte) (difficultyNames.length - 1);
                    }
                    items[0] = difficultyNames[controller.difficulty];
                }
                break;
            case 1:
                // Sound is stopped first; switching it on restarts track 0 in a loop, switching it
                // off leaves it silent.
                SoundManager.stop();
                if (SoundManager.isEnabled()) {
                    items[1] = "Off";
                    SoundManager.setEnabled(false);
                } else {
                    items[1] = "On";
                    SoundManager.setEnabled(true);
                    SoundManager.play(0, true);
                }
                break;
            }
            break;
        case 7:
            // Select on the intro skips straight to loading; on the credits it returns to the main
            // menu.
            canvas.setState((byte) 10);
            break;
        case 8:
            canvas.setState((byte) 3);
            break;
        }
    }

    /**
     * Reads the stage count from resource "/#", then one UTF name from each of "/1" to "/count",
     * prefixed with a two-digit number: stage 3 becomes "03. " plus its name and stage 12 becomes
     * "12. " plus its name.
     */
    public final void loadStageNames() {
        // An empty array is set first so that a failed count read leaves no old names; a failure
        // partway through leaves the later slots null, and a negative count byte makes the
        // allocation throw into the catch, keeping the empty list.
        controller.stageNames = new String[0];
        try {
            DataInputStream stream = Storage.openResource("/#");
            byte count = stream.readByte();
            stream.close();
            controller.stageNames = new String[count];
            for (int i = 1; i < count + 1; i++) {
                DataInputStream entry = Storage.openResource("/" + i);
                controller.stageNames[i - 1] = (i < 10 ? "0" : "") + i + ". " + entry.readUTF();
                entry.close();
            }
            System.gc();
        } catch (Exception ex) {
            // unreadable stage data keeps the names read so far
        }
    }

}
