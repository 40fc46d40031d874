package com.huawei.ahdp.utils;

import android.view.MotionEvent;

/**
 * For down and up, GestureHandler ORs the boolean results into onTouchEvent's return value.
 * onScroll's result is returned as it is.
 */
public abstract interface GestureListener 
{
	public abstract boolean consumeDown();
	
	public abstract void onLongPress(MotionEvent paramMotionEvent);
	
	public abstract boolean onScroll(MotionEvent paramMotionEvent, float paramFloat1, float paramFloat2);
	
	public abstract void onShowPress(MotionEvent paramMotionEvent);
	
	public abstract boolean onSingleTapConfirmed(MotionEvent paramMotionEvent);
	
	public abstract boolean onSingleTapUp(MotionEvent paramMotionEvent);
}
