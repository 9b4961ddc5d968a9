/*
 * Robolectric tests of USB mirroring through the Phone shadows. A phone is switched into accessory
 * mode, and the re-attached accessory streams video and audio packets into a MirrorVideoView.
 * Detach, a lost connection or the exit dialog must then leave no session, player, view or
 * ExPlayerManager entry.
 */
package com.ex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.TextureView;

import androidx.appcompat.app.AlertDialog;

import com.ex.media.ExPlayerManager;
import com.ex.view.MirrorVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import usb.mirror.AccessoryManager;
import usb.mirror.UsbEventReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.PhoneUsbManager.class, Phone.PhoneConnection.class})
public class AoaMirrorTest {

    @Test
    public void phoneSwitchedToAccessoryMirrorsVideoAudioAndRotation() throws Exception {
        MainActivity main = CastHost.startApp();
        // Attached without permission, so the app has to ask; runUntil returns once the shadow has
        // captured the request.
        Phone phone = new Phone("/dev/bus/usb/001/002", 0x04E8, 0x6860, "Galaxy").attach(false);
        CastHost.runUntil(() -> Phone.permissionRequest != null);

        phone.answerPermission(true);
        CastHost.runUntil(() -> phone.accessoryStarted);
        // The six strings sent with the string request, in the order the app sends them.
        assertEquals(Arrays.asList("ex", "UsbMirror", "USB screen mirror receiver", "1.0", "", "1"), phone.accessoryStrings);

        // The same product reappears under a new device name and ids, attached with permission, as
        // the phone does after switching.
        Phone accessory = new Phone("/dev/bus/usb/001/003", 0x18D1, 0x2D01, "Galaxy").attach(true);
        int id = UsbEventReceiver.usbSessionKey(accessory.device);
        // Two video packets form one frame: 2 data bytes, then 1 byte with the end flag, giving
        // one frame of 3 bytes.
        accessory.video(false, 0, (byte) 1, (byte) 2);
        accessory.video(true, 0, (byte) 3);
        CastHost.runUntil(() -> main.videoViews.get(id) != null);
        MirrorVideoView view = (MirrorVideoView) main.videoViews.get(id);
        CastHost.runUntil(() -> view.getVideoPlayer().videoFrames == 1);
        assertEquals(3, view.getVideoPlayer().videoBytes);

        accessory.audio(true, (byte) 9);
        // Rotation code 1 on this frame is expected to turn the view to 90 degrees, applied to its
        // TextureView.
        accessory.video(true, 1, (byte) 4);
        CastHost.runUntil(() -> view.getVideoPlayer().videoFrames == 2 && view.getVideoPlayer().audioFrames == 1);
        CastHost.runUntil(() -> view.angle == 90);
        assertEquals(90f, ((TextureView) view.renderView).getRotation(), 0f);
        AccessoryManager.stopSession(id);
    }

    /** An accessory-mode phone plugged in with permission, mirroring to the player screen. */
    private static Phone mirroring(MainActivity main) {
        Phone accessory = new Phone("/dev/bus/usb/002/005", 0x18D1, 0x2D00, "Pixel").attach(true);
        accessory.video(true, 0, (byte) 1);
        CastHost.runUntil(() -> main.videoViews.get(UsbEventReceiver.usbSessionKey(accessory.device)) != null);
        return accessory;
    }

    private static void assertEnded(MainActivity main) {
        // Teardown runs on other threads, so the test waits for both to empty before checking the
        // grid and the player manager.
        CastHost.runUntil(() -> AccessoryManager.sessions.isEmpty() && main.exPlayers.isEmpty());
        assertEquals(0, main.playerActivity.videoViewGroup.getChildCount());
        assertTrue(ExPlayerManager.players.isEmpty());
    }

    @Test
    public void detachStopsSessionAndPlayer() {
        MainActivity main = CastHost.startApp();
        mirroring(main).detach();
        assertEnded(main);
    }

    @Test
    public void lostConnectionEndsReadLoopAndPlayer() {
        MainActivity main = CastHost.startApp();
        Phone accessory = mirroring(main);
        // With its connection cleared, the session's read loop must end and take the player and
        // the view with it.
        AccessoryManager.sessions.get(UsbEventReceiver.usbSessionKey(accessory.device)).connection = null;
        assertEnded(main);
    }

    @Test
    public void exitConfirmedOnPlayerScreenEndsUsbSession() {
        MainActivity main = CastHost.startApp();
        mirroring(main);
        // Back opens the exit dialog; its positive button must stop the cast and also end the USB
        // session.
        PlayerActivity.instance.onBackPressed();
        PlayerActivity.instance.exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEnded(main);
    }

    @Test
    public void unopenableRefusedOrNonAoaPhoneMakesNoSession() throws Exception {
        CastHost.startApp();
        Phone refused = new Phone("/dev/bus/usb/001/006", 0x04E8, 0x6860, "Refused").attach(false);
        CastHost.runUntil(() -> Phone.permissionRequest != null);
        refused.answerPermission(false);
        Phone unopenable = new Phone("/dev/bus/usb/001/007", 0x04E8, 0x6860, "Old");
        unopenable.openable = false;
        // openable false makes the shadow's openDevice return null even with permission.
        unopenable.attach(true);
        Phone noAoa = new Phone("/dev/bus/usb/001/008", 0x04E8, 0x6861, "Older");
        // aoaVersion 0 makes the version request fail with -1, so no strings may follow.
        noAoa.aoaVersion = 0;
        noAoa.attach(true);
        // A condition that is already true only idles the main looper once, which delivers the
        // pending broadcasts.
        CastHost.runUntil(() -> true);

        assertTrue(noAoa.accessoryStrings.isEmpty());
        assertFalse(noAoa.accessoryStarted || unopenable.accessoryStarted || refused.accessoryStarted);
        assertTrue(AccessoryManager.sessions.isEmpty());
    }
}
