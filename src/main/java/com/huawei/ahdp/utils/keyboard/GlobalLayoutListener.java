/*
 * Measures the soft keyboard height each time the provider's popup lays out and passes it to
 * KeyboardHeightProvider.notifyHeight. The height is the display height minus the bottom of the
 * popup's visible frame, corrected by the static AppState.mode offset in portrait. A nonzero
 * result is stored in the provider's portraitHeight or landscapeHeight field.
 */
package com.huawei.ahdp.utils.keyboard;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.utils.Log;

final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private KeyboardHeightProvider keyboardProvider;

    GlobalLayoutListener(KeyboardHeightProvider keyboardProvider) {
        this.keyboardProvider = keyboardProvider;
    }

    @Override
    public void onGlobalLayout() {
        if (keyboardProvider.contentView != null) {

            Point screenSize = new Point();
            keyboardProvider.activity.getWindowManager().getDefaultDisplay()
                    .getSize(screenSize);

            Rect rect = new Rect();
            keyboardProvider.contentView.getWindowVisibleDisplayFrame(rect);

            int orientation = keyboardProvider.activity.getResources()
                    .getConfiguration().orientation;
            // Example in portrait: display height 2000 and visible bottom 2100 give -100, so mode
            // becomes 100 and the reported height is 0. A later bottom of 1300 gives 700, plus
            // 100, reported as 800.
            int keyboardHeight = screenSize.y - rect.bottom;

            Log.i("sample_KeyboardHeightProvider", "keyboardHeight=" + keyboardHeight);

            // a negative height is stored as an offset added to later measurements
            if (keyboardHeight < 0) {
                AppState.mode = -keyboardHeight;
            }

            // the offset only applies in portrait
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                AppState.mode = 0;
            }

            if (AppState.mode != 0) {
                keyboardHeight += AppState.mode;
            }

            // Zero is reported without touching either stored height.
            if (keyboardHeight == 0) {
                //notify height 0
                keyboardProvider.notifyHeight(0, orientation);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                keyboardProvider.portraitHeight = keyboardHeight;
                keyboardProvider.notifyHeight(keyboardProvider.portraitHeight, orientation);
            } else {
                keyboardProvider.landscapeHeight = keyboardHeight;
                keyboardProvider.notifyHeight(keyboardProvider.landscapeHeight, orientation);
            }
        }
    }

}
