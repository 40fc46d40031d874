/*
 * Shows a latency figure and a rating in one text view, inflated into this frame over its own
 * background. setLatency builds the two-line text and colours it by threshold. toggleVisibility
 * hides or shows only the text, leaving the background visible.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;

public final class LatencyIndicatorView extends FrameLayout {
    private TextView latencyText;
    private Context context;

    /**
     * Fraction of the reference length used as the text size in pixels.
     */
    private float textScale;

    /**
     * Mirrors the text's visibility so toggleVisibility can flip it. It starts true.
     */
    private boolean visible;

    /**
     * referenceLength is the length the text is sized by. The text is set in pixels at 2.2% of it,
     * so 1080 gives 23 px.
     */
    public LatencyIndicatorView(Context context, int referenceLength) {
        super(context);
        this.latencyText = null;
        this.context = null;
        this.textScale = 0.022F;
        this.visible = true;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's views here, so findViewById below
        // can find the text view.
        inflater.inflate(R.layout.float_center, this);
        this.latencyText = ((TextView) findViewById(R.id.float_center_text));
        setBackground(getResources().getDrawable(R.drawable.float_center));
        if (this.latencyText != null) {
            this.latencyText.setTextColor(Color.parseColor("#84ff00"));
            // The int cast truncates the product: for example, 800 * 0.022 = 17.6 gives 17 px.
            this.latencyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (referenceLength * this.textScale));
        }
    }



    public final void toggleVisibility() {
        if (this.visible) {
            this.latencyText.setVisibility(View.INVISIBLE);
            this.visible = false;
        } else {
            this.latencyText.setVisibility(View.VISIBLE);
            this.visible = true;
        }
    }

    public final void setLatency(int latency) {
        if (this.latencyText != null) {
            String text = String.valueOf(latency);
            text = text + "ms\r\n";

            ForegroundColorSpan foregroundColorSpan = null;
            String rating;
            // Thresholds are inclusive. Up to 100 gets the net_excellent string in green, 101 to
            // 250 net_generally in yellow, and above 250 net_bad in red. For example, 180 gives
            // "180ms" with the middle rating on the next line.
            if (latency <= 100) {
                rating = this.context.getString(R.string.net_excellent);
                foregroundColorSpan = new ForegroundColorSpan(Color.GREEN);
            } else if (latency <= 250) {
                rating = this.context.getString(R.string.net_generally);
                foregroundColorSpan = new ForegroundColorSpan(Color.YELLOW);
            } else {
                rating = this.context.getString(R.string.net_bad);
                foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            }
            text = text + rating;

            SpannableStringBuilder styledText = new SpannableStringBuilder(text);
            // One span covers the whole text, so the number shares the rating's colour and
            // overrides the colour set in the constructor.
            styledText.setSpan(foregroundColorSpan, 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.latencyText.setText(styledText);
        }
    }
}
