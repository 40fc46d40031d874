/*
 * User settings screen. onCreate reads the user int values from HDPSettings into the resolution
 * list, the audio box, the rotate, background run, auto lock, unicode keyboard, server cursor and
 * server gesture boxes, and the cursor seek bar. onPause and onDestroy write the current widget
 * states back through the three save methods and then persist them with saveSettings. The holder
 * objects keep the widgets and their last saved values between those steps. The screen also opens
 * the about and help pages and deletes the web view databases and cache folders on request.
 */
package com.huawei.ahdp.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Menu;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.AboutActivity;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.MyCheckBoxPreference;
import com.huawei.ahdp.utils.SeekBarPreference;

import java.io.File;

/**
 * UserIntSettings,用户设置界面：分辨率、音频及其他选项。
 *
 */

public class UserIntSettings extends BaseSettingsActivity implements Preference.OnPreferenceChangeListener
{
    // 日志标记
    private String logTag = "UserIntSettings";

    // 关于设置屏幕跳转
    private PreferenceScreen aboutPreference = null;

    // 帮助设置屏幕跳转
    private PreferenceScreen helpPreference = null;

    // 分辨率设置。
    private ResolutionSettingHolder resolutionHolder = null;

    // 音频设置。
    private AudioSettingHolder audioHolder = null;

    // 选择框设置。
    private CheckBoxSettingsHolder settingsHolder = null;

    // 打开关于界面。
    static void showAboutActivity(UserIntSettings settings)
    {
        // Opens AboutActivity from the given screen without expecting a result.
        settings.startActivity(new Intent(settings, AboutActivity.class));
    }

    // 打开帮助界面。
    static void showHelperActivity(UserIntSettings settings)
    {
        // The layout id R.layout.helper doubles as the request code; onActivityResult matches the
        // same id and ignores the help screen's result.
        settings.startActivityForResult(new Intent(settings, HelperActivity.class), R.layout.helper);
    }

    // 递归清除文件夹及文件。
    private void deleteRecursively(File f)
    {
        // Depth first: children are removed before their folder, because File.delete only removes
        // empty directories. A file that deletes on the first try returns early; otherwise it gets
        // a second attempt below and an error is logged if that also fails.
        Log.i(logTag, "delete file path=" + f.getAbsolutePath());
        if (f.exists())
        {
            if (f.isFile())
            {
                if (f.delete())
                {
                    return;
                }
            }
            else if (f.isDirectory())
            {
                File[] children = f.listFiles();
                for (int i = 0; i < children.length; i++)
                {
                    deleteRecursively(children[i]);
                }
            }
            if (!f.delete())
            {
                Log.e(logTag, "delete file failed");
            }
        }
        else
        {
            Log.e(logTag, "delete file no exists " + f.getAbsolutePath());
        }
    }

    // 清除web缓存。
    public final void clearWebCache()
    {

        try
        {
            // Any exception while dropping the two databases is printed, and the folder cleanup
            // below still runs.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // One folder sits under the files directory and one under the cache directory. Each is
        // removed only if present, which keeps deleteRecursively's missing-file error out of the
        // log.
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/webcache");
        Log.i(logTag, "appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.i(logTag, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        if (webviewCacheDir.exists())
        {
            deleteRecursively(webviewCacheDir);
        }

        if (appCacheDir.exists())
        {
            deleteRecursively(appCacheDir);
        }

    }

    /**
     * 事件回调
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Results from the help screen are dropped; any other request goes to the base class.
        switch (requestCode)
        {
            case R.layout.helper:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // super runs first, so the navigation bar is hidden and the rotation listener exists
        // before the preferences load.
        super.onCreate(savedInstanceState);

        // add setting user interface
        addPreferencesFromResource(R.layout.session_settings);

        aboutPreference = (PreferenceScreen) findPreference("About");
        aboutPreference.setOnPreferenceClickListener(new AboutOpenClickListener(this));

        helpPreference = (PreferenceScreen) findPreference("Help");
        helpPreference.setOnPreferenceClickListener(new HelpOpenClickListener(this));

        HDPSettings hdpSettings = HDPSettings.getInstance();
        // Settings must be loaded before any getUserIntSetting read below.
        hdpSettings.loadSettings(UserIntSettings.this);

        int resolutionIndex = hdpSettings.getUserIntSetting(6);

        // resolution
        resolutionHolder = new ResolutionSettingHolder(this);
        resolutionHolder.listPreference = (ListPreference) findPreference(this
            .getString(R.string.session_resolution));
        resolutionHolder.savedIndex = resolutionIndex;
        // Index 0, 1 and 2 map to their own strings; any other index, including negatives, selects
        // the bak2 value (for example, 5 shows bak2). saveResolutionSetting maps a value back to
        // its position in resolution_values_str, so a value only survives load and save if that
        // array follows this same order.
        if (resolutionIndex == 0)
        {
            resolutionHolder.listPreference.setValue(getString(R.string.default_resolution));
        }
        else if (resolutionIndex == 1)
        {
            resolutionHolder.listPreference.setValue(getString(R.string.default_summary));
        }
        else if (resolutionIndex == 2)
        {
            resolutionHolder.listPreference.setValue(getString(R.string.default_resolution_bak1));
        }
        else
        {
            resolutionHolder.listPreference.setValue(getString(R.string.default_resolution_bak2));
        }

        resolutionHolder.listPreference.setOnPreferenceChangeListener(this);
        // The summary starts as the label of the current value; onPreferenceChange keeps it
        // current.
        resolutionHolder.listPreference.setSummary(resolutionHolder.listPreference.getEntry());

        // audio
        int audioEnable = hdpSettings.getUserIntSetting(0);

        audioHolder = new AudioSettingHolder(this);
        audioHolder.savedValue = audioEnable;
        audioHolder.checkBox = (CheckBoxPreference) findPreference(this.getString(R.string.audio_enable));
        audioHolder.checkBox.setOnPreferenceChangeListener(this);
        // Only a stored 1 shows as checked; any other value shows unchecked and is saved back as
        // 0.
        audioHolder.checkBox.setChecked(audioEnable == 1);

        // other check box
        HDPSettings settings = HDPSettings.getInstance();
        int bgRunEnable = settings.getUserIntSetting(1);
        int autoLockEnable = settings.getUserIntSetting(9);
        int unicodeKeyboardEnable = settings.getUserIntSetting(10);
        int cursorValue = settings.getUserIntSetting(11);
        int ServerCursor = settings.getUserIntSetting(12);
        int ServerGesture = settings.getUserIntSetting(13);
        // Setting 15 is the value BaseSettingsActivity.onResume reads to decide whether rotation
        // follows the sensor.
        int rotateEnable = settings.getUserIntSetting(15);
        settingsHolder = new CheckBoxSettingsHolder(this);

        // rotate
        settingsHolder.rotateCheckBox = (CheckBoxPreference) findPreference("key_rotate_setting");
        settingsHolder.rotateCheckBox.setOnPreferenceChangeListener(this);
        // Rotate keeps no copy in the holder; saveCheckBoxSettings reads the box directly.
        settingsHolder.rotateCheckBox.setChecked(rotateEnable == 1);

        // Background run
        settingsHolder.bgRunValue = bgRunEnable;
        settingsHolder.bgRunCheckBox = (CheckBoxPreference) findPreference(this
            .getString(R.string.bg_run_enable));
        settingsHolder.bgRunCheckBox.setOnPreferenceChangeListener(this);
        settingsHolder.bgRunCheckBox.setChecked(bgRunEnable == 1);

        // auto lock
        settingsHolder.autoLockValue = autoLockEnable;
        settingsHolder.autoLockCheckBox = (MyCheckBoxPreference) findPreference(this
            .getString(R.string.auto_screen_lock));
        settingsHolder.autoLockCheckBox.setOnPreferenceChangeListener(this);
        settingsHolder.autoLockCheckBox.setChecked(autoLockEnable == 1);

        // unicode keyboard
        settingsHolder.unicodeKeyboardValue = unicodeKeyboardEnable;
        settingsHolder.unicodeKeyboardCheckBox = (CheckBoxPreference) findPreference(this
            .getString(R.string.unicode_keyboard));
        settingsHolder.unicodeKeyboardCheckBox.setOnPreferenceChangeListener(this);
        settingsHolder.unicodeKeyboardCheckBox.setChecked(unicodeKeyboardEnable == 1);

        // server cursor and gesture
        settingsHolder.serverCursorCheckBox = (CheckBoxPreference) findPreference(this
            .getString(R.string.server_cursor));
        settingsHolder.serverCursorCheckBox.setOnPreferenceChangeListener(this);
        // The server cursor and gesture values are not copied into the holder here;
        // saveCheckBoxSettings fills them when saving.
        settingsHolder.serverCursorCheckBox.setChecked(ServerCursor == 1);

        settingsHolder.serverGestureCheckBox = (CheckBoxPreference) findPreference(this
            .getString(R.string.server_gesture));
        settingsHolder.serverGestureCheckBox.setOnPreferenceChangeListener(this);
        settingsHolder.serverGestureCheckBox.setChecked(ServerGesture == 1);

        // cursor value
        settingsHolder.cursorSeekBar = (SeekBarPreference) findPreference(this.getString(R.string.cursor_speed));
        // The seek bar has no change listener; its progress is read only when saving.
        settingsHolder.cursorSeekBar.setProgress(cursorValue);

        PreferenceScreen clearCachePreference = (PreferenceScreen) findPreference("clear_web_cache");
        clearCachePreference.setOnPreferenceClickListener(new ClearWebCacheClickListener(this));
    }

    // 创建菜单
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Builds the custom title bar from the base class; returning true lets the menu show.
        return this.initActionBarMenu();
    }

    @Override
    protected void onDestroy()
    {
        // save resolution
        saveResolutionSetting();
        saveAudioSetting();
        saveCheckBoxSettings();
        HDPSettings.getInstance().saveSettings(this);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Saving on every pause keeps stored values current when the activity is stopped without
        // reaching onDestroy. It also means the loadSettings call in the next onResume reads back
        // what is on screen.
        saveResolutionSetting();
        saveAudioSetting();
        saveCheckBoxSettings();
        HDPSettings.getInstance().saveSettings(this);
        super.onPause();
    }

    /**
     * Save the check box states to the settings
     */
    private void saveCheckBoxSettings()
    {
        // Each box becomes 1 or 0 and is written to its own index: rotate 15, background run 1,
        // auto lock 9, unicode keyboard 10, server cursor 12, server gesture 13. The cursor seek
        // bar's raw progress goes to 11.
        HDPSettings settings = HDPSettings.getInstance();
        settings.setUserIntSetting(15,
            settingsHolder.rotateCheckBox.isChecked() ? 1 : 0);

        settingsHolder.bgRunValue = settingsHolder.bgRunCheckBox.isChecked() ? 1
            : 0;
        settings.setUserIntSetting(1, settingsHolder.bgRunValue);

        settingsHolder.autoLockValue = settingsHolder.autoLockCheckBox.isChecked() ? 1
            : 0;
        settings.setUserIntSetting(9, settingsHolder.autoLockValue);

        settingsHolder.unicodeKeyboardValue = settingsHolder.unicodeKeyboardCheckBox.isChecked() ? 1
            : 0;
        settings.setUserIntSetting(10, settingsHolder.unicodeKeyboardValue);

        settingsHolder.cursorValue = settingsHolder.cursorSeekBar.getProgress();
        settings.setUserIntSetting(11, settingsHolder.cursorValue);

        settingsHolder.serverCursorValue = settingsHolder.serverCursorCheckBox.isChecked() ? 1
            : 0;
        settings.setUserIntSetting(12, settingsHolder.serverCursorValue);

        settingsHolder.serverGestureValue = settingsHolder.serverGestureCheckBox.isChecked() ? 1
            : 0;
        settings.setUserIntSetting(13, settingsHolder.serverGestureValue);
    }

    /**
     * 设置项变化事件回调处理
     */
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object objValue)
    {
        // Only list preferences get a summary update, set to the label whose value was just
        // chosen. For example, choosing the second value shows the second entry.
        if (preference instanceof ListPreference)
        {
            ListPreference listPreference = (ListPreference) preference;
            CharSequence[] entries = listPreference.getEntries();
            int index = listPreference.findIndexOfValue((String) objValue);
            preference.setSummary(entries[index]);
        }
        Log.i(logTag, "onPreferenceChange begin.");
        // Returning true accepts every change, so each widget keeps the new value the user picked.
        return true;
    }

    // 保存分辨率。
    private void saveResolutionSetting()
    {
        // Linear search for the chosen value in resolution_values_str; its position becomes the
        // saved index (a value equal to element 2 saves 2). With no match, savedIndex keeps the
        // loaded or last saved index.
        String selectedValue = resolutionHolder.listPreference.getValue();

        String[] resolutionEntries = getResources().getStringArray(
            R.array.resolution_values_str);

        for (int i = 0; i < resolutionEntries.length; i++)
        {
            if (!selectedValue.equals(resolutionEntries[i]))
            {
                continue;
            }
            resolutionHolder.savedIndex = i;
            break;
        }

        HDPSettings setting = HDPSettings.getInstance();
        setting.setUserIntSetting(6, resolutionHolder.savedIndex);
    }

    // 音频设置保存。
    private void saveAudioSetting()
    {
        // Checked saves 1 and unchecked saves 0, both to index 0.
        audioHolder.savedValue = audioHolder.checkBox.isChecked() ? 1
            : 0;
        HDPSettings settings = HDPSettings.getInstance();
        settings.setUserIntSetting(0, audioHolder.savedValue);
    }
}
