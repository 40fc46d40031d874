package com.huawei.ahdp.patternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.utils.TextCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    @Before
    public void installKey() {
        // MainActivity writes this per-install key at its start; patterns are encrypted with it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivityShared", 0).edit()
                .putString("ID_KIMI_STRING", "0123456789abcdef").commit();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws through the dots numbered row * 3 + column, then lifts the finger. */
    private static void draw(Activity activity, int... dots) {
        View view = activity.findViewById(R.id.alp_lpa_lockPattern);
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        int action = MotionEvent.ACTION_DOWN;
        for (int dot : dots) {
            touch(view, action, (dot % 3 + 0.5f) * w, (dot / 3 + 0.5f) * h);
            action = MotionEvent.ACTION_MOVE;
        }
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    private static String info(Activity activity) {
        return ((TextView) activity.findViewById(R.id.alp_lpa_text_info)).getText().toString();
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void typePassword(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        View confirm = dialog.findViewById(R.id.confirm);
        touch(confirm, MotionEvent.ACTION_DOWN, 1, 1);
        touch(confirm, MotionEvent.ACTION_UP, 1, 1);
    }

    /** Creates the pattern 0-1-2-5 the way LockPatternActivity does and returns what it stores. */
    private String createPattern() {
        Activity activity = start(LockPatternActivity.class, new Intent().putExtra("PatternMode", 0));
        draw(activity, 0, 1, 2);
        assertEquals(activity.getString(R.string.alp_msg_connect_4dots), info(activity));
        draw(activity, 0, 1, 2, 5);
        assertEquals(activity.getString(R.string.alp_msg_redraw_pattern_to_confirm), info(activity));
        draw(activity, 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle created = shadowOf(activity).getResultIntent().getBundleExtra("PATTERN_BACK_BUNDLE_CREATE");
        assertEquals(1, created.getInt("OUTPUT_ID_USER_REMEBER_PATTERN"));
        return created.getString("OUTPUT_ID_USER_PATTERN");
    }

    @Test
    public void createdPatternUnlocksTheDialogAndAnotherDoesNot() {
        String saved = createPattern();
        Activity dialog = start(LockPatternDialogActivity.class, new Intent().putExtra("OUTPUT_ID_USER_PATTERN", saved));
        draw(dialog, 0, 1, 2, 4);
        assertEquals(dialog.getString(R.string.alp_pattern_allow_twice), info(dialog));
        assertFalse(dialog.isFinishing());
        draw(dialog, 0, 1, 2, 5);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void wrongPatternCountsDownToThePasswordWhichClearsThePattern() {
        String saved = createPattern();
        Activity clear = start(LockPatternActivity.class, new Intent().putExtra("PatternMode", 2)
                .putExtra("OUTPUT_ID_USER_PATTERN", saved).putExtra("OUTPUT_ID_USER_REMEBER_PATTERN", 1)
                .putExtra("OUTPUT_ID_USER_PASSWORD", TextCodec.encode("s3cret")));
        draw(clear, 3, 4, 5, 8);
        assertEquals(clear.getString(R.string.alp_pattern_allow_twice), info(clear));
        draw(clear, 3, 4, 5, 8);
        assertEquals(clear.getString(R.string.alp_pattern_allow_once), info(clear));
        draw(clear, 3, 4, 5, 8);
        typePassword("wrong");
        assertFalse(clear.isFinishing());
        typePassword("s3cret");
        assertTrue(clear.isFinishing());
        Bundle cleared = shadowOf(clear).getResultIntent().getBundleExtra("PATTERN_BACK_BUNDLE_CLEAR");
        assertEquals(0, cleared.getInt("OUTPUT_ID_USER_REMEBER_PATTERN"));
    }
}
