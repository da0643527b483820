// Stand-in for the AppBrain ad SDK, which can't be had here: only the member the app calls.
package com.appbrain;

import android.content.Context;

public final class AppBrain {

	private AppBrain() {
	}

	/** There is no ad network here, so there is nothing to set up. */
	public static void init(Context context) {
	}
}
