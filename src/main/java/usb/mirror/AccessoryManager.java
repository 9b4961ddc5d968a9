/*
 * Holds the identification strings a phone receives before it switches to accessory mode, and a
 * static registry of Android mirror sessions keyed by the value from
 * UsbEventReceiver.usbSessionKey. MirrorConnectTask adds a session once both bulk endpoints are
 * found, and MirrorReadTask reads from it. The two stop methods tear a session down and remove it.
 * The static helpers serve the handshake in UsbEventReceiver.initAccessory and the packet
 * reassembly in MirrorReadTask.
 */
package usb.mirror;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.ex.media.ExPlayerManager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * Android AOA 协议管理类
 */
public final class AccessoryManager {

    // AOA 相关字符串
    public String manufacturer;
    public String model;
    public String description;
    public String version;
    public String uri;
    public String serial;
    public UsbManager usbManager;
    // AOA 设备管理
    public static final HashMap<Integer, MirrorSession> sessions = new HashMap<>();
    public ExecutorService executor;

    public AccessoryManager() {
        // The identification that initAccessory sends to a phone before it switches to AOA.
        manufacturer = "ex";
        model = "UsbMirror";
        description = "USB screen mirror receiver";
        version = "1.0";
        uri = "";
        serial = "1";
    }

    // 停止投屏
    public static void stopSession(int playerId) {
        // Only a running session is torn down: release the interface, close the connection, clear
        // the endpoints and the player flag, then set running false so that MirrorReadTask's loop
        // returns on its next pass. The player is told to stop and the entry is removed last. An
        // unknown or already stopped id does nothing.
        MirrorSession session = sessions.get(playerId);
        if (session != null && session.running) {
            if (session.connection != null) {
                session.connection.releaseInterface(session.usbInterface);
                session.connection.close();
                session.connection = null;
            }
            session.inEndpoint = null;
            session.outEndpoint = null;
            session.setPlayerCreated(false);
            session.running = false;
            ExPlayerManager.onStopMirrorPlayer(session.playerId);
            sessions.remove(playerId);
        }
    }

    /**
     * Same teardown as stopSession, but the key is recomputed from the device, so it matches only
     * while the device has the bus path and ids it had at connect time.
     */
    public static void stopSessionForDevice(UsbDevice device) {
        int playerId = UsbEventReceiver.usbSessionKey(device);
        MirrorSession session = sessions.get(playerId);
        if (session != null
                && session.running) {
            if (session.connection != null) {
                session.connection.releaseInterface(session.usbInterface);
                session.connection.close();
                session.connection = null;
            }
            session.inEndpoint = null;
            session.outEndpoint = null;
            session.setPlayerCreated(false);
            session.running = false;
            ExPlayerManager.onStopMirrorPlayer(session.playerId);
            // 移除
            sessions.remove(playerId);
        }
    }

    /**
     * Sends one identification string as vendor OUT request 52 with the string index in wIndex;
     * the bytes use the platform default charset, the timeout is 100 ms and the transfer result is
     * ignored.
     */
    public static void sendAccessoryString(UsbDeviceConnection connection, int index, String value) {
        byte[] bytes = value.getBytes();
        connection.controlTransfer(UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT, 52, 0, index, bytes, bytes.length, 100);
    }

    /**
     * Null arrays are skipped, so concatBytes(null, {1,2}, {3}) gives {1,2,3}; each call allocates
     * a new array and copies every input into it.
     */
    public static byte[] concatBytes(byte[]... byteArrays) {
        int totalLength = 0;
        // 计算总长度
        for (byte[] array : byteArrays) {
            if (array != null) {
                totalLength += array.length;
            }
        }
        // 创建结果数组
        byte[] result = new byte[totalLength];
        int currentPos = 0;
        // 复制数据
        for (byte[] array : byteArrays) {
            if (array != null) {
                System.arraycopy(array, 0, result, currentPos, array.length);
                currentPos += array.length;
            }
        }
        return result;
    }



}
