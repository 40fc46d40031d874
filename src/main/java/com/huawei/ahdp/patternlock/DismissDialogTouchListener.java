/*
 * Touch handler for a button in LockPatternActivity's password dialog. Pressing gives the button a
 * solid background color, and releasing makes that background fully transparent and dismisses
 * passwordDialog.
 */
package com.huawei.ahdp.patternlock;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class DismissDialogTouchListener implements View.OnTouchListener {
	
	private LockPatternActivity activity;
	private Button button;
	
	DismissDialogTouchListener(final LockPatternActivity activity, final Button button) {
		this.activity = activity;
		this.button = button;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
		// change background color of button
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.button.setBackgroundColor(Color.parseColor("#2095f5"));
		}
		
		if (MotionEvent.ACTION_UP == event.getAction()) {
			this.button.getBackground().setAlpha(0);
			activity.passwordDialog.dismiss();
		}
		
		// Returning true for ACTION_DOWN is what lets the matching ACTION_UP reach this listener.
		return true;
	}
	
}
