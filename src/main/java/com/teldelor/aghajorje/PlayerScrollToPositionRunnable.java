package com.teldelor.aghajorje;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info view.
 */
final class PlayerScrollToPositionRunnable implements Runnable {
    final Audio73256 activity;
    final ScrollView scrollView;

    PlayerScrollToPositionRunnable(Audio73256 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The horizontal offset is always 0; only the saved scrollY is applied.
        scrollView.scrollTo(0, activity.scrollY);
    }
}
