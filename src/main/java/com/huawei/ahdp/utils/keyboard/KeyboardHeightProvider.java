/*
 * Measures the soft keyboard with an invisible popup that is zero pixels wide, full height and
 * resized by the input method. GlobalLayoutListener, attached to the popup's content view,
 * computes the height on each layout and calls notifyHeight, which forwards it to the registered
 * KeyboardHeightListener. show has an effect only once the activity's content view is attached,
 * and close clears the listener before dismissing.
 */
package com.huawei.ahdp.utils.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

import com.chinatelecom.ctworkspace.R;

public final class KeyboardHeightProvider extends PopupWindow {

    /**
     * Package-private so GlobalLayoutListener can read the activity and content view and store the
     * last height for each orientation.
     */
    Activity activity;
    View contentView;
    int landscapeHeight;
    int portraitHeight;
    private View anchorView;
    private KeyboardHeightListener listener;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);

        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow, null, false);
        setContentView(contentView);

        setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        anchorView = activity.findViewById(android.R.id.content);

        setWidth(0);
        setHeight(LayoutParams.MATCH_PARENT);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new GlobalLayoutListener(this));
    }

    /**
     * The orientation argument is not passed on; with no listener the value is dropped.
     */
    final void notifyHeight(int height, int orientation) {
        if (listener != null) {
            listener.onKeyboardHeightChanged(height);
        }
    }

    public final void show() {
        if (!isShowing() && anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public final void setListener (KeyboardHeightListener listener) {
        this.listener = listener;
    }

    public final void close() {
        this.listener = null;
        this.dismiss();
    }
}
