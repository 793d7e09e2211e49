package com.evdavel.essentials;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import ads.AdClient;
import unnamed.ScreenMetrics;

/**
 * Starts the game on the stage picker and switches between the pickers. Holds what both pickers
 * share: the ad bands, the focus highlight, the back button, the font and the sounds.
 */
public final class Midlet extends MIDlet {

    // The height of each ad band, one at the top of the screen and one at the bottom.
    static int AdHeight = 50;
    // True where the device has pointer events; the pickers then draw the touch arrows.
    static boolean TouchPad;

    Font fontBoldL;
    Image adSelected;
    Image backButton;
    SoundPlayer sound;

    private Display display;
    private LevelCanvas levelCanvas;
    private ModeCanvas modeCanvas;
    private final AdClient adClient = new AdClient();

    protected void startApp() {
        if (levelCanvas == null) {
            display = Display.getDisplay(this);
            // The canvases record the screen size, which the images below are scaled to.
            levelCanvas = new LevelCanvas(this);
            modeCanvas = new ModeCanvas(this);
            TouchPad = levelCanvas.hasPointerEvents();
            fontBoldL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            sound = new SoundPlayer();
            loadImages();
            Display_Canvas_MemoryCleaner(4);
        } else if (display.getCurrent() == modeCanvas) {
            modeCanvas.startTimer();
        } else {
            levelCanvas.startTimer();
        }
    }

    protected void pauseApp() {
        levelCanvas.stopTimer();
        modeCanvas.stopTimer();
    }

    protected void destroyApp(boolean unconditional) {
        pauseApp();
    }

    private void loadImages() {
        try {
            int arrowSize = (int) (Math.max(ScreenMetrics.width, ScreenMetrics.height) * .1);
            ScreenMetrics.loadingImage = loadImage("/images/loading.png", ScreenMetrics.width / 2, ScreenMetrics.height / 2);
            TouchAssets.background = loadImage("/images/background.png", ScreenMetrics.width, ScreenMetrics.height);
            TouchAssets.arrowSprite = new Sprite(loadImage("/images/arrow.png", arrowSize, arrowSize));
            adSelected = loadImage("/images/adSelected.png", ScreenMetrics.width, AdHeight);
            backButton = loadImage("/images/back.png", AdHeight, AdHeight);
        } catch (IOException e) {
            System.out.println("MIDLET IMAGE ERROR");
        }
    }

    private static Image loadImage(String name, int width, int height) throws IOException {
        return ScreenMetrics.scaleImage(Image.createImage(name), width, height);
    }

    /**
     * 2 leaves the MIDlet, 3 shows the mode picker and 4 the stage picker. A switch drops both
     * pickers' images and loads only the next one's; until it is shown, ScreenMetrics.ready is
     * false.
     */
    void Display_Canvas_MemoryCleaner(int screen) {
        if (screen == 2) {
            destroyApp(true);
            notifyDestroyed();
            return;
        }
        ScreenMetrics.ready = false;
        levelCanvas.unloadImages();
        modeCanvas.unloadImages();
        if (screen == 3) {
            modeCanvas.loadImages();
            modeCanvas.reset();
            display.setCurrent(modeCanvas);
        } else {
            levelCanvas.loadImages();
            levelCanvas.reset();
            display.setCurrent(levelCanvas);
        }
        ScreenMetrics.ready = true;
    }

    // 0 is the top ad band and 2 the bottom one, as in the pickers' focus rows.
    void ShowAd(Graphics g, int band) {
        adClient.drawBanner(g, band == 0 ? 0 : ScreenMetrics.height - AdHeight, ScreenMetrics.width, AdHeight);
    }

    void ClickAd() {
        adClient.click();
    }
}
