/*
 * Copies the text of its EditText into settings under "screen" and onto SettingsActivity's
 * deviceNameView. Prefs.putString uses apply, so the label is updated without waiting for the disk
 * write.
 */
package ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ex.app.SettingsActivity;

import util.Prefs;

/**
 * Stores the typed device name under "screen" and shows it on the settings screen.
 */
public final class DeviceNameConfirmListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final EditText editText;

    public DeviceNameConfirmListener(SettingsActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Read when the button is pressed, so the value is what the field holds at that moment.
        String name = editText.getText().toString();
        Prefs.putString(activity, "screen", name);
        activity.deviceNameView.setText(name);
    }
}
