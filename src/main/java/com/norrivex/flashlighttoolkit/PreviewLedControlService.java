/*
 * Plays a blink pattern, passed in the signal extra, on the camera flash LED for about 5 seconds
 * and then stops itself. onStart reopens the camera and calls TimeOutTimer, which starts
 * StartSpecialLight's 50 ms-per-bit timer and a 5 s timer whose finish calls stopSelf. startCamera
 * and pauseTheCamera switch the LED, with ledOn preventing repeated calls. onDestroy cancels the
 * running timers and releases the camera; no preferences are written, and only usePreview is read.
 */
package com.norrivex.flashlighttoolkit;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;

import java.io.IOException;

public class PreviewLedControlService extends Service {
	Camera camera;
	Parameters parameters;
	String ledStatus;
	private boolean timerRunning;
	private  CountDownTimer timer;
	private boolean timerMainRunning;
	private  CountDownTimer mainTimer;
	int signalIndex;
	boolean ledOn;
	 Boolean honeycomb;
	 SurfaceTexture mPreview;
	  boolean specialOnService;
	  String signal;
	  Boolean usePreview;
	
	  @Override
	public void onCreate() {
		super.onCreate();
		honeycomb=false;
		int sdkVersion = Build.VERSION.SDK_INT; 
		 if(sdkVersion>=Build.VERSION_CODES.HONEYCOMB){
		   honeycomb=true;
		 }
		
		signalIndex=0;
		ledOn=false;
		
	}
	  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void HoneyComb() {
	        // Attach a dummy preview surface to the camera
			 mPreview = new SurfaceTexture(0);
			try {
				camera.setPreviewTexture(mPreview);

			} catch (IOException ioe) {
				// Ignore
			}
	}
	  @Override
	public void onStart(Intent intent, int startId) {
		// A sticky restart after the process was killed brings no signal to play.
		if(intent==null){
			stopSelf();
			return;
		}
		signalIndex=0;
		ledOn=false;
		Bundle bundle = intent.getExtras();
    	// The pattern must hold at least 24 '0' and '1' characters, since the blink timer reads
    	// indexes 0 to 23.
    	signal = bundle.getString("signal");
    	SharedPreferences pref = getSharedPreferences("PREFERENCE",
				Context.MODE_PRIVATE);
    	// Read on every start, so a changed usePreview option applies to the next preview.
    	usePreview=pref.getBoolean("usePreview", false);
		System.out.println("LED MODE_______"+ledStatus+"_______");
		// A start that reaches a running preview first stops its timers and releases its camera.
		if(timerRunning)
		timer.cancel();
		if(timerMainRunning)
			mainTimer.cancel();
		if(camera!=null)
			camera.release();
		// The old camera is released above before this open, so one handle is held at a time.
		camera = Camera.open();
		parameters = camera.getParameters();
		timerRunning=false;
		timerMainRunning=false;
		// Each start restarts the 5 s window from zero.
		TimeOutTimer();
		
	}
	
	private void StartSpecialLight() {
		
		 timerRunning=true;
			
			final int[] signalBits = new int[signal.length()];
			for (int i = 0; i<signal.length(); i++){
			    signalBits[i] = signal.charAt(i) - '0';
			}
	        signalIndex=0;
       // At 50 ms per tick the 5 s window covers about 100 ticks, a little over four runs through
       // the 24 bits.
       timer = new CountDownTimer(24000, 50) {

           public void onTick(long millisUntilFinished) {
               if(timerRunning){
            	 
            	   if(camera==null)
            		   return;
            		  
            		  
            	   
	            		   
            	   signalIndex++;
               			// Index 0 is read only after a wrap, so each pass begins at bit 1.
               			if(signalIndex>23){	
               				signalIndex=0;
               				
               			}
			           // startCamera runs before ledOn is set and pauseTheCamera before it is
			           // cleared, since pauseTheCamera checks ledOn.
			           if(signalBits[signalIndex]==1){
			        	   if(!ledOn)
			        		    startCamera();
			            	ledOn=true;
			           }
			           else{
			        	   if(ledOn)
			        		   pauseTheCamera();
			           	ledOn=false;
			           	
			           }
			           }
           }

           // Reached only if the 24 s timer outlives the service, because the 5 s timer stops the
           // service first and onDestroy cancels it.
           public void onFinish() {
    		signalIndex=0;
        	 pauseTheCamera();
        	StartSpecialLight();}
        }.start();
				
		
		
		
	}
	
	   private void startCamera() {
	   		 parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
	        camera.setParameters(parameters);
	        if(usePreview){
	        if(honeycomb){
	        	   HoneyComb();
	        	}
		  camera.startPreview();
	        }
		   System.out.println("LED IS _____ON_______");
		   
		   
	        
	    }

	    protected void pauseTheCamera() {

	    	// Does nothing unless the blink timer last lit the LED.
	    	if(ledOn){
	    	   	 System.out.println("LED IS _______OFF____");
	               parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
	               camera.setParameters(parameters);
	               if(usePreview){
	               camera.stopPreview();
	               }
	    	}
	    }
	private void TimeOutTimer() {
		 timerMainRunning=true;
		 StartSpecialLight();
			
			
			 // The 500 ms ticks do nothing; only the finish matters.
			 mainTimer = new CountDownTimer(5000, 500) {

		           public void onTick(long timeTick) {
		        	   
		                }

		           public void onFinish() {
		        	  
		        			 timerMainRunning=false;
		        			
		        			 // Stops the service. onDestroy then cancels the timers and releases the
		        			 // camera.
		        			 stopSelf();
		        }
		    }.start();
		
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		
		signalIndex=0;
		
		if(timerRunning)
		timer.cancel();
		
		if(timerMainRunning)
			mainTimer.cancel();
		
		// Releasing frees the camera for the next start of either LED service.
		if(camera!=null)
			camera.release();
		
		
	System.out.println("LED _______ON Destroy_______");
		
		super.onDestroy();
	}

	
	
}
