/*
 * Toggles the owner's current-time view between visible and invisible on each run, making it blink
 * when run repeatedly.
 */
package com.teldelor.aghajorje;

import android.view.View;

final class BlinkTask implements Runnable {
    final Audio73255 owner;
    BlinkTask(final Audio73255 main) {
        owner = main;
    }

    @Override
    public final void run() {
        if (owner.currentTimeView != null) {
            if (owner.blinkVisible) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping the flag after applying it means the next run shows the opposite state.
            owner.blinkVisible = !owner.blinkVisible;
        }
    }
}
