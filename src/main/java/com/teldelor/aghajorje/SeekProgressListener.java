/*
 * Reacts only to user drags while an audio service is bound: playback is moved only when the
 * activity is playing its own playlist, yet the time label tracks the thumb in every such case.
 */
package com.teldelor.aghajorje;

import android.widget.SeekBar;

/**
 * Seeks playback and updates the current time when the user moves the seek bar.
 */
final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio73255 activity;

    SeekProgressListener(Audio73255 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }

            activity.setCurrentTime(TimeFormat.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
