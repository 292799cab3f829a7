package com.teldelor.aghajorje;

import android.view.View;

/**
 * Toggles the visibility of the current time view.
 */
final class BlinkRunnable implements Runnable {
    final Audio73256 activity;

    BlinkRunnable(Audio73256 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // Each run flips blinkVisible, so successive runs alternate visible and invisible;
            // nothing happens while currentTimeView is null.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
