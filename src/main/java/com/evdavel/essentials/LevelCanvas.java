/*
 * Draws a stage picker: a horizontal strip of stage frames cut from one image, with the chosen
 * stage drawn large in the centre and the others as small frames to either side, between a top and
 * a bottom ad band and a back button. Two flag arrays hold the state: levelFlags marks the chosen
 * stage along the strip, and buttonFlags marks which of top ad, strip or bottom ad has focus. Key
 * and pointer events change those flags or call the Midlet, and paint reads them together with
 * GameData and the shared ScreenMetrics size. paint draws nothing until loadImages succeeds, and
 * reset sets the starting selection, loads stage status and starts the refresh timer.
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

public final class LevelCanvas extends Canvas {

    private Midlet midlet;
    private int timerPeriod;
    private boolean running;
    private boolean unloaded;
    private Sprite selectedSprite;
    private Sprite unselectedSprite;
    private Sprite lockSprite;
    private Timer timer;
    private int rows;
    private int columns;
    private int firstIndex;
    private int playIndex;
    /**
     * Focus slot of the bottom ad; buttonFlags has lastAdIndex + 1 entries, with slot 0 for the
     * top ad and playIndex for the strip.
     */
    private int lastAdIndex;
    /**
     * upKey through moveRightCode are internal codes 1 to 4 passed to moveFocus and moveCursor,
     * not device key codes; keyPressed translates between them.
     */
    private int upKey;
    private int downKey;
    private int moveLeftCode;
    private int moveRightCode;
    /**
     * Index of the single true entry in levelFlags, kept in step by moveCursor and reset and used
     * by paint to place every other frame.
     */
    private int selected;
    private boolean[] levelFlags;
    private boolean[] buttonFlags;

    /**
     * Moves the single true flag in levelFlags one step and stops at either end. The left pass
     * walks upward, so the flag set at i - 1 lies behind the loop and is not moved again; the
     * right pass walks downward for the same reason. Example with selected 2: moving left clears
     * index 2, sets index 1 and selected becomes 1; at index 0 the flag is set back and selected
     * stays 0.
     */
    private void moveCursor(int code) {

        if (code == moveLeftCode) {
            for (int i = 0; i < GameData.slotCount; i++) {

                if (levelFlags[i]) {
                    levelFlags[i] = false;
                    if (i != 0) {
                        levelFlags[i - 1] = true;
                        selected = i - 1;
                    } else {
                        levelFlags[i] = true;
                        selected = i;
                    }
                } else {
                    levelFlags[i] = false;
                }
            }
        }
        if (code == moveRightCode) {
            for (int i = GameData.slotCount - 1; i >= 0; i--) {
                if (levelFlags[i]) {
                    levelFlags[i] = false;
                    if (i != GameData.slotCount - 1) {
                        levelFlags[i + 1] = true;
                        selected = i + 1;
                    } else {
                        levelFlags[GameData.slotCount - 1] = true;
                        selected = GameData.slotCount - 1;

                    }
                } else {
                    levelFlags[i] = false;
                }
            }
        }
    }

    /**
     * Hands ScreenMetrics.resize the previously stored screen size together with the new one from
     * the platform.
     */
    protected final void sizeChanged(int w, int h) {
        ScreenMetrics.resize(ScreenMetrics.width, ScreenMetrics.height, w, h);

    }

    // Moves the focus between the top ad, the stage strip and the bottom ad, wrapping around at both ends.
    private void moveFocus(int code) {

        if (code == upKey) {
            for (int i = 0; i <= lastAdIndex; i++) {
                if (buttonFlags[i]) {
                    buttonFlags[i] = false;
                    if (i != 0) {
                        buttonFlags[(i - 1)] = true;
                    } else {
                        // Pushing i past lastAdIndex ends the loop, so the flag just moved to the
                        // last slot is not found and moved a second time.
                        i = lastAdIndex + 1;
                        buttonFlags[lastAdIndex] = true;
                    }
                } else {
                    buttonFlags[i] = false;
                }
            }
        }
        if (code == downKey) {
            for (int i = lastAdIndex; i >= 0; i--) {
                if (buttonFlags[i]) {
                    buttonFlags[i] = false;
                    if (i != lastAdIndex) {
                        buttonFlags[(i + 1)] = true;
                    } else {
                        // Setting i to -1 ends the loop, so the flag just moved to slot 0 is not
                        // visited again; moving down from the bottom ad wraps focus to the top ad.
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
     * Starts unloaded, so paint draws nothing until loadImages succeeds, with a stage image of
     * three columns by one row of frames. Both flag arrays stay all false until reset runs. The
     * screen size is read after full-screen mode is set and written to the shared ScreenMetrics
     * fields that loadImages, paint and pointerReleased use.
     */
    public LevelCanvas(Midlet midlet) {
        this.timerPeriod = 100;
        this.unloaded = true;
        this.columns = 3;
        this.rows = 1;
        this.firstIndex = 0;
        this.playIndex = 1;
        this.lastAdIndex = 2;
        this.upKey = 1;
        this.downKey = 2;
        this.moveLeftCode = 3;
        this.moveRightCode = 4;
        this.levelFlags = new boolean[GameData.slotCount];
        this.buttonFlags = new boolean[lastAdIndex + 1];
        setFullScreenMode(true);
        this.midlet = midlet;
        ScreenMetrics.width = getWidth();
        ScreenMetrics.height = getHeight();
    }

    public final void loadImages() {
        try {

            // Every sprite is sized from the shorter and the longer screen side, so the layout is
            // the same in either orientation.
            int minScreenSize, maxScreenSize;

            if (ScreenMetrics.width > ScreenMetrics.height) {
                minScreenSize = ScreenMetrics.height;
                maxScreenSize = ScreenMetrics.width;
            } else {
                minScreenSize = ScreenMetrics.width;
                maxScreenSize = ScreenMetrics.height;
            }

            Image unselected = Image.createImage("/images/game/level/stages.png");
            // Each small frame is a square 10% of the longer side: on a 240 by 320 screen that is
            // 32, so the image becomes 96 by 32 and the sprite has three 32 by 32 frames. setFrame
            // in paint needs each stage index to be below this frame count.
            unselected = ScreenMetrics.scaleImage(unselected, (int) (maxScreenSize * .1) * columns, (int) (maxScreenSize * .1) * rows);

            this.unselectedSprite = new Sprite(unselected, unselected.getWidth() / columns, unselected.getHeight() / rows);

            Image lock = Image.createImage("/images/game/level/lock.png");
            // The lock image holds two frames, each the same 10% square as a small stage frame,
            // which is why paint can centre it using the small frame height.
            lock = ScreenMetrics.scaleImage(lock, (int) (maxScreenSize * .1 * 2), (int) (maxScreenSize * .1));

            this.lockSprite = new Sprite(lock, lock.getWidth() / 2, lock.getHeight());

            Image selected = Image.createImage("/images/game/level/stages.png");
            // The large frame side is the shorter screen side less both ad bands and two small
            // frame heights, so this must come after unselectedSprite is built. With a 240 by 320
            // screen and an AdHeight of 30, 240 - 60 - 64 leaves 116 per frame.
            selected = ScreenMetrics.scaleImage(selected, (minScreenSize - (2 * Midlet.AdHeight) - (2 * unselectedSprite.getHeight())) * columns, (minScreenSize - (2 * Midlet.AdHeight) - (2 * unselectedSprite.getHeight())) * rows);

            this.selectedSprite = new Sprite(selected, selected.getWidth() / columns, selected.getHeight() / rows);

            // Reached only after all three images load; on an IOException unloaded keeps its
            // previous value.
            unloaded = false;
            System.out.println("LOADED LEVEL IMAGES");
        } catch (IOException e) {
            System.out.println("CANVAS MENU IMAGE ERROR");
        }
    }

    /**
     * Stops the refresh timer and sets unloaded before clearing the sprites, so paint skips all
     * drawing that needs them.
     */
    public final void unloadImages() {
        stopTimer();
        unloaded = true;
        unselectedSprite = null;
        selectedSprite = null;
        System.out.println("DUMPED LEVEL IMAGES");
    }

    /**
     * Puts the cursor on stage 0 and focus on the strip, reloads stage status into GameData and
     * starts the timer.
     */
    public final void reset() {

        for (int i = 0; i < levelFlags.length; i++) {
            if (i == 0) {
                levelFlags[i] = true;
                selected = i;
            } else {
                levelFlags[i] = false;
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

        GameData.loadStageStatus();
        startTimer();

    }

    /**
     * Only one timer exists at a time: LevelRefreshTask first runs after 50 ms and then every
     * timerPeriod, 100 ms.
     */
    public final void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new LevelRefreshTask(this), 50L, timerPeriod);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and startTimer builds a
     * new one.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * When loaded and ScreenMetrics.ready is set, draws background, strip, number text, touch
     * arrows, ads, focus highlights and back button in that order, later items on top; when loaded
     * but not ready it shows the loading image on black; when unloaded it draws nothing.
     */
    protected final void paint(Graphics g) {
        if (!unloaded) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (ScreenMetrics.ready) {
                g.drawImage(TouchAssets.background, ScreenMetrics.width / 2, ScreenMetrics.height / 2, Graphics.VCENTER | Graphics.HCENTER);




        if (ScreenMetrics.ready) {
            int selectedX = (ScreenMetrics.width - selectedSprite.getWidth()) / 2;
            int selectedY = (ScreenMetrics.height - selectedSprite.getHeight()) / 2;
            int unselectedY = (ScreenMetrics.height - unselectedSprite.getHeight()) / 2;
            // The lock frame is as wide as a small frame is tall, so this centres the lock
            // horizontally; it is drawn at the small frames' vertical position.
            int lockX = (ScreenMetrics.width - unselectedSprite.getHeight()) / 2;
                    
            // Gap between neighbouring frames, 1% of the screen width.
            int offset = (int) (ScreenMetrics.width * .01);
            for (int j = 0; j <= GameData.stageCount - 1; j++) {

                if (levelFlags[j]) {
                    selectedSprite.setFrame(j);
                    selectedSprite.setPosition(selectedX, selectedY);
                    selectedSprite.paint(g);
                    // a zero status marks a locked stage
                    if (GameData.stageStatus[j] == 0) {
                        // Inside this branch the status is 0, so frame 0 of the lock image is the
                        // one drawn.
                        lockSprite.setFrame(GameData.stageStatus[j]);
                        lockSprite.setPosition(lockX, unselectedY);
                        lockSprite.paint(g);

                    }

                } else {
                    unselectedSprite.setFrame(j);
                    // xOffset is how many places stage j lies left of the selection. Left frames
                    // step out from selectedX by one frame width plus one gap each; right frames
                    // start past the large frame's right edge. Example with width 240, large frame
                    // 116, small 32, gap 2: selectedX is 62, the stage just left goes to 62 - 32 -
                    // 2 = 28, the one just right to 62 + 116 + 2 = 180.
                    int xOffset = selected - j;
                    if (xOffset < 0) {
                        unselectedSprite.setPosition(selectedX - ((xOffset + 1) * unselectedSprite.getWidth()) + selectedSprite.getWidth() - (xOffset * offset), unselectedY);
                    } else {
                        unselectedSprite.setPosition(selectedX - (xOffset * unselectedSprite.getWidth()) - (xOffset * offset), unselectedY);
                    }
                    unselectedSprite.paint(g);
                }
            }


            g.setColor(255, 255, 255);
            g.setFont(midlet.fontBoldL);
            // The number is selected times 20000, so stage 0 shows nothing and stage 2 shows
            // 40000; it is centred under the large frame, and anchor 0 means top left.
            int text = selected * 20000;
            if (text != 0) {
                g.drawString(text + "", selectedX + selectedSprite.getWidth() / 2 - midlet.fontBoldL.stringWidth(text + "") / 2, selectedY + selectedSprite.getHeight(), 0);
            }

            
            // One arrow frame serves both sides: drawn unchanged at the bottom right just above
            // the ad band, then mirrored at the bottom left. setPosition follows setTransform
            // because a transform shifts the sprite around its reference pixel.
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

            // The highlight is drawn over the focused ad band: ending at the top band's lower edge
            // for slot 0, starting at the bottom band's upper edge for lastAdIndex.
            if (buttonFlags[0]) {
                g.drawImage(midlet.adSelected, ScreenMetrics.width / 2, Midlet.AdHeight, Graphics.BOTTOM | Graphics.HCENTER);
            }

            if (buttonFlags[lastAdIndex]) {
                g.drawImage(midlet.adSelected, ScreenMetrics.width / 2, ScreenMetrics.height - Midlet.AdHeight, Graphics.TOP | Graphics.HCENTER);
            }

            g.drawImage(midlet.backButton, ScreenMetrics.width, ScreenMetrics.height, Graphics.BOTTOM | Graphics.RIGHT);

        }
            } else {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(ScreenMetrics.loadingImage, ScreenMetrics.width / 2, ScreenMetrics.height / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }

    /**
     * Ignored until ScreenMetrics.ready is set. -7 goes back, -5 activates, -4 and -3 move the
     * cursor right and left, -2 and -1 move focus down and up; any other code does nothing.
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
     * Acts on whichever focus slot is set: either ad slot calls ClickAd, and the strip opens the
     * selected stage only when its status is 1, so any other status does nothing.
     */
    private void activateSelection() {

        if (buttonFlags[0]) {
            midlet.ClickAd();
        } else if (buttonFlags[playIndex] && GameData.stageStatus[selected] == 1) {
            GameData.selectStage(selected);
            midlet.Display_Canvas_MemoryCleaner(3);
        } else if (buttonFlags[lastAdIndex]) {
            midlet.ClickAd();

        }

    }

    /**
     * Each move stops sound 4 before playing it, so repeated presses restart it.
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
     * Back navigation hands the Midlet screen code 2.
     */
    private void goBack() {
        midlet.Display_Canvas_MemoryCleaner(2);
    }

    /**
     * A press only repaints; all hit tests run on release.
     */
    protected final void pointerPressed(int x, int y) {
        refresh();
    }

    /**
     * Splits the screen into bands by y: the top band clicks the ad; the bottom band is the back
     * button where x lies within the button's width of the right edge and the ad elsewhere; the
     * middle band holds the arrows and the large frame. Once ready, every release ends with a
     * repaint.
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
                // Arrow hits are the bottom corners just above the ad band, each one arrow sprite
                // wide and tall. A tap anywhere within the large frame's horizontal span calls
                // activateSelection, which still goes by buttonFlags, so it opens a stage only
                // while the strip has focus.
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
     * serviceRepaints blocks until the queued paint has run, so the screen is current when refresh
     * returns.
     */
    public final void refresh() {
        repaint();
        serviceRepaints();
    }
}
