package com.huawei.ahdp.settings;

import android.os.Message;
import android.preference.Preference;

/**
 * 点击导出日志，并将结果通知帮助界面
 *
 */
final class ExportLogClickListener implements Preference.OnPreferenceClickListener
{
    private HelperActivity activity;

    ExportLogClickListener(HelperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference)
    {
        // Everything runs in the click handler: show progress, set debugFlag, load the key, report
        // it, then hide progress. The message code is 2002 when the key loaded and 2003 when it
        // did not.
        Message msg = new Message();
        activity.showProgress();
        HelperActivity.debugFlag = true;
        boolean isKeyLoaded = activity.loadBusinessKey();
        HelperActivity.logWccKeyUpgradeResult(activity, isKeyLoaded);
        if (isKeyLoaded)
        {
            msg.what = 2002;
        }
        else
        {
            msg.what = 2003;
        }
        activity.helperListener.sendMessage(msg);
        activity.hideProgress();
        return true;
    }
}
