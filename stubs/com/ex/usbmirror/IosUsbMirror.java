/*
 * Stand-in for the iOS USB mirroring protocol (not rebuilt): startMirror opens the device, records
 * its session and, on the session's worker thread, starts a mirror player that lives until the
 * worker is interrupted. usbRemove records the bus and address of each device it is told is gone.
 */
package com.ex.usbmirror;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.ex.media.ExPlayerManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import usb.mirror.IosMirrorSession;

public final class IosUsbMirror {
    public static final HashMap<Integer, IosMirrorSession> sessions = new HashMap<>();
    /** "bus/address" of each device passed to usbRemove. */
    public static final List<String> removedDevices = new CopyOnWriteArrayList<>();

    public Context context;
    public UsbManager usbManager;
    public Integer mirrorId;

    /** Starts the protocol's device service; this stand-in has none, each mirror runs on its own worker. */
    public void start(int flags) {
    }

    public void startMirror(final UsbDevice device, final int sessionId) {
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            return;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ExPlayerManager.onStartMirrorPlayer(sessionId, String.valueOf(sessionId), "usb_ios",
                        device.getProductName(), 0, 1080, 1920);
                try {
                    while (true) {
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException ignored) {
                }
            }
        }, "ios-mirror-" + sessionId);
        sessions.put(sessionId, new IosMirrorSession(worker, connection, device));
        worker.start();
    }

    public static void usbRemove(int bus, int address, int sessionId) {
        removedDevices.add(bus + "/" + address);
    }
}
