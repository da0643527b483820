// Stand-in for the Millennial Media ad SDK, which can't be had here: only the members the app calls.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

/** A banner that never gets an ad, as with no network: it stays an empty view of its size. */
public class MMAdView extends View {
	String apid;
	int adWidth;
	int adHeight;

	public MMAdView(Context context) {
		super(context);
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setWidth(int width) {
		adWidth = width;
	}

	public void setHeight(int height) {
		adHeight = height;
	}

	/** Asks for an ad; with no network none comes, and the view stays empty. */
	public void getAd() {
	}
}
