/*
 * Lets the user create a new unlock pattern, verify the old one and then draw a replacement, or
 * verify the old one and clear it. The mode comes from intent extras, and the saved encrypted
 * pattern is also passed in the intent. Drawn patterns are handled by static helpers that take the
 * activity explicitly. They compare patterns by running both through encryptPattern and checking
 * the resulting strings for equality. Success returns a Bundle of the remember flag and encrypted
 * pattern with RESULT_OK, while the default result is RESULT_CANCELED. Three wrong attempts at the
 * old pattern open a password dialog. Layout sizes are derived from the visible window width, and
 * the layout is rebuilt on configuration changes.
 */
package com.huawei.ahdp.patternlock;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.permission.DeviceUtils;
import com.huawei.ahdp.utils.TextCodec;
import com.huawei.ahdp.wi.PasswordUtil;

import java.util.ArrayList;
import java.util.List;

public class LockPatternActivity extends BaseActivity {

    /**
     * Extra key for a serialized PatternMode; the integer "PatternMode" extra overrides it
     * whenever the intent has extras.
     */
    static private String modeClassName = PatternMode.class.getName();
    PatternMode patternMode;

    LockPatternView patternView;
    /**
     * In create mode this holds the first drawing awaiting confirmation; in modify and clear modes
     * it holds the latest attempt.
     */
    List<PatternCell> firstPattern;
    TextView infoText;
    /**
     * Attempts left at drawing the old pattern; it is set to 3 by refreshLayout and again after
     * each lockout dialog.
     */
    int remainingTries;
    AlertDialog passwordDialog;
    TextView enterPasswordText;
    String password = null;
    /**
     * 1 once a confirmed pattern has been saved, 0 after clearing; it is returned to the caller in
     * the result bundle.
     */
    int rememberPattern = 0;
    /**
     * Encrypted form of the stored pattern, compared with encryptPattern output of each attempt.
     */
    String savedPattern = null;
    String enteredSecret = null;

    /**
     * Fractions applied to the action bar height or screen width. For example, with an action bar
     * 168 px tall, marginRatio gives 30 px of menu padding.
     */
    private float marginRatio = 0.183f;
    private float paddingRatio = 0.05f;
    private float smallPaddingRatio = 0.0167f;
    private float screenWidth;
    /**
     * False while waiting for the first drawing and true while waiting for the confirming redraw
     * in create mode.
     */
    boolean confirmingPattern = false;
    private int modeExtra = 0;

    /**
     * A single listener instance, reattached to every new pattern view that refreshLayout
     * inflates.
     */
    private final PatternListener patternListener = new ActivityPatternListener(this);

    /**
     * Ignores its argument, resets the remember flag and always returns 0.
     */
    static int clearRememberPattern(LockPatternActivity activity, int value) {
        activity.rememberPattern = 0;
        return 0;
    }

    /**
     * Patterns with fewer than four cells are rejected without changing confirmingPattern. For
     * example, a 3-cell drawing during confirmation still counts as the confirming step next time.
     * A match saves the encrypted first drawing, returns it under the create key and finishes.
     */
    static void onCreatePatternDetected(LockPatternActivity activity, List pattern) {
        if (pattern.size() < 4) {
            activity.patternView.setDisplayMode(DisplayMode.Wrong);
            activity.infoText.setText(R.string.alp_msg_connect_4dots);
        } else if (!activity.confirmingPattern) {
            // First drawing: keep it and ask the user to draw it again.
            activity.confirmingPattern = true;
            activity.firstPattern = new ArrayList<>();
            activity.firstPattern.addAll(pattern);
            activity.infoText.setText(R.string.alp_msg_redraw_pattern_to_confirm);
            activity.patternView.clearPattern();
        } else {
            // Cleared before comparing, so after a mismatch the next drawing starts over as a new
            // first pattern.
            activity.confirmingPattern = false;
            if (activity.encryptPattern(activity.firstPattern).equals(activity.encryptPattern(pattern))) {
                Toast.makeText(activity, R.string.alp_pattern_success, Toast.LENGTH_LONG).show();
                activity.rememberPattern = 1;
                activity.savedPattern = activity.encryptPattern(activity.firstPattern);

                Bundle bd = new Bundle();
                Intent it = new Intent();
                bd.putInt("OUTPUT_ID_USER_REMEBER_PATTERN", activity.rememberPattern);
                bd.putString("OUTPUT_ID_USER_PATTERN", activity.savedPattern);
                it.putExtra("PATTERN_BACK_BUNDLE_CREATE", bd);

                activity.setResult(android.app.Activity.RESULT_OK, it);
                activity.finish();
            } else {
                activity.patternView.setDisplayMode(DisplayMode.Wrong);
                activity.infoText.setText(R.string.alp_msg_redraw_pattern_error);
                activity.patternView.clearPattern();
            }
        }
    }

    /**
     * Always shows the plain title, whatever notMatch holds.
     */
    static void openPasswordDialog(LockPatternActivity activity, boolean notMatch) {
        activity.showPasswordDialog(false);
    }

    static String encodeText(LockPatternActivity activity, String text) {
        return TextCodec.encode(text);
    }

    static void refreshInfoText(LockPatternActivity activity, PatternMode mode) {
        activity.updateInfoText(mode);
    }

    /**
     * A match switches the activity into create mode to draw the new pattern and hides the
     * password link. A miss counts down the tries, for example 3 to 2 shows "allow twice", 2 to 1
     * shows "allow once", and 1 to 0 opens the lockout dialog and restores 3. A null pattern is
     * ignored.
     */
    static void onModifyPatternDetected(LockPatternActivity activity, List pattern) {
        if (pattern != null) {
            activity.firstPattern = new ArrayList<>();
            activity.firstPattern.addAll(pattern);
            if (activity.encryptPattern(pattern).equals(activity.savedPattern)) {
                // Old pattern verified, continue with creating the new one.
                activity.patternView.clearPattern();
                activity.patternMode = PatternMode.CreatePattern;
                activity.updateInfoText(activity.patternMode);
                activity.enterPasswordText.setVisibility(View.INVISIBLE);
            } else {
                activity.patternView.setDisplayMode(DisplayMode.Wrong);
                activity.remainingTries--;
                switch (activity.remainingTries) {
                    case 0:
                        activity.showPasswordDialog(true);
                        activity.remainingTries = 3;
                        activity.infoText.setText(R.string.alp_msg_draw_old_pattern);
                        activity.patternView.clearPattern();
                        break;
                    case 1:
                        activity.infoText.setText(R.string.alp_pattern_allow_once);
                        activity.patternView.clearPattern();
                        break;
                    case 2:
                        activity.infoText.setText(R.string.alp_pattern_allow_twice);
                        activity.patternView.clearPattern();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Drops the stored encrypted pattern and always returns null.
     */
    static String clearSavedPattern(LockPatternActivity activity, String pattern) {
        activity.savedPattern = null;
        return null;
    }

    /**
     * Same try counting as the modify path, but a match clears the stored pattern and finishes at
     * once.
     */
    static void onClearPatternDetected(LockPatternActivity activity, List pattern) {
        if (pattern != null) {
            activity.firstPattern = new ArrayList<>();
            activity.firstPattern.addAll(pattern);
            if (activity.encryptPattern(pattern).equals(activity.savedPattern)) {
                activity.clearPatternAndFinish();
            } else {
                activity.patternView.setDisplayMode(DisplayMode.Wrong);
                activity.remainingTries--;
                switch (activity.remainingTries) {
                    case 0:
                        activity.showPasswordDialog(true);
                        activity.remainingTries = 3;
                        activity.infoText.setText(R.string.alp_msg_draw_old_pattern);
                        activity.patternView.clearPattern();
                        break;
                    case 1:
                        activity.infoText.setText(R.string.alp_pattern_allow_once);
                        activity.patternView.clearPattern();
                        break;
                    case 2:
                        activity.infoText.setText(R.string.alp_pattern_allow_twice);
                        activity.patternView.clearPattern();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Drops the first drawing and always returns null.
     */
    static List clearFirstPattern(LockPatternActivity activity, List pattern) {
        activity.firstPattern = null;
        return null;
    }

    /**
     * With no intent, returns before any layout is set. Since getInt defaults to 0, an intent that
     * has extras but no "PatternMode" entry ends up in create mode, overriding the serialized
     * mode.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if ( i == null ) { return; }

        patternMode = (PatternMode)i.getSerializableExtra( modeClassName );

        Intent it = getIntent();
        if (it != null) {
            password = it.getStringExtra("OUTPUT_ID_USER_PASSWORD");
            rememberPattern = it.getIntExtra("OUTPUT_ID_USER_REMEBER_PATTERN", 0);
            savedPattern = it.getStringExtra("OUTPUT_ID_USER_PATTERN");
            Bundle extras = it.getExtras();
            if (extras != null) {
                modeExtra = extras.getInt("PatternMode", 0);
                switch (modeExtra) {
                    case 0:
                        patternMode = PatternMode.CreatePattern;
                        break;
                    case 1:
                        patternMode = PatternMode.ModifyPattern;
                        break;
                    case 2:
                        patternMode = PatternMode.ClearPattern;
                        break;
                    default:
                        break;
                }
            }
        }

        refreshLayout();
    }


    /**
     * Sizes the custom action bar from the visible width. For example, at 1080 px the exit icon is
     * 162 px wide, side padding is 18 px and text is 37.8 px. enterPasswordText is assigned only
     * here, so code that changes its visibility depends on this menu having been built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Get the ActionBar here to configure the way it behaves.
        ActionBar actionBar = getActionBar();

        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.userpattern_menu, null));

        // Change ActionBar style
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        final Rect viewRect = new Rect();
        if (viewRect != null) {
            getWindow().getDecorView().getWindowVisibleDisplayFrame(viewRect);
            screenWidth = viewRect.width();
            RelativeLayout menuLayout = (RelativeLayout)findViewById(R.id.userpattern_menu);
            menuLayout.setPadding(0, (int)(marginRatio * actionBar.getHeight()), 0, (int)(marginRatio * actionBar.getHeight()));

            ImageView exit = (ImageView)findViewById(R.id.user_menu_exit);
            ViewGroup.LayoutParams layoutParam = exit.getLayoutParams();
            layoutParam.width = (int) (0.15f * screenWidth);
            exit.setLayoutParams(layoutParam);
            exit.setPadding((int)(smallPaddingRatio * screenWidth), (int)(paddingRatio * actionBar.getHeight()), (int)(smallPaddingRatio * screenWidth),
                    (int)(paddingRatio * actionBar.getHeight()));

            exit.setOnTouchListener(new FinishOnTouchListener(this, exit));

            TextView text = (TextView)findViewById(R.id.user_menu_text);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f * screenWidth);

            enterPasswordText = (TextView)findViewById(R.id.user_enter_password);

            enterPasswordText.setPadding(0, 0, (int)(smallPaddingRatio * screenWidth), 0 );
            enterPasswordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f * screenWidth);

            enterPasswordText.setOnTouchListener(new ResetPatternTouchListener(this));

            // The password link is hidden for create (0) and shown for modify (1) and clear (2);
            // other values leave its layout default.
            switch (modeExtra) {
                case 0:
                    enterPasswordText.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    enterPasswordText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    enterPasswordText.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        return true;

    }

    /**
     * Serializes the cells with DeviceUtils.fromCodeList and AES-encrypts them via PasswordUtil.
     * The key is the stored preference string when it has exactly 16 characters; otherwise it is
     * the hex form of a new salt. Returns null when the salt cannot be obtained.
     */
    private String encryptPattern(List<PatternCell> patternCodeList){

        String patternCodeString = DeviceUtils.fromCodeList(patternCodeList);

        String userID = getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE).getString("ID_KIMI_STRING", null);

        if(userID == null || userID.length() != 16){
            byte[] seed_byte = null;
            try {
                seed_byte = PasswordUtil.getSalt();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(seed_byte == null)
                return null;

            userID = PasswordUtil.bytesToHexString(seed_byte);
        }

        return PasswordUtil.encryptAes(patternCodeString, userID);
    }

    /**
     * Reads the old view's display mode and cells before setContentView replaces it, then restores
     * them, so a rotation keeps a half-drawn pattern. It also resets remainingTries to 3. At a
     * width of 1080 px the info text gets a 216 px top margin and 43.2 px text, and the pattern
     * view a 54 px margin.
     */
    private void refreshLayout(){
        DisplayMode displayMode = null;
        List<PatternCell> patternCodeList = null;
        remainingTries = 3;
        if ( patternView != null ) {
            // Get present code and mode before recreating it.
            displayMode = patternView.getDisplayMode();
        }
        if ( patternView != null ) {
            // Get present code and mode before recreating it.
            patternCodeList = patternView.getPattern();
        }

        setContentView(R.layout.alp_lock_pattern_activity);

        final Rect viewRect = new Rect();
        if (viewRect != null) {
            getWindow().getDecorView().getWindowVisibleDisplayFrame(viewRect);
            screenWidth = viewRect.width();

            infoText = (TextView) findViewById(R.id.alp_lpa_text_info);
            if (infoText != null) {
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParam.topMargin = (int)(0.2f * screenWidth);
                layoutParam.gravity = Gravity.CENTER;
                infoText.setLayoutParams(layoutParam);
                // Set text font size.
                infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.04f * screenWidth);
            }

            patternView = (LockPatternView) findViewById(R.id.alp_lpa_lockPattern);
            if (patternView != null) {
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParam.topMargin = (int)(0.05f * screenWidth);
                patternView.setLayoutParams(layoutParam);
            }

            boolean hapticFeedbackEnabled = false;
            // Any Throwable from reading the setting turns haptic feedback off rather than failing
            // the layout.
            try{
                hapticFeedbackEnabled = Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
            }catch(Throwable t){
                hapticFeedbackEnabled = false;
            }

            patternView.setTactileFeedbackEnabled(hapticFeedbackEnabled);
            // Register a listener to be notified when the pattern changes
            patternView.setOnPatternListener(patternListener);

            if ( patternCodeList != null && displayMode != null ) {
                // Reset pattern with previous code and mode.
                patternView.setPattern(displayMode,patternCodeList);
            }
            updateInfoText(patternMode);
            // RESULT_CANCELED stays the result unless a success path sets RESULT_OK.
            setResult(RESULT_CANCELED);
        }

    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    /**
     * Runs only for changes the activity handles itself. It rebuilds the layout through
     * refreshLayout, which keeps the drawn pattern but restores the try count.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayout();
    }

    /**
     * bNotMatch selects the title shown after three failed tries. A tap outside cannot dismiss the
     * dialog, so it closes only through its buttons' touch listeners. The title view is found
     * through the platform "alertTitle" id and coloured black.
     */
    private void showPasswordDialog(boolean bNotMatch) {

        LayoutInflater inflater = LayoutInflater.from(LockPatternActivity.this);
        View view = inflater.inflate(R.layout.pattern_enter_password, null);
        final EditText pwEditText = (EditText)view.findViewById(R.id.password);

        Button pwConfirmButton = (Button)view.findViewById(R.id.confirm);
        Button pwCancelButton = (Button)view.findViewById(R.id.cancel);

        int title = R.string.alp_msg_enter_password;
        if (bNotMatch)
            title = R.string.alp_msg_enter_password_three_times;

        passwordDialog = new AlertDialog.Builder(LockPatternActivity.this)
                .setTitle(title).setView(view).show();

        passwordDialog.setCanceledOnTouchOutside(false);

        pwConfirmButton.setOnTouchListener(new PasswordConfirmTouchListener(this, pwConfirmButton, pwEditText ));

        pwCancelButton.setOnTouchListener(new DismissDialogTouchListener(this, pwCancelButton));

        int titleId = getResources().getIdentifier("alertTitle", "id", "android");
        TextView tv = (TextView) passwordDialog.findViewById(titleId);
        tv.setTextColor(Color.parseColor("#000000"));

    }

    /**
     * Returns a remember flag of 0 and a null pattern under the clear key with RESULT_OK, then
     * finishes.
     */
    final void clearPatternAndFinish() {
        rememberPattern = 0;
        savedPattern = null;
        Toast.makeText(this, R.string.alp_msg_pattern_clear, Toast.LENGTH_LONG).show();

        Bundle bd = new Bundle();
        Intent it = new Intent();
        bd.putInt("OUTPUT_ID_USER_REMEBER_PATTERN", rememberPattern);
        bd.putString("OUTPUT_ID_USER_PATTERN", savedPattern);
        it.putExtra("PATTERN_BACK_BUNDLE_CLEAR", bd);


        setResult(android.app.Activity.RESULT_OK, it);
        finish();
    }

    /**
     * Modify and clear share the old-pattern prompt. The switch has no default case and must not
     * receive a null mode, since switching on a null enum throws NullPointerException.
     */
    private void updateInfoText(PatternMode mode) {

        switch (mode) {
            case CreatePattern:
                infoText.setText(R.string.alp_msg_draw_an_unlock_pattern);
                break;

            case ModifyPattern:
                infoText.setText(R.string.alp_msg_draw_old_pattern);
                break;

            case ClearPattern:
                infoText.setText(R.string.alp_msg_draw_old_pattern);
                break;

        }
    }
}
