/*
 * Supplies list rows for a list of strings, each inflated from the activity_main_list layout. The
 * caller sets one row height and one text size, and getView applies them to every row before
 * ArrayAdapter fills in the text. Call setItemSize before the list draws, since both sizes start
 * at zero.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;

import java.util.List;

public final class ConnectListAdapter extends ArrayAdapter
{
    /**
     * Row height in pixels, cast to int when applied, so 48.7 becomes 48.
     */
    private float mItemHeight = 0;
    
    /**
     * Text size, applied in raw pixels (COMPLEX_UNIT_PX), not scaled units.
     */
    private float mTextSize = 0;
    
    private ListItemHolder holder = null;
    
    private int layoutId;
    
    private int textViewId;
    
    private Context mContext;
    
    public ConnectListAdapter(Context context, int layout, int textfield, List<String> strings)
    {
        // The layout and text view ids are fixed here whatever the layout and textfield arguments
        // hold. They must match layoutId and textViewId so that the view inflated in getView is
        // one ArrayAdapter can fill.
        super(context, R.layout.activity_main_list, R.id.ItemConnect, strings);
        this.mContext = context;
        layoutId = R.layout.activity_main_list;
        textViewId = R.id.ItemConnect;
    }
    
    public final void setItemSize(float itemHeight, float textSize)
    {
        mItemHeight = itemHeight;
        mTextSize = textSize;
    }
    
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        
        if (null != mContext)
        {
            if (null == convertView)
            {
                // Inflated without a parent; the holder tag lets later calls with this recycled
                // view skip findViewById.
                convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(layoutId, null);
                holder = new ListItemHolder();
                holder.textView = (TextView)convertView.findViewById(textViewId);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ListItemHolder)convertView.getTag();
            }
            
            if (null != holder.textView)
            {
                LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)mItemHeight);
                if (null != layoutParams)
                {
                    holder.textView.setLayoutParams(layoutParams);
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                }
            }
        }
        
        // With convertView now non-null, ArrayAdapter reuses it and writes the string at position
        // into the ItemConnect TextView.
        return super.getView(position, convertView, parent);
    }
}
