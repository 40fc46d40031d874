/*
 * Touch handler for a button in LockPatternDialogActivity. Pressing gives the button a solid
 * background color, and releasing makes that background fully transparent and dismisses the
 * activity's dialog.
 */
package com.huawei.ahdp.patternlock;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class DialogDismissTouchListener implements View.OnTouchListener {
	
	private LockPatternDialogActivity activity;
	private Button button;
	
	DialogDismissTouchListener(final LockPatternDialogActivity activity, final Button button) {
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
			activity.dialog.dismiss();
		}
		
		// Consuming every event, ACTION_DOWN included, keeps the later ACTION_UP coming to this
		// listener.
		return true;
	}
	
}
