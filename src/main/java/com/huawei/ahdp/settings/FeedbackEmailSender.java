/*
 * Runnable that builds a feedback mail and hands it to one chosen app. It appends device type,
 * model, OS release and app version to the body, then lists activities that accept ACTION_SEND.
 * The first one whose lowercased package or class name contains the keyword becomes the target. If
 * the list is not empty but nothing matches, it posts code 2001 to the activity's handler so a
 * toast is shown instead.
 */
package com.huawei.ahdp.settings;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Message;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.service.LibHDP;

import java.util.Iterator;
import java.util.List;

final class FeedbackEmailSender implements Runnable {
    private HelperActivity activity;
    private String keyword;
    
    FeedbackEmailSender(HelperActivity act, String key) {
        activity = act;
        keyword = key;
    }

    @Override
    public final void run() {
        String[] receiver = {"feedback@mail.example"};
        String title = activity.getString(R.string.email_feedback_title);
        String contents = activity.getString(R.string.email_feedback_content);
        String deviceType = activity.getString(R.string.email_device_type) + "Android";
        String deviceModel = activity.getString(R.string.email_device_model) + android.os.Build.MODEL;
        String deviceVersion =
                activity.getString(R.string.email_device_version) + android.os.Build.VERSION.RELEASE;
        String appVersion =
                activity.getString(R.string.email_app_version) + LibHDP.getAppVersionName(activity.context);
        // Five newlines leave blank space between the message text and the device details.
        contents =
                contents + "\n\n\n\n\n" + deviceType + "\n" + deviceModel + "\n"
                        + deviceVersion + "\n" + appVersion;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        // The query uses this typed intent, and the same intent is started later, so the chosen
        // app is one that accepts the octet-stream type.
        List<ResolveInfo> resolved = activity.getPackageManager().queryIntentActivities(intent, 0);
        // With no matching activities at all, nothing is started and no message is posted.
        if (!resolved.isEmpty()) {
            boolean isResolved = false;
            Iterator<ResolveInfo> itr = resolved.iterator();
            while (itr.hasNext()) {
                ResolveInfo resolveInfo = itr.next();
                // Only the activity names are lowercased, not the keyword, so the keyword matches
                // only when it is passed in lowercase, as "email" is. The break keeps the first
                // match.
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains(keyword)
                        || resolveInfo.activityInfo.name.toLowerCase().contains(keyword)) {
                    intent.putExtra(Intent.EXTRA_EMAIL, receiver);
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, contents);
                    // set emailSender for intent
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    isResolved = true;
                    break;
                }
            }
            if (isResolved) {
                activity.startActivity(intent);
            } else {
                Message msg = new Message();
                msg.what = 2001;
                activity.helperListener.sendMessage(msg);
            }
        }
    }
}
