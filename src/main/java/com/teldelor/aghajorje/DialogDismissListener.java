package com.teldelor.aghajorje;

import android.content.DialogInterface;

/**
 * Clears the track info flag of Audio73255 when a dialog button is clicked.
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {
    final Audio73255 activity;

    DialogDismissListener(Audio73255 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, whatever value of which is passed.
        activity.showingTrackInfo = false;
    }
}
