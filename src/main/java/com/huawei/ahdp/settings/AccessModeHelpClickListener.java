/*
 * Handles clicks on the access mode option. When the activity's browser mode check box is checked,
 * it shows a short tip toast. It then saves the settings on every click and reports the click as
 * handled.
 */
package com.huawei.ahdp.settings;

import android.preference.Preference;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;

/**
 * AccessModeHelpClickListener, 点击接入模式选项时，若选中浏览器模式则弹出提示语。
 *
 */
final class AccessModeHelpClickListener implements Preference.OnPreferenceClickListener
{
    // 接入模式设置界面
    private AccessModeHelpActivity activity = null;

    AccessModeHelpClickListener(AccessModeHelpActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference)
    {
        // 当选择浏览器模式时，弹出提示语
        if (activity.browserModeCheckBox.isChecked())
        {
            Toast.makeText(activity, activity.getString(R.string.browser_mode_tip), Toast.LENGTH_SHORT)
                .show();
        }

        // Runs whether or not the tip was shown, so unchecking browser mode also saves.
        activity.saveSetting();

        return true;
    }

}
