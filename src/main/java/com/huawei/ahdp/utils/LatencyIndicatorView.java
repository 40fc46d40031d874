package com.huawei.ahdp.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;

public final class LatencyIndicatorView extends FrameLayout {
    private TextView latencyText;
    private Context context;

    private float textScale;

    private boolean visible;

    /**
     * paramInt is the reference length for text sizing. The text is set in pixels at 2.2% of it,
     * so 1080 gives 23 px.
     */
    public LatencyIndicatorView(Context paramLatencyIndicatorView, int paramInt) {
        super(paramLatencyIndicatorView);
        this.latencyText = null;
        this.context = null;
        this.textScale = 0.022F;
        this.visible = true;
        this.context = paramLatencyIndicatorView;
        LayoutInflater localLayoutInflater = (LayoutInflater) this.context.
                getSystemService("layout_inflater");
        localLayoutInflater.inflate(R.layout.float_center, this);
        this.latencyText = ((TextView) findViewById(R.id.float_center_text));
        LatencyIndicatorView localSaver = this;
        Drawable localDrawable1 = getResources().getDrawable(R.drawable.float_center);
        localSaver.setBackground(localDrawable1);
        if (this.latencyText != null) {
            this.latencyText.setTextColor(Color.parseColor("#84ff00"));
            this.latencyText.setTextSize(0, (int) (paramInt * this.textScale));
        }
    }



    /**
     * Only the text is hidden; the background drawable stays visible.
     */
    public final void toggleVisibility() {
        if (this.visible) {
            this.latencyText.setVisibility(View.INVISIBLE);
            this.visible = false;
        } else {
            this.latencyText.setVisibility(View.VISIBLE);
            this.visible = true;
        }
    }

    /**
     * Boundaries are inclusive: up to 100 ms is green, 101 to 250 ms is yellow, and anything above
     * is red. Negative values also show as green.
     */
    public final void setLatency(int paramInt) {
        if (this.latencyText != null) {
            String str1 = String.valueOf(paramInt);
            str1 = str1 + "ms\r\n";

            ForegroundColorSpan foregroundColorSpan = null;
            String str2;
            if (paramInt <= 100) {
                str2 = this.context.getString(R.string.net_excellent);
                foregroundColorSpan = new ForegroundColorSpan(Color.GREEN);
            } else if (paramInt <= 250) {
                str2 = this.context.getString(R.string.net_generally);
                foregroundColorSpan = new ForegroundColorSpan(Color.YELLOW);
            } else {
                str2 = this.context.getString(R.string.net_bad);
                foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            }
            str1 = str1 + str2;

            SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder(str1);
            // The span covers both lines, so the "ms" line takes the rating colour too.
            localSpannableStringBuilder.setSpan(foregroundColorSpan, 0, str1.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.latencyText.setText(localSpannableStringBuilder);
        }
    }
}
