package com.norrivex.flashlighttoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Receives a broadcast and starts the power button service only if the user left that feature
 * switched on.
 */
public class BootStartUpFlashlight extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Boolean powerButtonActive;
		//getting the preference where the toggle state is stored (power button on/off)
		SharedPreferences pref = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		// Defaults to false, so with no stored choice the service is never started here.
		powerButtonActive = pref.getBoolean("powerButtonActive", false);
		
		//starting the service automatically if the power button on/off is on
		if (powerButtonActive) {
			try {
				Intent myIntent = new Intent(context, FlashlightService.class);
				context.startService(myIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

}
}
