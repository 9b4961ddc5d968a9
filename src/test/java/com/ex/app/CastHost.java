/*
 * Plays the Android host around the app for the tests. startApp clears static state and launches
 * MainActivity. cast runs the controller's onCast on a sender thread. runUntil pumps the main
 * looper and launches any requested PlayerActivity until a condition holds or ten seconds pass.
 */
package com.ex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ex.media.ExPlayer;
import com.ex.media.ExPlayerManager;
import com.ex.usbmirror.IosUsbMirror;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import usb.mirror.AccessoryManager;
import usb.mirror.UsbEventReceiver;
import util.PlayWaiter;

/**
 * Does the host's part for the tests: starts the app as the launcher would, and while a cast
 * starts on another thread, launches the PlayerActivity that the app asked for and runs the main
 * looper, as Android would.
 */
final class CastHost {
    private CastHost() {
    }

    /** The PlayerActivity launched last, to close it as the system would. */
    static ActivityController<PlayerActivity> playerScreen;

    /** Static state lives on between tests in one Robolectric sandbox: it starts empty here. */
    static MainActivity startApp() {
        // Static fields outlive a test in the same sandbox, so stale activities, latches,
        // permission requests and sessions would otherwise leak into the next test.
        PlayerActivity.instance = null;
        PlayActivity.instance = null;
        PlayActivity.running = false;
        PlayWaiter.instance.latch = null;
        Phone.permissionRequest = null;
        UsbEventReceiver.instance = null;
        AccessoryManager.sessions.clear();
        IosUsbMirror.sessions.clear();
        IosUsbMirror.removedDevices.clear();
        ExPlayerManager.players.clear();
        ExPlayerManager.videoPlayers.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A sender casts through the controller on its own thread; the host plays until it returns. */
    static ExPlayer cast(String ip, int model, String url) {
        // A one-element array, because the lambda can only write through an effectively final
        // reference.
        ExPlayer[] player = new ExPlayer[1];
        Thread sender = new Thread(() -> player[0] = BaseApp.instance.controller.onCast(ip, model, url));
        sender.start();
        // Waits by pumping rather than by join, so the looper keeps running whatever the cast is
        // waiting for.
        runUntil(() -> !sender.isAlive());
        return player[0];
    }

    /** Launches each PlayerActivity the app starts and runs the main looper until done holds. */
    static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only a PlayerActivity intent is launched, and only while none lives, so a repeated
            // request does not build a second screen.
            if (intent != null && PlayerActivity.class.getName().equals(intent.getComponent().getClassName())
                    && PlayerActivity.instance == null) {
                playerScreen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
            }
            // Runs every task posted to the main looper, such as the view removals from
            // removePlayer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short sleep lets the app's worker threads progress between polls.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle, so work posted just as the condition became true still runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
