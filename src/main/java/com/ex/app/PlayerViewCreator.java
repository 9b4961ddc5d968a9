/*
 * Builds the on-screen view for one ExPlayer from a task that ScreenPlayListener posts to
 * MainActivity's handler and then waits on. The player's model picks the view type and, for URL
 * views, which end listener is attached; each listener keeps this creator to reach the player and
 * MainActivity later. A created view is tagged with the play id, added to the group and
 * MainActivity's view map, the player joins exPlayers and gets MainActivity's event listener, and
 * onViewCreateDone is called with the id.
 */
package com.ex.app;

import com.ex.media.ExPlayer;
import com.ex.view.AudioVideoVIew;
import com.ex.view.ExVideoView;
import com.ex.view.MirrorVideoView;
import com.ex.view.UrlVideoView;

public final class PlayerViewCreator implements Runnable {
    public final ScreenPlayListener screenListener;
    public final ExPlayer player;
    public PlayerViewCreator(ScreenPlayListener screenListener,ExPlayer player) {
        this.screenListener = screenListener;
        this.player = player;
    }

    @Override
    public final void run() {



        ExVideoView view;
        //根据model来创建不同的view
        if (player.getModel() == 11
                || player.getModel() == 15) {


            // With no player screen, models 11 and 15 return with no view and without calling
            // onViewCreateDone.
            if (screenListener.activity.playerActivity == null) {
                return;
            } else {
                view = new UrlVideoView(screenListener.activity.playerActivity, new ImageEndListener(this));
                if (player.getModel() == 11) {
                    ((UrlVideoView) view).setImage(true);
                } else if (player.getModel() == 15) {
                    ((UrlVideoView) view).setImage(false);
                    ((UrlVideoView) view).setMusic(true);
                }
            }
        } else if (player.getModel() == 7) {
            // Model 7 gets its own end listener but otherwise takes the shared tail below.
            view = new UrlVideoView(screenListener.activity.playerActivity, new PlainUrlEndListener(this));
            ((UrlVideoView) view).setImage(false);
        } else if (player.getModel() <= 5
                || player.getModel() == 8
                || player.getModel() == 12
                || player.getModel() == 13) {
            //创建镜像View
            view = new MirrorVideoView(screenListener.activity.playerActivity);
            ((MirrorVideoView) view).setPlayerId(player.getPlayId());
            // Mirror branch for models 5 or lower (e.g. 0 or 3) and 8, 12, 13: it registers the
            // view, sets the render callback and render view 1, and returns early, so the shared
            // tail never runs for it.
            view.setTag(player.getPlayId());
            screenListener.activity.exPlayers.add(player);
            ((MirrorVideoView) view).setViewModel(player.getModel());
            screenListener.activity.videoViewGroup.addView(view);

            ((MirrorVideoView) view).setRenderCallback(new MirrorSurfaceCallback(this));

            //init the render view
            ((MirrorVideoView) view).setRenderView(1);

            ((MirrorVideoView) view).getVideoPlayer();

            screenListener.activity.videoViews.put(player.getPlayId(), view);

            // Set a callback after creation
            player.setOnEventListener(screenListener.activity.eventListener);
            screenListener.activity.onViewCreateDone(player.getPlayId());
            return;
        } else if (player.getModel() == 10) {
            view = new AudioVideoVIew(screenListener.activity.playerActivity);
        } else if (player.getModel() == 6) {
            view = new UrlVideoView(screenListener.activity.playerActivity, new UrlEndListener(this));
        } else {
            // Unknown models such as 9 or 14 make no view but still call onViewCreateDone.
            screenListener.activity.onViewCreateDone(player.getPlayId());
            return;
        }
        // Shared tail for models 6, 7, 10, 11 and 15.
        view.setPlayerId(player.getPlayId());

        view.setTag(player.getPlayId());

        screenListener.activity.exPlayers.add(player);

        screenListener.activity.videoViewGroup.addView(view);
        //放入全局映射中
        screenListener.activity.videoViews.put(player.getPlayId(), view);
        //set a callback after creation
        player.setOnEventListener(screenListener.activity.eventListener);
        ((ExVideoView) view).setViewModel(player.getModel());
        screenListener.activity.onViewCreateDone(player.getPlayId());
    }
}
