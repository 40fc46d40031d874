/*
 * Slides the menu view by changing menuLayoutParams.leftMargin in steps of params[0], with
 * sleepBriefly(activity, 20) between steps, until the margin passes either bound; the bound then
 * becomes the final margin. The steps run on a worker thread, and each margin is applied on the UI
 * thread through onProgressUpdate and onPostExecute.
 */
package com.huawei.ahdp.session;

import android.os.AsyncTask;

final class SlideAnimationTask extends AsyncTask {
    private SessionActivity activity;

    SlideAnimationTask(SessionActivity act) {
        activity = act;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Integer[] steps = (Integer[])params;
        int leftMargin = activity.menuLayoutParams.leftMargin;
        int endMargin;
        // Ends only above getSlideMaxMargin or below menuHiddenMargin, so params[0] must be nonzero.
        for (leftMargin += steps[0].intValue(); true; leftMargin += steps[0].intValue()) {
            if (leftMargin > SessionActivity.getSlideMaxMargin(activity)) {
                endMargin = SessionActivity.getSlideMaxMargin(activity);
                break;
            }
            if (leftMargin < activity.menuHiddenMargin) {
                endMargin = activity.menuHiddenMargin;
                break;
            }

            publishProgress(new Integer[] { Integer.valueOf(leftMargin) });
            SessionActivity.sleepBriefly(activity, 20);
        }

        // A positive step sets touchBlocked and a negative one clears it; the field is written
        // from the worker thread.
        if (steps[0].intValue() > 0) {
            activity.touchBlocked = true;
        } else {
            activity.touchBlocked = false;
        }
        return Integer.valueOf(endMargin);
    }

    @Override
    protected final void onPostExecute(Object integer) {
        Integer value = (Integer)integer;
        activity.menuLayoutParams.leftMargin = value.intValue();
        activity.menuView.setLayoutParams(activity.menuLayoutParams);
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        Integer[] steps = (Integer[])values;
        activity.menuLayoutParams.leftMargin = steps[0].intValue();
        activity.menuView.setLayoutParams(activity.menuLayoutParams);
    }
}
