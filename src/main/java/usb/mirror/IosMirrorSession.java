/*
 * Holds the worker thread, open connection and device of one Ios mirror, stored in
 * IosUsbMirror.sessions and torn down on detach or by IosStopTask.
 */
package usb.mirror;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public final class IosMirrorSession {
    public Thread thread;
    public UsbDeviceConnection connection;
    public final UsbDevice device;

    public IosMirrorSession(Thread thread, UsbDeviceConnection connection, UsbDevice device) {
        this.thread = thread;
        this.connection = connection;
        this.device = device;
    }
}
