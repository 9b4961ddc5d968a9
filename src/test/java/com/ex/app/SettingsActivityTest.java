/*
 * Checks the settings screen under Robolectric. Each test opens a fully set up SettingsActivity
 * and works its rows and dialogs as a user would. It then reads back both the labels shown and
 * what Prefs stored. Values written straight through Prefs are checked on a newly opened activity,
 * which reads them as it is set up.
 */
package com.ex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ex.cast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so its labels are
     * filled from the stored prefs before any check.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * AlertDialog buttons pass their clicks on as a handler message, so the main looper must be
     * idled before the listener has run.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStoredValuesAndVersionAndBackArrowCloses() {
        // This first activity only serves as a Context for writing prefs; the second one is the
        // activity that shows them.
        SettingsActivity activity = open();
        Prefs.putString(activity, "screen", "客厅");
        Prefs.putInt(activity, "device-screen-number", 9);
        Prefs.putInt(activity, "device-back-control", 1);

        activity = open();

        assertEquals("客厅", label(activity, R.id.tv_name));
        assertEquals("1.0", label(activity, R.id.tv_version));
        // A stored count of 9 shows as 九分屏, and a back-control value of 1 shows as 开.
        assertEquals("九分屏", label(activity, R.id.tv_split_screen_num));
        assertEquals("开", label(activity, R.id.tv_back_control_value));
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
        // The back arrow finishes with result code 3, not just a plain close.
        assertEquals(3, shadowOf(activity).getResultCode());
    }

    @Test
    public void renameStoresAndShowsNameAndCancelKeepsIt() {
        SettingsActivity activity = open();

        activity.findViewById(R.id.rl_device_name).performClick();
        // The rename dialog's custom view is the EditText itself, as the cast shows.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("会议室");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("会议室", label(activity, R.id.tv_name));
        assertEquals("会议室", Prefs.getString(activity, "screen"));

        activity.findViewById(R.id.rl_device_name).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("别的");
        // Cancelling must leave both the label and the stored name as they were, even though the
        // field was edited.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        assertEquals("会议室", label(activity, R.id.tv_name));
        assertEquals("会议室", Prefs.getString(activity, "screen"));
    }

    @Test
    public void splitScreenPickStoresCountAndShowsLabel() {
        SettingsActivity activity = open();
        // With no stored count the label is 单分屏, which matches the default of 1 read below.
        assertEquals("单分屏", label(activity, R.id.tv_split_screen_num));

        activity.findViewById(R.id.rl_split_screen).performClick();
        // The second list item maps to a count of 4; no idle follows, so the list's listener must
        // run within the click.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals("四分屏", label(activity, R.id.tv_split_screen_num));
        assertEquals(4, Prefs.getInt(activity, "device-screen-number", 1));
        // A newly opened activity shows the stored count, which proves it was persisted and not
        // only put on the label.
        assertEquals("四分屏", label(open(), R.id.tv_split_screen_num));
    }

    @Test
    public void backControlPickStoresZeroOrOneAndShowsLabel() {
        SettingsActivity activity = open();
        // With no stored value the label is 关, which matches the default of 0 read below.
        assertEquals("关", label(activity, R.id.tv_back_control_value));

        activity.findViewById(R.id.rl_back_control).performClick();
        // The second item turns the control on and stores 1; the first item, chosen next, stores
        // 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("开", label(activity, R.id.tv_back_control_value));
        assertEquals(1, Prefs.getInt(activity, "device-back-control", 0));

        activity.findViewById(R.id.rl_back_control).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("关", label(activity, R.id.tv_back_control_value));
        assertEquals(0, Prefs.getInt(activity, "device-back-control", 0));
    }
}
