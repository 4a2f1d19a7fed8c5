/*
 * Forwards clock ticks, time changes and battery level broadcasts to the page flipper's time and
 * battery updates.
 */
package com.evsaro.novel.features;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

final class TimeBatteryReceiver extends BroadcastReceiver {
	final NovelContentPage page;

	TimeBatteryReceiver(NovelContentPage page) {
		this.page = page;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Tick and change actions are treated alike, so a manual clock change updates at once
		// instead of waiting for the next tick.
		if (action.equals(Intent.ACTION_TIME_TICK)
				|| action.equals(Intent.ACTION_TIME_CHANGED)) {
			Log.d("NovelContentPage", "time change");
			page.pageFlipper.updateTime();
		} else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			// The level is relative to the scale. Multiplying before the integer division keeps
			// precision: level 45 of scale 50 gives 90.
			int percent = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL) * 100
					/ intent.getExtras().getInt(BatteryManager.EXTRA_SCALE);
			page.pageFlipper.updateBattery(percent);
		}
	}

}
