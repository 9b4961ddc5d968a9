/*
 * Reads the mirror stream of one session in a loop and turns it into player calls. Each bulk read
 * is one chunk: its first byte picks video (0) or audio (1), and its second byte, when 1, ends a
 * unit. Chunks accumulate until that end flag arrives, and the whole unit is then handed to
 * ExPlayerManager. The loop returns once the session stops running, and it stops the session
 * itself if the connection is gone.
 */
package usb.mirror;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import com.ex.media.ExPlayerManager;

/**
 * mirror 投屏数据读取任务
 */
public final class MirrorReadTask implements Runnable {
    public final AccessoryManager manager;
    public final MirrorSession session;
    public final UsbDevice device;
    public final byte[] buffer;
    public final String name;

    public MirrorReadTask(AccessoryManager manager, MirrorSession session, UsbDevice device, byte[] buffer, String name) {
        this.manager = manager;
        this.session = session;
        this.device = device;
        this.buffer = buffer;
        this.name = name;
    }

    @Override
    public void run() {

        // Pending video and audio bytes of the unit being built; the frame size stays at 1920 by
        // 1080 for every player call.
        byte[] aBytes = new byte[0];
        byte[] vBytes = new byte[0];
        int width = 1920;
        int height = 1080;
        int rotate = 0;
        int lastRotate = rotate;
        while (true) {
            // stopSession sets running false after closing the connection, so this is the normal
            // way out, and it returns without calling stop again.
            if (session == null || !session.running) {
                return;
            }

            if(session.outEndpoint == null) {
                continue;
            }
            UsbEndpoint inEndpoint = session.inEndpoint;
            if (inEndpoint == null) {
                continue;
            }
            UsbDeviceConnection connection = session.connection;
            if (connection == null) {
                Log.e("AndroidUsbMirror", "usbEntity.getUsbDeviceConnection is null.");
                break;
            }

            // Waits up to 5000 ms; a timeout or an error gives zero or less, and the loop simply
            // tries again.
            int bytesRead = connection.bulkTransfer(inEndpoint, buffer, buffer.length, 5000);
            if (bytesRead > 0) {
                // The player is started on the first chunk that carries data, not when the session
                // is created.
                if (!session.playerCreated) {
                    ExPlayerManager.onStartMirrorPlayer(session.playerId, session.playerId + "", "usb_android", name, rotate, width, height);
                    session.setPlayerCreated(true);
                    Log.i("usbEntity", "setPlayerCreate::" +  session.playerCreated);
                }

                // Video chunk: byte 1 is the end flag, byte 2 is the rotation code and the payload
                // starts at byte 3. Codes map 0 to 0, 1 to 90 and 3 to 270 degrees; any other code
                // gives 0. Example: 1000 bytes read with header 0,1,1 append 997 bytes, and flag 1
                // ends the frame. Code 1 differs from the last code 0, so a rotate to 90 is sent
                // before the frame.
                if (buffer[0] == 0 && bytesRead >= 3) { // video
                    Log.d("AndroidUsbMirror", "get size::" + bytesRead);
                    rotate = buffer[2];
                    byte[] data = new byte[bytesRead - 3];
                    System.arraycopy(buffer, 3, data, 0, data.length);
                    int i_rotate = 0;
                    switch(rotate){
                        case 0: i_rotate = 0; break;
                        case 1: i_rotate = 90; break;
                        case 3: i_rotate = 270; break;
                        default: break;
                    }
                    vBytes = AccessoryManager.concatBytes(vBytes, data);
                    // 头部标志 0x01
                    if (buffer[1] == 1) {
                        // Rotation is reported only when a frame ends, so only the final chunk's
                        // code counts for that frame.
                        if (rotate != lastRotate) {
                            ExPlayerManager.onRotateMirrorVideo(session.playerId, i_rotate, width, height);
                            lastRotate = rotate;
                        }
                        ExPlayerManager.onMirrorVideoData(session.playerId, vBytes, vBytes.length, 0L, i_rotate, width, height);
                        vBytes = new byte[0];
                    }
                } else if (buffer[0] == 1 && bytesRead >= 2) { // audio
                    byte[] data = new byte[bytesRead - 2];
                    System.arraycopy(buffer, 2, data, 0, data.length);
                    aBytes = AccessoryManager.concatBytes(aBytes, data);
                    if (buffer[1] == 1) {
                        ExPlayerManager.onMirrorAudioData(session.playerId, aBytes, aBytes.length, 0L);
                        aBytes = new byte[0];
                    }
                }
            }
        }

        // Reached only through the break on a null connection while running is still true, so
        // stopSessionForDevice finds the session and tears it down.
        manager.stopSessionForDevice(device);
    }
}
