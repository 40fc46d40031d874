/*
 * Touch handler on an image in LockPatternActivity that closes the activity when the touch is
 * released.
 */
package com.huawei.ahdp.patternlock;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class FinishOnTouchListener implements View.OnTouchListener {
	
	private ImageView imageView;
	private LockPatternActivity activity;
	
	FinishOnTouchListener(final LockPatternActivity activity, final ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
		// change background color of button
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Blue marks the pressed state; on release the background switches to a second color
            // just before finish is called.
            imageView.setBackgroundColor(Color.BLUE);
		}
		if (MotionEvent.ACTION_UP == event.getAction()) {
			imageView.setBackgroundColor(Color.parseColor("#2095f5"));
			
			activity.finish();
		}
		
		// Every event is consumed, so the view's own click handling never runs.
		return true;
	}
	
}
