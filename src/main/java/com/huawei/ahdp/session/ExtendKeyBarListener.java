/*
 * Drives the extend key bar shown over the soft keyboard. It places the bar above the keyboard,
 * pads the scroll view and moves the floating menu anchor; resetLayout moves them back to the
 * bottom of the screen. Key presses from the bar arrive as numeric indexes in onKeyStateChanged
 * and become key events through the activity's keyboardMapper. Most state lives on the shared
 * SessionActivity (keyBarShown, keyboardHeight, extendKeyBar, floatingMenu), so these methods must
 * run on the UI thread that owns those views.
 */
package com.huawei.ahdp.session;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.permission.DeviceUtils;
import com.huawei.ahdp.settings.ExtendKeySettings;
import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.utils.fullscreen.FullScreenUtils;

final class ExtendKeyBarListener implements ExtendKeyBarCallback {
    private SessionActivity activity;
    private Activity hostActivity;
    /**
     * Follows only the last modifier event from keys 0 to 3: a release clears it even while
     * another modifier is still held.
     */
    public boolean modifierHeld;

    ExtendKeyBarListener(SessionActivity act, Activity mainAct) {
        this.activity = act;
        this.hostActivity = null;
        this.modifierHeld = false;
        this.hostActivity = mainAct;
    }

    /**
     * Sets keyBarShown, shows the bar with its bottom at window height minus keyboardHeight, pads the
     * scroll view, and moves the floating anchor above the bar.
     */
    public final void showExtendKeyBar() {
        this.activity.keyBarShown = true;

        FullScreenUtils screenHelper = this.activity.screenHelper;
        // outsideHeight is the part of the real screen height outside the window; e.g. real 2400
        // and window 2300 gives 100.
        int outsideHeight = screenHelper.getRealHeight() - screenHelper.getWindowHeight();
        int windowHeight = this.activity.screenHelper.getWindowHeight();
        // barBottom is the keyboard's top edge in window coordinates; e.g. window 2300 and
        // keyboard 800 give 1500.
        int barBottom = windowHeight - this.activity.keyboardHeight;

        // 44sp converted to pixels with the display's scaled density; e.g. a scaled density of 3
        // gives 132.
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 44,
                this.activity.activityContext.getResources().getDisplayMetrics());

        if (this.activity.extendKeyBar != null) {
            // Moves the bar's top to barBottom - barHeight; e.g. 1500 - 132 gives 1368.
            this.activity.extendKeyBar.setTranslationY(barBottom - barHeight);
            this.activity.extendKeyBar.setVisibility(View.VISIBLE);
        }

        // pad space
        int bottomPadding = outsideHeight + this.activity.keyboardHeight + barHeight - AppState.mode;
        // e.g. outsideHeight 100, keyboardHeight 800, barHeight 132 and AppState.mode 0 give 1032.
        this.activity.scrollView.setPadding(0, 0, 0, bottomPadding);

        // Without an anchor the method stops here, after the bar and the padding are already set.
        if (this.activity.floatingMenuAnchor == null) {
            return;
        }
        FrameLayout layout = (FrameLayout) this.hostActivity.findViewById(R.id.sessionViewRoot);
        // The open menu is closed without animation before its anchor moves.
        if (this.activity.floatingMenu.isOpen()) {
            this.activity.floatingMenu.close(false);
        }
        // collapse ball be above extend key bar
        int newY = barBottom - barHeight;
        // The anchor's right edge sits on the layout's right edge, and its center is half way down
        // to the bar's top; e.g. newY 1368 and anchor height 60 give 654.
        this.activity.floatingMenuAnchor.moveTo(layout.getWidth() - this.activity.floatingMenuAnchor.getWidth(),
                newY / 2 - this.activity.floatingMenuAnchor.getHeight() / 2);
    }

    @Override
    public final void onSpeechModeChanged(int mode) {
        // audioPermissionDone blocks a second request until a result arrives; the requested mode
        // waits in pendingSpeechMode.
        if (!this.activity.audioPermissionDone) {
            this.activity.pendingSpeechMode = mode;
            this.activity.audioPermissionDone = true;
            SpeechPermissionCallback callback = new SpeechPermissionCallback(this.activity, (byte) 0);
            // A mode passed while a request is outstanding is dropped, not stored; the result
            // arrives through SpeechPermissionCallback.
            DeviceUtils.requestPermission(this.activity.activityContext, android.Manifest.permission.RECORD_AUDIO,
                    null,
                    callback);
        }
    }

    @Override
    public final void onKeyStateChanged(int key, boolean pressed) {
        // A null mapper ignores every key, including key 7, which does not use the mapper.
        if (this.activity.keyboardMapper == null) {
            return;
        }
        // Indexes 0 to 3 are modifiers held by press and release pairs. From index 4 on, pressed
        // is not read, so each call sends its key or combination once. Indexes below 0 or above 33
        // do nothing.
        switch (key) {
        case 0: {
            if (pressed) {
                this.activity.keyboardMapper.pressKey(KeyEvent.KEYCODE_ALT_LEFT);
            } else {
                this.activity.keyboardMapper.releaseKey(KeyEvent.KEYCODE_ALT_LEFT);
            }
            this.modifierHeld = pressed;
            break;
        }
        case 1: {
            if (pressed) {
                this.activity.keyboardMapper.pressKey(KeyEvent.KEYCODE_META_LEFT);
            } else {
                this.activity.keyboardMapper.releaseKey(KeyEvent.KEYCODE_META_LEFT);
            }
            this.modifierHeld = pressed;
            break;
        }
        case 2: {
            if (pressed) {
                this.activity.keyboardMapper.pressKey(KeyEvent.KEYCODE_SHIFT_LEFT);
            } else {
                this.activity.keyboardMapper.releaseKey(KeyEvent.KEYCODE_SHIFT_LEFT);
            }
            this.modifierHeld = pressed;
            break;
        }
        case 3: {
            if (pressed) {
                this.activity.keyboardMapper.pressKey(KeyEvent.KEYCODE_CTRL_LEFT);
            } else {
                this.activity.keyboardMapper.releaseKey(KeyEvent.KEYCODE_CTRL_LEFT);
            }
            this.modifierHeld = pressed;
            break;
        }
        case 4: {
            this.activity.keyboardMapper.simulate_ctrl_c();
            break;
        }
        case 5: {
            this.activity.keyboardMapper.simulate_ctrl_v();
            break;
        }
        case 6: {
            this.activity.keyboardMapper.simulate_ctrl_z();
            break;
        }
        case 7: {
            SessionState.getInstance().processCtrlAltDel();
            break;
        }
        case 8: {
            this.activity.keyboardMapper.simulate_ctrl_esc();
            break;
        }
        case 9: {
            this.activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_ESCAPE);
            // Keys that tap Escape, F1 to F12 or Tab then call reshowSoftInput; navigation keys 24
            // to 30 do not.
            SessionActivity.reshowSoftInput(this.activity);
            break;
        }
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21: {
            // keys 10..21 are F1..F12
            this.activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_F1 + key - 10);
            SessionActivity.reshowSoftInput(this.activity);
            break;
        }
        case 22: {
            this.activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_TAB);
            SessionActivity.reshowSoftInput(this.activity);
            break;
        }
        case 23: {
            this.activity.keyboardMapper.simulate_alt_tab();
            break;
        }
        case 24: {
            this.activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_MOVE_HOME);
            break;
        }
        case 25: {
            this.activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_PAGE_DOWN);
            break;
        }
        case 26: {
            this.activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_PAGE_UP);
            break;
        }
        case 27: {
            this.activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_DPAD_UP);
            break;
        }
        case 28: {
            this.activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_DPAD_DOWN);
            break;
        }
        case 29: {
            this.activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_DPAD_LEFT);
            break;
        }
        case 30: {
            this.activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_DPAD_RIGHT);
            break;
        }
        case 31: {
            this.activity.keyboardMapper.simulate_ctrl_s();
            break;
        }
        case 32: {
            this.activity.keyboardMapper.simulate_ctrl_space();
            break;
        }
        case 33: {
            this.activity.keyboardMapper.simulate_ctrl_shift_esc();
            break;
        }
        }
    }

    @Override
    public final void onPinToggled(boolean isPinned) {
        // Pinning shows any pending speech warning; unpinning hides the bar only while the soft
        // keyboard is not shown.
        if (isPinned) {
            showToast();
            return;
        }
        if (this.activity.keyboardShown == false) {
            hideExtendKeyBar();
        }
    }

    public final void showToast() {
        if (this.activity.extendKeyBar != null) {
            // The warning is shown only when the bar exists and speechWarningShown is set, and
            // clearSpeechWarning is called after each toast.
            if (this.activity.speechWarningShown) {
                Toast.makeText(this.hostActivity, this.activity.warningText, Toast.LENGTH_LONG).show();
                SessionActivity.clearSpeechWarning(this.activity, false);
            }
        }
    }

    /**
     * Undoes showExtendKeyBar. It clears keyBarShown and the padding, puts the anchor at the right
     * edge half way down the window, closes the menu, and parks the bar's top one bar height above
     * the real screen bottom without changing its visibility.
     */
    public final void resetLayout() {
        this.activity.keyBarShown = false;
        this.activity.scrollView.setPadding(0, 0, 0, 0);
        FrameLayout layout = (FrameLayout) this.hostActivity.findViewById(R.id.sessionViewRoot);
        int windowHeight = this.activity.screenHelper.getWindowHeight();
        this.activity.floatingMenuAnchor.moveTo(layout.getWidth() - this.activity.floatingMenuAnchor.getWidth(), windowHeight / 2);
        this.activity.floatingMenu.close(false);
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 44,
                this.activity.activityContext.getResources().getDisplayMetrics());

        // Uses the real screen height, not the window height used by showExtendKeyBar.
        int max = this.activity.screenHelper.getRealHeight();
        // e.g. real height 2400, barHeight 132 and mode 0 put the bar at 2268.
        int yPos = max - barHeight - com.huawei.ahdp.utils.AppState.mode;
        this.activity.extendKeyBar.setTranslationY(yPos);
    }

    public final void hideExtendKeyBar() {
        if (this.activity.extendKeyBar != null) {
            this.activity.extendKeyBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onSettingsRequested() {
        this.activity.hideKeyboard();
        Intent intent = new Intent(this.hostActivity, ExtendKeySettings.class);
        // REORDER_TO_FRONT brings an existing ExtendKeySettings instance forward instead of
        // creating another. The result comes back to the activity with R.id.extendkeybar_settings
        // as the request code.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.activity.startActivityForResult(intent, R.id.extendkeybar_settings);
    }
}
