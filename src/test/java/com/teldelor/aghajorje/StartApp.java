/*
 * Drives the app for a look at its screens rather than for assertions. It starts the local server
 * and a Host, resolves the launcher activity through the package manager and sets it up with the
 * launcher intent, then hands it to show. show walks the decor view to print each visible
 * non-empty text, draws the view into a bitmap and saves it as a PNG. The optional tap repeats
 * this for the activity the tapped row starts, after running the Host so its services settle.
 */
package com.teldelor.aghajorje;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as Android would from the manifest's launcher entry, prints the
 * screen's visible texts and writes target/start.png. With -Dtap=N it then taps row N of the
 * list and does the same for the screen that opens (target/start-N.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception
	{
		LocalServer.start();
		Host host = new Host();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first match; the test fails with an index error if no activity answers the
		// launcher intent.
		ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> launcher = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		show(activity, "target/start.png");
		String tap = System.getProperty("tap");
		// The tap property is optional; a value that is not a number makes parseInt throw.
		if (tap != null && !tap.isEmpty()) {
			int row = Integer.parseInt(tap);
			ListView list = (ListView) activity.findViewById(android.R.id.list);
			// The item id comes from the adapter, as a real tap would pass it.
			list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			System.out.println("== tapped row " + row + ": " + (next == null ? "nothing started" : next.getComponent().getClassName()));
			if (next != null) {
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				Activity opened = Robolectric.buildActivity(screen, next).setup().get();
				// Lets the services the new screen bound deliver their work before it is drawn.
				host.run();
				show(opened, "target/start-" + row + ".png");
			}
		}
	}

	private static void show(Activity activity, String png) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
		printTexts(root);
		// The bitmap has the decor view's laid-out size; a view of zero size makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The stream is closed even if compress fails; PNG is lossless, so the quality of 100 has
		// no effect.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot " + png + " " + root.getWidth() + "x" + root.getHeight());
	}

	private static void printTexts(View view)
	{
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		// Children are walked depth-first in their order, so texts print in view order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
