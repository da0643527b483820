/*
 * Main screen that either sends a first launch to FirstRun or shows HomeFragment in the container
 * under a banner ad. The banner loads in onCreate; if it fails, its view is removed from the
 * layout and LoadOtherAds builds a second ad view in the same layout. Back from any fragment other
 * than HomeFragment stops PreviewLedControlService and returns to HomeFragment. The banner's
 * pause, resume and destroy follow the activity's lifecycle.
 */
package com.norrivex.flashlighttoolkit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

public class MainActivity extends ActionBarActivity {
	AdView mAdView;
    Fragment fragment;
    Boolean firstRun;
    int interInt;
    RelativeLayout adRelativeLayout ;
    private MMAdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			AppBrain.init(this);
	
		 ActionBar actionBar = getSupportActionBar();
		   actionBar.hide();
		   
		   SharedPreferences pref = getSharedPreferences("PREFERENCE",
					Context.MODE_PRIVATE);
			 firstRun = pref.getBoolean("firstRun", true);
			interInt=pref.getInt("interInt", 0);
			// firstRun defaults to true, so a new install goes to FirstRun; finish keeps this
			// screen off the back stack, and no ad view is set up on that path.
			if (firstRun) {
				Intent myIntent = new Intent(MainActivity.this, FirstRun.class);
				MainActivity.this.startActivity(myIntent);
				MainActivity.this.finish();
				
			}	else{
				
			setContentView(R.layout.fragment_container);
			
	        mAdView = (AdView) findViewById(R.id.adView);
	        
	        AdRequest adRequest = new AdRequest.Builder().addTestDevice("1FA40B230D641E448D96FD19FB041668").build();
	        mAdView.loadAd(adRequest);
	        mAdView.setAdListener(new AdListener() {
	            
	            public void onAdFailedToLoad(int errorcode) {
	            	mAdView.destroy();
	            	 // adRelativeLayout is found only here, so LoadOtherAds, which adds to it,
	            	 // must run after this line.
	            	 adRelativeLayout = (RelativeLayout) findViewById(R.id.relative);
	                 adRelativeLayout.removeView(mAdView);
	                 LoadOtherAds();
	            }
	        });
	        
	        
	        
	        // On recreation the fragment manager restores the last fragment, so Home is forced
	        // only on a fresh start.
	        if (savedInstanceState == null) {
	        	Home(null);
	        }
			
					
				}
	    
	    }
	protected void LoadOtherAds() {
		MMSDK.initialize(this);
		adView =new MMAdView(this);
		adView.setApid("YOUR_MM_APID");
		
		
		adView.setId(MMSDK.getDefaultAdId());
		/*
		 * Set the initial size for the MMAdView here.
		 */
		adView.setWidth(320);
		adView.setHeight(50);

		// Converts 320x50 dp to pixels; at density 2.0 that is 640x100 px.
		int newWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());

		int newHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		
		
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
		
		// Anchors the view at the bottom centre of the ad layout.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adRelativeLayout.addView(adView,params);
		
		/*
		 * Call getAd to start an ad.
		 */	
		adView.getAd();

	
	}
    /**
     * The View argument is not read, so code calls this with null; replace discards whatever
     * fragment the container held.
     */
    public void Home(View view){
		fragment=new HomeFragment();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.container, fragment).commit();
	
		
	}

	@Override
	public void onBackPressed() {
		fragment=getSupportFragmentManager().findFragmentById(R.id.container);
		// A non-home fragment is left by stopping PreviewLedControlService and showing
		// HomeFragment, instead of closing the activity.
		if(!( fragment instanceof HomeFragment)){
			Intent intent = new Intent(getBaseContext(), PreviewLedControlService.class);
			getBaseContext().stopService(intent);
			Home(null);
		}
		else
		super.onBackPressed();
	}
	@Override
	protected void onPause() {
	    // mAdView is null when onCreate took the first-run branch.
	    if (mAdView != null) {
	        mAdView.pause();
	    }
	    super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	protected void onResume() {
	    super.onResume();
	    if (mAdView != null) {
	        mAdView.resume();
	    }
	}

	/** Called before the activity is destroyed */
	@Override
	protected void onDestroy() {
	    if (mAdView != null) {
	        mAdView.destroy();
	    }
	    super.onDestroy();
	}
	
	
}
