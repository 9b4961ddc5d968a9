/*
 * Receives USB attach, detach and permission broadcasts and routes each device either to the
 * Android accessory path or to the Ios path. On attach it asks for permission if needed. With
 * permission, an Ios device starts IosUsbMirror directly, while any other device is switched to
 * accessory mode by initAccessory (skipped for vendor 0x18D1), and a MirrorConnectTask is queued
 * one second later. A granted permission result makes the same choice, but it queues the connect
 * task at once and only when no session exists for the key. On detach the matching session is
 * stopped; init must run before these paths, and onReceive calls it on the first attach if it has
 * not run.
 */
package usb.mirror;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.ex.media.ExPlayerManager;
import com.ex.usbmirror.IosUsbMirror;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

/**
 * Usb  管理类
 */
public final class UsbEventReceiver extends BroadcastReceiver {

    public UsbManager usbManager;
    /**
     * The last attached device; it is used when a permission result carries no device, and it is
     * cleared when that device detaches.
     */
    public UsbDevice pendingDevice;
    public Context context;
    public IosUsbMirror iosMirror;
    public AccessoryManager manager;
    /**
     * Passed on to IosUsbMirror and kept for the lazy init in onReceive.
     */
    public Integer mirrorId = null;
    /**
     * Builds a fresh AccessoryManager whose six-thread pool is shared by connect and read tasks,
     * so at most six run at once and each live read task holds one thread. It then creates and
     * starts the Ios mirror with the same context, UsbManager and id.
     */
    public void init(Context context, Integer id) {
        this.context = context;
        this.mirrorId = id;

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        manager = new AccessoryManager();
        manager.usbManager = usbManager;
        if(manager.executor != null) {
            manager.executor.shutdown();
            manager.executor = null;
        }
        manager.executor = Executors.newFixedThreadPool(6);
        iosMirror = new IosUsbMirror();
        iosMirror.context = context;
        iosMirror.usbManager = usbManager;
        iosMirror.mirrorId = id;
        iosMirror.start(0);
    }

    /**
     * 单例
     */
    public static UsbEventReceiver getInstance() {
        // Created on the first call and kept in the static field below.
        if (instance == null) {
            instance = new UsbEventReceiver();
        }
        return instance;
    }

    public static UsbEventReceiver instance;

    public static boolean isIosDevice(UsbDevice device) {
        if(device == null) {
            return false;
        }
        // Matches two exact product names only; a null device or a null name gives false.
        if("iPhone".equals(device.getProductName()) || "iPad".equals(device.getProductName())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the protocol query moved at least one byte and the start request was sent.
     * It returns false when the open failed or the query returned zero or less. The connection is
     * closed in both cases where it was opened.
     */
    public boolean initAccessory(UsbDevice device) {
        int r = -1;

        UsbDeviceConnection connection = manager.usbManager.openDevice(device);
        if (connection == null) {
            Log.e("AndroidUsbMirror", "请连接USB");
        }else{

            // 获取 AOA 协议协议版本
            byte[] buffer = new byte[16];
            // r is the byte count of the transfer, or negative on failure; the version bytes left
            // in buffer are not read.
            r = connection.controlTransfer(UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_IN, 51, 0, 0, buffer, 16, 100);
            Log.i("AndroidUsbMirror",  "Support version : " + r);

            if(r > 0) {
                // 发送 AOA 协议相关配置
                AccessoryManager.sendAccessoryString(connection, 0, manager.manufacturer);
                AccessoryManager.sendAccessoryString(connection, 1, manager.model);
                AccessoryManager.sendAccessoryString(connection, 2, manager.description);
                AccessoryManager.sendAccessoryString(connection, 3, manager.version);
                AccessoryManager.sendAccessoryString(connection, 4, manager.uri);
                AccessoryManager.sendAccessoryString(connection, 5, manager.serial);

                // 启动 AOA 协议
                connection.controlTransfer(UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT, 53, 0, 0, new byte[] {}, 0, 100);
                connection.close();

                Log.i("AndroidUsbMirror", "initAccessory success");

            }else{
                Log.e("AndroidUsbMirror", "设备不支持AOA");
                connection.close();
                r = -1;
            }
        }

        return r != -1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The whole permission branch runs under the receiver's lock.
        if (ACTION_USB_PERMISSION.equals(action)){
            synchronized (this) {
                boolean hasPermission  = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (hasPermission) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {

                        // A device that answers the accessory query is queued for connection right
                        // away, and only if no session exists under its key; otherwise an Ios
                        // device starts mirroring unless its session already exists.
                        boolean isAccessoryDevice = initAccessory(device);

                        if (isAccessoryDevice) {

                            int playId = usbSessionKey(device);

                            MirrorSession session = AccessoryManager.sessions.get(playId);
                            if (session == null) {
                                manager.executor.execute(new MirrorConnectTask(manager, playId, device));
                            }

                        }else{
                            // 其他类型usb mirror 处理
                            if(isIosDevice(device)) {
                                IosMirrorSession session =  IosUsbMirror.sessions.get(iosSessionKey(device));
                                if (session == null){
                                    iosMirror.startMirror(device, iosSessionKey(device));
                                }
                            }
                        }

                    }
                } else {
                    // The result may come without its extras; the last attached device is then
                    // tried if it has permission.
                    if(pendingDevice != null && usbManager.hasPermission(pendingDevice)) {
                        boolean isAccessoryDevice = initAccessory(pendingDevice);
                        if (isAccessoryDevice) {

                            int playId = usbSessionKey(pendingDevice);

                            MirrorSession session = AccessoryManager.sessions.get(playId);
                            if (session == null) {
                                manager.executor.execute(new MirrorConnectTask(manager, playId, pendingDevice));
                            }
                        }else{
                            // 其他类型usb mirror 处理
                            if(isIosDevice(pendingDevice)) {
                                IosMirrorSession session =  IosUsbMirror.sessions.get(iosSessionKey(pendingDevice));
                                if (session == null){
                                    iosMirror.startMirror(pendingDevice, iosSessionKey(pendingDevice));
                                }
                            }
                        }
                    }
                }
            }
        }

        // Every action reaches this point, the permission action included; that action matches
        // neither branch below, so nothing more happens for it.
        Log.e("ex", "usb action ::" + action);

        // Usb 设备连接后自动初始化为 AOA
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
        {
            if(usbManager == null) {
                // Lazy setup for an attach that arrives before init was called.
                init(context, mirrorId);
            }
            // 请求权限
            pendingDevice = device;
            // The request's PendingIntent is an immutable broadcast of ACTION_USB_PERMISSION,
            // which is handled by the branch above.
            if (!usbManager.hasPermission(device)) {
                // Use BroadcastReceiver for async callback
                Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
                permissionIntent.putExtra(USB_PERMISSION_DEVICE, device);
                PendingIntent permissionPendingIntent = PendingIntent.getBroadcast(this.context, 0, permissionIntent, PendingIntent.FLAG_IMMUTABLE);
                usbManager.requestPermission(device, permissionPendingIntent);
            } else {

                // With permission already held, the choice is made at once: Ios first, then vendor
                // 0x18D1, which skips the handshake because || stops there, then any device that
                // accepts initAccessory.
                if(isIosDevice(device)) {
                    iosMirror.startMirror(device, iosSessionKey(device));

                }else if(device.getVendorId() == 0x18D1
                        || initAccessory(device)
                ) {


                    int playId = usbSessionKey(device);

                    // 切换 AOA 需要设备声明的时间
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {

                            // MirrorConnectTask checks vendor and product ids itself, so a device
                            // that is not in accessory mode by then yields no session.
                            manager.executor.execute(new MirrorConnectTask(manager, playId, device));

                        }
                    },1000);


                }
            }
        }
        else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
        {
            // Same teardown as IosStopTask, plus closing the connection first; the bus and address
            // come from the device path.
            if(isIosDevice(device)) {
                String[] str = device.getDeviceName().split("/");
                int bus = Integer.parseInt(str[str.length - 2]);
                int address = Integer.parseInt(str[str.length - 1]);
                int sessionId = iosSessionKey(device);
                HashMap<Integer, IosMirrorSession> iosSessions = IosUsbMirror.sessions;
                IosMirrorSession session = iosSessions.get(sessionId);
                if (session != null) {
                    UsbDeviceConnection connection = session.connection;
                    if (connection != null) {
                        connection.close();
                        session.connection = null;
                    }
                    IosUsbMirror.usbRemove(bus, address, sessionId);
                    Thread thread = session.thread;
                    if (thread != null) {
                        thread.interrupt();
                    }
                    iosSessions.remove(sessionId);
                    ExPlayerManager.onStopMirrorPlayer(sessionId);
                }

            }else if(device.getVendorId() == 0x18D1) {

                // Only vendor 0x18D1 devices are stopped here; the key is recomputed from the
                // detached device.
                manager.stopSessionForDevice(device);

            }

            // Clearing it keeps the permission fallback from using a device that is gone.
            if(device.equals(pendingDevice)) {
                pendingDevice = null;
            }
        }

    }

    /**
     * The same action string builds the permission request and identifies its result in onReceive.
     */
    public static final String ACTION_USB_PERMISSION = "com.ex.usbmirror.USB_PERMISSION";

    /**
     * Extra key under which the requested device is attached to the permission intent.
     */
    private static final String USB_PERMISSION_DEVICE = "usb_device";

    /**
     * Sum of vendor id, bus times 256, address and product id. Example: /dev/bus/usb/001/002 with
     * vendor 100 and product 200 gives 100+256+2+200 = 558. Must equal the playerId MirrorConnectTask
     * stores.
     */
    public static int usbSessionKey(UsbDevice device) {
        int result = device.getVendorId();
        String deviceName = device.getDeviceName(); // /dev/bus/usb/001/002;
        String[] str = deviceName.split("/");
        // Path segments are parsed as decimal, so 001 gives 1.
        int bus = Integer.parseInt(str[str.length - 2]);
        result += bus << 8;

        int address = Integer.parseInt(str[str.length - 1]);
        result += address;

        int productId = device.getProductId();
        result += productId;
        return result;
    }

    /**
     * The vendor id goes in the upper 16 bits, the bus in the next 8 and the address in the low 8.
     * Example: bus 1, address 2, vendor 1 gives 65536+256+2 = 65794.
     */
    public static int iosSessionKey(UsbDevice device) {
        String deviceName = device.getDeviceName(); // /dev/bus/usb/001/002;
        String[] str = deviceName.split("/");
        int bus = Integer.parseInt(str[str.length - 2]);
        int address = Integer.parseInt(str[str.length - 1]);
        int vendorId = device.getVendorId();
        // The three fields stay apart only while the bus and the address are below 256.
        return (bus << 8) + address + (vendorId << 16);
    }

}
