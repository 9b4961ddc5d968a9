/*
 * Stand-in renderer (see ExVideoView): plays its player's URL with MediaPlayer once it is on
 * screen and says when the playback ends. An image is only held, not fetched.
 */
package com.ex.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.ex.media.ExPlayer;
import com.ex.media.ExPlayerManager;

import java.io.IOException;

public class UrlVideoView extends ExVideoView {

    public interface PlayEndListener {
        void onPlayEnd();
    }

    public final PlayEndListener playEndListener;
    public boolean image;
    public boolean music;
    public MediaPlayer mediaPlayer;

    public UrlVideoView(Context context, PlayEndListener playEndListener) {
        super(context);
        this.playEndListener = playEndListener;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ExPlayer player = ExPlayerManager.players.get(playerId);
        if (image || player == null || mediaPlayer != null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playEndListener.onPlayEnd();
            }
        });
        try {
            mediaPlayer.setDataSource(player.getUrl());
            setMute(muted);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("UrlVideoView", "cannot play " + player.getUrl(), e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setMute(boolean muted) {
        super.setMute(muted);
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
}
