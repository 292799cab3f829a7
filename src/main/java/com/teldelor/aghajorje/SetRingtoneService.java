/*
 * Handles one intent at a time on the IntentService worker thread. It reads three extras named
 * with the NAME prefix. result starts as ERROR and becomes RINGTONE_SET only after the copy and
 * the setting both succeed, so any IOException or RuntimeException, including a missing
 * AUDIO_ITEM, ends in an ERROR broadcast.
 */
package com.teldelor.aghajorje;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager type): registers a sound with MediaStore in the shared Ringtones,
 * Notifications or Alarms folder, copies the asset at AUDIO_FOLDER/uri, or downloads the URL,
 * into it, and sets it with RingtoneManager.
 * Broadcasts RINGTONE_SET, or ERROR when a step fails.
 */
public class SetRingtoneService extends IntentService {

	private static final String NAME = "com.teldelor.aghajorje.SetRingtoneService.";

	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		AudioItem item = intent.getParcelableExtra(NAME + "AUDIO_ITEM");
		String folder = intent.getStringExtra(NAME + "AUDIO_FOLDER");
		// A missing type extra means a ringtone.
		int type = intent.getIntExtra(NAME + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String result = "ERROR";
		try
		{
			// Any type other than alarm or notification goes to the Ringtones folder.
			String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
			ContentValues values = new ContentValues();
			// Only the last path part is shown: "tracks/a.mp3" becomes "a.mp3".
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(item.getUri()).getName());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			// The folder is prefixed only when it is non-empty: folder "Audio73255" with uri
			// "a.mp3" opens "Audio73255/a.mp3". The source opens before the MediaStore insert, so
			// a missing source creates no entry.
			try (InputStream in = item.isAsset() ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri()) : new URL(item.getUri()).openStream())
			{
				Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				try (OutputStream out = getContentResolver().openOutputStream(uri))
				{
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; )
						out.write(buffer, 0, n);
				}
				// Runs only after the output stream is closed, so the whole sound has been written
				// before it becomes the default.
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				result = "RINGTONE_SET";
			}
		}
		catch (IOException | RuntimeException e)
		{
			e.printStackTrace();
		}
		// setPackage keeps the broadcast inside the app.
		sendBroadcast(new Intent(NAME + result).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()));
	}
}
