package com.teldelor.aghajorje;

import android.content.Context;
import android.content.Intent;

/** The share item's provider; the screens call its setters by their short names. */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

	public ShareActionProvider(Context context)
	{
		super(context);
	}

	void a(String shareHistoryFileName)
	{
		setShareHistoryFileName(shareHistoryFileName);
	}

	void a(Intent shareIntent)
	{
		setShareIntent(shareIntent);
	}
}
