/*
 * Click listener on the terms screen that accepts the terms and closes LawActivity.
 */
package com.huawei.ahdp;

import android.app.Activity;
import android.view.View;

final class LawAcceptClickListener implements View.OnClickListener {
    private LawActivity activity = null;

    LawAcceptClickListener(LawActivity lawActivity) {
        this.activity = lawActivity;
    }

    @Override
    public final void onClick(View view) {
        // The caller sees the terms as accepted.
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
