/*
 * Activity that shows the gesture_help layout and adds no behaviour of its own.
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.os.Bundle;

import com.chinatelecom.ctworkspace.R;

/**
 * Gesture help screen opened from the help settings: lists the touch gestures of a session.
 */
public class GestureHelp extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The whole screen content comes from this layout resource.
        setContentView(R.layout.gesture_help);
    }
}
