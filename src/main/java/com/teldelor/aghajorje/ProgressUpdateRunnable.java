/*
 * Polls the Audio73256 service position into its seek bar and time label, and reposts
 * activity.progressRunnable after 1000 ms while the service is playing. Once playback stops, or if
 * service or seek bar is null, the chain ends until something posts it again.
 */
package com.teldelor.aghajorje;

/**
 * Updates the seek bar and current time, repeating every second while playing.
 */
final class ProgressUpdateRunnable implements Runnable {
    final Audio73256 activity;

    ProgressUpdateRunnable(Audio73256 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService == null) {
            return;
        }

        if (activity.seekBar == null) {
            return;
        }

        int currentPosition = activity.audioService.getPosition();

        // A position of -1 shows 0:00 instead of going through TimeFormat.
        if (currentPosition != -1) {
            activity.seekBar.setProgress(currentPosition);
            activity.setCurrentTime(TimeFormat.format(currentPosition));
        } else {
            activity.seekBar.setProgress(currentPosition);
            activity.setCurrentTime("0:00");
        }

        if (activity.audioService.isPlaying()) {
            activity.seekBar.postDelayed(activity.progressRunnable, 1000);
        }
    }
}
