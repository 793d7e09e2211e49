package com.evdavel.essentials;

import java.util.TimerTask;

// Repaints the mode picker on every tick of its timer.
final class ModeRefreshTask extends TimerTask {

    private final ModeCanvas canvas;

    ModeRefreshTask(ModeCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.refresh();
    }
}
