/*
 * Stand-in for the cast engine's mirror feed (its decoders are not rebuilt): a mirror start makes
 * a player and hands it to the controller's ScreenListener; video and audio go to the video
 * player of that player's view; rotation and stop go to the player's listener.
 */
package com.ex.media;

import com.ex.controller.ExPlayerController;
import com.ex.view.MirrorVideoView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExPlayerManager {
    /** The model a USB mirror player gets (a mirror model: MirrorVideoView). */
    public static final int MODEL_USB_MIRROR = 12;

    public static final Map<Integer, ExPlayer> players = new ConcurrentHashMap<>();
    public static final Map<Integer, MirrorVideoView.VideoPlayer> videoPlayers = new ConcurrentHashMap<>();

    private ExPlayerManager() {
    }

    public static void onStartMirrorPlayer(int playId, String ip, String type, String name, int rotate, int width, int height) {
        ExPlayerController controller = ExPlayerController.instance;
        if (controller != null) {
            controller.start(new ExPlayer(playId, ip, MODEL_USB_MIRROR, type + ":" + name));
        }
    }

    public static void onMirrorVideoData(int playId, byte[] data, int length, long pts, int rotate, int width, int height) {
        MirrorVideoView.VideoPlayer videoPlayer = videoPlayers.get(playId);
        if (videoPlayer != null) {
            videoPlayer.onVideoFrame(data, length);
        }
    }

    public static void onMirrorAudioData(int playId, byte[] data, int length, long pts) {
        MirrorVideoView.VideoPlayer videoPlayer = videoPlayers.get(playId);
        if (videoPlayer != null) {
            videoPlayer.onAudioFrame(data, length);
        }
    }

    public static void onRotateMirrorVideo(int playId, int angle, int width, int height) {
        ExPlayer player = players.get(playId);
        if (player != null && player.getOnEventListener() != null) {
            player.getOnEventListener().onRotate(player, angle, width, height);
        }
    }

    public static void onStopMirrorPlayer(int playId) {
        ExPlayer player = players.get(playId);
        videoPlayers.remove(playId);
        if (player != null) {
            player.stop();
        }
    }
}
