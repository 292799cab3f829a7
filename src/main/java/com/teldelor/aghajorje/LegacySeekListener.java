/*
 * Seek bar listener for an Audio73260 screen. It reacts only to user drags while a service is
 * bound: it seeks only if isPlayingPlaylist is true, but the time label follows the thumb either
 * way.
 */
package com.teldelor.aghajorje;

import android.widget.SeekBar;

final class LegacySeekListener implements SeekBar.OnSeekBarChangeListener {
   final Audio73260 player;

   LegacySeekListener(Audio73260 player) {
      this.player = player;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser && player.audioService != null) {
         if (player.isPlayingPlaylist()) {
            player.audioService.seekTo(progress);
         }

         // The progress value is formatted by TimeFormat in the same units as seekTo.
         player.setCurrentTime(TimeFormat.format(progress));
      }

   }

   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
