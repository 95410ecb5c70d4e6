/*
 * Finds the activity this package's manifest marks for ACTION_MAIN and CATEGORY_LAUNCHER, and
 * builds it under Robolectric with that same intent. It then prints the activity's class name, its
 * title and the text of every shown TextView, so a run shows the first screen as text.
 */
package com.dornenix.pyrra2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start command (see README): starts the launcher activity under Robolectric and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// found.get(0) fails when no launcher activity exists; naming the class makes the intent
		// point at the activity it starts.
		launcher.setClassName(launcher.getPackage(), found.get(0).activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		System.out.println("Started " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		// isShown needs the view and all its parents to be visible; the walk is depth first, so
		// texts print in layout order.
		if (v instanceof TextView && v.isShown())
			System.out.println("  [" + ((TextView) v).getText() + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
