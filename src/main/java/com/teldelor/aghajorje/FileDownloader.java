/*
 * Runs download requests one at a time on the IntentService worker, copying the HTTP body to a
 * ".part" file beside the target and renaming it into place when complete. Each outcome goes out
 * as a package-limited broadcast from answer() carrying FROM_URI. Cancels skip the queue and mark
 * the URL in a shared set that the copy loop checks between buffers.
 */
package com.teldelor.aghajorje;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH with the given Accept header, refusing the UNACCEPTABLE_MIME_TYPES.
 * Broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED (after an action.CANCEL for that URL) or
 * ERROR with an ERROR_MESSAGE.
 */
public class FileDownloader extends IntentService {

	private static final String EXTRA = "com.teldelor.aghajorje.extra.";
	private static final String CANCEL = "com.teldelor.aghajorje.FileDownloader.action.CANCEL";

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, so the set is
	 * synchronized.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader()
	{
		super("FileDownloader");
	}

	/** A cancel is taken at once, while a download runs on the worker thread. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && CANCEL.equals(intent.getAction()))
		{
			cancelled.add(intent.getStringExtra(EXTRA + "FROM_URI"));
			return START_NOT_STICKY;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String from = intent.getStringExtra(EXTRA + "FROM_URI");
		String to = intent.getStringExtra(EXTRA + "TO_PATH");
		// Clears a cancel left from before this request, so only a cancel arriving during this
		// download stops it.
		cancelled.remove(from);
		File target = new File(to);
		// Without OVERWRITE an existing target counts as done, and DOWNLOADED is sent with no
		// network access.
		if (!intent.getBooleanExtra(EXTRA + "OVERWRITE", false) && target.exists())
		{
			sendBroadcast(answer("DOWNLOADED", from).putExtra(EXTRA + "TO_PATH", to).putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false)));
			return;
		}
		// A partial download never sits at the final path.
		File part = new File(to + ".part");
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
			if (accept != null)
				connection.setRequestProperty("Accept", accept);
			try
			{
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
				// Keeps only the media type, e.g. "audio/mpeg; charset=x" becomes "audio/mpeg".
				String type = connection.getContentType() == null ? "" : connection.getContentType().split(";")[0].trim();
				ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
				if (refused != null && refused.contains(type))
					throw new IOException("Not a track: " + type);
				part.getParentFile().mkdirs();
				sendBroadcast(answer("DOWNLOADING", from).putExtra(EXTRA + "TO_PATH", to));
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part))
				{
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; )
					{
						// remove both tests and consumes the cancel; out is closed before the part
						// file is deleted.
						if (cancelled.remove(from))
						{
							out.close();
							part.delete();
							sendBroadcast(answer("CANCELLED", from));
							return;
						}
						out.write(buffer, 0, n);
					}
				}
			}
			finally
			{
				connection.disconnect();
			}
			// Runs after disconnect; a failed rename is reported as ERROR like other I/O failures.
			if (!part.renameTo(target))
				throw new IOException("Cannot write " + to);
			sendBroadcast(answer("DOWNLOADED", from).putExtra(EXTRA + "TO_PATH", to).putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false)));
		}
		catch (IOException e)
		{
			part.delete();
			// A non-OK reply gives a message such as "404 Not Found", built from the code and the
			// response message.
			sendBroadcast(answer("ERROR", from).putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage()));
		}
	}

	private Intent answer(String what, String from)
	{
		// setPackage keeps the broadcast inside this app.
		return new Intent("com.teldelor.aghajorje.FileDownloader.broadcast." + what).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()).putExtra(EXTRA + "FROM_URI", from);
	}
}
