/*
 * Counts the broadcasts it receives and starts FlashlightService on every third. Each first or
 * second event starts a 2 s timer that zeroes the count, so all three must arrive within 2 s of
 * the first.
 */
package com.norrivex.flashlighttoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

public class PowerButtonReceiverForFlashlightToolkit extends
		BroadcastReceiver {
	int press = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		press++;
		System.out.println(".....Event Number" + press);
		if (press == 3) {
			Intent i = new Intent(context, FlashlightService.class);
			context.startService(i);
			press = 0;
		} else {
			// Reset the press count if no third press follows soon enough
			new CountDownTimer(2000, 500) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					press = 0;
				}
			}.start();
		}

	}
}
