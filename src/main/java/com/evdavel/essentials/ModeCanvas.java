/*
 * Draws a mode picker for the current stage, laid out like the stage picker: the chosen mode large
 * in the centre, the other mode frames beside it, ad bands above and below and a back button in
 * the corner. modeFlags holds the single chosen mode, with selected as its index, and buttonFlags
 * holds focus among the top ad, the strip and the bottom ad. Whether a mode can be opened comes
 * from GameData.modeStatus for GameData.currentStage, which reset reloads before the timer starts.
 * Events update the flags or call the Midlet, and paint draws the strip only after loadImages
 * succeeds and ScreenMetrics.ready is set.
 */
package com.evdavel.essentials;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.GameData;
import unnamed.ScreenMetrics;

public final class ModeCanvas extends Canvas {

    private Midlet midlet;
    private int timerPeriod;
    private boolean running;
    private boolean unloaded;
    private Sprite selectedSprite;
    private Sprite unselectedSprite;
    private Sprite lockSprite;
    private Timer timer;
    private int rows;
    /**
     * Focus slot of the mode strip; reset puts focus here.
     */
    private int playIndex;
    /**
     * Focus slot of the bottom ad and also the right-hand limit of moveCursor; buttonFlags has
     * lastIndex + 1 entries.
     */
    private int lastIndex;
    /**
     * upKey through moveRightCode are internal codes 1 to 4; keyPressed maps device key codes onto
     * them.
     */
    private int upKey;
    private int downKey;
    private int moveLeftCode;
    private int moveRightCode;
    /**
     * Index of the one true entry in modeFlags; paint positions every other mode frame relative to
     * it.
     */
    private int selected;
    private boolean[] modeFlags;
    private boolean[] buttonFlags;

    /**
     * Exactly one entry of modeFlags is true and selected holds its index. The cursor stops at
     * both ends without wrapping.
     */
    private void moveCursor(int code) {

        // The left pass walks upward so the flag moved to i - 1 lies behind the loop and is not
        // moved twice. From mode 1, left clears index 1, sets index 0 and selected becomes 0; a
        // further left keeps index 0.
        if (code == moveLeftCode) {
            for (int i = 0; i < GameData.slotCount; i++) {

                if (modeFlags[i]) {
                    modeFlags[i] = false;
                    if (i != 0) {
                        modeFlags[i - 1] = true;
                        selected = i - 1;
                    } else {
                        modeFlags[i] = true;
                        selected = i;
                    }
                } else {
                    modeFlags[i] = false;
                }
            }
        }
        if (code == moveRightCode) {
            // The right bound is lastIndex, not slotCount, so the cursor never goes past index 2.
            // modeFlags must have more than lastIndex entries.
            for (int i = lastIndex; i >= 0; i--) {
                if (modeFlags[i]) {
                    modeFlags[i] = false;
                    if (i != lastIndex) {
                        modeFlags[i + 1] = true;
                        selected = i + 1;
                    } else {
                        modeFlags[lastIndex] = true;
                        selected = lastIndex;

                    }
                } else {
                    modeFlags[i] = false;
                }
            }
        }
    }

    /**
     * Hands ScreenMetrics.resize the stored screen size together with the new one.
     */
    protected final void sizeChanged(int w, int h) {
        ScreenMetrics.resize(ScreenMetrics.width, ScreenMetrics.height, w, h);

    }

    // Moves the focus between the top ad, the mode strip and the bottom ad, wrapping around at both ends.
    private void moveFocus(int code) {

        if (code == upKey) {
            for (int i = 0; i <= lastIndex; i++) {
                if (buttonFlags[i]) {
                    buttonFlags[i] = false;
                    if (i != 0) {
                        buttonFlags[(i - 1)] = true;
                    } else {
                        // Pushing i past lastIndex stops the loop so the flag just placed on the
                        // bottom ad is not moved again; up from the top ad wraps to the bottom ad.
                        i = lastIndex + 1;
                        buttonFlags[lastIndex] = true;
                    }
                } else {
                    buttonFlags[i] = false;
                }
            }
        }
        if (code == downKey) {
            for (int i = lastIndex; i >= 0; i--) {
                if (buttonFlags[i]) {
                    buttonFlags[i] = false;
                    if (i != lastIndex) {
                        buttonFlags[(i + 1)] = true;
                    } else {
                        // Setting i to -1 stops the loop so the flag just placed on slot 0 is not
                        // revisited; down from the bottom ad wraps to the top ad.
                        i = -1;
                        buttonFlags[0] = true;
                    }
                } else {
                    buttonFlags[i] = false;
                }
            }
        }

    }


    /**
     * Frames form three columns by one row, held in columnsCount and rowsCount declared below;
     * modeFlags is sized to GameData.slotCount and buttonFlags to three slots, all false until
     * reset. The screen size is written to the shared ScreenMetrics fields after full-screen mode
     * is set.
     */
    public ModeCanvas(Midlet midlet) {
        this.timerPeriod = 100;
        this.unloaded = true;
        this.playIndex = 1;
        this.rows = 0;
        this.lastIndex = 2;
        this.upKey = 1;
        this.downKey = 2;
        this.moveLeftCode = 3;
        this.moveRightCode = 4;
        columnsCount = 3;
        rowsCount = 1;
        modeFlags = new boolean[GameData.slotCount];
        buttonFlags = new boolean[lastIndex + 1];

        setFullScreenMode(true);
        this.midlet = midlet;
        ScreenMetrics.width = getWidth();
        ScreenMetrics.height = getHeight();
    }
    /**
     * Frame grid of the mode image, used to size the scaled images and to split them into sprite
     * frames.
     */
    private int rowsCount, columnsCount;

    public final void loadImages() {
        try {

            // Sprites are sized from the shorter and longer screen sides, so portrait and
            // landscape give the same layout.
            int minScreenSize, maxScreenSize;

            if (ScreenMetrics.width > ScreenMetrics.height) {
                minScreenSize = ScreenMetrics.height;
                maxScreenSize = ScreenMetrics.width;
            } else {
                minScreenSize = ScreenMetrics.width;
                maxScreenSize = ScreenMetrics.height;
            }

            Image unselected = Image.createImage("/images/game/mode/modes.png");
            // Each small frame is a square 10% of the longer side: on a 320 by 240 screen that is
            // 32, so the scaled image is 96 by 32 with three frames.
            unselected = ScreenMetrics.scaleImage(unselected, (int) (maxScreenSize * .1) * columnsCount, (int) (maxScreenSize * .1) * rowsCount);

            this.unselectedSprite = new Sprite(unselected, unselected.getWidth() / columnsCount, unselected.getHeight() / rowsCount);

            // The lock image is read from the level folder and split into two frames, each 10% of
            // the longer side wide.
            Image lock = Image.createImage("/images/game/level/lock.png");
            lock = ScreenMetrics.scaleImage(lock, (int) (maxScreenSize * .1 * 2), (int) (maxScreenSize * .1));

            this.lockSprite = new Sprite(lock, lock.getWidth() / 2, lock.getHeight());

            Image selected = Image.createImage("/images/game/mode/modes.png");
            // Large frame side is the shorter screen side minus both ad bands and two small frame
            // heights, which needs unselectedSprite built first. With a shorter side of 240, an
            // AdHeight of 40 and small frames of 32: 240 - 80 - 64 = 96.
            selected = ScreenMetrics.scaleImage(selected, (minScreenSize - (2 * Midlet.AdHeight) - (2 * unselectedSprite.getHeight())) * columnsCount, (minScreenSize - (2 * Midlet.AdHeight) - (2 * unselectedSprite.getHeight())) * rowsCount);

            this.selectedSprite = new Sprite(selected, selected.getWidth() / columnsCount, selected.getHeight() / rowsCount);

            // Set only after all three images load; an IOException leaves unloaded as it was.
            unloaded = false;
            System.out.println("LOADED LEVEL IMAGES");
        } catch (IOException e) {
            System.out.println("CANVAS MENU IMAGE ERROR");
        }
    }

    /**
     * Stops the timer and marks the canvas unloaded before clearing the sprites, so paint no
     * longer draws anything.
     */
    public final void unloadImages() {
        stopTimer();
        unloaded = true;
        unselectedSprite = null;
        selectedSprite = null;
        System.out.println("DUMPED LEVEL IMAGES");
    }

    /**
     * Puts the cursor on mode 0 and focus on the strip, then reloads mode status and starts the
     * timer.
     */
    public final void reset() {

        for (int i = 0; i < modeFlags.length; i++) {
            if (i == 0) {
                modeFlags[i] = true;
                selected = i;
            } else {
                modeFlags[i] = false;
            }
        }

        for (int i = 0; i < buttonFlags.length; i++) {
            if (i == playIndex) {
                buttonFlags[i] = true;
            } else {
                buttonFlags[i] = false;
            }
        }
        running = false;

        GameData.loadModeStatus();
        startTimer();

    }

    /**
     * Schedules ModeRefreshTask after 50 ms and then every timerPeriod; a second call while a
     * timer exists does nothing.
     */
    public final void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new ModeRefreshTask(this), 50L, timerPeriod);
        }
    }

    /**
     * A cancelled Timer cannot be reused, so the field is cleared for startTimer to create a fresh
     * one.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Unloaded draws nothing; loaded but not ready shows the loading image on black; otherwise the
     * background, strip, arrows, ads, highlights and back button are drawn in that order.
     */
    protected final void paint(Graphics g) {
        if (!unloaded) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());

            if (ScreenMetrics.ready) {
                g.drawImage(TouchAssets.background, ScreenMetrics.width / 2, ScreenMetrics.height / 2, Graphics.VCENTER | Graphics.HCENTER);
            }

            if (ScreenMetrics.ready) {
                int selectedX = (ScreenMetrics.width - selectedSprite.getWidth()) / 2;
                int selectedY = (ScreenMetrics.height - selectedSprite.getHeight()) / 2;
                int unselectedY = (ScreenMetrics.height - unselectedSprite.getHeight()) / 2;
                // The lock frame width equals the small frame height, so this centres the lock
                // horizontally at the small frames' vertical position.
                int lockX = (ScreenMetrics.width - unselectedSprite.getHeight()) / 2;

                int offset = (int) (ScreenMetrics.width * .01);
                // Every one of the slotCount flags is drawn, so slotCount must not exceed the
                // three frames of each sprite, or setFrame throws.
                for (int j = 0; j <= GameData.slotCount - 1; j++) {

                    if (modeFlags[j]) {
                        selectedSprite.setFrame(j);
                        selectedSprite.setPosition(selectedX, selectedY);
                        selectedSprite.paint(g);
                        // a zero status marks a locked mode of the current stage
                        if (GameData.modeStatus[GameData.currentStage][j] == 0) {
                            // The status here is 0, so lock frame 0 is drawn.
                            lockSprite.setFrame(GameData.modeStatus[GameData.currentStage][j]);
                            lockSprite.setPosition(lockX, unselectedY);
                            lockSprite.paint(g);

                        }

                    } else {
                        unselectedSprite.setFrame(j);
                        // xOffset counts places between mode j and the selection, positive to the
                        // left. With width 320 and a large frame of 96, selectedX is 112; with
                        // small frames of 32 and a 3-pixel gap, the mode just left sits at 112 -
                        // 32 - 3 = 77 and the one just right at 112 + 96 + 3 = 211.
                        int xOffset = selected - j;
                        if (xOffset < 0) {
                            unselectedSprite.setPosition(selectedX - ((xOffset + 1) * unselectedSprite.getWidth()) + selectedSprite.getWidth() - (xOffset * offset), unselectedY);
                        } else {
                            unselectedSprite.setPosition(selectedX - (xOffset * unselectedSprite.getWidth()) - (xOffset * offset), unselectedY);
                        }
                        unselectedSprite.paint(g);
                    }
                }
                
                // The same arrow frame is drawn plain at the bottom right and mirrored at the
                // bottom left, both above the ad band; positions are set after each transform
                // because setTransform moves the sprite around its reference pixel.
                if (Midlet.TouchPad) {
                    TouchAssets.arrowSprite.setFrame(0);
                    TouchAssets.arrowSprite.setTransform(Sprite.TRANS_NONE);
                    TouchAssets.arrowSprite.setPosition(ScreenMetrics.width - TouchAssets.arrowSprite.getWidth(), ScreenMetrics.height - Midlet.AdHeight - TouchAssets.arrowSprite.getHeight());
                    TouchAssets.arrowSprite.paint(g);
                    TouchAssets.arrowSprite.setFrame(0);
                    TouchAssets.arrowSprite.setTransform(Sprite.TRANS_MIRROR);
                    TouchAssets.arrowSprite.setPosition(0, ScreenMetrics.height - Midlet.AdHeight - TouchAssets.arrowSprite.getHeight());
                    TouchAssets.arrowSprite.paint(g);
                }

                midlet.ShowAd(g, 0);
                midlet.ShowAd(g, 2);

                // The highlight sits over the focused ad band, ending at the top band's lower edge
                // or starting at the bottom band's upper edge.
                if (buttonFlags[0]) {
                    g.drawImage(midlet.adSelected, ScreenMetrics.width / 2, Midlet.AdHeight, Graphics.BOTTOM | Graphics.HCENTER);
                }

                if (buttonFlags[lastIndex]) {
                    g.drawImage(midlet.adSelected, ScreenMetrics.width / 2, ScreenMetrics.height - Midlet.AdHeight, Graphics.TOP | Graphics.HCENTER);
                }
                g.drawImage(midlet.backButton, ScreenMetrics.width, ScreenMetrics.height, Graphics.BOTTOM | Graphics.RIGHT);

            } else {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(ScreenMetrics.loadingImage, ScreenMetrics.width / 2, ScreenMetrics.height / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }

    /**
     * Ignored until ScreenMetrics.ready: -7 back, -5 activate, -4 and -3 cursor right and left, -2
     * and -1 focus down and up.
     */
    protected final void keyPressed(int keyCode) {
        if (ScreenMetrics.ready) {
            switch (keyCode) {
                case -7:
                    goBack();
                    break;
                case -5:
                    activateSelection();
                    break;
                case -4:
                    moveRight();
                    break;
                case -3:
                    moveLeft();
                    break;
                case -2:
                    moveFocus(downKey);
                    break;
                case -1:
                    moveFocus(upKey);
                    break;
            }
        }
    }

    /**
     * Opens the selected mode only when the strip has focus and that mode's status for the current
     * stage is 1; either ad slot calls ClickAd instead. The current stage and mode are printed
     * whichever branch ran.
     */
    private void activateSelection() {

        if (buttonFlags[0]) {
            midlet.ClickAd();
        } else if (buttonFlags[playIndex] && GameData.modeStatus[GameData.currentStage][selected] == 1) {
            GameData.selectMode(selected);
            midlet.Display_Canvas_MemoryCleaner(3);
        } else if (buttonFlags[lastIndex]) {
            midlet.ClickAd();

        }
        System.out.println(GameData.currentStage + " : " + GameData.currentMode);

    }

    /**
     * Sound 4 is stopped before it is played, so each move restarts it.
     */
    private void moveLeft() {
        moveCursor(moveLeftCode);
        midlet.sound.stop(4);
        midlet.sound.play(4);

    }

    private void moveRight() {
        moveCursor(moveRightCode);
        midlet.sound.stop(4);
        midlet.sound.play(4);
    }

    /**
     * Back navigation hands the Midlet screen code 4.
     */
    private void goBack() {
        midlet.Display_Canvas_MemoryCleaner(4);
    }

    /**
     * A press only repaints; actions run on release.
     */
    protected final void pointerPressed(int x, int y) {
        refresh();
    }

    /**
     * Top band clicks the ad, bottom band is the back button near the right edge and the ad
     * elsewhere, and the middle band holds the arrows and the large frame; a repaint follows every
     * release once ready.
     */
    protected final void pointerReleased(int x, int y) {
        if (ScreenMetrics.ready) {

            if (y < Midlet.AdHeight) {
                midlet.ClickAd();
            } else if (y > ScreenMetrics.height - Midlet.AdHeight) {
                if (x > (ScreenMetrics.width - midlet.backButton.getWidth())) {
                    goBack();
                } else {
                    midlet.ClickAd();
                }

            } else {
                // Arrow zones are the bottom corners just above the ad band; a tap within the
                // large frame's horizontal span goes through activateSelection and so opens a mode
                // only while the strip has focus.
                if (x < TouchAssets.arrowSprite.getWidth() && y > ScreenMetrics.height - Midlet.AdHeight - TouchAssets.arrowSprite.getHeight()) {
                    moveLeft();
                } else if (x > ScreenMetrics.width - TouchAssets.arrowSprite.getWidth() && y > ScreenMetrics.height - Midlet.AdHeight - TouchAssets.arrowSprite.getHeight()) {
                    moveRight();
                } else if (x > (ScreenMetrics.width - selectedSprite.getWidth()) / 2 && x < (ScreenMetrics.width + selectedSprite.getWidth()) / 2) {
                    activateSelection();
                }

            }
            refresh();
        }
    }

    protected final void hideNotify() {
        super.hideNotify();
    }

    /**
     * serviceRepaints waits for the queued paint, so the screen is updated before refresh returns.
     */
    public final void refresh() {
        repaint();
        serviceRepaints();
    }
}
