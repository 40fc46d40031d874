/*
 * Keeps a 0 to 10 value in memory and copies it into the seek bar of the preference_seekbar layout
 * each time the row is bound. User drags write back to the field.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.chinatelecom.ctworkspace.R;

/**
 * Preference row with a seek bar from 0 to 10. The owner reads and writes the value through
 * getProgress and setProgress; nothing is persisted here.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
    private static final int MAX_PROGRESS = 10;

    private int progress = 0;

    public SeekBarPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setLayoutResource(R.layout.preference_seekbar);
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.preference_seekbar);
        // The listener is detached while the reused bar is reset, so setting the stored value does
        // not call back.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(MAX_PROGRESS);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setProgress(int value)
    {
        progress = value;
        // notifyChanged makes the list rebind the row, so the bar shows the new value.
        notifyChanged();
    }

    public int getProgress()
    {
        return progress;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser)
    {
        if (fromUser)
        {
            // Only user drags are stored; no change listener is called and nothing is saved.
            progress = value;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
