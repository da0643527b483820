/*
 * Starts MainActivity from a launcher intent and follows the activities that hand off. It then
 * prints a flat listing of the visible views on the screen where the chain stops.
 */
package com.norrivex.flashlighttoolkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: launches MainActivity as Android's launcher does, follows the
 * activities it opens, and prints what the screen then shows. Run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// An activity that is finishing has started its successor, as MainActivity does with
		// FirstRun on a fresh install. The loop builds that next activity and stops at the first
		// one that stays open.
		while (activity.isFinishing()) {
			intent = shadowOf(activity).getNextStartedActivity();
			activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The class is loaded by the name in the intent's explicit component; a name that
			// can't be loaded becomes an IllegalStateException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View view, String indent) {
		// An invisible or gone view is dropped together with all of its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// TextViews print with their text. Other views print only if their id is above 0x7f000000,
		// as a resource entry name. Any other view prints nothing itself, but its visible children
		// still print.
		if (view instanceof TextView)
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		else if (view.getId() != View.NO_ID && view.getId() > 0x7f000000)
			System.out.println(indent + view.getClass().getSimpleName() + " "
					+ view.getResources().getResourceEntryName(view.getId()));
		// Children get the same indent as their parent, so the output is a depth-first list, not a
		// tree.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
