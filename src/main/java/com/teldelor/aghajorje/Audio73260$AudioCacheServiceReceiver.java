/*
 * BroadcastReceiver that holds an Audio73260 reference; its onReceive ignores every intent, so
 * receiving a broadcast has no effect.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73260$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio73260 audioActivity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
