/*
 * Saves the chosen item of a dialog as its index under "device-back-control" and shows the
 * matching label in SettingsActivity's backControlView.
 */
package ui;

import android.content.DialogInterface;

import com.ex.app.SettingsActivity;

import util.Prefs;

/**
 * Item 0 turns back control off (0), item 1 turns it on (1).
 */
public final class BackControlSelectListener implements DialogInterface.OnClickListener {
    private static final String[] BACK_CONTROL_NAMES = {"关", "开"};

    public final SettingsActivity activity;

    public BackControlSelectListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is stored as is and also indexes the label array, so it must be 0 or 1; any other
        // index throws.
        Prefs.putInt(activity, "device-back-control", which);
        activity.backControlView.setText(BACK_CONTROL_NAMES[which]);
    }
}
