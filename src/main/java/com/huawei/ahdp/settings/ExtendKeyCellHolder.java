/*
 * Caches a row's title and check box views so ExtendKeyAdapter looks them up only once per
 * inflated row.
 */
package com.huawei.ahdp.settings;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * ExtendKeyCellHolder, 扩展键列表项的视图缓存
 * 
 */
public final class ExtendKeyCellHolder
{
    // 键盘名称
    public TextView titleView = null;

    // 选择框
    public CheckBox checkBox = null;

    public ExtendKeyCellHolder(ExtendKeySettings settings)
    {
    }
}
