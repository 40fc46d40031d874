/*
 * A Button used as an extend key that can latch: in toggle mode 1 each click flips a pressed flag,
 * which is shown as a blue highlight. The button registers itself as its own click and
 * generic-motion listener, and its overridden setOnClickListener only stores the outside listener.
 * handleClick calls that listener after any toggle, so the listener sees the new state.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * A mouse primary-button press is treated the same as a click.
 */
final class ExtendKeyButton extends Button implements View.OnClickListener, View.OnGenericMotionListener {
    private View.OnClickListener clickListener;
    /**
     * 1 marks a toggle key; ExtendKeyBar sets it for key ids 0 to 3. Any other value makes a plain
     * key.
     */
    public int toggleMode = 0;
    private boolean pressed = false;
    private final int highlightColor = Color.rgb(22, 126, 255);
    private Drawable defaultBackground = null;

    public ExtendKeyButton(ExtendKeyBar keyBar, Context context) {
        super(context);
        // super is called because this class's own setOnClickListener only stores the listener and
        // would not register the button.
        super.setOnClickListener(this);
        super.setOnGenericMotionListener(this);
        // The original background is saved here so releasing a toggle can restore it.
        this.defaultBackground = this.getBackground();
    }

    private void handleClick(View view) {
        if (view != null) {
            if (this.toggleMode == 1) {
                this.setPressedState(!this.pressed);
            }

            if (this.clickListener != null) {
                this.clickListener.onClick(this);
            }
        }

    }

    public final void setPressedState(boolean state) {
        this.pressed = state;
        // Releasing first clears the colour and then puts back the saved default background.
        this.setBackgroundColor(this.pressed ? this.highlightColor : 0);
        if (!this.pressed) {
            this.setBackgroundDrawable(this.defaultBackground);
        }

    }

    public final boolean isKeyToggled() {
        return this.pressed;
    }

    @Override
    public final void onClick(View view) {
        this.handleClick(view);
    }

    @Override
    public final boolean onGenericMotion(View view, MotionEvent event) {
        if (MotionEvent.BUTTON_PRIMARY == event.getButtonState() && MotionEvent.ACTION_BUTTON_PRESS == event.getAction()) {
            this.handleClick(view);
        }

        // Returns true for every generic motion event, so hover and other pointer events are
        // consumed too.
        return true;
    }

    @Override
    public final void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
