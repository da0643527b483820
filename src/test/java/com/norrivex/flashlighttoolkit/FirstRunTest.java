/*
 * Robolectric checks of the first-run calibration flow. pressStart gets FirstRun the way the app
 * does: a fresh MainActivity opens it. It then presses FirstRun's button, which raises the "Did
 * The Light Turn ON?" question. Each test answers or cancels that dialog. It then reads the
 * "PREFERENCE" file, the camera's release state, the next dialog, and the intents recorded after
 * setup ends.
 */
package com.norrivex.flashlighttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	/**
	 * The same preferences file the app writes; the tests read it after each step to see what
	 * FirstRun stored.
	 */
	private final SharedPreferences pref = RuntimeEnvironment.getApplication()
			.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);

	/** FirstRun as a fresh launch of MainActivity opens it, with its button pressed. */
	private FirstRun pressStart() {
		// No "firstRun" key has been written, so MainActivity hands off to FirstRun;
		// getNextStartedActivity takes that intent, and FirstRun is built from it.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Intent intent = shadowOf(main).getNextStartedActivity();
		FirstRun activity = Robolectric.buildActivity(FirstRun.class, intent).setup().get();
		activity.findViewById(R.id.button1).performClick();
		// The title check makes sure the latest dialog is the question, so a following click(...)
		// answers it and not some other dialog.
		assertEquals("Did The Light Turn ON?", title(ShadowAlertDialog.getLatestAlertDialog()));
		return activity;
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/**
	 * After the button press, the main looper is idled so that work the activity posted (closing
	 * this dialog, showing the next one) runs before the caller's assertions.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
	}

	@Test
	public void answersStoreUsePreviewReleaseTheCameraAndFinishSetup() {
		FirstRun activity = null;
		// Each answer gets its own fresh FirstRun: NEGATIVE first, expected to store usePreview
		// true, then POSITIVE, expected to store false.
		for (int answer : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			activity = pressStart();
			click(answer);
			assertEquals(answer == DialogInterface.BUTTON_NEGATIVE, pref.getBoolean("usePreview", false));
			assertTrue(shadowOf(activity.camera).isReleased());
			assertEquals("Setup Finished!", title(ShadowAlertDialog.getLatestAlertDialog()));
			// Answering alone does not write "firstRun"; that waits for the "Setup Finished!"
			// dialog to be confirmed.
			assertFalse(pref.contains("firstRun"));
		}
		// The latest dialog is now the second run's "Setup Finished!". Its positive button ends
		// setup, and activity still refers to that second FirstRun.
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(pref.getBoolean("firstRun", true));
		assertTrue(pref.getBoolean("powerButtonActive", false));
		assertEquals(FlashlightService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelReleasesTheCameraAndStoresNoAnswer() {
		FirstRun activity = pressStart();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// A cancel, as from back or an outside touch, rather than either button.
		question.cancel();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(shadowOf(activity.camera).isReleased());
		// The same question is still the latest dialog, so cancelling raised no "Setup Finished!"
		// dialog.
		assertSame(question, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(pref.contains("firstRun"));
		assertFalse(pref.getBoolean("usePreview", false));
	}
}
