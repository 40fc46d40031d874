/*
 * SSL settings screen with a checkbox mirrored in user int setting 14 and two entries, one to
 * import a client certificate and one to clear it, each with its own click listener. The static
 * helpers, each taking this activity, ask for storage read permission, open FileDialog with
 * request code 2, and test a PKCS12 file with a password. When FileDialog returns a .p12 path,
 * onActivityResult asks for the password in a masked field and passes it with the path to
 * ImportCertClickListener. saveSslSetting writes back and persists the checkbox state on both
 * pause and destroy.
 */
package com.huawei.ahdp.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.permission.DeviceUtils;
import com.huawei.ahdp.utils.FileDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class SSLHelpActivity extends BaseSettingsActivity implements Preference.OnPreferenceChangeListener
{
    /**
     * Holds the checkbox, both certificate entries and the cached sslEnable value. It is null
     * until onCreate, so saveSslSetting needs onCreate to have run.
     */
    private SettingsViewHolder sslState;
    
    public SSLHelpActivity()
    {
    	sslState = null;
    }
    
    static void requestStoragePermission(SSLHelpActivity activity)
    {
        DeviceUtils.requestPermission(activity, "android.permission.READ_EXTERNAL_STORAGE", null, new CertPermissionListener(activity, (byte) 0));
    }
    
    // Loading fails if the password does not open the PKCS12 file
    static void loadPkcs12KeyStore(SSLHelpActivity activity, String path, String password) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
    {
        // The loaded key store is discarded, so this only checks that the file opens with the
        // password; failures reach the caller as exceptions.
        KeyStore.getInstance("PKCS12").load(new FileInputStream(path), password.toCharArray());
    }
    
    /**
     * This writes the checkbox as 1 or 0 into both sslState.sslEnable and user setting 16's neighbour,
     * setting 14, and persists it at once.
     */
    private void saveSslSetting()
    {
        int isSSLEnable = 0; 
        if (sslState.checkBoxPref.isChecked())
        {
        	isSSLEnable = 1;
        }
        sslState.sslEnable = isSSLEnable;
        HDPSettings.getInstance().setUserIntSetting(14, sslState.sslEnable);
        HDPSettings.getInstance().saveSettings(this);
    }
    
    static void openFileDialog(SSLHelpActivity activity)
    {
        // Request code 2 is the one onActivityResult handles; the chosen path comes back in the
        // RESULT_FILE extra.
        activity.startActivityForResult(new Intent(activity, FileDialog.class), 2);
    }
    
    protected final void showToast(int resId)
    {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }
    
    protected void attachBaseContext(Context paramContext)
    {
        super.attachBaseContext(paramContext);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results with RESULT_OK are handled; cancelled picks are ignored silently.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            case 2:
                String fileName = data.getStringExtra("RESULT_FILE");
                // This is a substring test, so any path containing .p12 anywhere passes. A null
                // result or any other file shows the import-failed toast.
                if (fileName != null && fileName.contains(".p12"))
                {
                    EditText input = new EditText(this);
                    // 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), so the
                    // typed password is masked.
                    input.setInputType(129);
                    (new AlertDialog.Builder(this)).setTitle(getString(R.string.loginwi_pass_hint)).setIcon(android.R.drawable.ic_dialog_info).setView(input).setPositiveButton(getString(R.string.yes), new ImportCertClickListener(this, input, fileName)).setNegativeButton(getString(R.string.cancel), new ImportFailedClickListener(this)).show();
                } else
                {
                    showToast(R.string.SslCertImportFailedMsg);
                }
                break;
            }
        }
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.sslhelper);
        sslState = new SettingsViewHolder(this);
        // Settings are reloaded before reading, so the checkbox shows the persisted setting 14;
        // only the value 1 displays as checked.
        HDPSettings.getInstance().loadSettings(this);
        int isSSLEnable = HDPSettings.getInstance().getUserIntSetting(14);
        
        sslState.checkBoxPref = (CheckBoxPreference)findPreference(getString(R.string.ssl_enable));
        sslState.checkBoxPref.setOnPreferenceChangeListener(this);
        sslState.checkBoxPref.setChecked(isSSLEnable == 1);
        
        sslState.certImportPref = (PreferenceScreen)findPreference("SSLCertImport");
        sslState.certImportPref.setOnPreferenceClickListener(new PickCertClickListener(this));
        
        sslState.certClearPref = (PreferenceScreen)findPreference("SSLCertClear");
        sslState.certClearPref.setOnPreferenceClickListener(new ClearCertClickListener(this));
    }
    
    public boolean onCreateOptionsMenu(android.view.Menu menu)
    {
        initActionBarMenu();
        menuText.setText(R.string.Sslhelp);
        return true;
    }
    
    protected void onDestroy()
    {
        saveSslSetting();
        super.onDestroy();
    }
    
    protected void onPause()
    {
        // Also saved on pause, so the choice is persisted even if the activity is never destroyed.
        saveSslSetting();
        super.onPause();
    }
    
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // In this class only the SSL checkbox registers this listener, and it is not a
        // ListPreference. So it skips to return true, which lets the checkbox keep its new state.
        if (preference instanceof ListPreference)
        {
        	ListPreference listPreference = (ListPreference)preference;
            listPreference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue((String)newValue)]);
        }
        return true;
    }
}
