/*
 * Click listener on the terms screen that declines the terms and closes LawActivity.
 */
package com.huawei.ahdp;

import android.app.Activity;
import android.view.View;

final class LawDeclineClickListener implements View.OnClickListener {
    private LawActivity activity = null;

    LawDeclineClickListener(LawActivity lawActivity) {
        this.activity = lawActivity;
    }

    @Override
    public final void onClick(View view) {
        // The caller sees the terms as declined.
        this.activity.setResult(Activity.RESULT_CANCELED);
        this.activity.finish();
    }
}
