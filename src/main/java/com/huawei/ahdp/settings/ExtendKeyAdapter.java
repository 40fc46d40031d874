/*
 * Backs the extended key list with 34 fixed rows. Each row shows the key name HDPSettings gives
 * for its position. The row's check box is checked when that position appears in
 * HDPSettings.extendKeyList. Every check box takes its row position as its view id and shares one
 * checkedChangeListener, so the listener tells rows apart by that id. Row views are recycled
 * through ExtendKeyCellHolder stored as the view tag.
 */
package com.huawei.ahdp.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.HDPSettings;

/**
 * 功能描述 ExtendKeySettings的自定义列表适配器
 */
public final class ExtendKeyAdapter extends BaseAdapter
{
    // 当前拓展键盘设置activity
    private ExtendKeySettings settings = null;

    // inflater
    private LayoutInflater inflater = null;

    // 选择框状态改变事件
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = null;

    /**
     * ExtendKeyAdapter的构造函数
     *
     * @param settings 当前拓展键盘设置activity
     */
    public ExtendKeyAdapter(final ExtendKeySettings settings, final Context context)
    {
        this.settings = settings;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // The row count is fixed, so getExtendKeyName is called with positions 0 to 33 only.
        return 34;
    }

    @Override
    public Object getItem(final int position)
    {
        return null;
    }

    @Override
    public long getItemId(final int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        ExtendKeyCellHolder holder = null;
        View rowView = convertView;

        // A new row is inflated only when there is no view to recycle; the holder tag saves the
        // findViewById lookups on later reuse.
        if (rowView == null)
        {
            holder = new ExtendKeyCellHolder(settings);

            rowView = inflater.inflate(R.layout.settings_extendkey_cell, null);
            holder.titleView = (TextView) rowView.findViewById(R.id.settings_extendkey_cell_title);
            holder.checkBox = (CheckBox) rowView.findViewById(R.id.settings_extendkey_cell_checkbox);
            rowView.setTag(holder);
        }
        else
        {
            holder = (ExtendKeyCellHolder) rowView.getTag();
        }

        // This local shadows the settings field with the HDPSettings instance.
        HDPSettings settings = HDPSettings.getInstance();

        // title
        holder.titleView.setText(settings.getExtendKeyName(position));
        // The check box id becomes the row position, which is how the shared listener knows which
        // key changed.
        holder.checkBox.setId(position);
        holder.checkBox.setOnCheckedChangeListener(this.checkedChangeListener);

        // check box
        boolean state = false;
        // Linear scan: for example, if extendKeyList holds 3 and 7, only rows 3 and 7 show as
        // checked.
        for (Integer i : settings.extendKeyList)
        {
            if (i.intValue() == position)
            {
                state = true;
                break;
            }
        }
        holder.checkBox.setChecked(state);

        return rowView;
    }

}
