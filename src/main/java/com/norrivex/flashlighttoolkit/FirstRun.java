package com.norrivex.flashlighttoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * First-run setup. It tests whether torch mode alone lights the LED on this device and stores the
 * answer as usePreview for the LED service.
 */
public class FirstRun extends Activity {
	Button startButton;
	Activity thisActivity;
	Camera camera;
	Camera.Parameters par;
	SurfaceTexture mPreview;
	LinearLayout linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_run);
		startButton = (Button) findViewById(R.id.button1);
		linear=(LinearLayout)findViewById(R.id.linear1);
		
		//animation for 'click lets start' button on the screen
		Animation alphaAnimation;
		alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		linear.startAnimation(alphaAnimation);
		
		//clicking the button we ll run the method that tests the led usage possibility
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuildDialog(null);
			}
		});
	}
	
	
	/**
	 * usePreview is reset to false before the test. If the dialog is cancelled, the torch path
	 * stays the stored choice.
	 */
	public void BuildDialog(View v) {
		//adding val to know what we'll use in the starter service
		getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("usePreview", false).commit();
		//try to open the camera
		try {

			// Any failure opening the camera is swallowed, so camera and par may stay null. Every
			// dialog handler checks both before use.
			camera = Camera.open();

			par = camera.getParameters();
			par.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(par);
		} catch (Exception e) {
		}
		//building the alert dialog. it contains a question for the camera light
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Did The Light Turn ON?");
		alertDialogBuilder.setMessage("Is your phone's camera light ON?")
				.setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					    //if the light is on we stop and release the camera
						getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("usePreview", false).commit();
						// The camera is released on every answer so it is free for later
						// Camera.open calls.
						if (par != null)
							par.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						if (camera != null)
							camera.release();
						dialog.cancel();
						FinishedDialog(null);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					// No means torch mode did not light the LED. usePreview true tells the LED
					// service to use the preview path instead.
					public void onClick(DialogInterface dialog, int id) {
					    //if no light we stop the camera but set the usepreview val to true
					    //so in the service we ll use camera preview to trick the system that is used,
					    //tricking the system to shine a light :) :) :)
						getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("usePreview", true).commit();
						if (par != null)
							par.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						if (camera != null)
							camera.release();
						dialog.cancel();
						FinishedDialog(null);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancel only releases the camera. It stores no answer and never reaches
					// FinishedDialog, so firstRun is not cleared.
					@Override
					public void onCancel(DialogInterface dialog) {
					    //if we cancel we just stop the camera
						if (par != null)
							par.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						if (camera != null)
							camera.release();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	//building an alert dialog that tells us the setup is finish
	public void FinishedDialog(View v) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Setup Finished!");
		alertDialogBuilder
				.setMessage("Flaslight Toolkit is ready for use.")
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					// The dialog is not cancelable, so Ok is the only way out. firstRun and
					// powerButtonActive are committed before FlashlightService starts, so the
					// service and the boot receiver find the feature enabled.
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						//telling shared preferences that the first run of the app is happened
						getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("firstRun", false).commit();
						//putting a val for the power button switch
						getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("powerButtonActive", true).commit();
						//starting the power button service
						startService(new Intent(FirstRun.this.getApplicationContext(), FlashlightService.class));
						//starting the app
						Intent appIntent = new Intent(FirstRun.this.getBaseContext(),MainActivity.class);
						startActivity(appIntent);
						//destroying the activity
						FirstRun.this.finish();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
