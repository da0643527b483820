/*
 * A screen for choosing a flash pattern from a radio group. It restores the last saved choice and
 * scroll offset from the "PREFERENCE" shared preferences. Each new selection sets a signal string
 * and a title, pulses the layout and restarts PreviewLedControlService with that signal as a
 * preview. OK stores the signal, title, button id and offset, while Cancel discards them. Both
 * buttons stop the preview and swap in HomeFragment.
 */
package com.norrivex.flashlighttoolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

public class SpecialFragment extends Fragment implements View.OnClickListener{

	View rootView;
	RadioGroup position;
	Button ok_button;
	Button cancel_button;
	int newPosition;
	LinearLayout linear;
	ScrollView scrollView;
	int scrollPosition;
	Fragment fragment;
	String title;
	String signal;
	Intent ledIntent;
	Activity thisActivity;
	int top;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		thisActivity=this.getActivity();
		// Built once and reused, so SetSignal and ReturnHome start and stop the service with the
		// same intent.
		ledIntent= new Intent(thisActivity.getBaseContext(), PreviewLedControlService.class);
		rootView = inflater.inflate(R.layout.fragment_special, container, false);
		position = ((RadioGroup) rootView.findViewById(R.id.radioGroup1));
		scrollView= (ScrollView)rootView.findViewById(R.id.scrolView);
    	// Defaults to radio0 when nothing is stored.
    	int pos= thisActivity.getSharedPreferences("PREFERENCE",Context.MODE_PRIVATE).getInt("SpecialButtonPoss",R.id.radio0);
    	// Both the restore offset and top start from the stored value, so saving without a new
    	// pick writes the old offset back unchanged.
    	this.scrollPosition=top=thisActivity.getSharedPreferences("PREFERENCE",Context.MODE_PRIVATE).getInt("scrollPosition",0);
    	this.newPosition=pos;
    	// Likewise signal and title start from what is stored, with their readers' defaults.
    	signal=thisActivity.getSharedPreferences("PREFERENCE",Context.MODE_PRIVATE).getString("Signal","010101010101010101010101");
    	title=thisActivity.getSharedPreferences("PREFERENCE",Context.MODE_PRIVATE).getString("SpecialTitle","_|_|_|_|_|_");
    	// Checked before SetRadio attaches the listener, so restoring the saved button neither
    	// starts the preview nor the pulse.
    	position.check(pos);
    	// Posted so the scroll runs after the view has been laid out, since scrolling before
    	// layout has no content to move within.
    	scrollView.post(new Runnable() {
            @Override
            public void run() {
                    scrollView.scrollTo(0 , scrollPosition);
            }
    	});
    	SetRadio();
    	ok_button = (Button) rootView.findViewById(R.id.button2);
    	linear = (LinearLayout)rootView.findViewById(R.id.linear);
    	
    	ok_button.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			ReturnHome(true);
    		}
    	});
		cancel_button = (Button) rootView.findViewById(R.id.button1);
		cancel_button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				ReturnHome(false);
			}
		});
		
		return rootView;
	}
	
	/**
	 * Attaches the listener that turns each user selection into a preview. Selection state lives
	 * in newPosition, top, signal and title until ReturnHome saves it.
	 */
	private void SetRadio(){
		position.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId)
            {
            	View v = rootView.findViewById(position.getCheckedRadioButtonId());
            	// The checked button's top within its parent becomes the offset saved on OK, which
            	// is later restored by scrollTo.
            	top = v.getTop();
            	newPosition=checkedId;
            	// Clears any running pulse so that a new pick restarts the animation instead of
            	// stacking another one.
            	linear.clearAnimation();
            	
                // Fades the layout from opaque to invisible over 1000 ms, then reverses, forever,
                // until it is cleared or the view is gone.
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1000);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);
                linear.startAnimation(animation);
            	// An id with no case leaves signal and title as they were, but newPosition still
            	// takes that id.
            	switch(checkedId){
            	case R.id.radio0:
            		SetSignal("010101010101010101010101","_|_|_|_|_|_");
            		break;
            	case R.id.radio1:
            		SetSignal("001010000000001010000000","_|_|___|_|_");
            		break;
            	case R.id.radio2:
            		SetSignal("001110000000001110000000","_|  |__|  |_");
            		break;
            	case R.id.radio3:
            		SetSignal("000000000010000000000000","____|____");
            		break;
            	case R.id.radio4:
            		SetSignal("000000000111110000000000","___|    |___");
            		break;
            	case R.id.radio5:
            		SetSignal("000000000010101000000000","___|_|_|___");
            		break;
            	case R.id.radio6:
            		SetSignal("001000000000101010000000","_|___|_|_|_");
            		break;
            	case R.id.radio7:
            		SetSignal("001000000000111110000000","_|___|   |__");
            		break;
            	case R.id.radio8:
            		SetSignal("001000000000101000000000","_|____|_|__");
            		break;
            	case R.id.radio9:
            		SetSignal("000000000001010000000000","____|_|____");
            		break;
            	case R.id.radio10:
            		SetSignal("000000000001110000000000","____| |____");
            		break;
            	case R.id.radio11:
            		SetSignal("000001000000010000000100","__|__|__|__");
            		break;
            	case R.id.radio12:
            		SetSignal("000010001000111110000000","_|__|__|  |_");
            		break;
            	case R.id.radio13:
            		SetSignal("001000000011111111100000", "_|_|      |_");
            		break;
            	case R.id.radio14:
            		SetSignal("001111111111111111111100", "_|        |_");
            		break;
            	case R.id.radio15:
            		SetSignal("001111110010100111111000", "_|  |_|_|_|  |_");
            		break;
            	}
            }	
			private void SetSignal(String signal_string,String title_string)
            {
            	title=title_string;
            	signal=signal_string;
            	// Overwrites the single "signal" extra on the shared intent, so only the latest
            	// choice is sent.
            	ledIntent.putExtra("signal", signal);
        		// Stopping first makes each pick a fresh start of the preview service with the new
        		// extra.
        		thisActivity.getBaseContext().stopService(ledIntent);
        		thisActivity.getBaseContext().startService(ledIntent);
            }
        });
		
	}
	@Override
	public void onClick(View v) {

	}
	/**
	 * Called with true by OK and false by Cancel.
	 */
	public void ReturnHome(Boolean saveChanges){
		// The preview is stopped whether or not changes are kept.
		thisActivity.getBaseContext().stopService(ledIntent);
		if(saveChanges){
			thisActivity.getSharedPreferences("PREFERENCE",Context.MODE_PRIVATE).edit()
			.putString("Signal",signal)
			.putString("SpecialTitle",title)
			.putInt("SpecialButtonPoss",newPosition)
			.putInt("scrollPosition", top)
			.commit();
		}		
		FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
		fragmentManager.beginTransaction()
    		.replace(R.id.container, new HomeFragment())
			.commit();
	}

}
