/*
 * Handles seek bar changes only when they come from the user and a playback service is bound. It
 * calls seekTo only while isPlaybackActive is true, but it always updates the time label from the
 * dragged progress using TimeFormat.
 */
package com.teldelor.aghajorje;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {
   final Audio73261 player;

   SeekListener2(Audio73261 player) {
      this.player = player;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser && this.player.audioService != null) {
         if (this.player.isPlaybackActive()) {
            this.player.audioService.seekTo(progress);
         }

         // The label updates even when no seek is sent, so it can show a time that playback has
         // not reached.
         Audio73261 activity = this.player;
         String time = TimeFormat.format(progress);
         activity.setCurrentTime(time);
      }

   }

   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
