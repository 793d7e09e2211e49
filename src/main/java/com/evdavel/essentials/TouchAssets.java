package com.evdavel.essentials;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Images the pickers share, loaded by the Midlet: the screen background and the touch arrow, a
 * right arrow that is mirrored for the left one.
 */
public final class TouchAssets {

    public static Image background;
    public static Sprite arrowSprite;
}
