package com.teldelor.aghajorje;

import android.content.DialogInterface;

/**
 * Clears the track info flag of Audio73256 when a dialog button is clicked.
 */
final class PlayerDialogDismissListener implements DialogInterface.OnClickListener {
    final Audio73256 activity;

    PlayerDialogDismissListener(Audio73256 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, whatever value of which is passed, so every button behaves
        // alike.
        activity.showingTrackInfo = false;
    }
}
