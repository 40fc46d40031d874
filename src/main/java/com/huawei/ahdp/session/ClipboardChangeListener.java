/*
 * Forwards local clipboard text changes to LibHDP. On each primary clip change it reads the first
 * item's text and passes it, with its length, to hdpClipboardChanged.
 */
package com.huawei.ahdp.session;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.Log;

final class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
    ClipboardChangeListener(SessionActivity act) {
    }

    @Override
    public final void onPrimaryClipChanged() {
        if (!SessionActivity.clipboardManager.hasPrimaryClip()) {
            Log.e("SessionActivity", "mClipboardManager.hasPrimaryClip() == null");
            return;
        }

        ClipData primaryClip = SessionActivity.clipboardManager.getPrimaryClip();
        if (primaryClip == null || primaryClip.getItemCount() <= 0) {
            Log.e("SessionActivity", "primaryClip == null or primaryClip.getItemCount() <= 0");
            return;
        }

        // Only item 0 is read; further items and non-text content are ignored, and null text stops
        // here.
        CharSequence myText = primaryClip.getItemAt(0).getText();
        if (myText == null) {
            Log.e("SessionActivity", "myText == null");
            return;
        }

        String clipText = myText.toString();
        // Text equal to SessionActivity.clipText is not sent again.
        if (!clipText.equals(SessionActivity.clipText)) {
            LibHDP.hdpClipboardChanged(clipText, clipText.length());
        }
    }
}
