/*
 * Click listener that runs the business key load on its HelperActivity and reports the outcome to
 * it. It touches the activity's progress display, its static debugFlag, its logger and its
 * helperListener, in that order.
 */
package com.huawei.ahdp.settings;

import android.os.Message;
import android.preference.Preference;

/**
 * Click on the WCC key upgrade: re-encrypts the stored data with the business key and reports the
 * result to the help screen
 *
 */
final class WccKeyUpgradeClickListener implements Preference.OnPreferenceClickListener
{
    private HelperActivity activity;

    WccKeyUpgradeClickListener(HelperActivity activity)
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
        // debugFlag is static on HelperActivity, so setting it affects every instance, and nothing
        // here sets it back.
        HelperActivity.debugFlag = true;
        boolean isKeyLoaded = activity.loadBusinessKey();
        // The result is logged before the message code is chosen from it.
        HelperActivity.logWccKeyUpgradeResult(activity, isKeyLoaded);
        if (isKeyLoaded)
        {
            msg.what = 2002;
        }
        else
        {
            msg.what = 2003;
        }
        // A fresh Message carries only the code in what; no data or target is set here.
        activity.helperListener.sendMessage(msg);
        activity.hideProgress();
        return true;
    }
}
