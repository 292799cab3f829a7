package com.teldelor.aghajorje;

import android.content.DialogInterface;

/**
 * Clears the track info flag of Audio73256 when the dialog is cancelled.
 */
final class PlayerPlaybackCancelListener implements DialogInterface.OnCancelListener {
    final Audio73256 activity;

    PlayerPlaybackCancelListener(Audio73256 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling clears the flag that is set to true just before dialog 2 is shown.
        activity.showingTrackInfo = false;
    }
}
