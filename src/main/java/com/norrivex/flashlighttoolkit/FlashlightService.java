package com.norrivex.flashlighttoolkit;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * Listens for screen on/off while it runs and switches LedControlService on or off on each start
 * request.
 */
public class FlashlightService extends Service {

	BroadcastReceiver myReceiver;
	private boolean powerButtonToggle;
	boolean powerButtonActive;
	boolean appIsStarted;
	boolean powerButtonSosActive;
	boolean powerButtonSpecialActive;
	boolean flashLightServiceRunning;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// power button
		/*
		 * power button broadcast receiver /// action screen on ---> when
		 * power/standby button is pressed a broadcast is hit here and triggers
		 * the custom broadcastreceiver
		 */
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.setPriority(1000); // giving importance to the receiver
		myReceiver = new PowerButtonReceiverForFlashlightToolkit();
		registerReceiver(myReceiver, filter);
		// True only until the first onStart. That first start, the one that created the service,
		// falls into the else branch and just stops the LED service instead of lighting it.
		powerButtonToggle = true;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// getting preferences if the app is started and if the led service is running
		SharedPreferences pref = this.getSharedPreferences("PREFERENCE",
				MODE_PRIVATE);
		// Defaults to true, so with no stored value MainActivity is not launched.
		appIsStarted = pref.getBoolean("appIsStarted", true);
		flashLightServiceRunning = pref.getBoolean("ledServiceRunning", false);

		// if the flashlight is not running we handle the button press here
		if (!flashLightServiceRunning && !powerButtonToggle) {

			// if the app is closed we start it
			// if it is on, we dont do anythng

			if (!appIsStarted) {
				Intent myIntent = new Intent(getBaseContext(),
						MainActivity.class);
				// NEW_TASK is needed to start an activity from a service context.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);
			}

			// starting the led service
			startCameraService();
		} else {
			powerButtonToggle = false;
			stopCameraService();
		}
	}

	/*
	 * stop and start methods for the Camera controll service
	 */

	private void stopCameraService() {
		System.out.println("Service ______Stoped");
		Intent intent = new Intent(getBaseContext(), LedControlService.class);
		getBaseContext().stopService(intent);
	}

	private void startCameraService() {
		System.out.println("Service Started______");
		Intent intent = new Intent(getBaseContext(), LedControlService.class);
		intent.putExtra("fromService", true);
		getBaseContext().startService(intent);
	}

	@Override
	public void onDestroy() {
		// Read before teardown. The service restarts itself while the flag is true, so the
		// toggle-off path clears the flag before calling stopService.
		Boolean powerButtonActive = getSharedPreferences("PREFERENCE",
				MODE_PRIVATE).getBoolean("powerButtonActive", false);
		stopCameraService();
		unregisterReceiver(myReceiver);
		super.onDestroy();
		//restarting the service if the user want :)
		if(powerButtonActive){
		startService(new Intent(this.getApplicationContext(),
				FlashlightService.class));
		}

	}

}
