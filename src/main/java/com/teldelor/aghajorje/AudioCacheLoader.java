/*
 * Service that reads the download cache map from a private app file and broadcasts it, to this
 * app's package only, as LOADED or ERROR with the file name attached.
 */
package com.teldelor.aghajorje;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the app file FILENAME; answers LOADED with it (extra AUDIO_CACHE), an
 * empty map when there is no such file yet, or ERROR when it cannot be read.
 */
public class AudioCacheLoader extends IntentService {

	private static final String EXTRA = "com.teldelor.aghajorje.extra.";

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra(EXTRA + "FILENAME");
		AudioCacheMap map = null;
		try (DataInputStream in = new DataInputStream(openFileInput(filename)))
		{
			map = AudioCacheMap.readFrom(in);
		}
		catch (FileNotFoundException e)
		{
			// A missing file is treated as a first run and yields an empty map, not an error; this
			// catch must come before the wider IOException.
			map = new AudioCacheMap();
		}
		catch (IOException | IllegalArgumentException e)
		{
			// An IllegalArgumentException comes from an unknown cache state name in the file; both
			// failures leave map null, which selects ERROR.
			e.printStackTrace();
		}
		Intent answer = new Intent("com.teldelor.aghajorje.AudioCacheLoader.broadcast." + (map == null ? "ERROR" : "LOADED"));
		answer.addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()).putExtra(EXTRA + "FILENAME", filename);
		if (map != null)
			answer.putExtra(EXTRA + "AUDIO_CACHE", map);
		sendBroadcast(answer);
	}
}
