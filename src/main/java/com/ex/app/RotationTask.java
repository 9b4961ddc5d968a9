package com.ex.app;

import android.view.TextureView;
import android.view.View;

public final class RotationTask implements Runnable {
    public final MainActivity$VideoChangeListener$RotateAction holder;

    public RotationTask(MainActivity$VideoChangeListener$RotateAction holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Reads the render view and angle that RotateAction captured in val$b and val$c.
        View view = holder.val$b.renderView;
        int angle = holder.val$c;

        // Only a TextureView is rotated as a view. Other render views get the angle through
        // setAngle alone.
        if (view instanceof TextureView) {
            ((TextureView) view).setRotation(angle);
        }
        // apply the angle to the mirror view
        holder.val$b.setAngle(angle);
        // refit the view for the new angle
        holder.val$b.fitVideoSize(holder.this$1.videoWidth, holder.this$1.videoHeight);
        //cache the last angle
        holder.this$1.lastAngle = angle;
    }
}
