/*
 * Builds a UsbDevice with one interface holding a bulk-in and a bulk-out endpoint, and registers
 * itself by device name so the two shadows can find it. PhoneUsbManager records permission
 * requests and refuses to open a device without permission. PhoneConnection answers control
 * requests from the Phone's fields and serves queued packets as bulk reads. Tests attach, detach,
 * answer permission and queue packets through the same broadcasts and intents the app listens to.
 */
package com.ex.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * A USB device for the tests (the device is not rebuilt): it answers the AOA control requests and
 * serves mirror packets on its bulk-in endpoint, through the two shadows below.
 */
final class Phone {
    /**
     * Device name to Phone; the shadows only see the UsbDevice, so they look the Phone up here.
     * Entries are never removed.
     */
    static final Map<String, Phone> attached = new ConcurrentHashMap<>();
    /** The permission request the app made last, as the system holds it. */
    static volatile PendingIntent permissionRequest;

    final UsbDevice device;
    /** AOA protocol version answered to request 51; 0 answers nothing. */
    int aoaVersion = 2;
    boolean openable = true;
    /**
     * Strings the app sent with request 52, in order.
     */
    final List<String> accessoryStrings = new CopyOnWriteArrayList<>();
    volatile boolean accessoryStarted;
    /**
     * Filled by the test thread and polled inside bulkTransfer, one packet per read.
     */
    final LinkedBlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();

    Phone(String deviceName, int vendorId, int productId, String productName) {
        // 0x81 carries the IN direction bit, so bulkTransfer serves packets on it; 0x01 is the OUT
        // endpoint, whose writes are accepted and dropped.
        UsbInterface usbInterface = new UsbInterface(0, 0, "mirror", 255, 255, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        device = new UsbDevice.Builder(deviceName, vendorId, productId, 0, 0, 0, "maker", productName, "1.0",
                new UsbConfiguration[]{configuration}, "serial", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "serial";
                    }
                });
    }

    /** Plugs the phone in, with or without permission, and lets the app hear of it. */
    Phone attach(boolean permission) {
        // Registered before the broadcast, so the shadows can find this Phone as soon as the app
        // reacts.
        attached.put(device.getDeviceName(), this);
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, permission);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        return this;
    }

    void detach() {
        // Removed from the manager first, so the app no longer sees the device when the detach
        // broadcast arrives.
        shadowOf(usbManager()).removeUsbDevice(device);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
    }

    /** The user's answer to the permission dialog, sent back as the system sends it. */
    void answerPermission(boolean granted) throws PendingIntent.CanceledException {
        // A grant is recorded before the intent is sent, so openDevice succeeds when the app
        // handles the result; a refusal leaves permission as it was.
        if (granted) {
            shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        }
        // Sent to the last captured request, with the device and the answer as extras, as the
        // system would fill them.
        permissionRequest.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    /** Video packet: type 0, end flag, rotation code, data. */
    void video(boolean end, int rotation, byte... data) {
        // For example, video(true, 1, (byte) 4) queues {0, 1, 1, 4}.
        packets.add(packet(new byte[]{0, (byte) (end ? 1 : 0), (byte) rotation}, data));
    }

    /** Audio packet: type 1, end flag, data. */
    void audio(boolean end, byte... data) {
        packets.add(packet(new byte[]{1, (byte) (end ? 1 : 0)}, data));
    }

    private static byte[] packet(byte[] header, byte[] data) {
        byte[] packet = new byte[header.length + data.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(data, 0, packet, header.length, data.length);
        return packet;
    }

    private void broadcast(Intent intent) {
        // Every attach or detach broadcast carries the device as EXTRA_DEVICE.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private static UsbManager usbManager() {
        return RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    }

    @Implements(UsbManager.class)
    public static class PhoneUsbManager extends ShadowUsbManager {
        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            // Opening without permission throws, so the app has to request permission first.
            if (!hasPermission(device)) {
                throw new SecurityException("no permission for " + device.getDeviceName());
            }
            Phone phone = attached.get(device.getDeviceName());
            // Null for an unknown or unopenable device; otherwise the stock shadow builds the
            // connection.
            return phone != null && phone.openable ? super.openDevice(device) : null;
        }

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
            // No dialog appears: the request is only kept so that a test can answer it with
            // answerPermission.
            permissionRequest = pendingIntent;
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class PhoneConnection extends ShadowUsbDeviceConnection {
        @RealObject
        private UsbDeviceConnection realConnection;

        private Phone phone() {
            // The connection keeps its device in the private field mDevice, which is read by
            // reflection to find the Phone.
            UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
            return attached.get(device.getDeviceName());
        }

        @Implementation
        @Override
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            Phone phone = phone();
            // Request 51 writes the version into buffer[0] and returns 2, or returns -1 when
            // aoaVersion is 0; the default of 2 writes 2.
            if (request == 51) {
                if (phone.aoaVersion == 0) {
                    return -1;
                }
                buffer[0] = (byte) phone.aoaVersion;
                return 2;
            } else if (request == 52) {
                // The string is built from the first length bytes, using the platform charset.
                phone.accessoryStrings.add(new String(buffer, 0, length));
            } else if (request == 53) {
                phone.accessoryStarted = true;
            }
            // Requests 52 and 53, and any other request, report the whole length as transferred.
            return length;
        }

        @Implementation
        @Override
        protected boolean releaseInterface(UsbInterface usbInterface) {
            return true;
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // OUT transfers are accepted in full and discarded.
            if (endpoint.getDirection() != UsbConstants.USB_DIR_IN) {
                return length;
            }
            try {
                // Returns -1 after 20 ms with no packet, so the caller sees a failed read.
                byte[] packet = phone().packets.poll(20, TimeUnit.MILLISECONDS);
                if (packet == null) {
                    return -1;
                }
                // The packet is copied whole, whatever length was asked for, so the buffer must be
                // at least as long as the packet.
                System.arraycopy(packet, 0, buffer, 0, packet.length);
                return packet.length;
            } catch (InterruptedException e) {
                return -1;
            }
        }
    }
}
