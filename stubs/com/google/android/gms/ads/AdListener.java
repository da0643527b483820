// Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members the app calls.
package com.google.android.gms.ads;

/** Told by AdView how its ad request ended. */
public abstract class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}
}
