/*
 * Stands in for the Android system under Robolectric. The constructor gives every MediaPlayer
 * source a fixed one-minute duration, marks external storage as mounted, creates one AudioService
 * and one AudioCacheService, and registers them so any bindService to them gets their binders. run
 * then drains the started-service queue and hands each intent to the matching service, or runs it
 * as an IntentService, idling the main looper between steps. runUntil repeats run until a
 * condition holds. Create a Host before opening any screen, so the bindings are in place when the
 * screens bind.
 */
package com.teldelor.aghajorje;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app under Robolectric: gives MediaPlayer its media, binds the
 * screens to the real services, delivers the intents they start, and lets background work end.
 */
final class Host {

	/**
	 * The services are created once per Host and bound to every screen, so tests read their state
	 * directly through these fields.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final AudioService audioService;
	final AudioCacheService cacheService;

	Host()
	{
		// Every data source reports 60000 ms and no preparation delay, which is why screens show a
		// 1:00 total.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		audioService = Robolectric.buildService(AudioService.class).create().get();
		cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
		ShadowApplication shadow = Shadows.shadowOf(app);
		ComponentName audio = new ComponentName(app, AudioService.class);
		// Bindings are matched per intent, so each action a screen binds AudioService with needs
		// its own entry.
		for (String action : new String[] { "com.teldelor.aghajorje.audio.action.START", audioService.getPlayAction() })
			shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, AudioService.class), audio, new ServiceBinder(audioService));
		shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class), new ComponentName(app, AudioCacheService.class), new ServiceBinder(cacheService));
	}

	/** Delivers every started service intent, then lets the main looper and background tasks settle. */
	void run() throws Exception
	{
		ShadowApplication shadow = Shadows.shadowOf(app);
		// Handles at most 50 intents per call, so a service that keeps starting work cannot hang a
		// test.
		for (int round = 0; round < 50; round++)
		{
			ShadowLooper.idleMainLooper();
			Intent started = shadow.getNextStartedService();
			if (started == null)
			{
				// An empty queue gets one short wait and another idle, so work posted from a
				// background thread can still start a service before run returns.
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
				if ((started = shadow.getNextStartedService()) == null)
					return;
			}
			Class<?> type = Class.forName(started.getComponent().getClassName());
			// Robolectric lists the intents of bindService here too; Android starts nothing for them.
			if (started.getAction() == null ? type == AudioCacheService.class : started.getAction().endsWith(".action.START"))
				continue;
			// round is passed as the startId, so each intent in one call gets a different id; any
			// other class is built and run as an IntentService for that intent.
			if (type == AudioService.class)
				audioService.onStartCommand(started, 0, round);
			else if (type == AudioCacheService.class)
				cacheService.onStartCommand(started, 0, round);
			else
				Robolectric.buildIntentService(type.asSubclass(IntentService.class), started).create().handleIntent();
		}
	}

	/** Runs until the condition holds, for at most five seconds. */
	void runUntil(BooleanSupplier condition) throws Exception
	{
		// The condition is checked before each round; 250 rounds with a 20 ms sleep give the
		// five-second bound.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
		{
			run();
			Thread.sleep(20);
		}
		// One more run whether the condition held or time ran out, so the work that made it true
		// is fully delivered.
		run();
	}
}
