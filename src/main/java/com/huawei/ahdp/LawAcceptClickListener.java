package com.huawei.ahdp;

import android.view.View;

final class LawAcceptClickListener implements View.OnClickListener {
    private LawActivity activity = null;

    LawAcceptClickListener(LawActivity lawActivity) {
        this.activity = lawActivity;
    }

    @Override
    public final void onClick(View view) {
        // -1 is RESULT_OK, so the caller sees the terms as accepted.
        this.activity.setResult(-1);
        this.activity.finish();
    }
}
