/*
 * A fragment that shows and edits the flashlight options stored in the "PREFERENCE" shared
 * preferences. onCreateView first looks up the widgets, then loads the stored values into fields,
 * copies them into the widgets, and only then attaches listeners. Each listener updates its field
 * and writes it back at once, either through SaveState or through the timer save button's handler.
 * The power box starts or stops FlashlightService. The special and SOS power options exclude each
 * other and both require the power box. The master auto-off box is kept unchecked whenever all
 * three auto-off boxes are off.
 */
package com.norrivex.flashlighttoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsFragment extends Fragment implements OnClickListener{
	
	View rootView;
	Activity thisActivity;
	CheckBox power_button, auto_off_power, power_button_special, auto_off_torch, auto_off_special, power_button_sos, auto_off_master;
	Button timer_save_button, run_calibration, share_button;
	/**
	 * Boxed flags mirroring the stored preferences; they are null until GetValues runs, and
	 * SaveState unboxes every one of them.
	 */
	Boolean powerButtonChecked, 
			autoOffPowerChecked, 
			autoOffTorchChecked, 
			autoOffSpecialChecked, 
			powerButtonSpecialChecked, 
			powerButtonSosChecked, 
			masterAutoOff, 
			cursor_visible;
	EditText hr_field, min_field, sec_field;
	/**
	 * Scratch strings for the timer save handler, refilled on each save.
	 */
	String hrValue, minValue, secValue, timerValue;
	/**
	 * Timer parts in hours, minutes and seconds, loaded by GetValues and replaced on each save.
	 */
	int hrInt, minInt, secInt;
	LinearLayout linear_button;
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		context = container.getContext();
		// The order of the calls below matters: FindViews must fill the widget fields before
		// anything touches them, and GetValues must fill the flags before SetInitialState copies
		// them into the boxes.
		thisActivity = this.getActivity();
		rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		
		FindViews();
		
	    // Fades alpha from 1 to 0 over 1000 ms, reverses and repeats forever, so the share button
	    // blinks with a full cycle of two seconds.
	    Animation anim = new AlphaAnimation(1.0f, 0.0f);
	    anim.setDuration(1000); //You can manage the blinking time with this parameter
	    anim.setInterpolator(new LinearInterpolator());
	    anim.setRepeatCount(Animation.INFINITE);
	    anim.setRepeatMode(Animation.REVERSE);
	    share_button.startAnimation(anim);
	    
		GetValues();
		
		SetInitialState();
		
		SetOnClick();
		
		
		return rootView;
	}



	private void SetOnClick() {
		share_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.norrivex.flashlighttoolkit";
				sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Flashlight Toolkit");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Flashlight Toolkit");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
			}
			
		});
		
		// Unchecking the power box first runs its listener, which stops FlashlightService and
		// saves all three power options as off. Only then does the calibration screen start and
		// this activity finish.
		run_calibration.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(power_button.isChecked())
					power_button.performClick();
				
				Intent appIntent = new Intent(thisActivity, FirstRun.class);
				startActivity(appIntent);
				thisActivity.finish();
			}
			
		});
		
		hr_field.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger-up the save button starts blinking to show the edit is unsaved.
				// Returning false lets the EditText still handle the touch normally.
				if(event.getAction() == MotionEvent.ACTION_UP){
					TimerButtonAnimation(true);
					hr_field.requestFocus();
					hr_field.setCursorVisible(true);
				}
			return false;
		}
	});
		
		hr_field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // The keyboard's Done action saves the whole timer, just like tapping the save
		        // button. Returning false keeps the default Done handling.
		        if (actionId == EditorInfo.IME_ACTION_DONE)
		           timer_save_button.performClick();
		  
		        return false;
		    }
		});
		
		
		/* Min field settings */
		min_field.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					TimerButtonAnimation(true);
					min_field.requestFocus();
					min_field.setCursorVisible(true);
				}
			return false;
		}
	});
		
		min_field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE)
		           timer_save_button.performClick();
		  
		        return false;
		    }
		});
		
		/* Sec field settings */
		sec_field.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					TimerButtonAnimation(true);
					sec_field.requestFocus();
					sec_field.setCursorVisible(true);
				}
			return false;
		}
	});
		
		sec_field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE)
		           timer_save_button.performClick();
		  
		        return false;
		    }
		   
		});

		timer_save_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Stops the blinking and hides the cursors before reading the three fields.
				TimerButtonAnimation(false);
				hr_field.setCursorVisible(false);
				min_field.setCursorVisible(false);
				sec_field.setCursorVisible(false);
				
				hrValue = hr_field.getText().toString();
				// An empty field counts as zero. For example, hr "5", min "75", sec "" give 5, 75
				// and 0; the minutes become 0 and the fields show "05", "00", "00", so the saved
				// text is "05:00:00".
				if(hrValue.equals(""))
					hrValue = "0";
				minValue = min_field.getText().toString();
				if(minValue.equals(""))
					minValue ="0";
				secValue = sec_field.getText().toString();
				if(secValue.equals(""))
					secValue = "0";
				
				hrInt = Integer.parseInt(hrValue);
				minInt = Integer.parseInt(minValue);
				secInt = Integer.parseInt(secValue);
				
				// Hours up to 24 are kept, minutes and seconds up to 59; anything larger is reset
				// to zero. Values under ten are rewritten with a leading zero, and values from ten
				// up keep the text as typed.
				if(hrInt > 24){
					hrInt = 0;
					hr_field.setText("00");
				}
					
				if(hrInt < 10)
					hr_field.setText("0" + hrInt);
					
				if(minInt > 59){
					minInt = 0;
					min_field.setText("00");
				}
					
				if(minInt < 10)
					min_field.setText("0" + minInt);
					
				if(secInt > 59){
					secInt = 0;
					sec_field.setText("00");
				}
				
				if(secInt < 10)
					sec_field.setText("0" + secInt);
				
				// The field texts are read again after padding, so the stored string uses the
				// padded form, while the ints hold the clamped numbers.
				hrValue = hr_field.getText().toString();
				minValue = min_field.getText().toString();
				secValue = sec_field.getText().toString();
				
				timerValue = hrValue + ":" + minValue + ":" + secValue;
				
				// commit writes the values synchronously. The string and the three ints are stored
				// together so they stay in step.
				thisActivity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().
				putString("timerValue", timerValue).
				putInt("hrInt", hrInt).
				putInt("minInt", minInt).
				putInt("secInt", secInt).commit();
				
				HideKeyboard();
			}

		});
		
		power_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// By the time onClick runs, the CheckBox has already toggled, so isChecked gives
				// the new state.
				if(power_button.isChecked()){
					powerButtonChecked = true;
					thisActivity.startService(new Intent(thisActivity, FlashlightService.class));
					SaveState();
				}else{
					// The special and SOS modes need the power button, so turning it off clears
					// both of them, in the fields and in the boxes.
					powerButtonChecked = false;
					powerButtonSpecialChecked = false;
					powerButtonSosChecked = false;
					power_button_special.setChecked(false);
					power_button_sos.setChecked(false);
					thisActivity.stopService(new Intent(thisActivity, FlashlightService.class));
					SaveState();
				}
			}
			
		});
		
		power_button_special.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(power_button_special.isChecked()){
					powerButtonSpecialChecked = true;
					powerButtonSosChecked = false;
					powerButtonChecked = true;
					// Clicking the unchecked power box runs its own listener, which starts
					// FlashlightService.
					if(!power_button.isChecked())
						power_button.performClick();
					// setChecked does not fire the SOS box's click listener, so
					// powerButtonSosChecked is set by hand above.
					power_button_sos.setChecked(false);
					
					SaveState();
				}
				else{
					powerButtonSpecialChecked = false;
					SaveState();
				}
			}
		});
		
		power_button_sos.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Mirrors the special box: SOS turns on the power box if needed and unchecks
				// special.
				if(power_button_sos.isChecked()){
					powerButtonSpecialChecked = false;
					powerButtonSosChecked = true;
					powerButtonChecked = true;
					if(!power_button.isChecked())
						power_button.performClick();
					power_button_special.setChecked(false);
					
					SaveState();
				}
				else{
					powerButtonSosChecked = false;
					SaveState();
				}
					
			}
			
		});
		
		auto_off_power.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Each auto-off box saves immediately; SaveState then unchecks the master box if
				// this change left all three off.
				if(auto_off_power.isChecked()){
					autoOffPowerChecked = true;
					SaveState();
				}
				else{
					autoOffPowerChecked = false;
					SaveState();
				}
					
			}
			
		});
		
		auto_off_torch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(auto_off_torch.isChecked()){
					autoOffTorchChecked = true;
					SaveState();
				}
				else{
					autoOffTorchChecked = false;
					SaveState();
				}
			}
			
		});
		
		auto_off_special.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(auto_off_special.isChecked()){
					autoOffSpecialChecked = true;
					SaveState();
				}
				else{
					autoOffSpecialChecked = false;
					SaveState();
				}
			}
			
		});
		
		auto_off_master.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(auto_off_master.isChecked()){
					// The dialog is non-blocking, so the code below runs while it is still
					// showing.
					SosDialog(null);
					// If all three boxes were off, SaveState would uncheck the master right away,
					// so all three are switched on first.
					if(!autoOffSpecialChecked && !autoOffTorchChecked && !autoOffPowerChecked){
						autoOffSpecialChecked = true;
						autoOffTorchChecked = true;
						autoOffPowerChecked = true;
						auto_off_power.setChecked(true);
						auto_off_torch.setChecked(true); 
						auto_off_special.setChecked(true);
					}
					masterAutoOff = true;
					SaveState();
				}
				else{
					masterAutoOff = false;
					SaveState();
				}
			}
			
		});
	}
	
	/**
	 * true starts the same endless two-second blink used for the share button on the container
	 * around the save button; false stops it.
	 */
	protected void TimerButtonAnimation(boolean b) {
		if(b){
		    Animation anim = new AlphaAnimation(1.0f, 0.0f);
		    anim.setDuration(1000); //You can manage the blinking time with this parameter
		    anim.setInterpolator(new LinearInterpolator());
		    anim.setRepeatCount(Animation.INFINITE);
		    anim.setRepeatMode(Animation.REVERSE);
		    linear_button.startAnimation(anim);
		}else{
			linear_button.clearAnimation();
		}
	}

	/**
	 * Needed because the class implements OnClickListener; every widget gets its own anonymous
	 * listener instead.
	 */
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Keeps the rule that the master auto-off is off whenever the power, torch and special
	 * auto-off flags are all false, then writes all seven flags in one commit.
	 */
	protected void SaveState() {
		if(!autoOffSpecialChecked && !autoOffTorchChecked && !autoOffPowerChecked){
			auto_off_master.setChecked(false);
			masterAutoOff = false;
		}
		thisActivity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
			.putBoolean("powerButtonActive", powerButtonChecked)
			.putBoolean("powerButtonSpecialActive", powerButtonSpecialChecked)
			.putBoolean("powerButtonSosActive", powerButtonSosChecked)
			.putBoolean("powerAutoOff", autoOffPowerChecked)
			.putBoolean("torchAutoOff", autoOffTorchChecked)
			.putBoolean("specialAutoOff", autoOffSpecialChecked)
			.putBoolean("masterAutoOff", masterAutoOff).commit();
		
	}

	/**
	 * setChecked does not run click listeners, and these are not attached yet anyway, so no
	 * services start and nothing is saved here. The numbers are shown zero-padded to two digits,
	 * for example 5 shows as "05" and 15 as "15".
	 */
	private void SetInitialState() {
		power_button.setChecked(powerButtonChecked);
		power_button_special.setChecked(powerButtonSpecialChecked);
		power_button_sos.setChecked(powerButtonSosChecked);
		auto_off_power.setChecked(autoOffPowerChecked);
		auto_off_torch.setChecked(autoOffTorchChecked);
		auto_off_special.setChecked(autoOffSpecialChecked);
		auto_off_master.setChecked(masterAutoOff);
		
		if(hrInt < 10)
			hr_field.setText("0" + Integer.toString(hrInt));
		else
			hr_field.setText(Integer.toString(hrInt));
		
		if(minInt < 10)
			min_field.setText("0" + Integer.toString(minInt));
		else
			min_field.setText(Integer.toString(minInt));
		
		if(secInt < 10)
			sec_field.setText("0" + Integer.toString(secInt));
		else
			sec_field.setText(Integer.toString(secInt));
		
	}

	private void GetValues() {
		SharedPreferences pref = thisActivity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		// The defaults apply until a value is first saved: the power button is on, all three
		// auto-off options are on, master auto-off is off, and the timer is 0 h 0 min 15 s. Only
		// the int parts are read back, not the timerValue string.
		powerButtonChecked = pref.getBoolean("powerButtonActive", true);
		powerButtonSpecialChecked = pref.getBoolean("powerButtonSpecialActive", false);
		powerButtonSosChecked = pref.getBoolean("powerButtonSosActive", false);
		masterAutoOff = pref.getBoolean("masterAutoOff", false);
		autoOffPowerChecked = pref.getBoolean("powerAutoOff", true);
		autoOffTorchChecked = pref.getBoolean("torchAutoOff", true);
		autoOffSpecialChecked = pref.getBoolean("specialAutoOff", true);
		hrInt = pref.getInt("hrInt", 0);
		minInt = pref.getInt("minInt", 0);
		secInt = pref.getInt("secInt", 15);
	}

	private void FindViews() {
		// The casts tie each field to the widget types in fragment_settings; each id must match
		// the layout.
		linear_button = (LinearLayout) rootView.findViewById(R.id.linear1);
		timer_save_button = (Button) rootView.findViewById(R.id.button1);
		share_button = (Button) rootView.findViewById(R.id.shareButton);
		hr_field = (EditText) rootView.findViewById(R.id.editText1);
		min_field = (EditText) rootView.findViewById(R.id.editText2);
		sec_field = (EditText) rootView.findViewById(R.id.editText3);
		power_button = (CheckBox) rootView.findViewById(R.id.checkBox1);
		power_button_special = (CheckBox) rootView.findViewById(R.id.checkBox2);
		power_button_sos = (CheckBox) rootView.findViewById(R.id.checkBox3);
		auto_off_power = (CheckBox) rootView.findViewById(R.id.checkBox4);
		auto_off_torch = (CheckBox) rootView.findViewById(R.id.checkBox5);
		auto_off_special = (CheckBox) rootView.findViewById(R.id.checkBox6);
		auto_off_master = (CheckBox) rootView.findViewById(R.id.checkBox7);
		run_calibration = (Button) rootView.findViewById(R.id.button2);
	}
	
	
	protected void HideKeyboard(){
		// Hides the soft keyboard through each field's window token. HIDE_NOT_ALWAYS leaves it
		// open if the user forced it open.
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(hr_field.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(min_field.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(sec_field.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Called with null from the master auto-off listener. It is not cancelable, so only the Ok
	 * button closes it.
	 */
	public void SosDialog(View view){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisActivity);

		// set title
		alertDialogBuilder.setTitle("SOS function info!");

		// set dialog message
		alertDialogBuilder
			.setMessage("The Auto OFF doesn't work when the SOS button is pressed!!!")
			.setCancelable(false)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			  });

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}
}
