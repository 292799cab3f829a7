/*
 * Service that writes a parcelled download cache map to a private app file in AudioCacheMap's
 * binary format, then broadcasts the outcome to this app's package only.
 */
package com.teldelor.aghajorje;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/** Writes the cache map (extra AUDIO_CACHE) to the app file FILENAME; answers SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {

	private static final String EXTRA = "com.teldelor.aghajorje.extra.";

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra(EXTRA + "FILENAME");
		AudioCacheMap map = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
		String result = "ERROR";
		// Without an AUDIO_CACHE extra no file is opened and ERROR is sent.
		if (map != null)
		{
			// MODE_PRIVATE without append replaces any earlier file of that name; SAVED is set
			// only after writeTo returns.
			try (DataOutputStream out = new DataOutputStream(openFileOutput(filename, MODE_PRIVATE)))
			{
				map.writeTo(out);
				result = "SAVED";
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		sendBroadcast(new Intent("com.teldelor.aghajorje.AudioCacheSaver.broadcast." + result).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()).putExtra(EXTRA + "FILENAME", filename));
	}
}
