package com.teldelor.aghajorje;

import android.widget.Toast;

/**
 * Removes the track info dialog and shows an error toast.
 */
final class PlayerTrackInfoErrorRunnable implements Runnable {
    final Audio73256 activity;

    PlayerTrackInfoErrorRunnable(Audio73256 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only dialog 3 is removed; the task is not reset and dialog 2 is not shown.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }
}
