package com.huawei.ahdp.session;

import android.view.KeyEvent;
import android.view.View;

/**
 * key listener with no operation.
 *
 */
final class NoOpKeyListener implements View.OnKeyListener {

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns false so key events continue to default handling. The activity passed to the
        // constructor is not kept.
        return false;
    }

    /**
     *
     * Constructor of NoOpKeyListener.
     *
     * @param act
     *            SessionActivity object.
     */
    NoOpKeyListener(SessionActivity act) {
    }
}
