// Stand-in for the Millennial Media ad SDK, which can't be had here: only the members the app calls.
package com.millennialmedia.android;

import android.content.Context;

public final class MMSDK {
	/** The view id the SDK gives its banners. */
	private static final int DEFAULT_AD_ID = 1897808289;

	private MMSDK() {
	}

	/** There is no ad network here, so there is nothing to set up. */
	public static void initialize(Context context) {
	}

	public static int getDefaultAdId() {
		return DEFAULT_AD_ID;
	}
}
