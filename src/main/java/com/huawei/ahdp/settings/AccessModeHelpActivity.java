/*
 * Access mode screen with one checkbox, browser_mode_enable, mirrored in user int setting 16.
 * onCreate shows the box checked only when the setting is 1, and onDestroy writes back 1 or 0
 * through saveSetting and persists HDPSettings. Clicks on the box are handed to
 * AccessModeHelpClickListener.
 */
package com.huawei.ahdp.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.utils.Log;

public class AccessModeHelpActivity extends BaseSettingsActivity
{
    CheckBoxPreference browserModeCheckBox;
    
    public AccessModeHelpActivity()
    {
        this.browserModeCheckBox = null;
    }
    
    /**
     * Needs onCreate to have run, because browserModeCheckBox is null until then.
     */
    final void saveSetting()
    {
    	int isBSModeEnable = 0;
        
        if (browserModeCheckBox.isChecked())
        {
        	isBSModeEnable = 1;
        }
        HDPSettings.getInstance().setUserIntSetting(16, isBSModeEnable);
        HDPSettings.getInstance().saveSettings(this);
        Log.i("AccessModeHelpActivity", "saveSetting, isBSModeEnable=" + isBSModeEnable);
    }
    
    protected void attachBaseContext(android.content.Context context)
    {
        super.attachBaseContext(context);
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.access_mode_help);
        // The value is read from HDPSettings as it is already held in memory; this screen never
        // calls loadSettings itself.
        int isBSModeEnable = HDPSettings.getInstance().getUserIntSetting(16);

        browserModeCheckBox = (CheckBoxPreference)findPreference("browser_mode_enable");
        browserModeCheckBox.setChecked(isBSModeEnable == 1);
        browserModeCheckBox.setOnPreferenceClickListener(new AccessModeHelpClickListener(this));
    }
    
    public boolean onCreateOptionsMenu(android.view.Menu menu)
    {
        initActionBarMenu();
        menuText.setText(R.string.access_mode_help);
        return true;
    }
    
    protected void onDestroy()
    {
        saveSetting();
        super.onDestroy();
    }
}
