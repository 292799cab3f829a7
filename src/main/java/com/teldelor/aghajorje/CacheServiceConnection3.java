package com.teldelor.aghajorje;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioCacheService.
 */
final class CacheServiceConnection3 implements ServiceConnection {

	final Audio73257 player;

	CacheServiceConnection3(final Audio73257 player) {
		this.player = player;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Save service instance to local variable and update bound status flag
		player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// requestLoad names this activity's own cache file; CacheServiceConnectionAlt loads a
		// separate one.
		player.cacheBound = true;
		
		// Fire off request to load the cache
		player.cacheService.requestLoad("Audio73257_cache.dat");
		
	}

	/**
	 * Only cacheBound is cleared; cacheService keeps the last instance.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Clear local state variables
		player.cacheBound = false;
		
		player.onCacheServiceDisconnected();
		
	}

}
