/*
 * Stand-in for the cast engine's renderer views (not rebuilt): the base of every cast's view,
 * holding its player id, model and mute state.
 */
package com.ex.view;

import android.content.Context;
import android.widget.FrameLayout;

public class ExVideoView extends FrameLayout {
    public int playerId;
    public int viewModel;
    public boolean muted;

    public ExVideoView(Context context) {
        super(context);
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setViewModel(int viewModel) {
        this.viewModel = viewModel;
    }

    public void setMute(boolean muted) {
        this.muted = muted;
    }
}
