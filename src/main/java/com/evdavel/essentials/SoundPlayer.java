package com.evdavel.essentials;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The game's sounds as MMAPI players, by number. 4 is the cursor sound, the only one the pickers
 * play.
 */
final class SoundPlayer {

    private final Player[] players = new Player[5];

    SoundPlayer() {
        try {
            players[4] = Manager.createPlayer(getClass().getResourceAsStream("/sounds/cursor.wav"), "audio/x-wav");
            players[4].realize();
        } catch (IOException e) {
            System.out.println("SOUND LOAD ERROR");
        } catch (MediaException e) {
            System.out.println("SOUND LOAD ERROR");
        }
    }

    void play(int sound) {
        try {
            players[sound].start();
        } catch (MediaException e) {
            System.out.println("SOUND PLAY ERROR");
        }
    }

    // Rewinds as well, so the next play starts the clip from the beginning.
    void stop(int sound) {
        try {
            players[sound].stop();
            players[sound].setMediaTime(0);
        } catch (MediaException e) {
            System.out.println("SOUND STOP ERROR");
        }
    }
}
