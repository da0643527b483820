/*
 * Robolectric checks of the settings screen, which is opened from home through imageButton2. Each
 * test clicks through SpecialFragmentTest.click, which idles the looper, and then compares the
 * widgets with what was stored in "PREFERENCE": the auto-off timer fields, the power-button and
 * auto-off check boxes, calibration again, and sharing.
 */
package com.norrivex.flashlighttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
	private final SharedPreferences pref = RuntimeEnvironment.getApplication()
			.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);

	private static MainActivity openSettings() {
		MainActivity activity = MainActivityTest.startAfterSetup();
		SpecialFragmentTest.click(activity, R.id.imageButton2);
		return activity;
	}

	/**
	 * editText1, editText2 and editText3 take hours, minutes and seconds, in that order.
	 */
	private static void type(MainActivity activity, String hours, String minutes, String seconds) {
		((EditText) activity.findViewById(R.id.editText1)).setText(hours);
		((EditText) activity.findViewById(R.id.editText2)).setText(minutes);
		((EditText) activity.findViewById(R.id.editText3)).setText(seconds);
	}

	/**
	 * The -1 defaults make a missing key fail, since a stored value is never negative.
	 */
	private void assertTimer(String value, int hours, int minutes, int seconds) {
		assertEquals(value, pref.getString("timerValue", null));
		assertEquals(hours, pref.getInt("hrInt", -1));
		assertEquals(minutes, pref.getInt("minInt", -1));
		assertEquals(seconds, pref.getInt("secInt", -1));
	}

	/**
	 * Defaulting to the opposite of the box makes a missing key fail; the box state is returned
	 * for the caller's own assertion.
	 */
	private boolean checked(MainActivity activity, int id, String key) {
		boolean box = ((CheckBox) activity.findViewById(id)).isChecked();
		assertEquals(box, pref.getBoolean(key, !box));
		return box;
	}

	/**
	 * Exactly one start is recorded, and it is of FlashlightService.
	 */
	private static void assertStartsPowerButtonService(MainActivity activity) {
		assertEquals(FlashlightService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(null, shadowOf(activity.getApplication()).getNextStartedService());
	}

	@Test
	public void timerFieldsArePaddedBoundedAndSaved() {
		MainActivity activity = openSettings();
		// "5", "75", "30" is saved as "05:00:30". Hours are padded to two digits, and minutes over
		// 59 become 0, shown as "00".
		type(activity, "5", "75", "30");
		SpecialFragmentTest.click(activity, R.id.button1);
		assertTimer("05:00:30", 5, 0, 30);
		assertEquals("00", ((EditText) activity.findViewById(R.id.editText2)).getText().toString());

		// Hours of 25 become 0 and empty minutes count as 0. The keyboard's done action on the
		// seconds field saves without the button, giving "00:00:07".
		type(activity, "25", "", "7");
		((EditText) activity.findViewById(R.id.editText3)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTimer("00:00:07", 0, 0, 7);
	}

	@Test
	public void powerButtonModesExcludeEachOtherAndMasterAutoOffNeedsAnOption() {
		// Starts with the power button off and clears the starts recorded during launch, so the
		// assertions below see only this test's starts.
		pref.edit().putBoolean("powerButtonActive", false).commit();
		MainActivity activity = openSettings();
		shadowOf(activity.getApplication()).clearStartedServices();
		// Ticking checkBox2 (special mode) also ticks checkBox1 and starts FlashlightService.
		// Ticking checkBox3 (SOS) unticks checkBox2, so only one mode is ticked at a time.
		SpecialFragmentTest.click(activity, R.id.checkBox2);
		assertTrue(checked(activity, R.id.checkBox1, "powerButtonActive"));
		assertStartsPowerButtonService(activity);
		assertTrue(checked(activity, R.id.checkBox2, "powerButtonSpecialActive"));
		SpecialFragmentTest.click(activity, R.id.checkBox3);
		assertTrue(checked(activity, R.id.checkBox3, "powerButtonSosActive"));
		assertFalse(checked(activity, R.id.checkBox2, "powerButtonSpecialActive"));
		// Unticking checkBox1 also unticks SOS and stops FlashlightService; ticking SOS again
		// turns checkBox1 back on and starts it.
		SpecialFragmentTest.click(activity, R.id.checkBox1);
		assertFalse(checked(activity, R.id.checkBox1, "powerButtonActive"));
		assertFalse(checked(activity, R.id.checkBox3, "powerButtonSosActive"));
		assertEquals(FlashlightService.class.getName(),
				shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
		SpecialFragmentTest.click(activity, R.id.checkBox3);
		assertTrue(checked(activity, R.id.checkBox1, "powerButtonActive"));
		assertStartsPowerButtonService(activity);

		// Master auto-off stays ticked while any of checkBox4 to checkBox6 is ticked. Each click
		// here unticks one, and after the third click the master is unticked too.
		SpecialFragmentTest.click(activity, R.id.checkBox7);
		for (int option : new int[] { R.id.checkBox4, R.id.checkBox5, R.id.checkBox6 }) {
			assertTrue(checked(activity, R.id.checkBox7, "masterAutoOff"));
			SpecialFragmentTest.click(activity, option);
		}
		assertFalse(checked(activity, R.id.checkBox7, "masterAutoOff"));
		assertFalse(checked(activity, R.id.checkBox5, "torchAutoOff"));
	}

	@Test
	public void runCalibrationAgainSwitchesThePowerButtonOffAndOpensFirstRun() {
		MainActivity activity = openSettings();
		// button2 stores powerButtonActive false, opens FirstRun and finishes the activity.
		SpecialFragmentTest.click(activity, R.id.button2);
		assertFalse(pref.getBoolean("powerButtonActive", true));
		assertEquals(FirstRun.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareOpensAChooserForTheStoreLink() {
		MainActivity activity = openSettings();
		// The share button opens a "Share via" chooser wrapping a plain-text ACTION_SEND of the
		// store link.
		SpecialFragmentTest.click(activity, R.id.shareButton);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("https://play.google.com/store/apps/details?id=com.norrivex.flashlighttoolkit",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
