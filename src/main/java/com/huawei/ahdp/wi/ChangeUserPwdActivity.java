/*
 * Reads the server row from the launching Intent's extras, normalises the address to https, and
 * prefills the old password by decrypting the stored one. The OK button checks both fields and
 * starts the change request on a worker thread. WIInterface then calls onChangeUserPwd, which
 * moves to the main thread, saves the new password when the row remembers passwords, and finishes.
 * newPassword is kept in a field because the callback needs it after the request returns. The
 * other WIInterfaceListener callbacks are left empty.
 */
package com.huawei.ahdp.wi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.utils.ErrorCodeHandler;
import com.huawei.ahdp.utils.GetServerInfoRsp;
import com.huawei.ahdp.utils.WccCrypter;

import java.util.Locale;

/**
 * Change-password screen, opened when the server answers a login with 410112 (by the login
 * screen, the main screen and the desktop list). It sends the old and the new password through
 * WIInterface.onChangeUserPwd. On success a remembered password is replaced in the server's row,
 * and the screen returns RESULT_OK with the row id as "CURID", so the caller logs in again.
 */
public class ChangeUserPwdActivity extends BaseActivity implements WIInterface.WIInterfaceListener {
    private String ServerName = null;
    private String ServerUrl = null;
    private String UserName = null;
    private String Domain = null;
    private String pattern = null;
    /**
     * Database row id of the server; it is used to update that row and is returned as CURID.
     */
    private int Id = 0;
    private int RemberPwd = 0;
    private int patternOn = 0;
    private int Ignorecert = 0;
    /**
     * Set on each OK press and read by the success callback, so a later press overwrites the value
     * from an earlier one.
     */
    private String newPassword = null;

    private EditText oldPwdControl = null;
    private EditText newPwdControl = null;
    ErrorCodeHandler mHandleErrorCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_user_pwd);

        // The desktop list hands on its own extras, where the address and the user may be
        // encrypted; the login screens send them in plain text.
        Bundle bundle = getIntent().getExtras();
        ServerName = bundle.getString("servername");
        ServerUrl = ServerListAdapter.plain(bundle.getString("serverurl")).toLowerCase(Locale.ENGLISH);
        if (ServerUrl.startsWith("http://")) {
            ServerUrl = ServerUrl.substring(7);
        }
        if (!ServerUrl.startsWith("https://")) {
            ServerUrl = "https://" + ServerUrl;
        }
        UserName = ServerListAdapter.plain(bundle.getString("username"));
        Domain = bundle.getString("domain");
        pattern = bundle.getString("pattern");
        Id = bundle.getInt("_id");
        RemberPwd = bundle.getInt("userrememberpassword");
        patternOn = bundle.getInt("userrememberpattern");
        Ignorecert = bundle.getInt("ignorecert");

        oldPwdControl = (EditText) findViewById(R.id.change_pwd_old);
        newPwdControl = (EditText) findViewById(R.id.change_pwd_new);
        String stored = bundle.getString("userpassword");
        // When the stored password is null or empty, nothing is decrypted and the old-password
        // field is left blank for the user to type.
        if (stored != null && !stored.isEmpty()) {
            oldPwdControl.setText(WccCrypter.decrypt(stored));
        }
        findViewById(R.id.change_pwd_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

        mHandleErrorCode = new ErrorCodeHandler(this, ServerUrl);
        // The listener is set through WIInterface's static setter; onResume sets it again so this
        // screen receives the answer after coming back to the front.
        WIInterface.setListener(this);
    }

    private void changePassword() {
        final String oldPassword = oldPwdControl.getText().toString();
        newPassword = newPwdControl.getText().toString();
        // Nothing is sent when either field is empty, and the toast reuses the login screen's
        // empty-password text.
        if (oldPassword.isEmpty() || newPassword.isEmpty()) {
            Toast.makeText(this, R.string.loginwi_login_empty_password, Toast.LENGTH_LONG).show();
            return;
        }
        // The request runs off the main thread, and its answer comes back through onChangeUserPwd.
        new Thread() {
            @Override
            public void run() {
                WIInterface.onChangeUserPwd(ServerUrl, Domain, UserName, oldPassword, newPassword,
                        AppState.pendingPosition);
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = CreateHDPOptionsMenu(menu);
        // Replaces the header text set by CreateHDPOptionsMenu with this screen's title.
        user_menu_text.setText(getString(R.string.change_pwd_title));
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WIInterface.setListener(this);
    }

    /**
     * Runs on the request's thread; the answer is handled on the main thread.
     */
    @Override
    public void onChangeUserPwd(final int respCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ErrorCodeHandler shows any nonzero code, and the screen stays open so the user
                // can try again.
                if (respCode != 0) {
                    mHandleErrorCode.showErrorCode(respCode);
                    return;
                }
                // Only a row that remembers its password is rewritten. The address, user name and
                // new password are stored encrypted, and the other columns are written as they
                // were received.
                if (RemberPwd == 1) {
                    ServerListAdapter adapter = new ServerListAdapter(ChangeUserPwdActivity.this);
                    adapter.open();
                    adapter.updateData(Id, ServerName, WccCrypter.encrypt(ServerUrl), WccCrypter.encrypt(UserName),
                            WccCrypter.encrypt(newPassword), RemberPwd, patternOn, pattern, Domain, Ignorecert);
                    adapter.close();
                }
                setResult(RESULT_OK, new Intent().putExtra("CURID", Id));
                finish();
            }
        });
    }

    @Override
    public void onFavorityAppDone(AppModel appInfo, boolean requestSucess, boolean setFavority, int indexType,
            View subViewDelete) {
    }

    @Override
    public void onGetAppIconDone(GetAppIconRsp rsp, int requestCode) {
    }

    @Override
    public void onGetApplistDone(GetVMListRsp rsp, int herror) {
    }

    @Override
    public void onGetSessionInfoDone(SessionInfoRsp rsp, int requestSucess) {
    }

    @Override
    public void onGetVerifyCodeDone(Bitmap codeBitmap) {
    }

    @Override
    public void onGetVerifyVCodeDone(VerifyCodeRsp resp) {
    }

    @Override
    public void onGetVmlistDone(GetVMListRsp rsp, int herror) {
    }

    @Override
    public void onGetWIVersionDone(GetServerInfoRsp version, int httpStatusCode, String json) {
    }

    @Override
    public void onLoginDone(LoginRSP rsp, int herror) {
    }
}
