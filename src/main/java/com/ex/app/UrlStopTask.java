/*
 * Runs 2.5 seconds after UrlEndListener sets status -1, and removes the player from MainActivity
 * only if its status is still -1 at that moment; otherwise it stays.
 */
package com.ex.app;

import android.util.Log;

public final class UrlStopTask implements Runnable {
    public final UrlEndListener listener;

    public UrlStopTask(UrlEndListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        //获取当前播放的ExPlayer在结束之后设置状态为-1，为及时关停视频留好后路
        if (listener.creator.player.getPlayStatus() == -1) {
            listener.creator.screenListener.activity.removePlayer(listener.creator.player);
        }

        Log.e(listener.creator.screenListener.activity.TAG,"end stop player");
    }
}
