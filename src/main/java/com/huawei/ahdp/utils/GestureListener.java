/*
 * Defines the callbacks GestureHandler reports to. Its boolean results are OR'd into
 * onTouchEvent's return value, so any true marks the event as consumed.
 */
package com.huawei.ahdp.utils;

import android.view.MotionEvent;

public abstract interface GestureListener 
{
	public abstract boolean consumeDown();
	
	public abstract void onLongPress(MotionEvent event);
	
	public abstract boolean onScroll(MotionEvent event, float distanceX, float distanceY);
	
	public abstract void onShowPress(MotionEvent event);
	
	public abstract boolean onSingleTapConfirmed(MotionEvent event);
	
	public abstract boolean onSingleTapUp(MotionEvent event);
}
