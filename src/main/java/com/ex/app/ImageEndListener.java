/*
 * Handles the end of image or music playback (models 11 and 15) by setting the player's status to
 * -1 and posting an ImageStopTask after 2.5 seconds.
 */
package com.ex.app;

import com.ex.view.UrlVideoView;

public final class ImageEndListener implements UrlVideoView.PlayEndListener {
    public final PlayerViewCreator creator;

    public ImageEndListener(PlayerViewCreator creator) {
        this.creator = creator;
    }

    @Override
    public final void onPlayEnd() {
        creator.player.setPlayStatus(-1);
        creator.screenListener.activity.handler.postDelayed(new ImageStopTask(this), 2500);
    }
}
