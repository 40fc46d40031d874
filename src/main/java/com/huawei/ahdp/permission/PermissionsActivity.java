/*
 * Activity that runs one runtime permission request and reports its outcome through the static
 * PermissionCallback. onCreate reads the permissions, options and optional rationale from intent
 * extras, collects those not yet granted, and either shows a rationale dialog or requests them at
 * once. onRequestPermissionsResult sorts the denials and calls the matching callback method,
 * possibly offering a settings dialog.
 */
package com.huawei.ahdp.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinatelecom.ctworkspace.R;

import java.util.ArrayList;

public class PermissionsActivity extends Activity {

    /**
     * Static, so every instance sees one callback; onDestroy clears it only while ownsCallback is
     * true.
     */
    static PermissionCallback callback;
    private ArrayList<String> permissions;
    private PermissionOptions options;
    /**
     * Permissions that were denied and showed no rationale before the request; used afterwards to
     * tell a newly blocked permission from an already blocked one.
     */
    private ArrayList<String> noRationalePermissions;
    ArrayList<String> deniedPermissions;
    /**
     * Set false once onActivityResult hands callback to a new DeviceUtils request, so onDestroy
     * leaves it in place for that request.
     */
    private boolean ownsCallback = true;

    /**
     * Reports deniedPermissions to onPermissionDenied and always closes the activity, with or without a
     * callback.
     */
    final void dispatchResult() {
        if (callback != null) {
            callback.onPermissionDenied(this, deniedPermissions);
        }
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onActivityResult(
        int requestCode,
        int resultCode,
        Intent data) {
        // Only request code 6739 with a live callback restarts the request for the original
        // permissions; every result finishes this activity.
        if ((requestCode == 6739) && (callback != null)) {
            DeviceUtils.requestPermissions(
                this,
                permissions.toArray(new String[0]),
                null,
                options,
                callback);
            ownsCallback = false;
        }
        finish();
    }


    @Override
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if ((intent == null) || (!intent.hasExtra("permissions"))) {
            finish();
            return;
        }
        getWindow().setStatusBarColor(0);
        permissions = (ArrayList<String>) intent.getSerializableExtra("permissions");
        options = (PermissionOptions) intent.getSerializableExtra("options");
        if (options == null) {
            options = new PermissionOptions();
        }
        deniedPermissions = new ArrayList<String>();
        noRationalePermissions = new ArrayList<String>();
        // Stays true only if no denied permission wants a rationale. For example, with two denied
        // permissions where one wants a rationale, it becomes false.
        boolean allRationaleAbsent = true;
        for (String p : permissions) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(p);
                if (shouldShowRequestPermissionRationale(p)) {
                    allRationaleAbsent = false;
                } else {
                    noRationalePermissions.add(p);
                }
            }
        }
        String rationale = intent.getStringExtra("rationale");
        // The rationale dialog needs both a permission that wants a rationale and non-empty
        // rationale text; otherwise the denied list is requested directly.
        if ((!allRationaleAbsent) && (!TextUtils.isEmpty(rationale))) {
            PositiveClickListener positiveListener = new PositiveClickListener(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                .setTitle(getString(R.string.permission_dialog_title))
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, positiveListener)
                .setOnCancelListener(new RationaleCancelListener(this))
                .create()
                .show();
        } else {
            requestPermissions(deniedPermissions.toArray(new String[0]), 6937);
        }
    }

    @Override
    protected void onDestroy() {
        if (ownsCallback) {
            callback = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // An empty result array means the request was cancelled, and the earlier deniedPermissions
        // list is reported as denied.
        if (grantResults.length == 0) {
            dispatchResult();
            return;
        }

        deniedPermissions.clear();
        for (int i = 0; i < grantResults.length; i++) {
            // grantResults[i] belongs to permissions[i].
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        if (deniedPermissions.size() == 0) {
            if (callback != null) {
                callback.onPermissionGranted();
            }
            finish();
        } else {
            ArrayList<String> blocked = new ArrayList<>();
            ArrayList<String> justBlocked = new ArrayList<>();
            ArrayList<String> rationaleWanted = new ArrayList<>();
            for (String p : deniedPermissions) {
                // Below API 23 nothing is classified, so the code reaches the blocked branch with
                // an empty blocked list.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (shouldShowRequestPermissionRationale(p)) {
                        rationaleWanted.add(p);
                    } else {
                        blocked.add(p);
                        // Blocked now but not in noRationalePermissions means a rationale showed
                        // before this request, so the permission counts as newly blocked.
                        if (!noRationalePermissions.contains(p)) {
                            justBlocked.add(p);
                        }
                    }
                }
            }
            // Newly blocked wins over rationale-wanted, which wins over blocked. For example, one
            // newly blocked and one rationale-wanted permission call only onNewlyBlocked.
            if (justBlocked.size() > 0) {
                if (callback != null) {
                    callback.onNewlyBlocked(this, justBlocked, deniedPermissions);
                }
                finish();
            } else if (rationaleWanted.size() > 0) {
                dispatchResult();
            } else if (callback != null) {
                PermissionCallback.onBlocked(blocked);
                if (!options.showRationale) {
                    dispatchResult();
                } else {
                    // Because setCancelable is false, the back button cannot close this dialog, so
                    // the user must choose settings or cancel.
                    new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.permission_dialog_title))
                        .setMessage(getString(R.string.permission_dialog_content))
                        .setPositiveButton(getString(R.string.permission_dialog_confirm),
                            new OpenSettingsListener(this))
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.cancel,
                            new NegativeClickListener(this))
                        .setOnCancelListener(new PermissionCancelListener(this))
                        .create()
                        .show();
                }
            } else {
                finish();
            }
        }
    }
}
