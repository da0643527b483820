/*
 * Robolectric checks of LedControlService, the service that drives the camera flash. The tests
 * start it by pressing home-screen buttons. runStartedLed then takes the start the app recorded
 * and runs it the way Android would. blinks samples the flash mode once per tick while idle
 * advances the main looper's clock, so the timed blinking can be compared bit by bit with a stored
 * 24-character signal. Stops are recorded but not carried out, so each test calls destroy itself
 * before checking that the camera was released.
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
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LedControlServiceTest {
	/**
	 * The 24-bit pattern expected for the SOS button and for the power button's SOS mode, one
	 * character per 250 ms tick.
	 */
	static final String SOS = "000010101011011011010101";
	private final SharedPreferences pref = RuntimeEnvironment.getApplication()
			.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);

	/** Hands the LedControlService start that the app asked for to the service, as Android would. */
	static ServiceController<LedControlService> runStartedLed() {
		// Takes the next recorded service start, asserts that it targets LedControlService, and
		// then creates the service and delivers that intent with flags 0 and start id 1.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LedControlService.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(LedControlService.class, intent).create().startCommand(0, 1);
	}

	static void idle(long millis) {
		// Advances the main looper's clock by millis and runs every task that falls due; idle(0)
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The LED, sampled once a tick for one pass of 24 bits: '1' lit, '0' dark. */
	static String blinks(Camera.Parameters parameters, long tickMillis) {
		// The first sample is taken without advancing the clock and each later one a tick further
		// on, so 24 samples span 23 ticks: at 50 ms that is 0 to 1150 ms.
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < 24; i++) {
			idle(i == 0 ? 0 : tickMillis);
			seen.append(Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode()) ? '1' : '0');
		}
		return seen.toString();
	}

	/** A pass starts at bit 1 and ends with bit 0. */
	static String pass(String signal) {
		// Rotates left by one: "0110" becomes "1100", and SOS's leading '0' moves to the end.
		return signal.substring(1) + signal.charAt(0);
	}

	@Test
	public void torchFromHomeLightsWithPreviewAndOffReleasesTheCamera() {
		// With usePreview stored as true, the torch is expected to run with the camera preview on.
		pref.edit().putBoolean("usePreview", true).commit();
		MainActivity activity = MainActivityTest.startAfterSetup();
		activity.findViewById(R.id.toggleButton20).performClick();
		ServiceController<LedControlService> led = runStartedLed();
		LedControlService service = led.get();
		// Runs the work the service posted, after which the flash is in torch mode.
		idle(0);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, service.parameters.getFlashMode());
		assertTrue(shadowOf(service.camera).isPreviewing());

		// A second press records a stop; destroy then does what Android would do, after which the
		// camera is released and ledServiceRunning is false.
		activity.findViewById(R.id.toggleButton20).performClick();
		assertEquals(LedControlService.class.getName(),
				shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
		led.destroy();
		assertTrue(shadowOf(service.camera).isReleased());
		assertFalse(pref.getBoolean("ledServiceRunning", true));
	}

	@Test
	public void specialBlinksTheStoredSignalAndSosItsPattern() {
		// Bit 0, the last of a pass, is dark: the camera shadow keeps the flash mode across opens.
		String signal = "011001110000011110000101";
		// The stored "Signal" is what the special button blinks, at 50 ms per bit.
		pref.edit().putString("Signal", signal).commit();
		MainActivity activity = MainActivityTest.startAfterSetup();
		activity.findViewById(R.id.toggleButton2).performClick();
		ServiceController<LedControlService> led = runStartedLed();
		assertEquals(pass(signal), blinks(led.get().parameters, 50));

		// imageButton1 requests SOS. The old service is destroyed before the new start runs, and
		// it blinks at 250 ms per bit.
		activity.findViewById(R.id.imageButton1).performClick();
		led.destroy();
		assertEquals(pass(SOS), blinks(runStartedLed().get().parameters, 250));
	}

	@Test
	public void autoOffCountsDownOnHomeAndTurnsEverythingOff() {
		// A two-second auto-off time, stored both as text and as secInt.
		pref.edit().putString("timerValue", "00:00:02").putInt("secInt", 2).commit();
		MainActivity activity = MainActivityTest.startAfterSetup();
		activity.findViewById(R.id.toggleButton4).performClick();
		assertTrue(pref.getBoolean("masterAutoOff", false));
		ToggleButton torch = (ToggleButton) activity.findViewById(R.id.toggleButton20);
		torch.performClick();
		ServiceController<LedControlService> led = runStartedLed();
		LedControlService service = led.get();
		TextView timer = (TextView) activity.findViewById(R.id.timerText);
		// At 500 ms the display has already dropped to 00:00:01 and the torch is still lit. By
		// 2500 ms the torch is off, the display is back to 00:00:02 and the service has stopped
		// itself.
		idle(500);
		assertEquals("00:00:01", timer.getText().toString());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, service.parameters.getFlashMode());
		idle(2000);
		assertFalse(torch.isChecked());
		assertFalse(pref.getBoolean("torchOn", true));
		assertEquals("00:00:02", timer.getText().toString());
		assertTrue(shadowOf(service).isStoppedBySelf());
		led.destroy();
		assertTrue(shadowOf(service.camera).isReleased());
		assertFalse(pref.getBoolean("ledServiceRunning", true));
	}

	@Test
	public void aSecondStartFreesTheFirstCameraAndARestartWithoutIntentStops() {
		// An all-ones signal keeps the LED lit on every tick.
		pref.edit().putString("Signal", "111111111111111111111111").commit();
		Intent special = new Intent(RuntimeEnvironment.getApplication(), LedControlService.class)
				.putExtra("ledStatus", "special");
		ServiceController<LedControlService> led = Robolectric.buildService(LedControlService.class, special)
				.create().startCommand(0, 1);
		Camera first = led.get().camera;
		idle(100);
		// A second start on the same instance is expected to release the camera the first start
		// opened.
		led.startCommand(0, 2);
		assertTrue(shadowOf(first).isReleased());

		LedControlService restarted = Robolectric.setupService(LedControlService.class);
		// A null intent, as in a restart without its intent, makes the service stop itself.
		restarted.onStart(null, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	@Test
	public void anUntickedAutoOffOptionGivesASteadyLight() {
		// Auto-off is on overall, but its torch option is off, so the torch started from home is
		// expected to stay lit.
		pref.edit().putBoolean("masterAutoOff", true).putBoolean("torchAutoOff", false).commit();
		MainActivity activity = MainActivityTest.startAfterSetup();
		activity.findViewById(R.id.toggleButton20).performClick();
		LedControlService fromHome = runStartedLed().get();

		// Now the torch option is on and the power-button option is off. The "fromService" extra
		// marks a start made from the power button, and it too should stay lit.
		pref.edit().putBoolean("torchAutoOff", true).putBoolean("powerAutoOff", false).commit();
		Intent powerButton = new Intent(activity, LedControlService.class).putExtra("fromService", true);
		LedControlService fromPowerButton = Robolectric.buildService(LedControlService.class, powerButton)
				.create().startCommand(0, 1).get();
		// A minute later both lights are on and neither camera has been released.
		idle(60000);
		for (LedControlService service : new LedControlService[] { fromHome, fromPowerButton }) {
			assertEquals(Camera.Parameters.FLASH_MODE_TORCH, service.parameters.getFlashMode());
			assertFalse(shadowOf(service.camera).isReleased());
		}
		// No "timerEvent" broadcast was sent at all.
		for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents())
			assertFalse("timerEvent".equals(broadcast.getAction()));
	}
}
