/*
 * Handles binding to the audio cache service. On connect it stores the service, sets cacheBound
 * and requests a load of Audio73262_cache.dat. On disconnect it clears cacheBound and tells the
 * player through onCacheDisconnected.
 */
package com.teldelor.aghajorje;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyCacheServiceConnection implements ServiceConnection {
   final Audio73261 player;

   LegacyCacheServiceConnection(Audio73261 player) {
      this.player = player;
   }

   public final void onServiceConnected(ComponentName name, IBinder service) {
      // This throws unless the binder is a ServiceBinder whose service is an AudioCacheService.
      this.player.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.player.cacheBound = true;
      this.player.audioCacheService.requestLoad("Audio73262_cache.dat");
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.player.cacheBound = false;
      this.player.onCacheDisconnected();
   }
}
