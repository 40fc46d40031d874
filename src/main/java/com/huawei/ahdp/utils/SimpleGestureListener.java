/*
 * A do-nothing GestureListener that adds onDoubleTap. Every callback returns false or does
 * nothing, so subclasses override only what they need. GestureHandler casts its listener to this
 * type to reach onDoubleTap.
 */
package com.huawei.ahdp.utils;

import android.view.MotionEvent;

public class SimpleGestureListener
    implements GestureListener
{
    @Override
    public boolean consumeDown()
    {
        return false;
    }

    public boolean onDoubleTap( MotionEvent motionEvent )
    {
        return false;
    }

    @Override
    public boolean onScroll( MotionEvent motionEvent, float distanceX, float distanceY )
    {
        return false;
    }

    @Override
    public void onShowPress( MotionEvent motionEvent )
    {
    }

    @Override
    public boolean onSingleTapConfirmed( MotionEvent motionEvent )
    {
        return false;
    }

    @Override
    public boolean onSingleTapUp( MotionEvent motionevent )
    {
        return false;
    }

    @Override
    public void onLongPress( MotionEvent motionEvent )
    {
    }
}
