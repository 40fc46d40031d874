package com.huawei.ahdp.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The Viewholder class used to keep the element of the child view.
 */
final class ChildViewHolder
{
    /** title. */
    TextView title;
    /** icon. */
    ImageView icon;
    /** touch listener. */
    View.OnTouchListener favoriteListener;
    ImageView favoriteIcon;
    
    /**
     * The constructor sets nothing. The caller assigns the fields.
     */
    ChildViewHolder(AppExpandableListAdapter adapter)
    {
    }
    
}
