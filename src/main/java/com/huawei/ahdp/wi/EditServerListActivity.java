/*
 * Fills the form from the Intent extras, decoding stored values with ServerListAdapter.plain, and
 * keeps the pattern state in two fields rather than in the checkbox. Ticking the pattern box
 * launches LockPatternActivity, and the box then follows only what that activity returns. OK packs
 * every field into a result Intent and finishes; Cancel returns RESULT_CANCELED with no data.
 */
package com.huawei.ahdp.wi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.patternlock.LockPatternActivity;
import com.huawei.ahdp.utils.TextCodec;
import com.huawei.ahdp.utils.WccCrypter;

/**
 * The form that adds, copies or edits a saved server for ServerListActivity. The address, user
 * name and password come in as stored (possibly encrypted) and go back encrypted, ready for the
 * database; ID_RECORD_ID is handed back unchanged, and the pattern fields as LockPatternActivity
 * last handed them back ("remember pattern" creates a pattern, or clears the one the account has).
 */
public class EditServerListActivity extends Activity
{
    private EditText serverName;
    private EditText serverUrl;
    private EditText userName;
    private EditText userPassword;
    private EditText userDomain;
    private CheckBox rememberPassword;
    private CheckBox ignoreCert;
    private CheckBox rememberPattern;
    /**
     * 1 when the account has a pattern; it changes only through LockPatternActivity's result and
     * is returned as it stands.
     */
    private int patternOn;
    /**
     * Passed through unchanged unless LockPatternActivity returns a new value; it may be null when
     * no pattern was sent in.
     */
    private String pattern;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_server_list);
        serverName = (EditText) findViewById(R.id.edit_server_name);
        serverUrl = (EditText) findViewById(R.id.edit_server_url);
        userName = (EditText) findViewById(R.id.edit_user_name);
        userPassword = (EditText) findViewById(R.id.edit_user_password);
        userDomain = (EditText) findViewById(R.id.edit_user_domain);
        rememberPassword = (CheckBox) findViewById(R.id.check_remember_password);
        ignoreCert = (CheckBox) findViewById(R.id.check_ignore_cert);
        rememberPattern = (CheckBox) findViewById(R.id.check_remember_pattern);

        Intent intent = getIntent();
        serverName.setText(intent.getStringExtra("INPUT_ID_SERVER_NAME"));
        serverUrl.setText(ServerListAdapter.plain(intent.getStringExtra("INPUT_ID_SERVER_URL")));
        userName.setText(ServerListAdapter.plain(intent.getStringExtra("INPUT_ID_USER_NAME")));
        userPassword.setText(ServerListAdapter.plain(intent.getStringExtra("INPUT_ID_USER_PWD")));
        userDomain.setText(intent.getStringExtra("INPUT_ID_USER_DOMAIN"));
        // Missing flags read as 0, so a server sent without them starts with every box clear.
        rememberPassword.setChecked(intent.getIntExtra("INPUT_ID_USER_REMEBER_PASSWORD", 0) == 1);
        ignoreCert.setChecked(intent.getIntExtra("INPUT_ID_USER_IGNORECERT", 0) == 1);
        patternOn = intent.getIntExtra("INPUT_ID_USER_REMEBER_PATTERN", 0);
        pattern = intent.getStringExtra("INPUT_ID_USER_PATTERN");
        rememberPattern.setChecked(patternOn == 1);

        rememberPattern.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The box shows the account's pattern until LockPatternActivity hands back another.
                rememberPattern.setChecked(patternOn == 1);
                Intent lock = new Intent(EditServerListActivity.this, LockPatternActivity.class);
                lock.putExtra("PatternMode", patternOn == 1 ? 2 : 0);
                // LockPatternActivity receives the SHA-256 hex of the password as currently typed,
                // not the password itself; an empty field still produces a hash.
                lock.putExtra("OUTPUT_ID_USER_PASSWORD", TextCodec.encode(userPassword.getText().toString()));
                lock.putExtra("OUTPUT_ID_USER_REMEBER_PATTERN", patternOn);
                lock.putExtra("OUTPUT_ID_USER_PATTERN", pattern);
                // The checkbox's id also serves as the request code that onActivityResult matches.
                startActivityForResult(lock, R.id.check_remember_pattern);
            }
        });

        findViewById(R.id.edit_server_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                returnServer();
            }
        });
        findViewById(R.id.edit_server_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == R.id.check_remember_pattern && resultCode == RESULT_OK)
        {
            // The key is chosen by patternOn before it changes: the clear bundle when a pattern
            // existed, the create bundle otherwise. A cancelled lock screen skips this block and
            // leaves the old state.
            Bundle back = data.getBundleExtra(patternOn == 1 ? "PATTERN_BACK_BUNDLE_CLEAR" : "PATTERN_BACK_BUNDLE_CREATE");
            patternOn = back.getInt("OUTPUT_ID_USER_REMEBER_PATTERN");
            pattern = back.getString("OUTPUT_ID_USER_PATTERN");
            rememberPattern.setChecked(patternOn == 1);
        }
    }

    /**
     * Empty text stays empty, as ServerListActivity reads it; anything else is encrypted.
     */
    private static String encrypted(EditText field)
    {
        String text = field.getText().toString();
        // Example: a blank user name is returned as "", while any other text is returned in its
        // WccCrypter form.
        return text.isEmpty() ? text : WccCrypter.encrypt(text);
    }

    private void returnServer()
    {
        Intent intent = getIntent();
        Intent data = new Intent();
        // -1 when the caller sent no record id; otherwise the caller's id comes back so the caller
        // can match the result to its row.
        data.putExtra("ID_RECORD_ID", intent.getIntExtra("ID_RECORD_ID", -1));
        data.putExtra("OUTPUT_ID_SERVER_NAME", serverName.getText().toString());
        data.putExtra("OUTPUT_ID_SERVER_URL", encrypted(serverUrl));
        data.putExtra("OUTPUT_ID_USER_NAME", encrypted(userName));
        // The password is returned even when rememberPassword is clear; the flag is sent alongside
        // it for the caller to act on.
        data.putExtra("OUTPUT_ID_USER_PASSWORD", encrypted(userPassword));
        data.putExtra("OUTPUT_ID_USER_REMEBER_PASSWORD", rememberPassword.isChecked() ? 1 : 0);
        data.putExtra("OUTPUT_ID_USER_REMEBER_PATTERN", patternOn);
        data.putExtra("OUTPUT_ID_USER_PATTERN", pattern);
        // Only the address, the user name and the password are encrypted; the server name and the
        // domain stay plain text.
        data.putExtra("OUTPUT_ID_USER_DOMAIN", userDomain.getText().toString());
        data.putExtra("OUTPUT_ID_USER_IGNORECERT", ignoreCert.isChecked() ? 1 : 0);
        setResult(RESULT_OK, data);
        finish();
    }
}
