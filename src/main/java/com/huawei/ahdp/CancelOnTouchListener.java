package com.huawei.ahdp;

import android.view.MotionEvent;
import android.view.View;

final class CancelOnTouchListener implements View.OnTouchListener {
    private BaseActivity activity = null;

    CancelOnTouchListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (1 == motionEvent.getAction()) {
            this.activity.setResult(0);
            this.activity.finish();
        }
        return true;
    }
}
