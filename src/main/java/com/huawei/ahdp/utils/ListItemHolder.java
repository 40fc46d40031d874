/*
 * Caches a list row's TextView in its view tag so recycled rows skip findViewById.
 */
package com.huawei.ahdp.utils;

import android.widget.TextView;

final class ListItemHolder
{
    TextView textView;
}
