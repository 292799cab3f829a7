package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts; onReceive ignores both arguments.
 */
public class Audio73257$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio73257 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are not acted on by this screen.
	}
}
