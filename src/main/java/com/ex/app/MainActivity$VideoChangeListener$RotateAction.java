package com.ex.app;

import com.ex.view.MirrorVideoView;

/**
 * One rotation for RotationTask: the listener (this$1), the mirror view (val$b) and the angle (val$c).
 */
public final class MainActivity$VideoChangeListener$RotateAction {
    public final MainActivity$VideoChangeListener this$1;
    public final MirrorVideoView val$b;
    public final int val$c;

    public MainActivity$VideoChangeListener$RotateAction(MainActivity$VideoChangeListener listener, MirrorVideoView view, int angle) {
        this.this$1 = listener;
        this.val$b = view;
        this.val$c = angle;
    }
}
