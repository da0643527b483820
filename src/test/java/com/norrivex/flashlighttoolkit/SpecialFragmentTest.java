/*
 * Robolectric checks of the special-signal screen, which is opened from home through button1.
 * Choosing a radio button starts PreviewLedControlService with that signal. The tests run the
 * preview through the shared LedControlServiceTest helpers and time how long it lasts. On that
 * screen button2 saves the choice and button1 cancels it, and both lead back to HomeFragment.
 */
package com.norrivex.flashlighttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SpecialFragmentTest {
	private final SharedPreferences pref = RuntimeEnvironment.getApplication()
			.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);

	/**
	 * Idling after the click runs the work the click posted, such as fragment changes, before the
	 * caller checks.
	 */
	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		LedControlServiceTest.idle(0);
	}

	private static void assertHomeShows(MainActivity activity, String title) {
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
		assertEquals(title, ((Button) activity.findViewById(R.id.button1)).getText().toString());
	}

	@Test
	public void choiceIsPreviewedForFiveSecondsAndOkSavesIt() {
		MainActivity activity = MainActivityTest.startAfterSetup();
		click(activity, R.id.button1);
		// Choosing radio5 starts a preview whose "signal" extra holds that choice's 24-bit
		// pattern.
		click(activity, R.id.radio5);
		Intent preview = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(PreviewLedControlService.class.getName(), preview.getComponent().getClassName());
		String signal = "000000000010101000000000";
		assertEquals(signal, preview.getStringExtra("signal"));

		ServiceController<PreviewLedControlService> controller = Robolectric
				.buildService(PreviewLedControlService.class, preview).create().startCommand(0, 1);
		PreviewLedControlService service = controller.get();
		// Sampling takes 1150 ms. At 4850 ms the preview is still running, and by 5050 ms it has
		// stopped itself, so it lasts about five seconds.
		assertEquals(LedControlServiceTest.pass(signal), LedControlServiceTest.blinks(service.parameters, 50));
		LedControlServiceTest.idle(3700);
		assertFalse(shadowOf(service).isStoppedBySelf());
		LedControlServiceTest.idle(200);
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();
		assertTrue(shadowOf(service.camera).isReleased());

		// OK stores the signal, the chosen radio id and a scroll position, and home shows the
		// choice's title.
		click(activity, R.id.button2);
		assertEquals(signal, pref.getString("Signal", null));
		assertEquals(R.id.radio5, pref.getInt("SpecialButtonPoss", 0));
		assertTrue(pref.contains("scrollPosition"));
		assertHomeShows(activity, "___|_|_|___");
	}

	@Test
	public void aSecondPreviewFreesTheFirstCameraAndARestartWithoutIntentStops() {
		Intent preview = new Intent(RuntimeEnvironment.getApplication(), PreviewLedControlService.class)
				.putExtra("signal", "111111111111111111111111");
		ServiceController<PreviewLedControlService> controller = Robolectric
				.buildService(PreviewLedControlService.class, preview).create().startCommand(0, 1);
		Camera first = controller.get().camera;
		LedControlServiceTest.idle(100);
		// As with LedControlService, a second start releases the first camera, and a null-intent
		// start stops the service.
		controller.startCommand(0, 2);
		assertTrue(shadowOf(first).isReleased());

		PreviewLedControlService restarted = Robolectric.setupService(PreviewLedControlService.class);
		restarted.onStart(null, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	@Test
	public void cancelAndOkWithoutANewChoiceKeepWhatIsStored() {
		// The stored choice is radio4, with its signal and title.
		pref.edit().putString("Signal", "000000000111110000000000").putString("SpecialTitle", "___|    |___")
				.putInt("SpecialButtonPoss", R.id.radio4).commit();
		MainActivity activity = MainActivityTest.startAfterSetup();
		click(activity, R.id.button1);
		click(activity, R.id.radio9);
		// Cancelling after picking radio9 keeps the stored choice; OK on a reopened screen with no
		// new pick keeps it as well.
		click(activity, R.id.button1);
		assertHomeShows(activity, "___|    |___");
		click(activity, R.id.button1);
		click(activity, R.id.button2);
		assertHomeShows(activity, "___|    |___");
		assertEquals("000000000111110000000000", pref.getString("Signal", null));
		assertEquals(R.id.radio4, pref.getInt("SpecialButtonPoss", 0));
	}
}
