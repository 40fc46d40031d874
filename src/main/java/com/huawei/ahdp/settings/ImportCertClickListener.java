/*
 * Confirm handler for importing a PKCS12 certificate. It reads the typed password, encrypts it and
 * checks that the file opens as a PKCS12 key store with that password. Only then does it save the
 * path and the encrypted password under the keychain preferences. A long toast shows either the
 * success text or the text of the exception that stopped it.
 */
package com.huawei.ahdp.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.utils.WccCrypter;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

final class ImportCertClickListener implements DialogInterface.OnClickListener {
    private SSLHelpActivity activity;
    private EditText passwordField;
    private String fileName;

    ImportCertClickListener(SSLHelpActivity act, EditText password, String file) {
        activity = act;
        passwordField = password;
        fileName = file;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String pwd = passwordField.getEditableText().toString();
        String msg = activity.getString(R.string.SslCertImportSuccessMsg);
        try {
            // Encryption runs first. If it or the PKCS12 check throws, nothing is written to
            // preferences.
            String encrypted = WccCrypter.encrypt(pwd);
            // If this throws, the commit below is skipped, so any previously saved certificate
            // stays as it was.
            SSLHelpActivity.loadPkcs12KeyStore(activity, fileName, pwd);
            SharedPreferences.Editor editor = activity.getSharedPreferences("keychain", Context.MODE_PRIVATE).edit();
            editor.putString("filepass", encrypted);
            editor.putString("filepath", fileName);
            editor.commit();
        } catch (IOException e) {
            msg = e.toString();
        } catch (CertificateException e) {
            msg = e.toString();
        } catch (KeyStoreException e) {
            msg = e.toString();
        } catch (NoSuchAlgorithmException e) {
            msg = e.toString();
        } catch (Exception e) {
            msg = e.toString();
        }
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

}
