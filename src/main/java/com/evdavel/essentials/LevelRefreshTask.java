package com.evdavel.essentials;

import java.util.TimerTask;

// Repaints the stage picker on every tick of its timer.
final class LevelRefreshTask extends TimerTask {

    private final LevelCanvas canvas;

    LevelRefreshTask(LevelCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.refresh();
    }
}
