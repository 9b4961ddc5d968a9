/*
 * Stand-in for the cast engine's player (the engine's network receivers and decoders are not
 * rebuilt): one cast with its id, sender ip, model, URL, status and event listener.
 */
package com.ex.media;

public class ExPlayer {

    /** What the engine tells the app about a player. */
    public interface OnEventListener {
        void onRotate(ExPlayer player, int angle, int width, int height);

        void onStop(ExPlayer player);
    }

    private final int playId;
    private final String playIp;
    private final int model;
    private final String url;
    private volatile int playStatus = 1;
    private volatile OnEventListener listener;
    private boolean stopped;

    public ExPlayer(int playId, String playIp, int model, String url) {
        this.playId = playId;
        this.playIp = playIp;
        this.model = model;
        this.url = url;
    }

    public int getPlayId() {
        return playId;
    }

    public String getPlayIp() {
        return playIp;
    }

    public int getModel() {
        return model;
    }

    public String getUrl() {
        return url;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public OnEventListener getOnEventListener() {
        return listener;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Ends the cast once; the listener hears of it. */
    public void stop() {
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        ExPlayerManager.players.remove(playId, this);
        OnEventListener l = listener;
        if (l != null) {
            l.onStop(this);
        }
    }
}
