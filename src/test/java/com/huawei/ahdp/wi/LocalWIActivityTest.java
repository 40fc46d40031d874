/*
 * Drives LocalWIActivity, the desktop and app list, against a local WiServer started from
 * stubs/wi-data.json. setUp starts the server and logs in through WIInterface, as the login
 * screens do, before any test builds the activity; start then passes the same extras the login
 * screen sends. Tests act on views directly, then use waitFor to run the main looper until the
 * server's replies show in the views, in the started intents or in the server's own state.
 * tearDown takes down whichever activity a test built, stops the server and releases the session
 * state.
 */
package com.huawei.ahdp.wi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.session.SessionActivity;
import com.huawei.ahdp.utils.AppSelection;
import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.utils.GroupHeader;
import com.huawei.ahdp.utils.SSLSocketFactoryEx;
import com.huawei.ahdp.utils.WccCrypter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import wistub.WiServer;

/**
 * The desktop list as the login screens start it, against the WI server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalWIActivityTest {
    /**
     * Replaced by serve when a test restarts the server with other data; tearDown stops whichever
     * one is current.
     */
    private WiServer server;
    /**
     * Base address with the https scheme and the port the server got; the login, the extras and
     * vmState all use it.
     */
    private String url;
    private Context app;
    private ActivityController<LocalWIActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Loaded first, because the password extras and stored rows below are encrypted with
        // WccCrypter.
        WccCrypter.initBusinessKey(app.getFilesDir().getAbsolutePath());
        // As on the main screen, the warning about the stand-in's own certificate is ignored.
        SSLSocketFactoryEx.setWarningListener(tag -> { });
        // One app gets a Chinese name, so the search can be tried with its pinyin.
        serve("\"Calculator\"", "\"计算器\"");
    }

    /** Starts the stand-in on its data with one text replaced, and logs in as the login screen does. */
    private void serve(String text, String replacement) throws Exception {
        // The data is read from the stub file on every call, so a replacement from an earlier
        // serve never carries over.
        String data = new String(Files.readAllBytes(new File("stubs/wi-data.json").toPath()), StandardCharsets.UTF_8);
        // A temp copy leaves the stub file unchanged; String.replace swaps every occurrence of the
        // text, not just the first.
        File dataFile = File.createTempFile("wi-data", ".json");
        dataFile.deleteOnExit();
        Files.write(dataFile.toPath(), data.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        server = new WiServer(dataFile);
        // Port 0 lets the server take any free port, which getPort then reports for the URL.
        server.start(0);
        url = "https://127.0.0.1:" + server.getPort();
        // Logs in with the same user and password that the extras carry, before any activity
        // exists, as the login screen does before it starts the list.
        WIInterface.login(app, url, null, "alice", "alice-pass", null, "00-11-22-33-44-55", null, "android",
                AppState.pendingPosition, false);
    }

    @After
    public void tearDown() {
        // The lifecycle is unwound in the order pause, stop, destroy; a test that has already
        // destroyed its own activity sets controller to null, so it is skipped here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // The session screen, which is only started here, would end the session it took over.
        SessionState.getInstance().releaseSession();
        // setSessionTypeApp is a static call, so an app-session flag left set by one test would
        // otherwise carry into the next.
        LibHDP.setSessionTypeApp(false);
    }

    /** The extras LocalWiLoginActivity.startWILocal sends. */
    private LocalWIActivity start(int id, boolean emergency) {
        // id is the server row's _id, which the activity hands back when it is left; the counts
        // match the two desktops and three apps in the stub data.
        Intent intent = new Intent(app, LocalWIActivity.class);
        intent.putExtra("servername", "office");
        intent.putExtra("serverurl", url);
        intent.putExtra("username", "alice");
        // The password travels encrypted, as the login screen sends it.
        intent.putExtra("userpassword", WccCrypter.encrypt("alice-pass"));
        intent.putExtra("_id", id);
        intent.putExtra("vmcount", 2);
        intent.putExtra("appcount", 3);
        intent.putExtra("ispasswordright", 1);
        intent.putExtra("isEmergencyLogin", emergency);
        // setup takes the activity through create, start and resume and makes it visible; the
        // server's results arrive only later, through waitFor.
        controller = Robolectric.buildActivity(LocalWIActivity.class, intent).setup();
        return controller.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 30 seconds; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Replies from background requests are posted to the main looper, which Robolectric
            // runs only when idled, so each pass drains it before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private String vmState(String sid) {
        // Asks the server directly through WIInterface rather than the screen, so the state is the
        // one the server holds; null when no desktop has that sid.
        for (VmModel vm : WIInterface.getVmList(url, app).getVms()) {
            if (vm.getSid().equals(sid)) {
                return vm.getState();
            }
        }
        return null;
    }

    private static View pageOf(ViewPager pager, String name) {
        // Only the pages the pager has attached as children are searched; null when none shows the
        // name, which waitFor treats as not ready yet.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = (TextView) pager.getChildAt(i).findViewById(R.id.desk_name);
            if (name.equals(text.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private void powerAction(ViewPager pager, int action) throws InterruptedException {
        pageOf(pager, "Office desktop").findViewById(R.id.desk_power).performClick();
        // action is the row index in the power dialog's list; in the test, row 2 leads to STOPPED
        // and row 1 to RUNNING.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, action, action);
        // The click's handling is queued on the main looper, so it is idled here; the server's
        // change is awaited separately.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void desktopsTabsPowerConnectWithTokenRefreshAndLeave() throws Exception {
        // The token refresh reads the password stored for the server, as MainActivity keeps it.
        ServerListAdapter db = new ServerListAdapter(app);
        db.open();
        // This row keeps the URL as plain text and encrypts only the password, with the server
        // name office, as in the extras.
        db.insertData("office", url, "alice", WccCrypter.encrypt("alice-pass"), 1, 0, null, null, 0);
        Cursor rows = db.fetchAllData();
        // The newest row is read back for its generated _id, which the result on leaving must
        // carry.
        rows.moveToLast();
        int id = rows.getInt(rows.getColumnIndex("_id"));
        rows.close();
        db.close();
        // The emergency flag is on, so the session intent can be checked for it.
        final LocalWIActivity activity = start(id, true);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.desk_pager);
        // Both desktops must be in the adapter and the Office page must be attached before its
        // buttons can be found.
        waitFor(() -> pager.getAdapter().getCount() == 2 && pageOf(pager, "Office desktop") != null);

        activity.findViewById(R.id.desk_button_allapp).performClick();
        // Tab 2 holds all apps; while it shows, the desktop tab view is gone.
        assertEquals(2, activity.mTabHost.getCurrentTab());
        assertEquals(View.GONE, activity.findViewById(R.id.desk_tab_desktop).getVisibility());
        activity.findViewById(R.id.desk_button_myapp).performClick();
        assertEquals(1, activity.mTabHost.getCurrentTab());
        activity.findViewById(R.id.desk_button_desktop).performClick();
        assertEquals(0, activity.mTabHost.getCurrentTab());

        powerAction(pager, 2);
        // The power change is checked on the server, since the page may not redraw at once.
        waitFor(() -> "STOPPED".equals(vmState("vm-office")));
        powerAction(pager, 1);
        waitFor(() -> "RUNNING".equals(vmState("vm-office")));

        // The expired token is renewed with the stored password, then the desktop is connected
        // and the session screen started with the emergency flag.
        server.expireTokens();
        pageOf(pager, "Office desktop").findViewById(R.id.desk_connect).performClick();
        // peek leaves the intent queued for the get below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent session = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
        assertTrue(session.getBooleanExtra("isEmergencyLogin", false));
        // A desktop connect leaves isSessionTypeApp false, unlike the app logon in the next test.
        assertFalse(activity.isSessionTypeApp);

        // Disconnect asks first, then leaves with the server's id.
        View disconnect = activity.findViewById(R.id.desk_disconnect);
        // The disconnect view is given an ACTION_UP touch rather than a click, and that touch
        // brings up the confirm dialog.
        disconnect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of -1 tells a missing extra apart from the real id.
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra("LOCALWI_ID", -1));
    }

    @Test
    public void appsInGroupsWithIconsSearchFavouritesAndLogon() throws Exception {
        // Id 0 and no emergency flag, because this test only works with apps and never leaves
        // through disconnect.
        final LocalWIActivity activity = start(0, false);
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandablelist);
        // The first app's icon arrives after the list itself, so waiting on it means icon loading
        // has finished too.
        waitFor(() -> list.getExpandableListAdapter() != null && activity.appList.get(0).getIcon() != null);
        // Apps without a category come first, under the default group.
        assertEquals(activity.getString(R.string.default_group), ((GroupHeader) list.getExpandableListAdapter().getGroup(0)).getTitle());
        assertEquals("Office", ((GroupHeader) list.getExpandableListAdapter().getGroup(1)).getTitle());
        // Writer is a favourite already.
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.myapp_grid)).getChildCount() == 1);

        // The Chinese name is found by its pinyin.
        activity.findViewById(R.id.desk_button_allapp).performClick();
        ((EditText) activity.findViewById(R.id.serchEdit)).setText("jisuan");
        // The search narrows the groups to one, which holds the single match.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("计算器", ((AppModel) list.getExpandableListAdapter().getChild(0, 0)).getName());
        ((EditText) activity.findViewById(R.id.serchEdit)).setText("");

        // The star of Sheets adds it to my apps, a second touch removes it.
        list.expandGroup(1);
        // Expanding group 1 adds its child rows only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // touch sends only ACTION_DOWN, which is enough for the star to act.
        touch(heartOf(childRow(list, "Sheets")));
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.myapp_grid)).getChildCount() == 2);
        // The same touch again turns the favourite off; each change goes through the server before
        // the grid redraws.
        touch(heartOf(childRow(list, "Sheets")));
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.myapp_grid)).getChildCount() == 1);

        // A tap on a search result logs on to that app and opens an app session.
        ((EditText) activity.findViewById(R.id.serchEdit)).setText("Sheets");
        // Idling lets the filtered rows be laid out before the row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View sheets = childRow(list, "Sheets");
        // performItemClick needs the row's flat position in the expanded list, taken from the view
        // itself.
        list.performItemClick(sheets, list.getPositionForView(sheets), 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // curapp is the app whose logon started the session.
        assertEquals("Sheets", activity.curapp.getName());
        assertTrue(activity.isSessionTypeApp);
    }

    /** A tap on an app tile opens a session that starts the app: its running-app list holds it. */
    @Test
    public void appTileOpensASessionRunningTheApp() throws Exception {
        // Run in the background: Robolectric lists no running task, so ForegroundMonitor would end it.
        HDPSettings.getInstance().setUserIntSetting(1, 1);
        // Saved, so that the session activity reads the changed setting when it starts.
        HDPSettings.getInstance().saveSettings(app);
        final LocalWIActivity activity = start(0, false);
        activity.findViewById(R.id.desk_button_myapp).performClick();
        final ViewGroup grid = (ViewGroup) activity.findViewById(R.id.myapp_grid);
        // A width above zero means layout has run, so the tile's left and top are real and the
        // touch lands inside it.
        waitFor(() -> grid.getChildCount() == 1 && grid.getChildAt(0).getWidth() > 0);
        View tile = grid.getChildAt(0);
        // A down and then an up at one point inside the tile go to the grid, which finds the tile
        // under that point.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tile.getLeft() + 1, tile.getTop() + 1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, tile.getLeft() + 1, tile.getTop() + 1, 0));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The session activity is built from the intent that the tile tap started, so it gets
        // exactly those extras.
        ActivityController<SessionActivity> session = Robolectric.buildActivity(SessionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ExpandableListView running = (ExpandableListView) session.get().findViewById(R.id.expandablelist);
        // Group 0 of the session's list holds the running apps; one child there means the app was
        // started.
        waitFor(() -> running.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertEquals("app-writer", ((AppSelection) running.getExpandableListAdapter().getChild(0, 0)).getAppModel().getName());
        session.pause().stop().destroy();
        // Waits until LibHDP reports the instance stopped and the close done, so the session is
        // down before tearDown releases its state.
        waitFor(() -> LibHDP.isStopInstance && LibHDP.isCloseDone);
    }

    @Test
    public void appsWithoutCategoriesShowAsAFlatListWhoseRowsLogOn() throws Exception {
        // The server that setUp started is stopped before serve replaces the field with a new one.
        server.stop();
        // Dropping every Office category field leaves no app with a category; Calculator keeps its
        // English name here, because setUp's replacement is not repeated.
        serve("\"appCgyName\": \"Office\", ", "");
        final LocalWIActivity activity = start(0, false);
        final ListView list = (ListView) activity.findViewById(R.id.allApplist);
        activity.findViewById(R.id.desk_button_allapp).performClick();
        // Three rows means all apps are laid out as one flat list, not in groups.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        // In the stub's order, row 1 is Sheets.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Sheets", activity.curapp.getName());
    }

    /** Desktops only: the app list is never fetched, then the screen goes while messages are queued. */
    @Test
    public void lateMessagesWithoutAppListOrActivityAreDropped() throws Exception {
        WIInterface.setListener(null);
        // The first app is taken from the server directly, because this screen never loads the app
        // list.
        AppModel writer = WIInterface.getAppList(url, app).getAppInfos().get(0);
        Intent intent = new Intent(app, LocalWIActivity.class);
        intent.putExtra("serverurl", url);
        intent.putExtra("username", "alice");
        intent.putExtra("userpassword", WccCrypter.encrypt("alice-pass"));
        intent.putExtra("vmcount", 2);
        // Unlike start, this intent has no appcount, servername, _id or emergency flag.
        controller = Robolectric.buildActivity(LocalWIActivity.class, intent).setup();
        // The reply to removing a favourite comes while no app list is there.
        WIInterface.favoriteApp(url, "alice", null, writer, false, 0, null, app, AppState.pendingPosition);
        shadowOf(Looper.getMainLooper()).idle();

        // m_uiHandler is a static field, so it outlives the activity and can still receive
        // messages after destroy.
        UiHandler handler = LocalWIActivity.m_uiHandler;
        controller.pause().stop().destroy();
        controller = null;
        // As the collector does once nothing holds the activity.
        handler.mLocalWIActivity.clear();
        // Message 9 reaches a handler whose activity reference is now empty; the test passes if
        // handling it throws nothing.
        handler.sendMessage(Message.obtain(handler, 9));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View childRow(ExpandableListView list, String name) {
        // Only rows currently laid out as children are searched, so a group must be expanded and
        // the looper idled first.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.appName);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // fail throws, so the return after it is never reached; Java still requires it.
        fail("no row " + name);
        return null;
    }

    /** The star is the last view of a row; the adapter sets its id to the child position. */
    private static View heartOf(View row) {
        return ((ViewGroup) row).getChildAt(2);
    }

    private static void touch(View view) {
        // Only ACTION_DOWN is sent, with no matching up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }
}
