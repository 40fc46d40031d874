/*
 * Adds nothing to CheckBoxPreference and provides only the two-argument constructor that XML
 * inflation calls.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * Check box preference declared by class name in the settings screen XML.
 */
public class MyCheckBoxPreference extends CheckBoxPreference
{
    public MyCheckBoxPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
