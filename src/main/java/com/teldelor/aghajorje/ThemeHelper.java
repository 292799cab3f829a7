/*
 * The colour is looked up by name at run time. An unknown name gives id 0, which getColor rejects
 * with Resources.NotFoundException.
 */
package com.teldelor.aghajorje;

import android.content.Context;

/** Looks up a named action bar style: the colour resource actionbar_&lt;name&gt;. */
final class ThemeHelper {

	int getStyle(Context context, String themeName)
	{
		return context.getResources().getColor(context.getResources().getIdentifier("actionbar_" + themeName, "color", context.getPackageName()));
	}
}
