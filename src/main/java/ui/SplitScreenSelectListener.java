/*
 * Stores the cell count for the chosen split-screen item and shows its label in SettingsActivity's
 * splitScreenView.
 */
package ui;

import android.content.DialogInterface;

import com.ex.app.SettingsActivity;

import util.Prefs;

/**
 * Item 0, 1 or 2 of the split-screen dialog stores 1, 4 or 9 cells.
 */
public final class SplitScreenSelectListener implements DialogInterface.OnClickListener {
    private static final int[] SCREEN_NUMBERS = {1, 4, 9};
    private static final String[] SCREEN_NAMES = {"单分屏", "四分屏", "九分屏"};

    public final SettingsActivity activity;

    public SplitScreenSelectListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The two arrays are parallel: index 1 stores 4 and shows the second label. An index
        // outside 0..2 throws.
        Prefs.putInt(activity, "device-screen-number", SCREEN_NUMBERS[which]);
        activity.splitScreenView.setText(SCREEN_NAMES[which]);
    }
}
