/*
 * Binds an Audio73256 to its cache service: on connect it stores the service, sets cacheBound and
 * asks the service to load the activity's cache file; on disconnect it clears cacheBound and the
 * activity's pending cache.
 */
package com.teldelor.aghajorje;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for Audio Cache Service.
 */
final class CacheServiceConnection2 implements ServiceConnection {

    final Audio73256 activity;

    CacheServiceConnection2(Audio73256 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className,
        IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.cacheService = (AudioCacheService) binder.getService();
        activity.cacheBound = true;
        activity.cacheService.requestLoad("Audio73256_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        activity.cacheBound = false;
        activity.clearPendingCache();
    }
}
