/*
 * Shared base for the app's screens. On creation it hides the navigation bar and creates an
 * orientation locker. On resume it reloads user settings to lock or free rotation. On pause and
 * resume it moves clipboard text to and from AppState.notice. It also forces a locale onto every
 * resource lookup, builds a custom action bar whose sizes scale with the shorter window side, and
 * opens URLs in an external browser; subclasses call CreateHDPOptionsMenu from onCreateOptionsMenu
 * and then set the title through user_menu_text.
 */
package com.huawei.ahdp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.Surface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.permission.DeviceUtils;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.utils.PcModeUtil;
import com.huawei.ahdp.utils.fullscreen.FullScreenUtils;

public class BaseActivity extends Activity {
    /**
     * Padding factors: btn_exitPaddingH scales by the shorter window side, while btn_exitPaddingV
     * and menuPadding scale by the action bar height.
     */
    protected float btn_exitPaddingH = 0.0167f;
    protected float btn_exitPaddingV = 0.05f;
    protected float menuPadding = 0.183f;
    protected float visible_height;
    protected float visible_width;
    private OrientationLocker mBaseScreenOrientationListener;
    private ClipboardManager mClipboard = null;
    protected FullScreenUtils mFullScreenUtils;
    protected TextView user_menu_text = null;

    /**
     * Called from onCreate, so mFullScreenUtils exists for the whole life of the activity.
     */
    private void SetFullScreenMode() {
        this.mFullScreenUtils = new FullScreenUtils(this);
        this.mFullScreenUtils.hideNavigationBar();
    }

    protected boolean CreateHDPOptionsMenu(Menu menu) {
        float f;
        ActionBar actionBar = getActionBar();
        if (LibHDP.isDefaultClient()) {
            actionBar.setCustomView(getLayoutInflater().inflate(R.layout.userlist_menu_ahdp, null));
        } else {
            actionBar.setCustomView(getLayoutInflater().inflate(R.layout.userlist_menu, null));
        }
        // DISPLAY_SHOW_CUSTOM shows the inflated custom view in the action bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The decor view reports zero size before its first layout, and in that case the visible
        // display frame is measured instead.
        this.visible_width = (float) getWindow().getDecorView().getWidth();
        this.visible_height = (float) getWindow().getDecorView().getHeight();
        if (this.visible_width == 0.0f || this.visible_height == 0.0f) {
            Rect outRect1 = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
            this.visible_width = (float) outRect1.width();
            this.visible_height = (float) outRect1.height();
        }
        // f is the shorter side and drives every size below; on a 1080x1920 window the exit icon
        // is 162 px wide (108 px in PC or pad-PC mode) and the title text is 37.8 px (32.4 px).
        if (this.visible_width > this.visible_height) {
            f = this.visible_height;
        } else {
            f = this.visible_width;
        }
        ((RelativeLayout) findViewById(R.id.userlist_menu)).setPadding(0, (int) (((float) actionBar.getHeight()) * this.menuPadding), 0, (int) (((float) actionBar.getHeight()) * this.menuPadding));
        ImageView user_menu_exit = (ImageView) findViewById(R.id.user_menu_exit);
        RelativeLayout.LayoutParams exitlp = (RelativeLayout.LayoutParams) user_menu_exit.getLayoutParams();
        if (PcModeUtil.isPcCastEnabled() || PcModeUtil.isInPadPcMode()) {
            exitlp.width = (int) (0.1f * f);
        } else {
            exitlp.width = (int) (0.15f * f);
        }
        user_menu_exit.setLayoutParams(exitlp);
        // With a 168 px action bar the exit icon gets 8 px top and bottom (168 × 0.05 = 8.4,
        // truncated), and with f at 1080 the left and right padding is 18 px.
        user_menu_exit.setPadding((int) (this.btn_exitPaddingH * f), (int) (((float) actionBar.getHeight()) * this.btn_exitPaddingV), (int) (this.btn_exitPaddingH * f), (int) (((float) actionBar.getHeight()) * this.btn_exitPaddingV));
        user_menu_exit.setOnTouchListener(new CancelOnTouchListener(this));
        this.user_menu_text = (TextView) findViewById(R.id.user_menu_text);
        if (PcModeUtil.isPcCastEnabled() || PcModeUtil.isInPadPcMode()) {
            // The size is in pixels, an absolute fraction of f.
            this.user_menu_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, f * 0.03f);
        } else {
            this.user_menu_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, f * 0.035f);
        }
        // Always returns true, and callers pass this back from onCreateOptionsMenu so that the
        // menu is displayed.
        return true;
    }

    /**
     * Each call resets a fresh configuration to defaults, sets the locale from
     * DeviceUtils.getLocale() and applies it, so every string, color or layout looked up through
     * this activity uses that locale whatever the system setting is.
     */
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        config.setLocale(DeviceUtils.getLocale());
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetFullScreenMode();
        // Created here and disabled in onDestroy and onResume, so onCreate must have run before
        // either of them.
        this.mBaseScreenOrientationListener = new OrientationLocker(this, this);
    }

    protected void onDestroy() {
        super.onDestroy();
        this.mBaseScreenOrientationListener.disable();
    }

    protected void onPause() {
        super.onPause();
        if (this.mClipboard == null) {
            this.mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // If the clipboard text is not the same object as AppState.notice, it is saved there and
        // the clipboard is emptied while the activity is paused.
        CharSequence temp = this.mClipboard.getText();
        if (temp != AppState.notice) {
            AppState.notice = temp;
            this.mClipboard.setText(null);
        }
    }

    protected void onResume() {
        super.onResume();
        HDPSettings settings = HDPSettings.getInstance();
        settings.loadSettings(this);
        // When user setting 16 equals 1, the lock mode is forced to 1; otherwise setting 15
        // decides. A lock mode of 0 frees rotation, and any other value locks it.
        int orientationMode = settings.getUserIntSetting(15);
        int lockMode = settings.getUserIntSetting(16) == 1 ? 1 : orientationMode;
        // PC or pad-PC mode always frees rotation.
        if (PcModeUtil.isInPadPcMode() || PcModeUtil.isPcCastEnabled() || lockMode == 0) {
            this.mBaseScreenOrientationListener.disable();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            // ROTATION_270 locks to reverse landscape; anything else locks to landscape. The
            // listener is told which one was chosen.
            if (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                this.mBaseScreenOrientationListener.isLandscape = false;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.mBaseScreenOrientationListener.isLandscape = true;
            }
            this.mBaseScreenOrientationListener.enable();
        }
        if (this.mClipboard == null) {
            this.mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // An empty clipboard on resume is refilled from AppState.notice, which undoes the clearing
        // done in onPause.
        if (TextUtils.isEmpty(this.mClipboard.getText())) {
            this.mClipboard.setText(AppState.notice);
        }
    }

    protected void startDefaultBrowser(String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // resolveActivity returns null when no installed app handles the VIEW intent; the request
        // is then dropped instead of letting startActivity throw.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
