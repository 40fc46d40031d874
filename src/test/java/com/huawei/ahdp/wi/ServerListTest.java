/*
 * Covers ServerListActivity and the ServerListAdapter database behind it: adding, editing,
 * copying, deleting and picking saved servers, how credentials are stored, the guest entry and the
 * upgrade of an older database. submit plays the EditServerListActivity form that the list started
 * and feeds its result back, while rows reads the table straight from the database to check what
 * was saved. WccCrypter's business key is loaded before each list is built, and loaded again to
 * act as a restart.
 */
package com.huawei.ahdp.wi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.utils.WccCrypter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs with a plain Application instead of the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerListTest {

    private ServerListActivity list;

    @Before
    public void start() {
        // MainActivity loads the business key before it opens the server list.
        WccCrypter.initBusinessKey(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
        // On an empty table, the new list starts the add form by itself, and the tests consume
        // that request.
        list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
    }

    /** Fills the form the list started, presses OK and hands the result back to the list. */
    private Intent submit(int requestCode, String name, String url, String user, String password) {
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The request code tells which action started the form: add, edit or copy.
        assertEquals(requestCode, started.requestCode);
        Activity form = Robolectric.buildActivity(EditServerListActivity.class, started.intent).setup().get();
        if (name != null) {
            ((EditText) form.findViewById(R.id.edit_server_name)).setText(name);
        }
        if (url != null) {
            ((EditText) form.findViewById(R.id.edit_server_url)).setText(url);
            ((EditText) form.findViewById(R.id.edit_user_name)).setText(user);
            ((EditText) form.findViewById(R.id.edit_user_password)).setText(password);
            // The click toggles the remember-password box on the form.
            form.findViewById(R.id.check_remember_password).performClick();
        }
        form.findViewById(R.id.edit_server_ok).performClick();
        assertTrue(form.isFinishing());
        Intent data = shadowOf(form).getResultIntent();
        // receiveResult delivers the form's result to the list, as onActivityResult would.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, data);
        // The started intent is returned, so callers can check what the form was given.
        return started.intent;
    }

    private void pressRowButton(int id) {
        ListView view = list.findViewById(R.id.serverlistView);
        // A fresh view for row 0 is made from the adapter and its button is clicked; the
        // ListView's own child is not used.
        view.getAdapter().getView(0, null, view).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor rows() {
        // The cursor is left open on the first row; columns are read by index: 1 name, 2 URL, 3
        // user, 4 password.
        ServerListAdapter db = new ServerListAdapter(list);
        db.open();
        Cursor cursor = db.fetchAllData();
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void addEditCopyDeleteAndPick() {
        // The empty list opens the add form by itself.
        submit(R.id.ServerList_action_add_server, "Office", "https://server.example", "alice", "s3cret");
        ListView view = list.findViewById(R.id.serverlistView);
        assertEquals(1, view.getAdapter().getCount());

        pressRowButton(R.id.btnEdit);
        // Only the name changes; the URL and credentials stay as the form filled them in from the
        // row.
        Intent edit = submit(R.id.ServerList_action_edit_server, "Home", null, null, null);
        // The edit form receives the URL encrypted, in INPUT_ID_SERVER_URL.
        assertEquals("https://server.example", WccCrypter.decrypt(edit.getStringExtra("INPUT_ID_SERVER_URL")));
        Cursor cursor = rows();
        assertEquals("Home", cursor.getString(1));
        assertEquals("s3cret", WccCrypter.decrypt(cursor.getString(4)));

        pressRowButton(R.id.btnCopy);
        // The copy keeps the original URL under the new name and is added as a second row.
        submit(R.id.ServerList_action_copy_server, "Copy", null, null, null);
        cursor = rows();
        assertEquals(2, cursor.getCount());
        cursor.moveToLast();
        assertEquals("https://server.example", WccCrypter.decrypt(cursor.getString(2)));

        // Delete acts on row 0, which is Home, and leaves only Copy.
        pressRowButton(R.id.btnDelete);
        cursor = rows();
        assertEquals(1, cursor.getCount());
        assertEquals("Copy", cursor.getString(1));
        int id = cursor.getInt(0);

        view = list.findViewById(R.id.serverlistView);
        // A click on a row picks it: the list finishes and returns that row's id as CURID.
        view.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(id, shadowOf(list).getResultIntent().getIntExtra("CURID", 0));
    }

    @Test
    public void credentialsAreStoredEncryptedAndReadBackAfterRestart() {
        // The add button acts on ACTION_UP and opens another form while the one started
        // automatically is still queued.
        list.findViewById(R.id.add_user_button)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Drops the form the empty list opened at start, so submit takes the one the button
        // opened.
        shadowOf(list).getNextStartedActivityForResult();
        submit(R.id.ServerList_action_add_server, "Office", "https://server.example", "alice", "s3cret");
        Cursor cursor = rows();
        String storedPassword = cursor.getString(4);
        // The stored password differs from what was typed.
        assertNotEquals("s3cret", storedPassword);
        // A plain URL is not reported as encrypted text.
        assertFalse(WccCrypter.isEncrypted("https://server.example"));

        // A restart loads the business key again from its file, under the root key.
        WccCrypter.initBusinessKey(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
        // A new list over the same database, as after a restart.
        list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        cursor = rows();
        assertEquals("s3cret", WccCrypter.decrypt(cursor.getString(4)));
        assertEquals("alice", WccCrypter.decrypt(cursor.getString(3)));
        assertEquals("https://server.example", WccCrypter.decrypt(cursor.getString(2)));
    }

    /** The guest entry from GuestAccount.ini, as MainActivity makes it at start. */
    @Test
    public void guestEntryIsAddedOnceAndSavedServersStayReadable() {
        submit(R.id.ServerList_action_add_server, "Office", "https://server.example", "alice", "s3cret");
        ServerListAdapter db = new ServerListAdapter(list);
        db.open();
        // Called twice, as at two starts; the table ends with one guest row beside the saved
        // server.
        db.initGuestAccountDB("Guest desk", "guest.example", "Guest", 0);
        db.initGuestAccountDB("Guest desk", "guest.example", "Guest", 0);
        Cursor cursor = rows();
        assertEquals(2, cursor.getCount());
        assertEquals("https://guest.example", WccCrypter.decrypt(cursor.getString(2)));
        cursor.moveToLast();
        assertEquals("https://server.example", WccCrypter.decrypt(cursor.getString(2)));
        assertEquals("alice", WccCrypter.decrypt(cursor.getString(3)));
        assertEquals("s3cret", WccCrypter.decrypt(cursor.getString(4)));
    }

    /** An update re-encrypts the saved servers; a row whose old password no longer decrypts stays as it was. */
    @Test
    public void upgradeKeepsEachRowsOwnCredentials() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE).edit()
                .putString("ID_KIMI_STRING", "0123456789abcdef").commit();
        // Builds an older logininfo.dat by hand, with rows in tbl_serverlist, at version 8.
        SQLiteDatabase old = app.openOrCreateDatabase("logininfo.dat", Context.MODE_PRIVATE, null);
        ContentValues lost = new ContentValues();
        lost.put("servername", "Lost");
        lost.put("serverurl", "https://lost.example");
        lost.put("username", "carol");
        // This password does not decrypt, so the upgrade has to leave it as written.
        lost.put("userpassword", "#0011");
        old.insert("tbl_serverlist", null, lost);
        ContentValues home = new ContentValues();
        home.put("servername", "Home");
        home.put("serverurl", WccCrypter.encrypt("https://home.example"));
        home.put("username", WccCrypter.encrypt("bob"));
        home.put("userpassword", WccCrypter.encrypt("bob-pass"));
        old.insert("tbl_serverlist", null, home);
        // The version is set so that opening the file through the adapter runs the upgrade.
        old.setVersion(8);
        old.close();

        // rows opens the database through ServerListAdapter, which upgrades it before the read.
        Cursor cursor = rows();
        assertEquals("Lost", cursor.getString(1));
        assertEquals("#0011", cursor.getString(4));
        cursor.moveToNext();
        // Home was written with the current key, and it still decrypts after the upgrade.
        assertEquals("bob", WccCrypter.decrypt(cursor.getString(3)));
        assertEquals("bob-pass", WccCrypter.decrypt(cursor.getString(4)));
    }
}
