/*
 * Passes the view tree's layout callback on to SoftInputLayoutHelper, which does the work in a
 * static method.
 */
package com.huawei.ahdp.utils;

import android.view.ViewTreeObserver;

/**
 * Tells a SoftInputLayoutHelper of each layout pass of its content, such as when the soft keyboard
 * opens or closes.
 */
final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    private final SoftInputLayoutHelper helper;

    GlobalLayoutListener(SoftInputLayoutHelper helper)
    {
        this.helper = helper;
    }

    @Override
    public void onGlobalLayout()
    {
        // The helper is passed explicitly because the handler is static; each listener serves
        // exactly one helper.
        SoftInputLayoutHelper.onGlobalLayoutChanged(helper);
    }
}
