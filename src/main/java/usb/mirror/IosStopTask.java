/*
 * Stops one Ios mirror by id: it finds the session, tells IosUsbMirror that the device's bus and
 * address are gone, interrupts a live worker thread, drops the session and stops the player. An
 * unknown id does nothing.
 */
package usb.mirror;

import com.ex.media.ExPlayerManager;
import com.ex.usbmirror.IosUsbMirror;

public final class IosStopTask implements Runnable {
    public final int sessionId;

    public IosStopTask(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        IosMirrorSession session = IosUsbMirror.sessions.get(sessionId);
        if (session != null) {

            if (session.device != null) {
                // The last two path segments are the bus and the address; for example,
                // /dev/bus/usb/001/002 gives bus 1 and address 2.
                String[] str = session.device.getDeviceName().split("/");
                int bus = Integer.parseInt(str[str.length - 2]);
                int address = Integer.parseInt(str[str.length - 1]);
                IosUsbMirror.usbRemove(bus, address, sessionId);
            }

            if (session.thread != null && session.thread.isAlive()) {
                session.thread.interrupt();
                session.thread = null;
            }

            IosUsbMirror.sessions.remove(sessionId);
            ExPlayerManager.onStopMirrorPlayer(sessionId);

        }
    }
}
