/*
 * Render callback for mirror views made by PlayerViewCreator: when the view's surface is created
 * it logs and calls onViewReady on the app-wide controller, while size changes and surface
 * destruction are ignored.
 */
package com.ex.app;

import android.util.Log;

import com.ex.view.MirrorVideoView;

public final class MirrorSurfaceCallback implements MirrorVideoView.RenderCallback {
    public final PlayerViewCreator creator;

    public MirrorSurfaceCallback(PlayerViewCreator creator) {
        this.creator = creator;
    }

    @Override
    public void onSurfaceCreated(MirrorVideoView mirrorVideoView) {
        Log.e(creator.screenListener.activity.TAG,"onViewReady");
        BaseApp.instance.controller.onViewReady();
    }

    @Override
    public void onSurfaceChanged(MirrorVideoView mirrorVideoView, int width, int height) {
    }

    @Override
    public void onSurfaceDestroyed(MirrorVideoView mirrorVideoView) {
    }
}
