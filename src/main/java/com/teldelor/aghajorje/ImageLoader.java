/*
 * Static helper that sets an ImageView's image from a drawable resource id; it has no instances.
 */
package com.teldelor.aghajorje;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageLoader {

	private ImageLoader()
	{
	}

	/** Shows a drawable resource, such as a screen's background image. */
	static void load(ImageView view, Resources resources, int drawableRes)
	{
		view.setImageDrawable(resources.getDrawable(drawableRes));
	}
}
