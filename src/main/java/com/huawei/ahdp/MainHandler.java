package com.huawei.ahdp;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.wi.WIInterface;

import java.lang.ref.WeakReference;

/**
 * Runs on the handler's looper and turns integer message codes into actions on MainActivity:
 * showing or hiding progress, opening the local WI screen, asking whether to update, reporting
 * download progress or failures, installing a downloaded package, and showing certificate and
 * settings dialogs. The activity is held through a weak reference, so messages that arrive after
 * it has been collected are dropped. Unknown codes are ignored.
 */
final class MainHandler extends Handler {
    private WeakReference<MainActivity> activityRef;

    MainHandler(MainActivity mainActivity) {
        this.activityRef = new WeakReference<>(mainActivity);
    }

    public final void handleMessage(Message msg) {
        if (this.activityRef != null) {
            MainActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.showProgress();
                        return;
                    case 2:
                        activity.hideProgress();
                        return;
                    case 3:
                        MainActivity.openLocalWIActivity(activity);
                        return;
                    case 4:
                        // A tap outside the update prompt does not dismiss it, leaving the
                        // DownloadApkClickListener and ReconnectClickListener buttons as the
                        // choices.
                        AlertDialog.Builder intent_ = new AlertDialog.Builder(activity);
                        intent_.setMessage(R.string.Update_confirm_msg);
                        intent_.setPositiveButton(activity.getString(R.string.Update_confirm_yes), new DownloadApkClickListener(activity));
                        intent_.setNegativeButton(activity.getString(R.string.Update_confirm_no), new ReconnectClickListener(activity));
                        AlertDialog dialog = intent_.create();
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(false);
                        return;
                    case 8:
                        Toast.makeText(activity, activity.getString(R.string.get_verify_code_fail), Toast.LENGTH_LONG).show();
                        return;
                    case 10:
                        // Uses the static MainActivity.appContext rather than the referenced
                        // activity.
                        MainActivity.installDownloadedApk(MainActivity.appContext);
                        return;
                    case 11:
                        // msg.obj must be an Integer holding the progress value, or the cast
                        // throws.
                        MainActivity.downloadProgressBar.setProgress(((Integer) msg.obj).intValue());
                        return;
                    case 12:
                        Toast.makeText(activity, activity.getString(R.string.phone_storindication), Toast.LENGTH_LONG).show();
                        return;
                    case 13:
                        // Dismisses the download dialog only when it exists and is showing;
                        // otherwise the message has no effect.
                        if (MainActivity.downloadDialog != null && MainActivity.downloadDialog.isShowing()) {
                            MainActivity.downloadDialog.dismiss();
                            return;
                        }
                        return;
                    case 14:
                        Toast.makeText(activity, activity.getString(R.string.download_notfinish), Toast.LENGTH_LONG).show();
                        return;
                    case 20:
                        // arg1 selects the warning text: 0 for the certificate warning, 1 for the
                        // common-name warning, and any other value leaves the dialog without a
                        // message. The dialog cannot be cancelled, so one of its two buttons must
                        // be pressed, and it is kept in activity.alertDialog for code 21 to
                        // dismiss.
                        int reason = msg.arg1;
                        AlertDialog.Builder alterdialog = new AlertDialog.Builder(activity);
                        alterdialog.setTitle(R.string.warning);
                        if (reason == 0) {
                            alterdialog.setMessage(R.string.loginwi_certificate_warning);
                        } else if (1 == reason) {
                            alterdialog.setMessage(R.string.loginwi_commonname_warning);
                        }
                        alterdialog.setPositiveButton(R.string.login_timeout_yes, new IgnoreCertWarningListener(activity));
                        alterdialog.setNegativeButton(R.string.login_timeout_no, new InvalidCertListener(activity));
                        alterdialog.setCancelable(false);
                        activity.alertDialog = alterdialog.create();
                        activity.alertDialog.show();
                        return;
                    case 21:
                        // Expects a dialog created earlier by code 20 in activity.alertDialog.
                        activity.alertDialog.dismiss();
                        return;
                    case 50:
                        WIInterface.cancelRequest();
                        return;
                    case 52:
                        AlertDialog.Builder settingsDialog = new AlertDialog.Builder(activity);
                        settingsDialog.setTitle(R.string.prompt);
                        settingsDialog.setMessage(R.string.message);
                        settingsDialog.setPositiveButton(R.string.go_set, new SettingsOpenListener(activity));
                        settingsDialog.setNegativeButton(R.string.alp_cmd_cancel, new CancelDialogListener(activity));
                        // Unlike the certificate dialog, this one can be dismissed without
                        // pressing a button.
                        settingsDialog.setCancelable(true);
                        settingsDialog.create().show();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
