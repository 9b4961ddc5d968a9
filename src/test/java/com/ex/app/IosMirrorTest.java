/*
 * Tests of mirroring from an iPad or iPhone through the Phone shadows. A permission grant, or an
 * attach with permission, must start one IosMirrorSession with a live worker thread and a
 * MirrorVideoView. Detach or the exit dialog must end the session, the player and the view, and
 * record the device's bus address once.
 */
package com.ex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import com.ex.usbmirror.IosUsbMirror;
import com.ex.view.MirrorVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import usb.mirror.IosMirrorSession;
import usb.mirror.UsbEventReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.PhoneUsbManager.class, Phone.PhoneConnection.class})
public class IosMirrorTest {

    private static IosMirrorSession mirrored(MainActivity main, Phone phone) {
        int id = UsbEventReceiver.iosSessionKey(phone.device);
        // Waits until the view under the iOS session key is a mirror view, then checks that the
        // session holds this device, an open connection and a running thread.
        CastHost.runUntil(() -> main.videoViews.get(id) instanceof MirrorVideoView);
        IosMirrorSession session = IosUsbMirror.sessions.get(id);
        assertSame(phone.device, session.device);
        assertTrue(session.connection != null && session.thread.isAlive());
        return session;
    }

    private static void assertTornDown(MainActivity main, Thread worker, String busAddress) throws Exception {
        CastHost.runUntil(() -> IosUsbMirror.sessions.isEmpty() && main.exPlayers.isEmpty());
        assertEquals(0, main.playerActivity.videoViewGroup.getChildCount());
        assertEquals(1, IosUsbMirror.removedDevices.size());
        assertEquals(busAddress, IosUsbMirror.removedDevices.get(0));
        // The worker must actually exit within two seconds, not just leave the map.
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void permissionResultStartsOneMirrorAndDetachTearsItDown() throws Exception {
        MainActivity main = CastHost.startApp();
        Phone ipad = new Phone("/dev/bus/usb/003/004", 0x05AC, 0x12AB, "iPad");
        // With aoaVersion 0, the shadow fails the version request for this device.
        ipad.aoaVersion = 0;
        ipad.attach(false);
        CastHost.runUntil(() -> Phone.permissionRequest != null);
        ipad.answerPermission(true);
        IosMirrorSession session = mirrored(main, ipad);

        // A second grant for the same device must keep the first session and still only one
        // player.
        ipad.answerPermission(true);
        CastHost.runUntil(() -> true);
        assertSame(session, IosUsbMirror.sessions.get(UsbEventReceiver.iosSessionKey(ipad.device)));
        assertEquals(1, main.exPlayers.size());

        ipad.detach();
        // The bus address comes from the device name: /dev/bus/usb/003/004 is recorded as "3/4".
        assertTornDown(main, session.thread, "3/4");
        assertNull(session.connection);
    }

    @Test
    public void exitOnPlayerScreenRunsStopTask() throws Exception {
        MainActivity main = CastHost.startApp();
        Phone iphone = new Phone("/dev/bus/usb/001/009", 0x05AC, 0x12A8, "iPhone").attach(true);
        Thread worker = mirrored(main, iphone).thread;

        PlayerActivity.instance.onBackPressed();
        PlayerActivity.instance.exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTornDown(main, worker, "1/9");
    }
}
