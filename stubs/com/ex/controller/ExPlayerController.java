/*
 * Stand-in for the cast engine's controller (its network receivers are not rebuilt). A sender's
 * cast comes in through onCast, on the sender's own thread, and goes to the ScreenListener.
 */
package com.ex.controller;

import com.ex.media.ExPlayer;
import com.ex.media.ExPlayerManager;

import java.util.concurrent.atomic.AtomicInteger;

public class ExPlayerController {

    /** Told of every cast that starts. */
    public interface ScreenListener {
        void onScreenPlayId(ExPlayer player);
    }

    public static volatile ExPlayerController instance;

    private final AtomicInteger nextPlayId = new AtomicInteger(1);
    private volatile ScreenListener screenListener;
    /** Mirror surfaces reported ready; the engine renders a mirror only onto a ready surface. */
    public final AtomicInteger readyViews = new AtomicInteger();

    public ExPlayerController() {
        instance = this;
    }

    public ScreenListener getScreenListener() {
        return screenListener;
    }

    public void setScreenListener(ScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    public void onViewReady() {
        readyViews.incrementAndGet();
    }

    /** A sender at ip casts the given model (6 video, 7 plain URL, 10 audio, 11 image, 15 music...). */
    public ExPlayer onCast(String ip, int model, String url) {
        ExPlayer player = new ExPlayer(nextPlayId.getAndIncrement(), ip, model, url);
        start(player);
        return player;
    }

    /** Registers the player and hands it to the listener on the calling thread. */
    public void start(ExPlayer player) {
        ExPlayerManager.players.put(player.getPlayId(), player);
        ScreenListener listener = screenListener;
        if (listener != null) {
            listener.onScreenPlayId(player);
        }
    }
}
