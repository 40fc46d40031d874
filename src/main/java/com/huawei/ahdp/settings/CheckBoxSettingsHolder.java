/*
 * Plain holder that groups the settings screen's check boxes, the cursor seek bar and an int value
 * for each setting. Every preference starts null and every value 0, and nothing here links a value
 * to its box.
 */
package com.huawei.ahdp.settings;

import android.preference.CheckBoxPreference;

import com.huawei.ahdp.utils.MyCheckBoxPreference;
import com.huawei.ahdp.utils.SeekBarPreference;

/**
 * CheckBoxSettingsHolder, 选择框设置项及其取值。
 *
 */
final class CheckBoxSettingsHolder
{
    // 屏幕旋转选择框
    CheckBoxPreference rotateCheckBox = null;

    // 后台运行选择框
    CheckBoxPreference bgRunCheckBox = null;

    // 自动锁屏选择框
    MyCheckBoxPreference autoLockCheckBox = null;

    // unicode键盘选择框
    CheckBoxPreference unicodeKeyboardCheckBox = null;

    // 服务端光标选择框
    CheckBoxPreference serverCursorCheckBox = null;

    // 服务端手势选择框
    CheckBoxPreference serverGestureCheckBox = null;

    // 光标滑动条
    SeekBarPreference cursorSeekBar = null;

    /**
     * These ints are set and read by the screen; no code here ties them to a box's checked state.
     */
    int bgRunValue = 0;

    int autoLockValue = 0;

    int unicodeKeyboardValue = 0;

    int cursorValue = 0;

    int serverCursorValue = 0;

    int serverGestureValue = 0;

    /**
     * Plain field holder. The settings argument is not kept.
     */
    CheckBoxSettingsHolder(UserIntSettings settings)
    {
    }
}
