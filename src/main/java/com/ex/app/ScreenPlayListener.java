/*
 * Starts or reuses the player screen for an incoming cast and then has its view created.
 * onScreenPlayId runs under the PlayWaiter.instance monitor: it brings PlayerActivity up and may
 * wait for its onResume, settles clashes with players from the same IP, frees a split slot, and
 * posts a PlayerViewCreator. The calling thread can block up to 3 seconds at each of the two
 * waits.
 */
package com.ex.app;

import android.content.Intent;
import android.util.Log;

import com.ex.controller.ExPlayerController;
import com.ex.media.ExPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import util.PlayWaiter;
import util.Prefs;

/**
 * 投屏开始的监听器，根据传过来的ExPlayer，
 * 如果当前model是镜像，视频图片音频，那么会新建一个对应的View用于展示
 */
public final class ScreenPlayListener implements ExPlayerController.ScreenListener {

    public final MainActivity activity;
    /**
     * 投屏开始
     */
    @Override
    public final void onScreenPlayId(ExPlayer player) {
        // A running PlayActivity is closed and a finish broadcast sent before the player screen is
        // prepared.
        if (PlayActivity.running) {
            MainActivity.closePlayActivity(activity);
            MainActivity.sendAction(activity, "castplus.intent.action.finishplayactivity");
        }


        synchronized (PlayWaiter.instance) {
            if (activity.timer != null) {
                activity.timer.cancel();
            }
            PlayWaiter waiter = PlayWaiter.instance;

            // Reuse path: a live PlayerActivity with no forced restart is only brought forward,
            // and no latch is awaited.
            if (PlayerActivity.instance != null && !activity.forceNewPlayer) {
                //创建视频播放界面，此刻并没有加载播放视频
                //活动栈顶是我们所需要的Activity 则启动的目标Activity将不被创建,系统会直接复用一个已存在的目标Activity了,并会回调
                //目标Intent的onNewIntent()
                Intent intent = new Intent(activity.context, PlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            } else {
                if (activity.playerActivity!=null) {
                    activity.playerActivity.finish();
                    activity.playerActivity = null;
                }

                // New-screen path: any old screen is finished, then a fresh one-count latch is set
                // before startActivity so PlayerActivity.onResume can count it down.
                waiter.latch = new CountDownLatch(1);
                Intent intent = new Intent(activity.context, PlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.context.startActivity(intent);

                // Waits up to 3 s for PlayerActivity.onResume. An interrupt restores the flag and
                // carries on. If no screen was created by then, the cast is stopped.
                if (waiter.latch != null) {
                    try {
                        //wait until PlayerActivity has resumed and counted the latch down
                        waiter.latch.await(3000, TimeUnit.MILLISECONDS);

                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    // The await result is not checked; the cast is stopped if
                    // PlayerActivity.instance is still null after the wait.
                    if (PlayerActivity.instance == null) {
                        player.stop();
                        return;
                    }
                }
            }

            // Cleared here, so the next cast reuses the screen unless the flag is set again.
            activity.forceNewPlayer = false;
            activity.playerActivity = PlayerActivity.instance;
            activity.videoViewGroup = activity.playerActivity.videoViewGroup;

            Log.e("ExPlayerManager", "exPlayers ：：" + activity.exPlayers.size());
            for (ExPlayer exPlayer : activity.exPlayers) {
                if (exPlayer.getPlayIp().equals(player.getPlayIp())) {
                    Log.e("ExPlayerManager", "exPlayer.getModel()：："
                            + exPlayer.getModel() + " " +
                            "player.getModel()：："
                            + player.getModel());
                    // Same IP with both models in {1, 6, 10}: the old player is removed and kept
                    // as replacedPlayer; otherwise a different model is stopped and the same model
                    // removed. E.g. old 6, new 1 removes the old one and keeps it.
                    if ((exPlayer.getModel() == 1
                            || exPlayer.getModel() == 6
                            || exPlayer.getModel() == 10)
                            && (player.getModel() == 1
                            || player.getModel() == 6
                            || player.getModel() == 10)) {
                        activity.removePlayer(exPlayer);
                        activity.replacedPlayer = exPlayer;
                    } else {
                        //不同类型都直接销毁
                        if (exPlayer.getModel() != player.getModel()) {
                            exPlayer.stop();
                        } else {
                            activity.removePlayer(exPlayer);
                        }
                    }
                }
            }

            // A kept player survives only if the new model is 6 or 10; new model 1 stops it and
            // clears the field.
            if (activity.replacedPlayer != null && player.getModel() != 6 && player.getModel() != 10) {
                activity.replacedPlayer.stop();
                activity.replacedPlayer = null;
            }

            //动态获取屏幕分屏个数
            int screenNum = Prefs.getInt(activity, "device-screen-number", 1);
            // With every split filled (e.g. 4 of 4), the oldest entry at index 0 is stopped.
            if (activity.exPlayers.size() == screenNum) {
                //停止最先点播的视频
                activity.exPlayers.get(0).stop();

            }

            // create the view on the main thread and wait up to 3 s for it
            // state is reset to 0 under the lock before the view task is posted to the main thread.
            waiter.lock.lock();
            // Reset before posting the creator, so a value left from an earlier cast cannot skip
            // the wait.
            waiter.state = 0;
            waiter.lock.unlock();
            activity.handler.post(new PlayerViewCreator(this, player));
			
            try {
                // wait releases the PlayWaiter monitor held here for up to 3 seconds; a timeout or
                // interrupt just ends the call.
                if (waiter.state == 0) {
                    waiter.wait(3000);
                }
            } catch (InterruptedException ignore) {

            }
        }

    }

    public ScreenPlayListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
