/*
 * Shows the unlock grid, checks each finished drawing in comparePattern and counts wrong tries;
 * the third wrong drawing resets the count to 3 and opens a password dialog on top. The result
 * starts as RESULT_CANCELED, so leaving by any route other than dismissPasswordDialog(true)
 * reports a cancel. The grid and the dialog's buttons each get their own listener object built
 * with this activity.
 */
package com.huawei.ahdp.patternlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.permission.DeviceUtils;
import com.huawei.ahdp.utils.TextCodec;
import com.huawei.ahdp.wi.PasswordUtil;

import java.util.List;

/**
 * Unlock screen shown as a dialog: the user draws the saved pattern (extra
 * "OUTPUT_ID_USER_PATTERN", encrypted as LockPatternActivity stores it), or after three wrong
 * drawings types the password whose secret is extra "OUTPUT_ID_USER_PASSWORD". Either match
 * finishes with RESULT_OK; leaving finishes with RESULT_CANCELED.
 */
public class LockPatternDialogActivity extends Activity {

    PatternMode patternMode = PatternMode.ComparePattern;
    LockPatternView patternView;
    /**
     * Null until the first switch to password entry; dismissPasswordDialog checks for that.
     */
    AlertDialog dialog;
    String password;
    String enteredSecret;
    // Put before the typed password; empty, so the secret is the one LockPatternActivity checks.
    String salt = "";
    private String savedPattern;
    private TextView infoText;
    /**
     * Counts down once per wrong drawing and goes back to 3 when the password dialog opens.
     */
    private int remainingTries = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alp_lock_pattern_dialog);
        password = getIntent().getStringExtra("OUTPUT_ID_USER_PASSWORD");
        savedPattern = getIntent().getStringExtra("OUTPUT_ID_USER_PATTERN");
        infoText = (TextView) findViewById(R.id.alp_lpa_text_info);
        infoText.setText(R.string.alp_msg_draw_an_unlock_pattern);
        patternView = (LockPatternView) findViewById(R.id.alp_lpa_lockPattern);
        patternView.setOnPatternListener(new DialogPatternListener(this));
        findViewById(R.id.alp_lpd_cancel).setOnClickListener(new CancelDialogClickListener(this));
        // Set before any input, so Back or any other finish returns RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
    }

    /** The saved pattern is decrypted with the key the pattern was stored with. */
    final void comparePattern(List<PatternCell> pattern) {
        // The key is read from the MainActivityShared preferences on each check, not kept.
        String key = getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE).getString("ID_KIMI_STRING", null);
        // Both values are needed: without the saved pattern or the key, plain stays null and every
        // drawing counts as wrong.
        String plain = (savedPattern == null || key == null) ? null : PasswordUtil.decryptAes(savedPattern, key);
        // PatternCell has no equals of its own, so the lists match only when both hold the same
        // shared cells in the same order.
        if (plain != null && DeviceUtils.toCodeList(plain).equals(pattern)) {
            dismissPasswordDialog(true);
            return;
        }
        // Wrong turns the drawn dots red; the next ACTION_DOWN on the grid clears them and resets
        // the mode.
        patternView.setDisplayMode(DisplayMode.Wrong);
        remainingTries--;
        // Traced from 3: the first miss leaves 2 and shows the twice message, the second leaves 1,
        // and the third reaches 0 and falls to the else.
        if (remainingTries == 2) {
            infoText.setText(R.string.alp_pattern_allow_twice);
        } else if (remainingTries == 1) {
            infoText.setText(R.string.alp_pattern_allow_once);
        } else {
            remainingTries = 3;
            infoText.setText(R.string.alp_msg_draw_an_unlock_pattern);
            showPasswordDialog();
        }
    }

    /**
     * The salt goes in front of the typed text, and TextCodec.encode turns the joined string into
     * the secret.
     */
    final String encodePassword(String typed, String salt) {
        return TextCodec.encode(salt + typed);
    }

    /** Closes the password dialog if it is open, and the unlock screen with the given outcome. */
    final void dismissPasswordDialog(boolean unlocked) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Set again here because finish hands the caller whatever result was set last.
        setResult(unlocked ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private void showPasswordDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.pattern_enter_password, null);
        Button confirm = (Button) view.findViewById(R.id.confirm);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        dialog = new AlertDialog.Builder(this).setTitle(R.string.alp_msg_enter_password_three_times)
                .setView(view).show();
        // A touch outside does not close the dialog, so the user must use a button or Back.
        dialog.setCanceledOnTouchOutside(false);
        // The listener is handed the button and the password field, which is looked up in the
        // inflated dialog view, not in the activity's layout.
        confirm.setOnTouchListener(new DialogPasswordTouchListener(this, confirm, (EditText) view.findViewById(R.id.password)));
        cancel.setOnTouchListener(new DialogDismissTouchListener(this, cancel));
    }
}
