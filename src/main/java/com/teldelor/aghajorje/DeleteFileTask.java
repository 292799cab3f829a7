/*
 * Runs File.delete on an AsyncTask worker and hands the boolean result to a DeleteCallback on the
 * UI thread.
 */
package com.teldelor.aghajorje;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a cached file off the UI thread, then tells its callback whether it went. */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {

	private final DeleteCallback callback;

	DeleteFileTask(DeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		// Only the first path is used; a missing file or a failed delete gives false.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		callback.onDeleted(deleted);
	}
}
