package com.teldelor.aghajorje;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info view.
 */
final class ScrollToPositionRunnable implements Runnable {
    final Audio73255 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio73255 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The horizontal offset is always 0; only the saved trackInfoScrollY is applied.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
