/*
 * Links the owner activity to the cache service: on connect it stores the service, marks it bound
 * and asks it to load a cache file, and on disconnect it clears the flag and notifies the owner.
 */
package com.teldelor.aghajorje;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio73255 owner;
    CacheServiceConnection(final Audio73255 main) { owner = main; }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // We've bound to AudioCacheService, cast the IBinder and get AudioCacheService instance
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.cacheBound = true;
        // This call comes after both fields are set, so the service reference is non-null here.
        owner.audioCacheService.requestLoad("Audio73255_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        owner.cacheBound = false;
        owner.onCacheServiceDisconnected();
    }
}
