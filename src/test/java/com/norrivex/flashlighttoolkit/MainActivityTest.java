/*
 * Robolectric checks of MainActivity's start-up and navigation. startAfterSetup, which the other
 * test classes share, marks setup as done before building the activity, so it opens on
 * HomeFragment rather than handing off to FirstRun. The ad check relies on AdView's loadAd posting
 * a failure to the main looper, which runs during setup, so MainActivity swaps in the MMAdView
 * banner.
 */
package com.norrivex.flashlighttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.millennialmedia.android.MMAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Writing firstRun false first is what keeps MainActivity on the home screen.
	 */
	static MainActivity startAfterSetup() {
		RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
				.edit().putBoolean("firstRun", false).commit();
		return Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void freshInstallOpensFirstRunAndFinishes() {
		// With no stored preferences, MainActivity starts FirstRun and finishes itself.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FirstRun.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void afterSetupShowsHomeAndFallsBackToSecondAdNetwork() {
		MainActivity activity = startAfterSetup();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
		RelativeLayout relative = (RelativeLayout) activity.findViewById(R.id.relative);
		// The AdView's failed request has already run, so it is out of the layout and an MMAdView
		// sits among the RelativeLayout's children.
		assertNull(activity.findViewById(R.id.adView));
		boolean fallback = false;
		for (int i = 0; i < relative.getChildCount(); i++) {
			assertFalse(relative.getChildAt(i) instanceof AdView);
			fallback |= relative.getChildAt(i) instanceof MMAdView;
		}
		assertTrue(fallback);
		// The fragment container still gets a nonzero height after the banner swap.
		assertTrue(activity.findViewById(R.id.container).getHeight() > 0);
	}

	@Test
	public void backFromSettingsOrSpecialReturnsHomeAndBackOnHomeLeaves() {
		MainActivity activity = startAfterSetup();
		// imageButton2 opens settings and button1 opens the special screen; back from either
		// returns to HomeFragment without finishing.
		for (int button : new int[] { R.id.imageButton2, R.id.button1 }) {
			activity.findViewById(button).performClick();
			shadowOf(activity.getMainLooper()).idle();
			assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
			activity.onBackPressed();
			shadowOf(activity.getMainLooper()).idle();
			assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
			assertFalse(activity.isFinishing());
		}
		// The first stop recorded over both round trips is of PreviewLedControlService.
		assertEquals(PreviewLedControlService.class.getName(),
				shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
		// Back on the home screen finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
