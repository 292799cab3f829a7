/*
 * Holds the binding to the audio cache service. On connect it stores the service, sets cacheBound
 * and calls requestLoad with Audio73261_cache.dat. On disconnect it clears cacheBound and calls
 * onCacheDisconnected.
 */
package com.teldelor.aghajorje;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
   final Audio73261 player;

   CacheServiceConnection4(Audio73261 player) {
      this.player = player;
   }

   public final void onServiceConnected(ComponentName name, IBinder service) {
      // The binder must be a ServiceBinder wrapping an AudioCacheService, otherwise the casts
      // throw.
      this.player.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.player.cacheBound = true;
      this.player.audioCacheService.requestLoad("Audio73261_cache.dat");
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.player.cacheBound = false;
      this.player.onCacheDisconnected();
   }
}
