/*
 * Checks that launching MainActivity wires the app together: the activity becomes
 * MainActivity.instance, the controller holds a ScreenPlayListener bound to it, and the
 * UsbEventReceiver singleton is the one receiver for device-attached broadcasts.
 */
package com.ex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import usb.mirror.UsbEventReceiver;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startJoinsControllerAndUsbReceiver() {
        MainActivity activity = CastHost.startApp();

        assertSame(activity, MainActivity.instance);
        assertTrue(BaseApp.instance.controller.getScreenListener() instanceof ScreenPlayListener);
        assertSame(activity, ((ScreenPlayListener) BaseApp.instance.controller.getScreenListener()).activity);
        // Asks Robolectric which registered receivers match an attach intent; finding exactly one,
        // the singleton, shows it was registered once.
        List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new android.content.Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertEquals(1, receivers.size());
        assertSame(UsbEventReceiver.getInstance(), receivers.get(0));
    }
}
