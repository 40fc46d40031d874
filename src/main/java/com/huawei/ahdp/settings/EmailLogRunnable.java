/*
 * Sends the zipped log through a mail-capable app. run builds a body from string resources plus
 * device type, model, OS version and app version. It then checks that the archive written by
 * ZipLogRunnable exists and lists the activities that accept an octet-stream send. The first
 * target whose package or activity name contains the keyword gets the recipient, subject, body and
 * archive, and is launched. A missing archive or an empty target list ends silently, while a
 * non-empty list with no match posts message 2001 to the activity's handler.
 */
package com.huawei.ahdp.settings;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.Log;

import java.io.File;
import java.util.List;

/**
 * 通过匹配关键字的邮件应用发送日志压缩包
 *
 */
final class EmailLogRunnable implements Runnable
{
    private HelperActivity activity;

    private String keyword;

    EmailLogRunnable(HelperActivity activity, String keyword)
    {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public final void run()
    {

        // The body is the resource text, then five line breaks, then the device type, model, OS
        // version and app version, one per line.
        String title = activity.getString(R.string.email_log_title);
        String[] emailReceiver = new String[]
        { "feedback@mail.example" };
        String content = activity.getString(R.string.email_log_content);
        String deviceType = activity.getString(R.string.email_device_type) + "Android";
        String deviceModel = activity.getString(R.string.email_device_model) + Build.MODEL;
        String systemVersion =
            activity.getString(R.string.email_device_version) + Build.VERSION.RELEASE;
        String AppVersion =
            activity.getString(R.string.email_app_version) + LibHDP.getAppVersionName(activity.context);
        content = content + "\n\n\n\n\n" + deviceType + "\n" + deviceModel + "\n" + systemVersion + "\n" + AppVersion;

        // keyFile is stored on the activity and points at the path ZipLogRunnable writes. If the
        // archive is missing, an error is logged and nothing is sent.
        activity.keyFile = new File(Environment.getExternalStorageDirectory() + "/FusionAccess/log.zip");
        if (!activity.keyFile.exists())
        {
            Log.e("HelperActivity", "Email Log don't exist");

            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The type is set before the query, so only activities accepting an octet-stream send are
        // listed.
        sendIntent.setType("application/octet-stream");

        List<ResolveInfo> sendTargets = activity.getPackageManager().queryIntentActivities(
            sendIntent, 0);
        if (sendTargets.isEmpty())
        {
            return;
        }

        boolean isExistActivity = false;
        for (ResolveInfo info : sendTargets)
        {
            // Names are lowercased but the keyword is not, so the keyword "email" can match while
            // "Email" never could. The first match wins.
            if (info.activityInfo.packageName.toLowerCase().contains(this.keyword)
                || info.activityInfo.name.toLowerCase().contains(this.keyword))
            {
                // Extras are only attached once a target is found.
                sendIntent.putExtra(Intent.EXTRA_EMAIL, emailReceiver);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(activity.keyFile));
                // Limits the intent to the matched app's package instead of letting the system
                // offer every send target.
                sendIntent.setPackage(info.activityInfo.packageName);
                isExistActivity = true;
                break;
            }

        }
        if (!isExistActivity)
        {
            // Targets exist but none matched: code 2001 is handed to helperListener and nothing is
            // launched.
            Message msg = new Message();
            msg.what = 2001;
            activity.helperListener.sendMessage(msg);

            return;
        }

        activity.startActivity(sendIntent);

    }
}
