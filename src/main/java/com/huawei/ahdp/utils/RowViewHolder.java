/*
 * Caches one inflated row's child views; it is stored as the row's tag so recycled rows skip the
 * view lookups.
 */
package com.huawei.ahdp.utils;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class RowViewHolder
{
	TextView titleView;
	TextView subtitleView;
	RelativeLayout textContainer;
	RelativeLayout rightContainer;
	RelativeLayout arrowContainer;
	Button editButton;
	Button copyButton;
	Button deleteButton;
}
