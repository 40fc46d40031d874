package com.huawei.ahdp.utils;

import android.widget.TextView;

/**
 * The ViewHolder class used to keep the element of the group View.
 */
final class GroupViewHolder
{
    
    /** title. */
    TextView title;
    
    /**
     * The constructor sets nothing. The caller assigns title.
     */
    GroupViewHolder(AppExpandableListAdapter adapter)
    {
    }
    
}
