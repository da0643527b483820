/*
 * Robolectric checks of power-button control, which is run by FlashlightService. The tests cover
 * the home toggle and the screen-event trigger built on ACTION_SCREEN_ON/OFF broadcasts. They also
 * cover the service's own starts, which switch the LED off, then open the app with SOS, then
 * switch it off again, and the start on boot. Every assertion reads what the shadow application
 * recorded, and the stored preferences, from the fields shared by all tests.
 */
package com.norrivex.flashlighttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PowerButtonTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final SharedPreferences pref = app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void homeToggleStopsAndStartsFlashlightService() {
		MainActivity activity = MainActivityTest.startAfterSetup();
		// The first press stores powerButtonActive false and stops FlashlightService; the second
		// stores true, starts it and shows a confirmation dialog.
		activity.findViewById(R.id.toggleButton3).performClick();
		assertFalse(pref.getBoolean("powerButtonActive", true));
		assertEquals(FlashlightService.class.getName(), className(shadowApp.getNextStoppedService()));

		activity.findViewById(R.id.toggleButton3).performClick();
		assertTrue(pref.getBoolean("powerButtonActive", false));
		assertEquals(FlashlightService.class.getName(), className(shadowApp.getNextStartedService()));
		assertEquals("Power Button Controll Enabled!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void threeScreenEventsWithinTwoSecondsStartFlashlightService() {
		// Creating FlashlightService is what lets the screen broadcasts below reach the app.
		Robolectric.buildService(FlashlightService.class).create();
		for (int event = 1; event <= 5; event++) {
			// Odd events are SCREEN_OFF and even ones SCREEN_ON. Sent at 0, 100, 2200, 2300 and
			// 2400 ms, the first two are split off by the 2.1 s gap, and only the fifth completes
			// three events within two seconds.
			app.sendBroadcast(new Intent(event % 2 == 0 ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
			LedControlServiceTest.idle(event == 2 ? 2100 : 100);
			if (event < 5)
				assertNull(shadowApp.getNextStartedService());
		}
		assertEquals(FlashlightService.class.getName(), className(shadowApp.getNextStartedService()));
	}

	@Test
	public void flashlightServiceTogglesThePowerButtonModeAndOpensTheApp() {
		// SOS mode is on and the app is marked as not started.
		pref.edit().putBoolean("powerButtonSosActive", true).putBoolean("appIsStarted", false).commit();
		ServiceController<FlashlightService> power = Robolectric.buildService(FlashlightService.class).create();
		// The first start stops LedControlService and starts nothing.
		power.startCommand(0, 1);
		assertEquals(LedControlService.class.getName(), className(shadowApp.getNextStoppedService()));
		assertNull(shadowApp.getNextStartedService());

		// The second start opens MainActivity with FLAG_ACTIVITY_NEW_TASK and starts
		// LedControlService, marked fromService, to blink SOS.
		power.startCommand(0, 2);
		Intent app = shadowApp.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), className(app));
		assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// peek leaves the start in place for runStartedLed to take.
		assertTrue(shadowApp.peekNextStartedService().getBooleanExtra("fromService", false));
		ServiceController<LedControlService> led = LedControlServiceTest.runStartedLed();
		assertTrue(pref.getBoolean("sosRunning", false));
		assertEquals(LedControlServiceTest.pass(LedControlServiceTest.SOS),
				LedControlServiceTest.blinks(led.get().parameters, 250));

		// The third start switches the LED off again.
		power.startCommand(0, 3);
		assertEquals(LedControlService.class.getName(), className(shadowApp.getNextStoppedService()));
		assertNull(shadowApp.getNextStartedService());
	}

	@Test
	public void bootStartsFlashlightServiceOnlyWhenThePowerButtonIsOn() {
		// The boot broadcast starts FlashlightService only in the pass where powerButtonActive is
		// true; idle(0) lets the receiver run first.
		for (boolean active : new boolean[] { false, true }) {
			pref.edit().putBoolean("powerButtonActive", active).commit();
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			LedControlServiceTest.idle(0);
			Intent started = shadowApp.getNextStartedService();
			assertEquals(active, started != null && className(started).equals(FlashlightService.class.getName()));
		}
	}
}
