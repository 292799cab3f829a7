package com.teldelor.aghajorje;

import android.content.DialogInterface;

/**
 * Cancels the running track info task of Audio73255 when its dialog is cancelled.
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio73255 activity;

    CancelTaskListener(Audio73255 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, cancelling does nothing, and dialog 3 is left in place.
        if (activity.trackInfoTask != null) {
            // The task is cancelled before the views are updated and the task reset.
            activity.trackInfoTask.cancel(true);
            activity.updateTrackInfoViews();
            activity.resetTrackInfoTask();
            activity.removeDialog(3);
        }
    }
}
