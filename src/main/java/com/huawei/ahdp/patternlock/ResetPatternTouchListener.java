/*
 * Touch handler that, on release, opens the LockPatternActivity password dialog through
 * openPasswordDialog with false. It colors the activity's enterPasswordText view on press and
 * again on release.
 */
package com.huawei.ahdp.patternlock;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class ResetPatternTouchListener implements View.OnTouchListener {
	
	private LockPatternActivity activity;
	
	ResetPatternTouchListener(final LockPatternActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
		// change background color of button
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.enterPasswordText.setBackgroundColor(Color.BLUE);
		}
		if (MotionEvent.ACTION_UP == event.getAction()) {
			activity.enterPasswordText.setBackgroundColor(Color.parseColor("#2095f5"));
			LockPatternActivity.openPasswordDialog(activity, false);
		}
		
		// Returning true for ACTION_DOWN is what lets the ACTION_UP reach this listener.
		return true;
	}
	
}
