/*
 * Refreshes the owner's seek bar and time label from the audio service's position, then schedules
 * another refresh one second later while playback continues.
 */
package com.teldelor.aghajorje;

final class ProgressUpdater implements Runnable {
    final Audio73255 owner;
    ProgressUpdater(final Audio73255 main) {
        owner = main;
    }

    @Override
    public final void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                final int position = owner.audioService.getPosition();
                // A position of -1 still goes to the seek bar unchanged, but the label shows
                // "0:00" instead of a formatted time.
                if (position != -1) {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime(TimeFormat.format(position));
                } else {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime("0:00");
                }
                // Re-run to update seek bar progress as long as media is playing
                if (owner.audioService.isPlaying()) {
                    // Posts owner.seekUpdater after 1000 ms, and once playback stops no further
                    // run is scheduled.
                    owner.seekBar.postDelayed(owner.seekUpdater, 1000);
                }
            } else {
            }
        }
    }
}
