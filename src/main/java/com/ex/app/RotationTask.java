package com.ex.app;

import android.view.TextureView;
import android.view.View;

public final class RotationTask implements Runnable {
    public final RotateAction holder;

    public RotationTask(RotateAction holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Reads the render view and angle that RotateAction captured.
        View view = holder.view.renderView;
        int angle = holder.angle;

        // Only a TextureView is rotated as a view. Other render views get the angle through
        // setAngle alone.
        if (view instanceof TextureView) {
            ((TextureView) view).setRotation(angle);
        }
        // apply the angle to the mirror view
        holder.view.setAngle(angle);
        // refit the view for the new angle
        holder.view.fitVideoSize(holder.listener.videoWidth, holder.listener.videoHeight);
        //cache the last angle
        holder.listener.lastAngle = angle;
    }
}
