/*
 * Ends a session for SessionActivity: depending on the result code it either asks SessionState to
 * reconnect or releases the session once. LibHDP.isCloseDone is cleared first and is set again
 * only when a reconnect fails or a release completes.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.Log;

/* package */final class SessionReleaseTask implements Runnable {

    private SessionActivity activity = null;

    private int resultCode = 0;

    SessionReleaseTask(SessionActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        LibHDP.isCloseDone = false;

        // -7 and -2 ask for a reconnect instead of a release
        if ((-7 == resultCode)
                || (-2 == resultCode)) {
            Log.i("SessionActivity", "Reconnect: Vm need re-connect result code: " + resultCode);

            if (!SessionState.getInstance().startReConnect()) {
                Log.w("SessionActivity", "Reconnect: re-connect failed.");

                LibHDP.isCloseDone = true;
            } else {
                Log.i("SessionActivity", "Reconnect: try to re-connect in core succeeded.");
            }
        } else {
            // markSessionEnding runs before releaseSession, so a later task sees this flag and
            // skips a second release, leaving isCloseDone false.
            if (activity.sessionEnding) {
                Log.i("SessionActivity", "releaseSessionWithReason thread return because m_IsClosed is true");
            } else {
                SessionActivity.markSessionEnding(activity, true);

                Log.i("SessionActivity", "SessionActivity.ReleaseSession Start! reason:" + resultCode);

                SessionState.getInstance().releaseSession();

                Log.i("SessionActivity", "SessionActivity.ReleaseSession OK!");

                LibHDP.isCloseDone = true;
            }
        }
    }

}
