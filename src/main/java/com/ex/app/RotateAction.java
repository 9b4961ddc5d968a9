/*
 * An immutable bundle of the three values RotationTask needs to turn one mirror view;
 * VideoChangeListener builds a new one for each rotation event.
 */
package com.ex.app;

import com.ex.view.MirrorVideoView;

/**
 * One rotation for RotationTask: the listener, the mirror view and the angle.
 */
public final class RotateAction {
    public final VideoChangeListener listener;
    public final MirrorVideoView view;
    public final int angle;

    public RotateAction(VideoChangeListener listener, MirrorVideoView view, int angle) {
        this.listener = listener;
        this.view = view;
        this.angle = angle;
    }
}
