/*
 * Collects the settings for a DraggableActionButton and hands them to its constructor in build().
 * The constructor derives a square button size and an equal margin on all four sides from the size
 * argument, and sets bottom-right gravity. setPosition and setAnchor return the builder, so calls
 * can be chained before build().
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.chinatelecom.ctworkspace.R;

public final class ActionButtonBuilder {
    private Activity activity;
    /**
     * Layout for the button itself. DraggableActionButton replaces its gravity with the one chosen
     * from position.
     */
    private GravityLayoutParams buttonParams;
    private View anchorView;
    private GravityLayoutParams anchorParams;
    private int position;
    private int size;
    private int flags;

    /**
     * Size and margin scale by size/1200. At 600, a 96 px dimension gives a 48 px button.
     */
    public ActionButtonBuilder(Activity activity, int size) {
        this.activity = activity;
        this.size = size;

        // Multiplication comes before the integer division so the result is truncated only once.
        // Dividing size by 1200 first would give 0 for any size under 1200.
        int buttonSize = this.size * activity.getResources().getDimensionPixelSize(R.dimen.action_button_size) / 1200;
        int margin = this.size * activity.getResources().getDimensionPixelSize(R.dimen.action_button_margin) / 1200;

        GravityLayoutParams layoutParams = new GravityLayoutParams(buttonSize, buttonSize, Gravity.BOTTOM | Gravity.RIGHT);
        layoutParams.setMargins(margin, margin, margin, margin);
        this.buttonParams = layoutParams;

        this.flags = 0;
        this.position = 4;
    }

    public final DraggableActionButton build() {
        return new DraggableActionButton(this.activity, this.buttonParams,
                this.position, this.anchorView, this.anchorParams, this.size);
    }

    public final ActionButtonBuilder setPosition(int position) {
        this.position = position;
        return this;
    }

    public final ActionButtonBuilder setAnchor(View anchorView, GravityLayoutParams anchorParams) {
        this.anchorView = anchorView;
        this.anchorParams = anchorParams;
        return this;
    }
}
