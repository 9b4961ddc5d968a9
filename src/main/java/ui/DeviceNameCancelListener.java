/*
 * Dismisses the dialog it is attached to and does nothing else; nothing is saved.
 */
package ui;

import android.content.DialogInterface;

public final class DeviceNameCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
