/*
 * A static wrapper over Android's Color.parseColor; the private constructor stops instances.
 */
package com.teldelor.aghajorje;

import android.graphics.Color;

final class ColorUtil {

	private ColorUtil()
	{
	}

	/** "#rrggbb" or "#aarrggbb"; throws IllegalArgumentException otherwise. */
	static int parseColor(String color)
	{
		return Color.parseColor(color);
	}
}
