/*
 * Mutable state of one Android mirror, shared by MirrorConnectTask, MirrorReadTask and the stop
 * methods; running keeps the read loop alive, and playerCreated records whether the player start
 * call has been made.
 */
package usb.mirror;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

public final class MirrorSession {
    public UsbDeviceConnection connection;
    public UsbInterface usbInterface;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;
    public boolean running;
    public int playerId;

    public boolean playerCreated = false;

    public MirrorSession() {
    }

    public void setPlayerCreated(boolean playerCreate) {
        Log.i("usbEntity", "setPlayerCreate::" +  playerCreate);
        this.playerCreated = playerCreate;
    }
}
