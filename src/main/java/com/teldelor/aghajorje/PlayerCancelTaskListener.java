package com.teldelor.aghajorje;

import android.content.DialogInterface;

/**
 * Cancels the running track info task of Audio73256 when its dialog is cancelled.
 */
final class PlayerCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio73256 activity;

    PlayerCancelTaskListener(Audio73256 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, cancelling does nothing, and dialog 3 is left in place.
        if (activity.infoTask != null) {
            // The task is cancelled before the views are updated and the task reset.
            activity.infoTask.cancel(true);
            activity.updateTrackInfoViews();
            activity.resetTrackInfoTask();
            activity.removeDialog(3);
        }
    }
}
