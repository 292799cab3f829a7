package com.teldelor.aghajorje;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioCacheService.
 */
final class CacheServiceConnectionAlt implements ServiceConnection {

	final Audio73260 player;

	CacheServiceConnectionAlt(final Audio73260 player) {
		this.player = player;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Save service instance to local variable and update bound status flag
		player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// requestLoad names this activity's own cache file, separate from the one
		// CacheServiceConnection3 loads.
		player.cacheBound = true;
		
		// Fire off request to load the cache
		player.audioCacheService.requestLoad("Audio73260_cache.dat");
		
	}

	/**
	 * Only cacheBound is cleared; audioCacheService keeps the last instance.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Clear local state variables
		player.cacheBound = false;
		
		player.onCacheServiceDisconnected();
		
	}

}
