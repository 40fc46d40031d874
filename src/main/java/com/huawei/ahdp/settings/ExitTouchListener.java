/*
 * Closes the settings screen when a touch on the exit icon is released. It sets a cancelled result
 * first. It returns true for every event, which keeps the gesture delivered to this listener until
 * the release arrives.
 */
package com.huawei.ahdp.settings;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * 点击退出按钮关闭设置界面
 * 
 */
final class ExitTouchListener implements View.OnTouchListener
{
    private BaseSettingsActivity activity = null;

    ExitTouchListener(BaseSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            default:
                break;
        }

        return true;
    }
}
