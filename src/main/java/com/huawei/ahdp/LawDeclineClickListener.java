package com.huawei.ahdp;

import android.view.View;

final class LawDeclineClickListener implements View.OnClickListener {
    private LawActivity activity = null;

    LawDeclineClickListener(LawActivity lawActivity) {
        this.activity = lawActivity;
    }

    @Override
    public final void onClick(View view) {
        // 0 is RESULT_CANCELED, so the caller sees the terms as declined.
        this.activity.setResult(0);
        this.activity.finish();
    }
}
