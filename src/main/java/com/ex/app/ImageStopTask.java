/*
 * Runs 2.5 seconds after ImageEndListener sets status -1, and removes the player from MainActivity
 * only if the status is still -1; any other status set meanwhile keeps it.
 */
package com.ex.app;

import android.util.Log;

public final class ImageStopTask implements Runnable {
    public final ImageEndListener listener;

    public ImageStopTask(ImageEndListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener.creator.player.getPlayStatus() == -1) {
            listener.creator.screenListener.activity.removePlayer(listener.creator.player);
        }

        Log.e(listener.creator.screenListener.activity.TAG,"end stop player");
    }
}
