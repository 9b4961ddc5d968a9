/*
 * Runs on the manager's executor to open a device that is already in accessory mode, find its bulk
 * IN and OUT endpoints and start a MirrorReadTask that streams from them. The session is
 * registered in AccessoryManager.sessions only when both endpoints exist, and only after the read
 * task has been submitted. A device with other ids, a failed open or missing endpoints leaves no
 * entry.
 */
package usb.mirror;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

/**
 * mirror 设备连接任务
 */
public final class MirrorConnectTask implements Runnable {
    public final AccessoryManager manager;
    public final UsbDevice device;
    public final int deviceId;

    public MirrorConnectTask(AccessoryManager manager, int deviceId, UsbDevice device) {
        this.manager = manager;
        this.deviceId = deviceId;
        this.device = device;
    }

    @Override
    public void run() {

        Log.i("AndroidUsbMirror", "start Mirror");

        // running is set before the read task starts, so its loop does not exit on the first
        // check; playerId equals the key the receiver computed, which the stop methods rely on to
        // find and remove this session.
        MirrorSession session = new MirrorSession();
        session.running = true;
        session.playerId = deviceId;
        final int playerId = session.playerId;

        // Only vendor 6353, the same value as 0x18D1 in UsbEventReceiver, with one of these three
        // product ids is handled; anything else returns with no session.
        if (device.getVendorId() == 6353 && (device.getProductId() == 11520 || device.getProductId() == 11521
                || device.getProductId() == 11524)) {
            UsbDeviceConnection connection = manager.usbManager.openDevice(device);
            if (connection == null) return;

            Log.e("AndroidUsbMirror", "android fileDescriptor::" + connection.getFileDescriptor());
            session.connection = connection;
            UsbInterface usbInterface = device.getInterface(0);
            session.usbInterface = usbInterface;
            // Only interface 0 is searched; if it has more than one bulk endpoint in a direction,
            // the last one found wins.
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        session.outEndpoint = endpoint;
                    } else if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        session.inEndpoint = endpoint;
                    }
                }
            }

            // 连接并开启投屏
            if (session.inEndpoint != null && session.outEndpoint != null) {
                Log.i("AndroidUsbMirror", "connected success");
                // 循环读取数据
                String name = device.getManufacturerName() + "-" + device.getProductName();
                Log.i("AndroidUsbMirror", String.valueOf(manager.executor == null));
                // This buffer is owned by the read task and reused for every bulk transfer, so a
                // single read returns at most 16384 bytes.
                byte[] buffer = new byte[16384];
                manager.executor.execute(new MirrorReadTask(manager, session, device, buffer, name));
                AccessoryManager.sessions.put(playerId, session);
            }
        }
    }
}
