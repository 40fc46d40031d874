/*
 * Turns numbered messages into UI actions on the helper activity. Code 2000 hides the log-export
 * progress, shows where the archive went and starts the feedback mail task. Codes 2001 to 2003
 * only show toasts, and other codes are ignored. The activity is held through a weak reference, so
 * messages that arrive after it has been collected do nothing.
 */
package com.huawei.ahdp.settings;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;

import java.lang.ref.WeakReference;

final class ActivityMessageHandler extends Handler {
    private WeakReference<HelperActivity> activityRef;

    ActivityMessageHandler(HelperActivity act) {
        activityRef = new WeakReference<HelperActivity>(act);
    }

    @Override
    public final void handleMessage(Message msg) {
        // This is null once the activity has been collected. The whole switch is then skipped, as
        // it is for a null message.
        HelperActivity activity = activityRef.get();
        if (msg != null && activity != null) {
            switch (msg.what) {
                case 2000:
                    activity.hideProgress();
                    // Hides progress before handing off to the mail app, matching names against
                    // "email". A toast says where the log archive was written.
                    Toast.makeText(activity, activity.getString(R.string.log_export_path,
                        Environment.getExternalStorageDirectory() + "/FusionAccess/log.zip"), Toast.LENGTH_LONG).show();
                    HelperActivity.startFeedbackEmailTask(activity, "email");
                    break;
                // FeedbackEmailSender posts 2001 when no installed app matched its keyword.
                case 2001:
                    Toast.makeText(activity, R.string.email_setting_toast, Toast.LENGTH_LONG).show();
                    break;
                case 2002:
                    Toast.makeText(activity, R.string.wcc_upgrade_success, Toast.LENGTH_SHORT).show();
                    break;
                case 2003:
                    Toast.makeText(activity, R.string.wcc_upgrade_fail, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    }

}
