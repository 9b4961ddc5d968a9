/*
 * Handles the confirm button of the player screen's exit dialog: it asks every player in
 * MainActivity's list to stop, then finishes the player screen.
 */
package ui;

import android.content.DialogInterface;

import com.ex.app.MainActivity;
import com.ex.app.PlayerActivity;
import com.ex.media.ExPlayer;

/**
 * Exit confirmed: every cast is stopped and the player screen closes.
 */
public final class ExitConfirmListener implements DialogInterface.OnClickListener {
    public final PlayerActivity activity;

    public ExitConfirmListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The copy-on-write list lets players leave it while they stop without breaking this loop.
        for (ExPlayer player : MainActivity.instance.exPlayers) {
            player.stop();
        }
        activity.finish();
    }
}
