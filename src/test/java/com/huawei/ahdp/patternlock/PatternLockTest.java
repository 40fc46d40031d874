/*
 * Drives the pattern lock through the real activities: a server form sets a pattern, an edit of
 * that server clears it after three wrong draws and the account password, and a login with a
 * pattern account asks for it and falls back to the password. Helpers draw patterns by touching
 * cell centres, pass results from one activity to the next as the system would, and read the saved
 * row back from ServerListAdapter's database. Each test begins from an empty server list so the
 * first row read is the one just saved. installKey runs before every test because patterns are
 * stored encrypted.
 */
package com.huawei.ahdp.patternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.utils.SSLSocketFactoryEx;
import com.huawei.ahdp.utils.WccCrypter;
import com.huawei.ahdp.wi.EditServerListActivity;
import com.huawei.ahdp.wi.LocalWIActivity;
import com.huawei.ahdp.wi.LocalWiLoginActivity;
import com.huawei.ahdp.wi.ServerListActivity;
import com.huawei.ahdp.wi.ServerListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import wistub.WiServer;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    @Before
    public void installKey() {
        // MainActivity writes this per-install key at its start; patterns are encrypted with it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE).edit()
                .putString("ID_KIMI_STRING", "0123456789abcdef").putString("ID_MAC", "02:00:00:00:00:01").commit();
        // Called after the commit above, so the values just written are in place when the business
        // key is set up.
        WccCrypter.initBusinessKey(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are both 0 and meta state 0; only the action and position matter to
        // the pattern view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws through the dots numbered row * 3 + column, then lifts the finger. */
    private static void draw(Activity activity, int... dots) {
        View view = activity.findViewById(R.id.alp_lpa_lockPattern);
        // One third of the view's width and height is the size of one cell of the 3 by 3 grid.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        int action = MotionEvent.ACTION_DOWN;
        for (int dot : dots) {
            // Dot 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so the touch lands at (2.5 w, 1.5 h),
            // the centre of that cell.
            touch(view, action, (dot % 3 + 0.5f) * w, (dot / 3 + 0.5f) * h);
            // Only the first dot starts the gesture; every later dot continues it as a move.
            action = MotionEvent.ACTION_MOVE;
        }
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    private static String info(Activity activity) {
        return ((TextView) activity.findViewById(R.id.alp_lpa_text_info)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before the helpers measure them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void typePassword(String password) {
        // Relies on the password dialog being the most recent AlertDialog; the assertion fails if
        // it is not showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        View confirm = dialog.findViewById(R.id.confirm);
        // The confirm button is pressed with a down and an up touch rather than performClick.
        touch(confirm, MotionEvent.ACTION_DOWN, 1, 1);
        touch(confirm, MotionEvent.ACTION_UP, 1, 1);
    }

    /** Taps "remember pattern" on the server form and opens the pattern screen it starts. */
    private static Activity tapRememberPattern(Activity form) {
        form.findViewById(R.id.check_remember_pattern).performClick();
        return start(LockPatternActivity.class, shadowOf(form).getNextStartedActivityForResult().intent);
    }

    /** Hands the pattern screen's result to the form, presses OK there and the form's to the list. */
    private static Cursor saveForm(ServerListActivity list, Intent formIntent, Activity form, Activity pattern) {
        // Delivers the pattern screen's result code and data to the form as its onActivityResult.
        shadowOf(form).receiveResult(new Intent(form, LockPatternActivity.class), shadowOf(pattern).getResultCode(),
                shadowOf(pattern).getResultIntent());
        form.findViewById(R.id.edit_server_ok).performClick();
        // The form's own result, built by its OK button, goes back to the list under the intent
        // that opened the form.
        shadowOf(list).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // A fresh adapter opens the same database the list wrote; the first row is the only server
        // the tests create.
        ServerListAdapter db = new ServerListAdapter(list);
        db.open();
        Cursor row = db.fetchAllData();
        row.moveToFirst();
        return row;
    }

    /** Sets the pattern 0-1-2-5 on the add form that the empty server list opens; returns the saved row. */
    private static Cursor createPattern(ServerListActivity list, String url, String password) {
        // The empty list has already started the add form for a result, so its intent is taken
        // here rather than clicked for.
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity form = start(EditServerListActivity.class, add);
        ((EditText) form.findViewById(R.id.edit_server_name)).setText("Office");
        ((EditText) form.findViewById(R.id.edit_server_url)).setText(url);
        ((EditText) form.findViewById(R.id.edit_user_name)).setText("alice");
        ((EditText) form.findViewById(R.id.edit_user_password)).setText(password);
        form.findViewById(R.id.check_remember_password).performClick();
        Activity activity = tapRememberPattern(form);
        // Three dots are too few, so the screen asks for at least four and stays open.
        draw(activity, 0, 1, 2);
        assertEquals(activity.getString(R.string.alp_msg_connect_4dots), info(activity));
        // The first valid four-dot pattern is only held until a matching redraw confirms it.
        draw(activity, 0, 1, 2, 5);
        assertEquals(activity.getString(R.string.alp_msg_redraw_pattern_to_confirm), info(activity));
        // The matching redraw finishes the screen with the created pattern in its result.
        draw(activity, 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        Bundle created = shadowOf(activity).getResultIntent().getBundleExtra("PATTERN_BACK_BUNDLE_CREATE");
        Cursor row = saveForm(list, add, form, activity);
        assertEquals(1, row.getInt(row.getColumnIndex("userrememberpattern")));
        // The pattern column must hold exactly the OUTPUT_ID_USER_PATTERN the screen returned, not
        // a value re-derived by the form.
        assertEquals(created.getString("OUTPUT_ID_USER_PATTERN"), row.getString(row.getColumnIndex("pattern")));
        return row;
    }

    @Test
    public void patternSetOnTheServerFormIsSavedAndClearedThereByThePasswordAfterThreeWrong() {
        ServerListActivity list = start(ServerListActivity.class, new Intent());
        createPattern(list, "https://server.example", "s3cret");
        ListView rows = list.findViewById(R.id.serverlistView);
        // The adapter builds the row view for position 0, the saved server, and its edit button is
        // clicked directly.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnEdit).performClick();
        // Idles the main looper so the edit form's start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity form = start(EditServerListActivity.class, edit);
        Activity clear = tapRememberPattern(form);
        // 3-4-5-8 differs from the stored 0-1-2-5, so each draw here is a wrong attempt.
        draw(clear, 3, 4, 5, 8);
        assertEquals(clear.getString(R.string.alp_pattern_allow_twice), info(clear));
        draw(clear, 3, 4, 5, 8);
        // After the second wrong draw one attempt remains; the third opens the password dialog.
        assertEquals(clear.getString(R.string.alp_pattern_allow_once), info(clear));
        draw(clear, 3, 4, 5, 8);
        typePassword("wrong");
        // A wrong password leaves the screen open, so the pattern is not cleared by any password.
        assertFalse(clear.isFinishing());
        typePassword("s3cret");
        assertTrue(clear.isFinishing());
        // The account password s3cret finishes the screen, and saving the form clears the pattern.
        Cursor row = saveForm(list, edit, form, clear);
        assertEquals(0, row.getInt(row.getColumnIndex("userrememberpattern")));
        // Clearing removes both the remember flag and the stored pattern, leaving the column null.
        assertNull(row.getString(row.getColumnIndex("pattern")));
    }

    @Test
    public void loginWithThePatternAccountAsksForItAndThreeWrongFallBackToThePassword() throws Exception {
        WiServer wi = new WiServer(new File("stubs/wi-data.json"));
        // Port 0 lets the system choose a free port, which getPort then reports.
        wi.start(0);
        // An empty warning listener, so no certificate warning is acted on during the login.
        SSLSocketFactoryEx.setWarningListener(type -> { });
        String url = "127.0.0.1:" + wi.getPort();
        // The pattern account is created against the stub's address so the login below reaches it.
        Cursor row = createPattern(start(ServerListActivity.class, new Intent()), url, "alice-pass");
        // As MainActivity.openLocalWiLogin opens it for the saved account.
        LocalWiLoginActivity screen = start(LocalWiLoginActivity.class, new Intent()
                .putExtra("serverurl", url).putExtra("username", "alice")
                .putExtra("userpassword", row.getString(row.getColumnIndex("userpassword")))
                .putExtra("userrememberpattern", row.getInt(row.getColumnIndex("userrememberpattern")))
                .putExtra("pattern", row.getString(row.getColumnIndex("pattern"))));
        View login = screen.findViewById(R.id.loginButton);
        touch(login, MotionEvent.ACTION_DOWN, 1, 1);
        touch(login, MotionEvent.ACTION_UP, 1, 1);
        // With userrememberpattern set, the login button starts the pattern dialog for a result
        // instead of logging in.
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity right = start(LockPatternDialogActivity.class, ask);
        draw(right, 0, 1, 2, 5);
        // The right pattern 0-1-2-5 ends the dialog with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());

        // A second dialog from the same intent tests the wrong path; 0-1-2-4 differs from the
        // saved pattern in its last dot.
        Activity dialog = start(LockPatternDialogActivity.class, ask);
        draw(dialog, 0, 1, 2, 4);
        assertEquals(dialog.getString(R.string.alp_pattern_allow_twice), info(dialog));
        draw(dialog, 0, 1, 2, 4);
        draw(dialog, 0, 1, 2, 4);
        typePassword("wrong");
        assertFalse(dialog.isFinishing());
        typePassword("alice-pass");
        assertTrue(dialog.isFinishing());
        // Only the result code is handed back; no data intent comes with it.
        shadowOf(screen).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        // Polls up to 750 times 20 ms, about 15 seconds, for the login against the stub to start
        // the next screen, idling the main looper each round so work posted from the login thread
        // runs.
        for (int i = 0; i < 750 && shadowOf(screen).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A completed login goes on to LocalWIActivity.
        assertEquals(LocalWIActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Stopped only on success; a failed assertion above leaves the stub running.
        wi.stop();
    }
}
