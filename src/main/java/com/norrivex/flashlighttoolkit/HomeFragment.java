/*
 * Runs the home screen of the flashlight by keeping a set of on/off flags (torch, special, SOS,
 * power-button control, auto-off timer) in step across fields, toggle widgets and the "PREFERENCE"
 * shared preferences. GetValues loads the flags, FindViews binds the widgets, SetStates pushes the
 * flags into widgets and blink animations, and SaveState writes them back. Each light button calls
 * StopCamera first, which clears all three mode flags, and then StartCamera, which starts
 * LedControlService with a ledStatus extra. Two receivers react to "FlashLightToolkitEvent" by
 * switching the torch and special toggles off and to "timerEvent" by showing the time left, while
 * "appIsStarted" tells FlashlightService whether this screen is live.
 */
package com.norrivex.flashlighttoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

public class HomeFragment extends Fragment{
	ToggleButton torch_toggle;
	Button special;
	ImageButton sos_button;
	ToggleButton special_toggle;
	/**
	 * Boxed flags are compared with == false, which unboxes them, so GetValues must fill them
	 * before any listener or SetStates runs.
	 */
	Boolean torchOn;
	Boolean specialOn;
	String specialTitle;
	Activity thisActivity;
	Context context;
	ToggleButton power_button_toggle;
	Boolean powerButtonActive;
	Boolean timerActive;

	ToggleButton timer_toggle;
	TextView torch_text;
	private TextView special_text;

	ImageButton settings;

	/**
	 * Per-mode auto-off choices, saved under "powerAutoOff", "torchAutoOff" and "specialAutoOff";
	 * the master switch is timerActive.
	 */
	Boolean autoOffPowerChecked;
	Boolean autoOffTorchChecked;
	Boolean autoOffSpecialChecked;
	boolean sosRunning;
	TextView timer_text;
	/**
	 * Shown as-is in timer_text; "00:00:15" is used when no "timerValue" preference exists.
	 */
	String timerValue;
	
	
    //receiver that sets the toggles off when the led event is broadcast
	private BroadcastReceiver customLedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only torch and special are reset here; sosRunning keeps its value. SaveState then
			// stores the cleared flags so GetValues reads them back as off on the next resume.
			torch_toggle.setChecked(false);
			torchOn = false;
			torch_text.clearAnimation();
			special_toggle.setChecked(false);
			specialOn = false;
			special_text.clearAnimation();
			SaveState();

		}
	};
	View rootView;
	
	//create an action for the broadcast receiver to get the time what is left to
	//shut of th lights update the time left timer
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Expects the broadcast to carry a "time" string extra and shows it without parsing.
			String time = intent.getExtras().getString("time");
			timer_text.setText(time);
		}
	};
	Fragment fragment;
	Fragment home_fragment;
	Fragment special_fragment;
	Fragment settings_fragment;

	// -----------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cached so the listeners and every preference access below share the same activity.
		thisActivity = getActivity();
		//inflating the fragment
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		//adding val to know that app is started
		thisActivity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
				.putBoolean("appIsStarted", true).commit();

		//getting the saved auto off timer value
		timerValue = thisActivity.getSharedPreferences("PREFERENCE",
				Context.MODE_PRIVATE).getString("timerValue", "00:00:15");
		//initialize receivers
		IntentFilter filter = new IntentFilter("FlashLightToolkitEvent");
		thisActivity.registerReceiver(customLedReceiver, filter);
		IntentFilter timeFilter = new IntentFilter("timerEvent");
		thisActivity.registerReceiver(timeReceiver, timeFilter);
		// Order matters: SetStates dereferences the views FindViews binds and unboxes the flags
		// GetValues loads, and the listeners need both.
		GetValues();
		FindViews();
		SetStates();
		SetOnClickListeners();
		return rootView;
	}
	
	//----------------------------------------------------------------------
	private void SetOnClickListeners() {
		//handling timer texview click
		timer_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening settings through the settings button also runs its StopCamera, so the
				// light is switched off.
				settings.performClick();
			}
		});
		// handling the torch toggle button
		torch_toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// StopCamera resets every flag, then torchOn is set before StartCamera so its
				// SaveState and SetStates store and show the torch as on. A click while on only
				// stops the light.
				if (torchOn == false) {
					StopCamera();
					torchOn = true;
					StartCamera("torch");
				} else {
					StopCamera();
				}
			}
		});
		// handling the special toggle button
		special_toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (specialOn == false) {
					StopCamera();
					specialOn = true;
					StartCamera("special");
				} else {
					StopCamera();
				}
			}
		});
		// handling the sos button
		sos_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as the torch; with the timer toggle checked a dialog warns that
				// auto-off does not apply to SOS.
				if (sosRunning == false) {
					StopCamera();
					sosRunning = true;
					StartCamera("sos");
					if(timer_toggle.isChecked()){
						SosDialog(null);
					}
				} else {
					StopCamera();
				}
			}
		});
		// handling the power button
		power_button_toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any light is stopped first. Enabling stores powerButtonActive true and starts
				// FlashlightService.
				StopCamera();
				if (powerButtonActive == false) {
					PowerButtonDialog(null);
					power_button_toggle.setChecked(true);
					powerButtonActive = true;
					// putting a val for the power button switch
					thisActivity.getSharedPreferences("PREFERENCE",
							Context.MODE_PRIVATE).edit()
							.putBoolean("powerButtonActive", true).commit();
					// starting the power button service
					thisActivity.startService(new Intent(thisActivity,
							FlashlightService.class));
				} else {
					power_button_toggle.setChecked(false);
					// The false value is committed before stopService, so
					// FlashlightService.onDestroy, which restarts itself when this key is true,
					// stays stopped.
					thisActivity
							.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
							.edit()
							.putBoolean("powerButtonActive", false)
							.putBoolean("powerButtonSpecialActive", false)
							.putBoolean("powerButtonSosActive", false)
							.commit();
					powerButtonActive = false;
					thisActivity.stopService(new Intent(thisActivity,
							FlashlightService.class));
				}
			}
		});
		
		//handling the toggle timer button click
		timer_toggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-read in case the settings screen changed the saved value since this fragment
				// loaded it.
				timerValue = thisActivity.getSharedPreferences("PREFERENCE",
						Context.MODE_PRIVATE).getString("timerValue", "00:00:15");
				timer_text.setText(timerValue);
				//checking if we need the auto shutoff on or of
				if (timer_toggle.isChecked() == true) {
					// Turning the master timer on with all three per-mode flags false sets all
					// three true, so the timer has something to act on; if any one is already true
					// the choices are kept as they are.
					if (autoOffSpecialChecked == false
							&& autoOffTorchChecked == false
							&& autoOffPowerChecked == false) {
						autoOffSpecialChecked = true;
						autoOffTorchChecked = true;
						autoOffPowerChecked = true;
					}
					timerActive = true;
					SaveState();
					PerformClick();
				} else {
					timerActive = false;
					SaveState();
					PerformClick();
				}
			}
			// restarting the running light so the new timer setting is applied
			private void PerformClick(){
				// Two clicks run StopCamera and then StartCamera for the same mode, restarting the
				// service after SaveState has stored the new masterAutoOff value. SOS is not
				// restarted this way.
				if (torch_toggle.isChecked() == true) {
					torch_toggle.performClick();
					torch_toggle.performClick();
				}
				if (special_toggle.isChecked() == true) {
					special_toggle.performClick();
					special_toggle.performClick();
				}
			}
		});

		// handling the special button click
		special.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The light is stopped before this fragment is replaced by SpecialFragment in
				// R.id.container.
				StopCamera();
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                fragmentManager.beginTransaction()
                               .replace(R.id.container, new SpecialFragment())
                               .commit();

			}
		});
	
		// settings button
		settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StopCamera();
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                fragmentManager.beginTransaction()
                               .replace(R.id.container, new SettingsFragment())
                               .commit();

			}
		});
	}

	// set thte title to make animation on or off slow blink
	protected void TorchAnimation(boolean on) {
		// The fade runs from opaque to transparent over 1000 ms and then back in REVERSE mode, so
		// one blink cycle lasts 2 seconds until clearAnimation.
		if (on) {
			Animation alphaAnimation;
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(1000);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			alphaAnimation.setRepeatCount(Animation.INFINITE);
			alphaAnimation.setRepeatMode(Animation.REVERSE);
			torch_text.startAnimation(alphaAnimation);
		} else {
			torch_text.clearAnimation();
		}
	}

	// set thte title to make animation on or off slow blink
	protected void SpecialAnimation(boolean on) {
		if (on) {
			Animation alphaAnimation;
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(1000);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			alphaAnimation.setRepeatCount(Animation.INFINITE);
			alphaAnimation.setRepeatMode(Animation.REVERSE);
			special_text.startAnimation(alphaAnimation);
		} else {
			special_text.clearAnimation();
		}
	}

	/**
	 * Driven by the field rather than a parameter; 500 ms makes the SOS button blink twice as fast
	 * as the titles.
	 */
	private void SosAnimation() {
		if (sosRunning) {
			Animation alphaAnimation;
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(500);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			alphaAnimation.setRepeatCount(Animation.INFINITE);
			alphaAnimation.setRepeatMode(Animation.REVERSE);
			sos_button.startAnimation(alphaAnimation);
		} else {
			sos_button.clearAnimation();
		}

	}

	// method to start the flash, passing the ledstatus trought the
	// intent: torch, special or sos
	protected void StartCamera(String ledStatus) {
		// State is saved before the service starts, so anything reading the preferences sees the
		// new mode flags. fromService false sets this start apart from FlashlightService, which
		// passes true.
		SaveState();
		SetStates();
		Intent intent = new Intent(thisActivity.getBaseContext(),
				LedControlService.class);
		// puting the val to know where we started the service from
		intent.putExtra("ledStatus", ledStatus);
		intent.putExtra("fromService", false);

		// stopping the service if it is running
		if (LedState())
			thisActivity.getBaseContext().stopService(intent);
		// starting the service
		thisActivity.getBaseContext().startService(intent);
	}

	protected void StopCamera() {
		// Whether the service runs is judged from the "ledServiceRunning" preference, the same key
		// FlashlightService reads; this class never writes it.
		if (LedState()) {
			Intent intent = new Intent(thisActivity.getBaseContext(),
					LedControlService.class);
			thisActivity.getBaseContext().stopService(intent);
		}
		sosRunning = false;
		torchOn = false;
		specialOn = false;
		SetStates();
		SaveState();
	}

	// get the saved status of the app form the preferences
	private void GetValues() {
		SharedPreferences pref = thisActivity.getSharedPreferences(
				"PREFERENCE", Context.MODE_PRIVATE);
		torchOn = pref.getBoolean("torchOn", false);
		specialOn = pref.getBoolean("specialOn", false);
		// Defaults to true when unset; FirstRun also writes true when setup ends.
		powerButtonActive = pref.getBoolean("powerButtonActive", true);
		timerActive = pref.getBoolean("masterAutoOff", false);
		specialTitle = pref.getString("SpecialTitle", "_|_|_|_|_|_");
		autoOffPowerChecked = pref.getBoolean("powerAutoOff", true);
		autoOffTorchChecked = pref.getBoolean("torchAutoOff", true);
		autoOffSpecialChecked = pref.getBoolean("specialAutoOff", true);
		sosRunning = pref.getBoolean("sosRunning", false);

	}

	// check if the camera service is running or not
	private boolean LedState() {
		return thisActivity.getSharedPreferences("PREFERENCE",
				Context.MODE_PRIVATE).getBoolean("ledServiceRunning", false);
	}

	// find views
	private void FindViews() {
		torch_toggle = (ToggleButton) rootView.findViewById(R.id.toggleButton20);
		special_toggle = (ToggleButton) rootView.findViewById(R.id.toggleButton2);
		special = (Button) rootView.findViewById(R.id.button1);
		settings = (ImageButton) rootView.findViewById(R.id.imageButton2);
		sos_button = (ImageButton) rootView.findViewById(R.id.imageButton1);
		power_button_toggle = (ToggleButton) rootView.findViewById(R.id.toggleButton3);
		timer_toggle = (ToggleButton) rootView.findViewById(R.id.toggleButton4);
		torch_text = (TextView) rootView.findViewById(R.id.textView1);
		special_text = (TextView) rootView.findViewById(R.id.textView2);
		timer_text = (TextView) rootView.findViewById(R.id.timerText);
	}

	// make the setup
	private void SetStates() {
		// Only copies fields into widgets and animations; nothing is persisted here.
		special.setText(specialTitle);
		SosAnimation();
		timer_text.setText(timerValue);
		power_button_toggle.setChecked(powerButtonActive);
		timer_toggle.setChecked(timerActive);
		torch_toggle.setChecked(torchOn);
		TorchAnimation(torchOn);
		special_toggle.setChecked(specialOn);
		SpecialAnimation(specialOn);

	}

	// save the current status
	private void SaveState() {
		// commit() writes synchronously, so the values are stored before StartCamera starts the
		// service.
		thisActivity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
				.putBoolean("sosRunning", sosRunning)
				.putBoolean("torchOn", torchOn)
				.putBoolean("specialOn", specialOn)
				.putBoolean("powerButtonActive", powerButtonActive)
				.putBoolean("powerAutoOff", autoOffPowerChecked)
				.putBoolean("torchAutoOff", autoOffTorchChecked)
				.putBoolean("specialAutoOff", autoOffSpecialChecked)
				.putBoolean("masterAutoOff", timerActive).commit();
		IntentFilter filter = new IntentFilter("timerEvent");
		thisActivity.registerReceiver(timeReceiver, filter);
	}

	//------------------------------------------------------------------------------------
	public void PowerButtonDialog(View v) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				thisActivity);
		// The text describes the power-button gesture as stated; the counting itself is not done
		// in this class.
		alertDialogBuilder.setTitle("Power Button Controll Enabled!");
		alertDialogBuilder
				.setMessage(
						"Press the power button 3 times inside 2 seconds to control the flashlight ON/OFF function.")
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void SosDialog(View v) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				thisActivity);
		alertDialogBuilder.setTitle("SOS function info!");
		alertDialogBuilder
				.setMessage(
						"The Auto OFF doesn't work when the SOS button is pressed!!!")
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receivers are unregistered while paused, so broadcasts sent meanwhile are missed.
		// GetValues and SetStates rebuild the screen from the saved state instead.
		thisActivity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
				.putBoolean("appIsStarted", true).commit();
		IntentFilter filter = new IntentFilter("FlashLightToolkitEvent");
		thisActivity.registerReceiver(customLedReceiver, filter);
		IntentFilter timeFilter = new IntentFilter("timerEvent");
		thisActivity.registerReceiver(timeReceiver, timeFilter);
		GetValues();
		SetStates();
	}

	@Override
	public void onPause() {
		super.onPause();
		// State is saved before "appIsStarted" turns false. With that flag false, a power-button
		// start of FlashlightService also launches MainActivity.
		SaveState();
		thisActivity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
				.putBoolean("appIsStarted", false).commit();
		thisActivity.unregisterReceiver(customLedReceiver);
		thisActivity.unregisterReceiver(timeReceiver);
	}

	@Override
	public void onDestroy() {
		// Covers a destroy that does not come through onPause, leaving the flag false so
		// FlashlightService knows the screen is gone.
		thisActivity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
				.putBoolean("appIsStarted", false).commit();
		super.onDestroy();
	}
}
