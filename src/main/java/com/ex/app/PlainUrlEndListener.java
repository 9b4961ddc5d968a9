/*
 * Handles the end of model 7 URL playback by setting the player's status to -1 and posting a
 * PlainUrlStopTask after 2.5 seconds.
 */
package com.ex.app;

import com.ex.view.UrlVideoView;

public final class PlainUrlEndListener implements UrlVideoView.PlayEndListener {
    public final PlayerViewCreator creator;

    public PlainUrlEndListener(PlayerViewCreator creator) {
        this.creator = creator;
    }

    @Override
    public final void onPlayEnd() {
        creator.player.setPlayStatus(-1);
        creator.screenListener.activity.handler.postDelayed(new PlainUrlStopTask(this), 2500);
    }
}
