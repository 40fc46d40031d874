/*
 * Clickable span on the terms screen that opens PolicyActivity with type 1 and draws in the
 * license color without underline.
 */
package com.huawei.ahdp;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.chinatelecom.ctworkspace.R;

public final class PrivacyTermSpan extends ClickableSpan {
    private LawActivity activity = null;

    public PrivacyTermSpan(LawActivity lawActivity) {
        this.activity = lawActivity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, PolicyActivity.class);
        // 1 selects this document in PolicyActivity; ServiceTermSpan sends 0.
        intent.putExtra("service_term_type", 1);
        this.activity.startActivity(intent);
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(this.activity.getResources().getColor(R.color.COLOR_LICENSE));
        // Overrides the default link underline, keeping only the color.
        textPaint.setUnderlineText(false);
    }
}
