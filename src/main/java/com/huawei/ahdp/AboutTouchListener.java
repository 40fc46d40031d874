package com.huawei.ahdp;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;

final class AboutTouchListener implements View.OnTouchListener {
    private AboutActivity activity;
    private TextView textView;

    AboutTouchListener(AboutActivity aboutActivity, TextView view) {
        this.activity = aboutActivity;
        this.textView = view;
    }

    /**
     * On press the link turns blue. On release its colour is restored and
     * PolicyActivity opens with type 1, the privacy policy. Returning true consumes every event.
     */
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.textView.setTextColor(Color.BLUE);
        }
        if (MotionEvent.ACTION_UP == event.getAction()) {
            this.textView.setTextColor(this.activity.getResources().getColor(R.color.PrivacyPolicy_color));
            Intent policy_intent = new Intent(this.activity, PolicyActivity.class);
            policy_intent.putExtra("service_term_type", 1);
            this.activity.startActivity(policy_intent);
        }
        return true;
    }
}
