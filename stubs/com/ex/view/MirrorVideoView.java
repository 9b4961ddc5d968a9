/*
 * Stand-in renderer (see ExVideoView): a mirror's view. setRenderView(1) makes a TextureView whose
 * surface events go to the RenderCallback; the video player counts the frames it is given instead
 * of decoding them.
 */
package com.ex.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;

import com.ex.media.ExPlayerManager;

public class MirrorVideoView extends ExVideoView {

    public interface RenderCallback {
        void onSurfaceCreated(MirrorVideoView mirrorVideoView);

        void onSurfaceChanged(MirrorVideoView mirrorVideoView, int width, int height);

        void onSurfaceDestroyed(MirrorVideoView mirrorVideoView);
    }

    /** Takes the mirror's frames: counts them and their bytes. */
    public static final class VideoPlayer {
        public volatile int videoFrames;
        public volatile long videoBytes;
        public volatile int audioFrames;

        public void onVideoFrame(byte[] data, int length) {
            videoFrames++;
            videoBytes += length;
        }

        public void onAudioFrame(byte[] data, int length) {
            audioFrames++;
        }
    }

    public View renderView;
    public RenderCallback renderCallback;
    public int angle;
    private VideoPlayer videoPlayer;

    public MirrorVideoView(Context context) {
        super(context);
    }

    public void setRenderCallback(RenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    public void setRenderView(int type) {
        if (type != 1) {
            return;
        }
        TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                renderCallback.onSurfaceCreated(MirrorVideoView.this);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                renderCallback.onSurfaceChanged(MirrorVideoView.this, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                renderCallback.onSurfaceDestroyed(MirrorVideoView.this);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        renderView = textureView;
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    /** Sizes the render view to the largest video of that aspect that fits, turned by the angle. */
    public void fitVideoSize(int videoWidth, int videoHeight) {
        if (renderView == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        boolean sideways = angle % 180 != 0;
        int shownWidth = sideways ? videoHeight : videoWidth;
        int shownHeight = sideways ? videoWidth : videoHeight;
        float scale = Math.min(getWidth() / (float) shownWidth, getHeight() / (float) shownHeight);
        renderView.setLayoutParams(new LayoutParams(Math.round(videoWidth * scale), Math.round(videoHeight * scale), Gravity.CENTER));
    }

    public synchronized VideoPlayer getVideoPlayer() {
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer();
            ExPlayerManager.videoPlayers.put(playerId, videoPlayer);
        }
        return videoPlayer;
    }
}
