/*
 * Runnable that hides the given activity's play/pause button; toggleControls posts it three
 * seconds after showing the button.
 */
package com.example.landscapepkmaster.activity;

import android.view.View;

public class HideControlsTask implements Runnable {
    public final ShareVideoPlayerActivity activity;

    public HideControlsTask(ShareVideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.playPauseButton.setVisibility(View.GONE);
    }
}
