/*
 * Drives the camera flash LED as a started service, in one of three modes chosen per start: a
 * steady torch, a blink pattern read from preferences, or a built-in pattern used when
 * sosRunningService is set. onStart reopens the camera and reads options from the private
 * "PREFERENCE" store. It then either lights the LED at once, starts StartSpecialLight's repeating
 * 24-second blink timer, or calls TimeOutTimer, which does one of those and counts down to
 * stopSelf. onDestroy cancels whichever timers the running flags mark, releases the camera and
 * clears the status flags in preferences.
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
import java.util.concurrent.TimeUnit;

public class LedControlService extends Service {
	/**
	 * Assigned in onStart, and both StartSpecialLight and TimeOutTimer read it, so both need
	 * onStart to have run first.
	 */
	SharedPreferences pref;
	Camera camera;
	Parameters parameters;
	String ledStatus;
	/**
	 * Set when the blink timer is created; onStart and onDestroy cancel timer only while this is
	 * true, since timer is null until the first blink.
	 */
	private boolean timerRunning;
	private  CountDownTimer timer;
	/**
	 * Marks mainTimer as started and not yet finished, guarding its cancel in the same way.
	 */
	private boolean timerMainRunning;
	private  CountDownTimer mainTimer;
	/**
	 * Position in the 24-bit pattern; it is advanced before each read, so a fresh pass reads index
	 * 1 first and reaches index 0 only after wrapping from 23.
	 */
	int signalIndex;
	/**
	 * Whether the blink timer last switched the LED on; pauseTheCamera does nothing while this is
	 * false.
	 */
	boolean ledOn;
	 Boolean honeycomb;
	 SurfaceTexture mPreview;
	  Boolean ledServiceRunning;
	  /**
	   * True when the start carries the fromService extra; it selects the power-button options
	   * instead of ledStatus.
	   */
	  private boolean fromService;
	  /**
	   * Makes StartSpecialLight play its built-in pattern at 250 ms per bit instead of the stored
	   * Signal.
	   */
	  boolean sosRunningService;
	  /**
	   * Makes TimeOutTimer blink the pattern instead of holding a steady torch, so it must be set
	   * before TimeOutTimer is called.
	   */
	  boolean specialOnService;
	  private boolean masterAutoOff;
	boolean  powerButtonSosActive;
	  private boolean powerButtonSpecialActive;
	  Boolean usePreview;
	
	  @Override
	public void onCreate() {
		super.onCreate();
		honeycomb=false;
		int sdkVersion = Build.VERSION.SDK_INT; 
		 // SurfaceTexture, which HoneyComb needs, exists only from API 11.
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
				// A preview needs a target surface, and an unused texture serves; a failure to
				// attach is ignored and startPreview still runs.
				camera.setPreviewTexture(mPreview);

			} catch (IOException ioe) {
				// Ignore
			}
	       
	        
	}
	  @Override
	public void onStart(Intent intent, int startId) {
		// A sticky restart after the process was killed brings no intent and nothing to play, so
		// the service stops and onDestroy clears the flags.
		if(intent==null){
			stopSelf();
			return;
		}
		signalIndex=0;
		ledOn=false;
		// getExtras is read without a null check, so every start must carry the ledStatus and
		// fromService extras.
		Bundle bundle = intent.getExtras();
    	ledStatus = bundle.getString("ledStatus");
    	fromService = bundle.getBoolean("fromService");
    	
		System.out.println("LED MODE_______"+ledStatus+"_______");
		// The camera is opened on every start. A start that reaches a running service first stops
		// the earlier start's timers and releases its camera.
		if(timerRunning)
		timer.cancel();
		if(timerMainRunning)
			mainTimer.cancel();
		if(camera!=null)
			camera.release();
		camera = Camera.open();
		parameters = camera.getParameters();
		
		// The flags are cleared only after the cancels above have read them; the mode chosen below
		// sets the ones it needs.
		timerRunning=false;
		timerMainRunning=false;
		sosRunningService=false;
		specialOnService=false;
		
		 pref = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		
        // Stays true until onDestroy writes it back to false.
        pref.edit().putBoolean("ledServiceRunning", true).commit();
        
        masterAutoOff=pref.getBoolean("masterAutoOff", true);
        // The master switch covers one option per start: powerAutoOff for the power button,
        // torchAutoOff or specialAutoOff for Home. SOS never consults it.
        masterAutoOff=masterAutoOff && pref.getBoolean(fromService ? "powerAutoOff" : ledStatus+"AutoOff", true);
        // Both power-button options are read on every start but used only when fromService is
        // true.
        powerButtonSosActive=pref.getBoolean("powerButtonSosActive", false);
        powerButtonSpecialActive =pref.getBoolean("powerButtonSpecialActive", false);
        usePreview=pref.getBoolean("usePreview", false);
        
        
        if(fromService){
        	
        	
        	// With neither power-button mode enabled, the power button gives a plain torch,
        	// limited by TimeOutTimer when auto-off applies.
        	if( !powerButtonSosActive  &&  !powerButtonSpecialActive ){
        		pref.edit().putBoolean("torchOn", true).commit();
        	if(masterAutoOff){
        		TimeOutTimer();
        		}
        	else
        		startCamera();
        	}
        	
        	// Plays the SOS pattern, as the SOS button does. masterAutoOff is not consulted, so it
        	// blinks until onDestroy.
        	if(powerButtonSosActive){
        		pref.edit().putBoolean("sosRunning", true).commit();
        		sosRunningService=true;
        	StartSpecialLight();
        	
        	}
        	if(powerButtonSpecialActive){
        		pref.edit().putBoolean("specialOn", true).commit();
        		if(masterAutoOff){
        			specialOnService=true;
        		TimeOutTimer();
        		}
        	else
        		StartSpecialLight();
        	}
        }
        
        else{
		// Only torch, special and sos light the LED; another value leaves the camera open and dark
		// until the service stops.
		if(ledStatus.equals("torch")){
					if(masterAutoOff)
		        		TimeOutTimer();
		        	else
		        		startCamera();
				}
	        
		if(ledStatus.equals("special")){
			specialOnService=true;
			if(masterAutoOff)
        		TimeOutTimer();
        	else
        		StartSpecialLight();
				}
					
	        if(ledStatus.equals("sos")){
	        	sosRunningService=true;
        	StartSpecialLight();
				}
        }
		}
	private void StartSpecialLight() {
		/*
		 * making flash-button timer
		 * creating
		 */
		
		 timerRunning=true;
		 // Default of 50 ms per bit for the stored pattern.
		 int specialInt=50;
			// The pattern holds one '0' or '1' character per tick; the default alternates, so the
			// LED changes state on every tick.
			String signal = pref.getString("Signal", "010101010101010101010101");
			
			if(sosRunningService){
				signal="000010101011011011010101";
				specialInt=250;
			}
			// Each character becomes c - '0', so '1' gives 1 and '0' gives 0; only a value of 1
			// lights the LED.
			final int[] signalBits = new int[signal.length()];
			for (int i = 0; i<signal.length(); i++){
			    signalBits[i] = signal.charAt(i) - '0';
			}
	        signalIndex=0;
       // One pass lasts 24 s: at 50 ms that is about 480 ticks, or 20 runs through the 24 bits,
       // and at 250 ms about 96 ticks, or 4 runs.
       timer = new CountDownTimer(24000, specialInt) {

           public void onTick(long millisUntilFinished) {
               if(timerRunning){
            	 
            	   if(camera==null)
            		   return;
            		  
            		  
            	   
	            		   
            	   signalIndex++;
               			// The wrap after index 23 means only the first 24 characters are read, so
               			// a pattern must hold at least 24.
               			if(signalIndex>23){	
               				signalIndex=0;
               				
               			}
			           // startCamera runs before ledOn becomes true and pauseTheCamera before it
			           // becomes false, because pauseTheCamera checks ledOn itself.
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

           public void onFinish() {
    		signalIndex=0;
        	 // pauseTheCamera only acts while ledOn is true. The LED is then dark, so the next
        	 // pass starts with ledOn false and its first on-bit lights it again.
        	 pauseTheCamera();
        	 ledOn=false;
        	// Each restart builds a fresh 24 s timer, so the pattern repeats until a cancel stops
        	// it.
        	StartSpecialLight();}
        }.start();
				
		
		
		
	}
	
	   private void startCamera() {
	   		 // Torch mode alone lights the LED; a preview starts only when the usePreview option
	   		 // is set.
	   		 parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
	        camera.setParameters(parameters);
	        if(usePreview){
	       if(honeycomb){
	    	   HoneyComb();
	        	}
		  camera.startPreview();}
		   System.out.println("LED IS _____ON_______");
		   
		   
	        
	    }

	    protected void pauseTheCamera() {

	    	// The steady torch from startCamera never sets ledOn, so this guard leaves it lit;
	    	// only the blink timer's LED is switched off here.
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
			int hrInt=pref.getInt("hrInt", 0);
			int minInt=pref.getInt("minInt", 0);
			int secInt=pref.getInt("secInt", 15);
			
			
			
			// Example: 1 h, 2 min and 5 s give (3600+120+5)*1000 = 3725000 ms; the defaults give
			// 15000 ms.
			int timeInt=(hrInt*3600+minInt*60+secInt)*1000;
			
			
			// specialOnService, set by onStart just before this call, chooses blinking over a
			// steady torch.
			if(specialOnService)
			StartSpecialLight();
			else
			startCamera();
			
			final Intent timeIntent =new Intent("timerEvent");
			
			 mainTimer = new CountDownTimer(timeInt, 500) {

		           public void onTick(long timeTick) {
		        	   
		        	   // Splits the remaining time into hours, leftover minutes and leftover
		        	   // seconds, so 3725000 ms prints 01:02:05.
		        	   String time= String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeTick),
		        			    TimeUnit.MILLISECONDS.toMinutes(timeTick) - 
		        			    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeTick)),
		        			    TimeUnit.MILLISECONDS.toSeconds(timeTick) - 
		        			    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeTick))
		        			    );
		        	   System.out.println("Auto off in: "+time);
		        	   timeIntent.putExtra("time",time);
		        	   	// The same timerEvent intent is re-sent every 500 ms with its time extra
		        	   	// replaced.
		        	   	sendBroadcast(timeIntent);
		        	   	
		             }

		           public void onFinish() {
		       			 timerMainRunning=false;
		        	     // Announces the timeout with a bare FlashLightToolkitEvent, then sends
		        	     // timerEvent once more carrying the stored timerValue string instead of a
		        	     // countdown.
		        	     Intent intent2=new Intent("FlashLightToolkitEvent");
		        		 sendBroadcast(intent2);
		        		 SharedPreferences pref = getSharedPreferences("PREFERENCE",
		     					Context.MODE_PRIVATE);
		        		 
		     			String timerValue = pref.getString("timerValue", "00:00:15");
		     			timeIntent.putExtra("time",timerValue);
		     			
		     			
		     				sendBroadcast(timeIntent);
		        	   	// Stops the service. onDestroy then cancels the timers, releases the camera
		        	   	// and resets the flags.
		        	   	stopSelf();
		        }
		    }.start();
		
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is not offered.
		return null;
	}
	
	@Override
	public void onDestroy() {
		
		signalIndex=0;
		
		// The running flags prevent cancelling a timer that was never created.
		if(timerRunning)
		timer.cancel();
		
		if(timerMainRunning)
			mainTimer.cancel();
		
		if(camera!=null)
			camera.release();
		
		SharedPreferences pref = getSharedPreferences("PREFERENCE",
				Context.MODE_PRIVATE);
		System.out.println("LED _______ON Destroy_______");
		
	    // Clears the status flags in one commit, so readers of the preferences see the LED as off.
	    pref.edit().putBoolean("specialOn", false).putBoolean("torchOn", false).putBoolean("sosRunning", false).putBoolean("ledServiceRunning", false).commit();
		
		
		super.onDestroy();
	}

	
	
}
