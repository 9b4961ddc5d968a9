/*
 * Receives every player's events for MainActivity. A rotation records the video size and, for
 * mirror views only, posts a RotationTask to the main thread. A stop removes the player and its
 * view, then ends any USB session kept under the same play id.
 */
package com.ex.app;

import com.ex.media.ExPlayer;
import com.ex.view.ExVideoView;
import com.ex.view.MirrorVideoView;

import usb.mirror.AccessoryManager;
import usb.mirror.IosStopTask;

/**
 * MainActivity's listener for every player: rotations turn the mirror view on the main thread,
 * a stopped player leaves the screen and its USB session, if any, ends.
 */
public final class VideoChangeListener implements ExPlayer.OnEventListener {
    public final MainActivity activity;
    /**
     * Written by onRotate on the caller's thread; volatile, so other threads read the latest size.
     */
    public volatile int videoWidth;
    public volatile int videoHeight;
    public volatile int lastAngle;

    public VideoChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRotate(ExPlayer player, int angle, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        ExVideoView view = activity.videoViews.get(player.getPlayId());
        // Only mirror views rotate; a missing view is null and fails the instanceof test.
        if (view instanceof MirrorVideoView) {
            // Posted because RotationTask changes a view, which has to happen on the main thread.
            activity.handler.post(new RotationTask(new RotateAction(this, (MirrorVideoView) view, angle)));
        }
    }

    @Override
    public void onStop(ExPlayer player) {
        // Screen first, then the accessory session under the same play id, then IosStopTask run
        // inline on the calling thread.
        activity.removePlayer(player);
        AccessoryManager.stopSession(player.getPlayId());
        new IosStopTask(player.getPlayId()).run();
    }
}
