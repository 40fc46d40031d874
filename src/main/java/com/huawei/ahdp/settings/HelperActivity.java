/*
 * Help screen that wires each helper preference to its own click listener: SSL help, access mode
 * help, gesture help, log email, feedback and WCC key upgrade. The MAC entry only shows the WLAN
 * MAC address. The static helpers take this activity as an argument and either start another
 * activity or run FeedbackEmailSender, EmailLogRunnable or ZipLogRunnable on a new thread.
 * onCreate also registers an ActivityMessageHandler bound to this activity with ZipUtils, and
 * showProgress and hideProgress manage a single CancellableProgressDialog.
 */
package com.huawei.ahdp.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.permission.DeviceUtils;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.CancellableProgressDialog;
import com.huawei.ahdp.utils.GestureHelp;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.ZipUtils;
import com.huawei.ahdp.wi.ServerListAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HelperActivity extends BaseSettingsActivity implements android.preference.Preference.OnPreferenceChangeListener, com.huawei.ahdp.utils.OnCancelCallback
{
    public static boolean debugFlag;
    Context context;
    File keyFile;
    ActivityMessageHandler helperListener;
    
    private PreferenceScreen gestureHelpScreen = null;
    private PreferenceScreen sslScreen = null;
    private PreferenceScreen accessModeScreen = null;
    private PreferenceScreen emailLogScreen = null;
    private PreferenceScreen feedbackScreen = null;
    private PreferenceScreen wccKeyUpgradeScreen = null;
    private PreferenceScreen macScreen = null;
    /**
     * At most one dialog is kept. showProgress reuses it, and hideProgress dismisses it and clears
     * the field, so the next show builds a fresh one.
     */
    private CancellableProgressDialog progressDialog = null;
    
    public HelperActivity()
    {
    }
    
    static
    {
        debugFlag = false;
    }
    
    static void openSslHelp(HelperActivity activity)
    {
        activity.startActivity(new Intent(activity, SSLHelpActivity.class));
    }
    
    static void logWccKeyUpgradeResult(HelperActivity activity, boolean result)
    {
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        // Only logs the result, together with the device's MAC, local IP, app version and current
        // time. It reads activity.context, so onCreate must have run first.
        Log.i("HelperActivity", "WCC KEY Upgrade Result:" + result + " clientName:accessclient_android clientMac:" + DeviceUtils.getWlanMacAddress() + " clientIp:" + DeviceUtils.getLocalIpAddress(activity.context) + " clientVersion:" + LibHDP.getAppVersionName(activity.context) + " clientType:ANDROID Time:" + time);
    }
    
    /**
     * This always returns false. The feedback mail is prepared on its own thread, so the caller is
     * not blocked.
     */
    static boolean startFeedbackEmailTask(HelperActivity activity, String value)
    {
        new Thread(new FeedbackEmailSender(activity, value)).start();
        return false;
    }
    
    static void openAccessModeHelp(HelperActivity activity)
    {
        activity.startActivity(new Intent(activity, AccessModeHelpActivity.class));
    }
    
    /**
     * Starts EmailLogRunnable on its own thread and, unlike startFeedbackEmailTask, returns true.
     */
    static boolean startSendLogTask(HelperActivity activity, String value)
    {
        new Thread(new EmailLogRunnable(activity, value)).start();
        return true;
    }
    
    static void openGestureHelp(HelperActivity activity)
    {
        activity.startActivity(new Intent(activity, GestureHelp.class));
    }
    
    /**
     * Returns true when the key file exists and its first line is not empty, after running
     * ServerListAdapter.wccEncryptUpdate with the adapter opened. A missing file, or an empty or
     * absent first line, gives false.
     */
    final boolean loadBusinessKey()
    {
        // The path is the app's private files directory plus a fixed file name.
        String filePath = (new StringBuilder(String.valueOf(getApplicationContext().getFilesDir().getAbsolutePath()))).append(File.separator).append("HiCILzy2").toString();
        if (!new File(filePath).exists())
        {
            Log.e("HelperActivity", "The business key is not exist.");
        } else
        {
            BufferedReader bufferedReader = null;
            String readLine = null;
            try
            {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
                readLine = bufferedReader.readLine();
                // Returning from inside try still runs finally, so the reader is closed on this
                // path too.
                if (null == readLine || readLine.equals(""))
                {
                    return false;
                }
            } catch (IOException e)
            {
                // A read error is only logged; execution continues to the update below and the
                // method returns true.
                Log.e("HelperActivity", "Read business key to file error.");
            } finally
            {
                if (null != bufferedReader)
                {
                    try
                    {
                        bufferedReader.close();
                    } catch (IOException e)
                    {
                        Log.e("HelperActivity", "Failed to close the file.");
                    }
                }
            }
            ServerListAdapter serverList = new ServerListAdapter(this);
            serverList.open();
            ServerListAdapter.wccEncryptUpdate(null, true);
            serverList.close();
            return true;
        }
        return false;
    }
    
    static void startZipLogTask(HelperActivity activity)
    {
        new Thread(new ZipLogRunnable(activity)).start();
    }
    
    protected void attachBaseContext(Context paramContext)
    {
        super.attachBaseContext(paramContext);
    }
    
    public final void showProgress()
    {
        if (progressDialog == null)
        {
            progressDialog = new CancellableProgressDialog(this, this,false, this);
        }
        progressDialog.show();
    }
    
    public final void hideProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
            Log.i("HelperActivity", "m_progressDialog.hide()");
        }
    }
    
    /**
     * Cancelling the progress dialog triggers no action here.
     */
    public void onCancel()
    {
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.helper);
        sslScreen = (PreferenceScreen)findPreference("SSL");
        sslScreen.setOnPreferenceClickListener(new SslHelpOpenClickListener(this));
        accessModeScreen = (PreferenceScreen)findPreference("AccessModeHelp");
        accessModeScreen.setOnPreferenceClickListener(new AccessModeHelpOpenClickListener(this));
        if (android.os.Build.VERSION.SDK_INT >= 18)
        {
            // A builder with no detections set gives a policy that replaces any VM policy
            // installed earlier in the process.
            android.os.StrictMode.VmPolicy.Builder builder = new android.os.StrictMode.VmPolicy.Builder();
            android.os.StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // Stored for the static helpers, which reach the context through the activity passed to
        // them.
        context = this;
        helperListener = new ActivityMessageHandler(this);
        // ZipUtils receives the handler built just above, which is bound to this activity.
        ZipUtils.setHandler(helperListener);
        macScreen = (PreferenceScreen)findPreference("MAC");
        // The MAC entry is display-only: it gets a summary but no click listener.
        macScreen.setSummary(DeviceUtils.getWlanMacAddress());
        gestureHelpScreen = (PreferenceScreen)findPreference("GestureHelp");
        gestureHelpScreen.setOnPreferenceClickListener(new GestureHelpOpenClickListener(this));
        emailLogScreen = (PreferenceScreen)findPreference("EmailLog");
        emailLogScreen.setOnPreferenceClickListener(new LogPermissionClickListener(this));
        feedbackScreen = (PreferenceScreen)findPreference("Feedback");
        feedbackScreen.setOnPreferenceClickListener(new EmailClickListener(this));
        wccKeyUpgradeScreen = (PreferenceScreen)findPreference("WccKeyUpgrade");
        wccKeyUpgradeScreen.setOnPreferenceClickListener(new WccKeyUpgradeClickListener(this));
    }
    
    public boolean onCreateOptionsMenu(android.view.Menu menu)
    {
        initActionBarMenu();
        menuText.setText(R.string.help);
        return true;
    }
    
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    /**
     * Returning false rejects the new value, so any preference using this listener keeps its old
     * value.
     */
    public boolean onPreferenceChange(Preference preference, Object obj)
    {
        return false;
    }
}
