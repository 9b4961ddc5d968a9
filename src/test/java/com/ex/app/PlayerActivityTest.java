/*
 * Drives the cast receiver's player screen under Robolectric. Each test starts the app with a
 * split-screen count and pushes casts through CastHost or the stub controller's onCast. It then
 * checks the views, the player lists and the activity state that result. Work the app posts to the
 * main looper runs only when a test idles it, which is why many checks follow an idle call. URL
 * media is given a fake duration first, so the shadow MediaPlayer can prepare, play and complete
 * under the test's control of looper time.
 */
package com.ex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ex.media.ExPlayer;
import com.ex.media.ExPlayerManager;
import com.ex.view.AudioVideoVIew;
import com.ex.view.MirrorVideoView;
import com.ex.view.UrlVideoView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import event.PlayerEvent;
import util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * The split count is stored only after the app has started, so the player screen must read it
     * later, when the first cast opens it; a count of 4 gives views half the group width, and a
     * count of 1 gives a single slot.
     */
    private static MainActivity startApp(int screenNumber) {
        MainActivity main = CastHost.startApp();
        Prefs.putInt(main, "device-screen-number", screenNumber);
        return main;
    }

    /**
     * Registers the URL with ShadowMediaPlayer as 1000 ms long with no preparation delay, so the
     * shadow has media to prepare for it. The image cast never plays its URL and the models with
     * empty URLs get no UrlVideoView, so those casts call CastHost.cast directly.
     */
    private static ExPlayer castMedia(String ip, int model, String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return CastHost.cast(ip, model, url);
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs every task that falls due,
     * so the delays the app posts can be stepped through exactly.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void videoCastOpensSplitPlayerScreenAndNextCastReusesIt() {
        MainActivity main = startApp(4);

        ExPlayer video = castMedia("10.0.0.1", 6, "http://sender/a.mp4");

        PlayerActivity player = PlayerActivity.instance;
        assertSame(player, main.playerActivity);
        // The group spans the full display width, and with a count of 4 each view takes half of
        // it.
        assertEquals(player.getWindow().getDecorView().getResources().getDisplayMetrics().widthPixels, player.videoViewGroup.viewWidth);
        View first = player.videoViewGroup.getChildAt(0);
        assertTrue(first instanceof UrlVideoView);
        assertSame(first, main.videoViews.get(video.getPlayId()));
        assertEquals(player.videoViewGroup.viewWidth / 2, first.getWidth());

        // A second sender must not open a new screen: the same instance places the view in the
        // next slot, whose left edge is at half the width, the second column.
        castMedia("10.0.0.2", 7, "http://sender/b.mp4");

        assertSame(player, PlayerActivity.instance);
        assertEquals(2, player.videoViewGroup.getChildCount());
        assertEquals(player.videoViewGroup.viewWidth / 2, player.videoViewGroup.getChildAt(1).getLeft());
    }

    @Test
    public void eachModelGetsItsViewAndUnknownModelNone() {
        // Nine slots, so all five views below fit without the oldest player being stopped.
        MainActivity main = startApp(9);

        UrlVideoView plain = (UrlVideoView) main.videoViews.get(castMedia("ip7", 7, "http://s/7.mp4").getPlayId());
        assertFalse(plain.image);
        // The image cast (model 11) needs no media info, since UrlVideoView never starts a
        // MediaPlayer for an image.
        assertTrue(((UrlVideoView) main.videoViews.get(CastHost.cast("ip11", 11, "http://s/11.jpg").getPlayId())).image);
        assertTrue(((UrlVideoView) main.videoViews.get(castMedia("ip15", 15, "http://s/15.mp3").getPlayId())).music);
        assertTrue(main.videoViews.get(CastHost.cast("ip10", 10, "").getPlayId()) instanceof AudioVideoVIew);
        assertTrue(main.videoViews.get(CastHost.cast("ip2", 2, "").getPlayId()) instanceof MirrorVideoView);

        // Model 99 gets no view. Timing the call shows the host does not block waiting for a view,
        // and the child count of 5 shows nothing was added for it.
        long start = System.currentTimeMillis();
        ExPlayer unknown = CastHost.cast("ip99", 99, "");
        assertTrue("the cast waited for a view", System.currentTimeMillis() - start < 2500);
        assertNull(main.videoViews.get(unknown.getPlayId()));
        assertEquals(5, main.playerActivity.videoViewGroup.getChildCount());
    }

    @Test
    public void secondCastFromSameIpReplacesStopsOrRemovesTheFirst() {
        MainActivity main = startApp(9);

        ExPlayer video = castMedia("10.0.0.1", 6, "http://s/a.mp4");
        // An audio cast from the same ip sets the video aside as replacedPlayer: the video is not
        // stopped, but it is taken out of exPlayers.
        ExPlayer audio = CastHost.cast("10.0.0.1", 10, "");
        assertSame(video, main.replacedPlayer);
        assertFalse(video.isStopped());
        assertFalse(main.exPlayers.contains(video));

        // A plain URL cast from that ip then stops both the audio and the set-aside video, and
        // clears replacedPlayer.
        ExPlayer plain = castMedia("10.0.0.1", 7, "http://s/b.mp4");
        assertTrue(audio.isStopped());
        assertTrue(video.isStopped());
        assertNull(main.replacedPlayer);

        // A second plain cast replaces the first in place: the first leaves exPlayers without
        // being stopped, which leaves one player and one view.
        ExPlayer again = castMedia("10.0.0.1", 7, "http://s/c.mp4");
        assertFalse(plain.isStopped());
        assertFalse(main.exPlayers.contains(plain));
        assertEquals(1, main.exPlayers.size());
        assertSame(again, main.exPlayers.get(0));
        assertEquals(1, main.playerActivity.videoViewGroup.getChildCount());
    }

    @Test
    public void castOnFullGridStopsTheOldest() {
        // One slot: the second cast has nowhere to go, so the oldest player is stopped and the new
        // view takes slot 0.
        MainActivity main = startApp(1);

        ExPlayer first = castMedia("10.0.0.1", 6, "http://s/a.mp4");
        ExPlayer second = castMedia("10.0.0.2", 6, "http://s/b.mp4");

        assertTrue(first.isStopped());
        assertEquals(1, main.exPlayers.size());
        assertSame(second, main.exPlayers.get(0));
        assertSame(main.videoViews.get(second.getPlayId()), main.playerActivity.videoViewGroup.getChildAt(0));
        assertEquals(1, main.playerActivity.videoViewGroup.getChildCount());
    }

    @Test
    public void urlPlayedToEndIsRemovedAfterDelayUnlessItsStatusChanges() {
        MainActivity main = startApp(9);
        ExPlayer video = castMedia("ip6", 6, "http://s/6.mp4");
        ExPlayer music = castMedia("ip15", 15, "http://s/15.mp3");
        ExPlayer plain = castMedia("ip7", 7, "http://s/7.mp4");

        // After 1000 ms of looper time the 1000 ms media has played out, and the play-end path has
        // set the URL players' status to -1.
        idleFor(1000);
        assertEquals(-1, video.getPlayStatus());
        assertEquals(-1, plain.getPlayStatus());
        // Changing plain's status before the removal delay runs out is what keeps it listed.
        plain.setPlayStatus(1);
        // At 3400 ms the finished video is still listed and by 3600 ms it is gone, so the removal
        // is due within that window.
        idleFor(2400);
        assertTrue(main.exPlayers.contains(video));
        idleFor(200);

        // The music cast is removed too; only plain, whose status changed, keeps its view.
        assertFalse(main.exPlayers.contains(video));
        assertFalse(main.exPlayers.contains(music));
        assertTrue(main.exPlayers.contains(plain));
        assertEquals(1, main.playerActivity.videoViewGroup.getChildCount());
    }

    @Test
    public void backKeyAsksConfirmStopsCastsAndCloses() {
        MainActivity main = startApp(4);
        ExPlayer video = castMedia("10.0.0.1", 6, "http://s/a.mp4");
        PlayerActivity player = PlayerActivity.instance;

        // Back is not consumed (false), yet it shows exitDialog instead of finishing.
        assertFalse(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = player.exitDialog;
        assertTrue(dialog.isShowing());
        // Dialog button clicks reach their listeners through a posted handler message, hence the
        // idle before the checks.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(player.isFinishing());

        // onBackPressed must show the same dialog again, since the test clicks the instance it
        // already holds.
        player.onBackPressed();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(video.isStopped());
        assertTrue(main.exPlayers.isEmpty());
        assertTrue(player.isFinishing());

        // Once the screen is destroyed, the activity must no longer be a PlayerEvent subscriber;
        // the first element of each subscription is checked as the subscriber.
        CastHost.playerScreen.destroy();
        for (Object[] subscription : EventBus.getDefault().subscriptionsByEventType.get(PlayerEvent.class)) {
            assertNotSame(player, subscription[0]);
        }
    }

    @Test
    public void castWhoseScreenNeverResumesIsStoppedAndTheNextCastStarts() throws Exception {
        MainActivity main = startApp(4);
        ExPlayer[] lost = new ExPlayer[1];
        // onCast calls the listener on the calling thread, so the sender thread is the one that
        // waits for the player screen. Nothing idles the main looper while the test thread sits in
        // join, so the screen cannot resume, and the wait must give up within 6 s and stop the
        // player.
        Thread sender = new Thread(() -> lost[0] = BaseApp.instance.controller.onCast("10.0.0.1", 6, "http://s/a.mp4"));
        sender.start();
        sender.join(6000);
        assertFalse("the cast start still waits", sender.isAlive());
        assertTrue(lost[0].isStopped());

        // The lost cast must leave no view behind: the next cast's view is child 0.
        ExPlayer next = castMedia("10.0.0.2", 6, "http://s/b.mp4");
        assertSame(main.videoViews.get(next.getPlayId()), PlayerActivity.instance.videoViewGroup.getChildAt(0));
    }

    @Test
    public void homeClosesAndBlockedSwallowsKeys() {
        startApp(1);
        castMedia("10.0.0.1", 6, "http://s/a.mp4");
        PlayerActivity player = PlayerActivity.instance;

        // While blocked, back and home are both consumed, with no dialog and no finish.
        player.blocked = true;
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertNull(player.exitDialog);
        assertFalse(player.isFinishing());

        player.blocked = false;
        // Unblocked, home is not consumed and closes the screen at once, without a dialog.
        assertFalse(player.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertTrue(player.isFinishing());
    }

    @Test
    public void leavingScreenMutesViewsAndPausesUrlPlayback() {
        MainActivity main = startApp(4);
        UrlVideoView video = (UrlVideoView) main.videoViews.get(castMedia("ip6", 6, "http://s/6.mp4").getPlayId());
        AudioVideoVIew audio = (AudioVideoVIew) main.videoViews.get(CastHost.cast("ip10", 10, "").getPlayId());
        // 100 ms lets the zero-delay prepare finish, so the prepared listener starts playback.
        idleFor(100);
        assertTrue(video.mediaPlayer.isPlaying());

        // onPause is called directly; it must mute both views and pause only the URL view's
        // player.
        PlayerActivity.instance.onPause();

        assertTrue(video.muted);
        assertTrue(audio.muted);
        assertFalse(video.mediaPlayer.isPlaying());
    }

    @Test
    public void mirrorSurfaceTellsControllerRotationTurnsViewAndStopRemovesIt() {
        MainActivity main = startApp(1);
        ExPlayer mirror = CastHost.cast("10.0.0.1", 2, "");
        MirrorVideoView view = (MirrorVideoView) main.videoViews.get(mirror.getPlayId());
        TextureView texture = (TextureView) view.renderView;

        // Firing the texture listener by hand goes through the stub's onSurfaceCreated callback,
        // and the app has to report the ready surface to the controller.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        assertEquals(1, BaseApp.instance.controller.readyViews.get());

        // The rotation reaches the app through the player's event listener; the idle lets the
        // main-thread work it posts run.
        ExPlayerManager.onRotateMirrorVideo(mirror.getPlayId(), 90, 1920, 1080);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90f, texture.getRotation(), 0f);
        assertEquals(90, view.angle);
        assertEquals(90, main.eventListener.lastAngle);
        // At 90 degrees the frame is shown sideways, so the scale is min(width/1080, height/1920).
        // For a 960x540 view that is min(0.889, 0.28125) = 0.28125, which makes the width
        // round(1920 * 0.28125) = 540.
        assertEquals(Math.round(1920 * Math.min(view.getWidth() / 1080f, view.getHeight() / 1920f)), texture.getLayoutParams().width);

        // Stopping removes the frame sink and stops the player, whose listener must drop it from
        // exPlayers and its view from the group.
        ExPlayerManager.onStopMirrorPlayer(mirror.getPlayId());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.exPlayers.isEmpty());
        assertEquals(0, main.playerActivity.videoViewGroup.getChildCount());
    }
}
