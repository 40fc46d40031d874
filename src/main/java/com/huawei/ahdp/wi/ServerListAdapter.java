/*
 * Keeps saved server login entries in a local SQLite database opened through an Android
 * SQLiteOpenHelper, along with a guest flag table or a cipher flag table, depending on which
 * client build LibHDP reports. open() must run before any instance method, because they all use
 * the static mSQLiteDatabase it sets, and every instance shares that one handle and the static
 * mContext. When the file is first created, DatabaseHelper.onCreate builds the server-list table
 * and seeds a flag row. On upgrade, onUpgrade adds missing columns, fills titles, re-encrypts
 * credentials with wccEncryptUpdate, rewrites URLs with UpgradeConfigInfo, then creates the flag
 * table and records a starting value. The guest and upgrade paths store user name, URL and
 * password through WccCrypter.encrypt, and plain() reverses that when reading.
 */
package com.huawei.ahdp.wi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.WccCrypter;

import java.util.ArrayList;
import java.util.List;

public class ServerListAdapter {
    
    /**
     * Schema used only for a fresh install. On upgraded files the last four columns are added by
     * insertNewColumn, so both paths end with the same column names; the column spelling
     * "listtitile" must match LIST_TITLE.
     */
    private static final String DB_CREATE_LIST_TABLE = "CREATE TABLE tbl_serverlist (_id INTEGER PRIMARY KEY,servername TEXT,serverurl TEXT,username TEXT,userpassword TEXT,userrememberpassword INTEGER,listtitile TEXT,userrememberpattern INTEGER,pattern TEXT,domain TEXT,ignorecert INTEGER)";
    /**
     * File name handed to SQLiteOpenHelper; changing it starts a new, empty database.
     */
    private static final String DB_NAME = "logininfo.dat";
    private static final String DB_TABLE = "tbl_serverlist";
    /**
     * Suffix counter for setServerName. It is static, so it keeps its value between calls until
     * initGuestAccountDB resets it to 1.
     */
    private static int index = 1;
    /**
     * Set only in the static block for default-client builds and null otherwise, together with
     * GUEST_ACCOUNT_INSERT and DB_CREATE_LIST_TABLE_GUEST.
     */
    private static String DB_TABLE_GUEST;//新增Guest表
    private static String GUEST_ACCOUNT_INSERT;//Guest表的列名
    static String DB_CREATE_LIST_TABLE_GUEST;
    /**
     * Set for default-client and SSL-client builds and null for any other build; fetchCipherData
     * checks for null before using it.
     */
    private static String DB_TABLE_CHANGE_CIPHER;//新增ChangeCipher表
    private static String CHANGE_CIPHER_INSERT;//ChangeCipher表的列名
    static String DB_CREATE_LIST_TABLE_CIPHER;

    /**
     * Shared by every instance. The constructor and DatabaseHelper write it, and wccEncryptUpdate
     * passes it to LibHDP.decryptOld.
     */
    static Context mContext = null;

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file the next time
     * it is opened.
     */
    private static final int DB_VERSION = 9;
    /**
     * Shared handle set by open(). It stays null until open() succeeds, and getCursor(…, true) and
     * all instance methods read it.
     */
    private static SQLiteDatabase mSQLiteDatabase = null;
    public static final String TAG = "ServerListAdapter";
    /**
     * Per-instance helper created in open(). close() without a prior open() throws inside the try
     * and is only logged.
     */
    private DatabaseHelper mDatabaseHelper = null;
    
    /**
     * Return codes used by the insert and update methods: ERROR_CODE_OK on success,
     * ERROR_CODE_DB_ERROR otherwise.
     */
    public static final int ERROR_CODE_OK = 0;
    public static final int ERROR_CODE_DB_ERROR = -1;
    /**
     * Column names. Each must match the text in the CREATE TABLE strings, because queries and
     * ContentValues use these constants.
     */
    public static final String KEY_ID = "_id";
    public static final String LIST_TITLE = "listtitile";
    public static final String SERVER_NAME = "servername";
    public static final String SERVER_URL = "serverurl";
    public static final String USER_NAME = "username";
    public static final String USER_PASSWORD = "userpassword";
    public static final String USER_REMEMBER_PASSWORD = "userrememberpassword";
    public static final String USER_REMEMBER_PATTERN = "userrememberpattern";
    public static final String USER_PATTERN = "pattern";
    public static final String DOMAIN = "domain";
    public static final String IGNORECERT = "ignorecert";
    public static final String SMS_OTPAUTO = "smsotpauto";
    public static final String CLOUD_MODE = "cloudmode";
    public static final String APP_COUNT = "appcount";
    public static final String VM_COUNT = "vmcount";
    public static final String IS_PASSWORD_RIGHT = "ispasswordright";
    public static final String DYNAMIC_CODE = "dynamicode";
    public static final String GUESTLOGIN = "guestlogin";
    public static final String HASVCODE = "hasvcode";
    public static final String ANONYMOUS = "anonymous";
    public static final String ANONYMOUS_ENSTRING = "anonymousenstring";
    public static final String ANONYMOUS_ZHSTRING = "anonymouszhstring";

    static {
        // Picks which flag tables this build defines. Default-client builds get both guest and
        // cipher definitions, SSL-client builds only the cipher one.
        if (LibHDP.isDefaultClient()) {
            DB_TABLE_GUEST = "tbl_guestlist";
            GUEST_ACCOUNT_INSERT = "guestaccount";
            DB_CREATE_LIST_TABLE_GUEST = "CREATE TABLE " + DB_TABLE_GUEST +
                    " (" + KEY_ID
                    + " INTEGER PRIMARY KEY," + GUEST_ACCOUNT_INSERT +
                    " INTEGER" + ")";
            // change cipher suites DB
            DB_TABLE_CHANGE_CIPHER = "tbl_changecipherlist";
            
            CHANGE_CIPHER_INSERT = "changecipher";
            DB_CREATE_LIST_TABLE_CIPHER = "CREATE TABLE " + DB_TABLE_CHANGE_CIPHER +
                    " (" + KEY_ID
                    + " INTEGER PRIMARY KEY," + CHANGE_CIPHER_INSERT +
                    " INTEGER" + ")";
        } else if (LibHDP.isSSLClient()) {
            DB_TABLE_CHANGE_CIPHER = "tbl_changecipherlist";
            
            CHANGE_CIPHER_INSERT = "changecipher";
            DB_CREATE_LIST_TABLE_CIPHER = "CREATE TABLE " + DB_TABLE_CHANGE_CIPHER +
                    " (" + KEY_ID
                    + " INTEGER PRIMARY KEY," + CHANGE_CIPHER_INSERT +
                    " INTEGER" + ")";
        }
    }

    /**
     * Only stores the context; the database is not opened until open() is called.
     */
    public ServerListAdapter(Context context) {
        mContext = context;
    }

    /**
     * For upgrades from a version below 7, decrypts each row's URL if needed, swaps either of two
     * known gateway addresses for its counterpart while keeping the http or https scheme, and
     * writes the URL back encrypted. Rows with other URLs are still rewritten, in encrypted form.
     * It returns false when the table is empty or cannot be read, or when an update throws.
     */
    static boolean UpgradeConfigInfo(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Begin upgrade config information...");
        boolean ret = true;
        // getCursor already places the cursor on the first row or returns null, so an empty table
        // takes the else branch.
        Cursor mCursor = getCursor(db, false);
        if ((null != mCursor) && (mCursor.moveToFirst())) {
            int count = mCursor.getCount();
            for (int i = 0; i < count; i++) {
                int _id = mCursor.getInt(mCursor.getColumnIndex(KEY_ID));
                ContentValues values = new ContentValues();
                // Example: oldVersion 6 rewrites every row; oldVersion 8 leaves values empty, so
                // the loop only walks the rows.
                if ((oldVersion < 7)) {
                    String oldServerUrl = mCursor.getString(mCursor.getColumnIndex(SERVER_URL));
                    if (WccCrypter.isEncrypted(oldServerUrl)) {
                        oldServerUrl = WccCrypter.decrypt(oldServerUrl);
                    }
                    String newServerUrl = oldServerUrl;
                    // Exact, case-sensitive comparison, so a trailing slash or different letter
                    // case leaves the URL unchanged.
                    if (newServerUrl.equals("http://www.old-gateway.example")) {
                        newServerUrl = "http://gateway.example";
                    } else if (newServerUrl.equals("https://www.old-gateway.example")) {
                        newServerUrl = "https://gateway.example";
                    }

                    // The URL is stored encrypted even when no swap happened, so after this step
                    // every row's URL is in WccCrypter form.
                    values.put(SERVER_URL, WccCrypter.encrypt(newServerUrl));
                }

                try {
                    if (values.size() > 0) {
                        // The row is matched by its integer _id, which is concatenated into the
                        // where clause.
                        db.update(DB_TABLE, values, "_id=" + _id, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = false;
                    // Stops at the first failing row; rows before it keep their new URL and rows
                    // after it are untouched.
                    break;
                }
                mCursor.moveToNext();
            }
        } else {
            ret = false;
            Log.e(TAG, "mCursor is NULL or moveToFirst failed!!");
        }
        return ret;
    }

    /**
     * Check if the column is exist in DB_TABLE.
     */
    private static boolean checkColumnExist(SQLiteDatabase db,
            String columnName) {
        // Always inspects DB_TABLE, whatever table name insertNewColumn was given.
        boolean result = false;
        Cursor cursor = null;
        try {
            //query 0 data from database to check if the column is exist
            String checkSQL = "SELECT * FROM " + DB_TABLE + " LIMIT 0";
            cursor = db.rawQuery(checkSQL, null);
            // check the column is exist or not
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            //Mostly, when the exception triggers,
            // it indicates that there doesn't exist
            // this table ,so here also return false.
            Log.e(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Clears the server table only after a query shows at least one row. It returns ERROR_CODE_OK
     * when rows existed and were deleted, and ERROR_CODE_DB_ERROR for an empty table or a failed
     * query. It needs open() to have run.
     */
    private int deleteAllData() {
        Cursor mCursor = null;
        int ret = ERROR_CODE_DB_ERROR;
        try {
            mCursor = mSQLiteDatabase.query(DB_TABLE, new String[]{KEY_ID, SERVER_NAME, SERVER_URL, USER_NAME,
                    USER_PASSWORD, USER_REMEMBER_PASSWORD, LIST_TITLE, USER_REMEMBER_PATTERN, USER_PATTERN, DOMAIN, IGNORECERT}, null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((null != mCursor) && mCursor.moveToFirst()) {
            // An exception from execSQL is not caught here and reaches the caller.
            mSQLiteDatabase.execSQL("DELETE FROM " + DB_TABLE + ";");
            ret = ERROR_CODE_OK;
        }

        return ret;
    }

    /**
     * Copies each row's server name into its title column. It reads rows from the given table but
     * writes to DB_TABLE. The first exception stops the loop, so later rows keep their old title.
     */
    static void deleteUsernameOfTitle(SQLiteDatabase db, String table) {
        if (null == db) {
            Log.e(TAG, "db is null");
            return;
        }

        Cursor mCursor = db.query(table, new String[]{KEY_ID, SERVER_NAME, SERVER_URL, USER_NAME,
                USER_PASSWORD, USER_REMEMBER_PASSWORD, LIST_TITLE, USER_REMEMBER_PATTERN, USER_PATTERN, DOMAIN, IGNORECERT}, null, null, null, null, null);

        if ((null != mCursor) && mCursor.moveToFirst()) {
            int count = mCursor.getCount();
            for (int i = 0; i < count; i++) {
                try {
                    String servername = mCursor.getString(mCursor.getColumnIndex(SERVER_NAME));
                    int _id = mCursor.getInt(mCursor.getColumnIndex(KEY_ID));
                    ContentValues values = new ContentValues();
                    values.put(LIST_TITLE, servername);
                    db.update(DB_TABLE, values, "_id=" + _id, null);
                    // Kept inside the try, so a failure on one row ends the walk rather than
                    // skipping just that row.
                    mCursor.moveToNext();
                } catch (Exception e) {
                    Log.e(TAG, "Update title from server name exception: " + e.getMessage());
                    break;
                }
            }
        }
    }

    /**
     * With publicStatic true it queries the shared mSQLiteDatabase and ignores db; otherwise it
     * queries db. It returns a cursor already on its first row, or null when the handle is null,
     * the query throws, or the table is empty, so callers treat null the same as an empty table.
     */
    private static Cursor getCursor(SQLiteDatabase db, boolean publicStatic) {
        Cursor cursor = null;
        try {
            if (publicStatic) {
                if (null == mSQLiteDatabase) {
                    Log.e(TAG, "mSQLiteDatabase is null");
                    return cursor;
                }
                cursor = mSQLiteDatabase.query(DB_TABLE, new String[]{KEY_ID, SERVER_NAME, SERVER_URL, USER_NAME,
                        USER_PASSWORD, USER_REMEMBER_PASSWORD, LIST_TITLE, USER_REMEMBER_PATTERN, USER_PATTERN, DOMAIN, IGNORECERT},
                        null, null, null, null, null);
            } else {
                if (null == db) {
                    Log.e(TAG, "db is null");
                    return cursor;
                }
                cursor = db.query(DB_TABLE, new String[]{KEY_ID, SERVER_NAME, SERVER_URL, USER_NAME,
                        USER_PASSWORD, USER_REMEMBER_PASSWORD, LIST_TITLE, USER_REMEMBER_PATTERN, USER_PATTERN, DOMAIN, IGNORECERT},
                        null, null, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((null != cursor) && cursor.moveToFirst()) {
            return cursor;
        } else {
            return null;
        }
    }

    /**
     * Replaces the whole server table with the models in list, inserted in list order after
     * deleteAllData clears it. Server names are kept as given, while user name, URL and password
     * are encrypted; the title column is not written. An exception stops the remaining inserts,
     * and rows already deleted are not restored.
     */
    private void insertGuestAccount(List<DBModel> list, DBModel model, String serverName, String serverUrl,
            String userName) {
        if (null == mSQLiteDatabase) {
            return;
        }
        if (null == list) {
            Log.e(TAG, "dblist is null");
            return;
        }

        deleteAllData();
        try {
            for (int i = 0; i < list.size(); i++) {
                ContentValues initialValues = new ContentValues();
                String encUserName = (WccCrypter.encrypt(list.get(i).getUser_name()));
                String encServerUrl = (WccCrypter.encrypt(list.get(i).getServer_url()));
                String password = (WccCrypter.encrypt(list.get(i).getUser_password()));
                initialValues.put(SERVER_NAME, list.get(i).getServer_name());
                initialValues.put(SERVER_URL, encServerUrl);
                initialValues.put(USER_NAME, encUserName);
                initialValues.put(USER_PASSWORD, password);
                initialValues.put(USER_REMEMBER_PASSWORD, list.get(i).getUser_remember_password());
                initialValues.put(USER_REMEMBER_PATTERN, list.get(i).getUser_remember_pattern());
                initialValues.put(USER_PATTERN, list.get(i).getUser_pattern());
                initialValues.put(DOMAIN, list.get(i).getDomain());
                initialValues.put(IGNORECERT, list.get(i).getIgnorecert());

                mSQLiteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the single entry used when the table is empty: name, encrypted URL and user, and the
     * certificate flag. Every other column is left NULL.
     */
    private void insertGuestAccountEmpty(String serverName, String serverUrl, String userName, int cert) {
        if (null == mSQLiteDatabase) {
            return;
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put(SERVER_NAME, serverName);
        initialValues.put(SERVER_URL, WccCrypter.encrypt(serverUrl));
        initialValues.put(USER_NAME, WccCrypter.encrypt(userName));
        initialValues.put(IGNORECERT, cert);

        try {
            mSQLiteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one guest-flag row. SQLiteDatabase.insert returns -1 on failure, which maps to
     * ERROR_CODE_DB_ERROR.
     */
    static int insertGuestTable(SQLiteDatabase db, int account) {
        int result = ERROR_CODE_DB_ERROR;
        long res = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put(GUEST_ACCOUNT_INSERT, account);
        if (null != db) {
            try {
                res = db.insert(DB_TABLE_GUEST, KEY_ID, initialValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (res >= 0) {
            result = ERROR_CODE_OK;
        }
        return result;
    }

    /**
     * Adds the column only when missing, so onUpgrade can run from any older version without
     * "duplicate column" errors.
     */
    static void insertNewColumn(SQLiteDatabase db, String table, String columnName, String type) {
        if (!checkColumnExist(db, columnName)) {
            db.execSQL("ALTER TABLE " + table + " ADD " + columnName + " " + type);
        }
    }

    /**
     * Returns name, or a suffixed form of it that is not in list, by appending 001 and then
     * replacing the suffix digits with the rising index. Trace: list ["S","S001"], name "S" gives
     * "S001", which matches, so one digit is stripped and 2 appended to give "S002", which is free
     * and is returned. At index 10, two characters are stripped, so "S009" becomes "S010". If the
     * loop throws, for example on a null list, the name built so far is returned.
     */
    private static String setServerName(List<String> list, String name) {
        String serverName = name;
        try {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(name)) {
                    if (index == 1) {
                        serverName = serverName + "00" + String.valueOf(index);
                    } else {
                        serverName = serverName.substring(0,
                                serverName.length() - String.valueOf(index).length());
                        serverName = serverName + String.valueOf(index);
                    }
                    index++;
                    // The recursion checks the new candidate against the whole list; the outer
                    // loop keeps comparing the original name.
                    serverName = setServerName(list, serverName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverName;
    }

    //更新Cipher表并保存足迹
    static int updateCipherTable(SQLiteDatabase db, int cipher) {
        int result = ERROR_CODE_DB_ERROR;
        long res = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put(CHANGE_CIPHER_INSERT, cipher);
        if (null != db) {
            try {
                res = db.insert(DB_TABLE_CHANGE_CIPHER, KEY_ID, initialValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (res >= 0) {
            result = ERROR_CODE_OK;
        }
        return result;
    }

    /**
     * Overwrites user name, URL and password of one row with the values as given. publicStatic
     * picks the shared handle over db, and the result is an error when no row matched the id.
     */
    private static int updatePwd(SQLiteDatabase db, int id, String user, String url, String pwd,
            boolean publicStatic) {
        int result = ERROR_CODE_OK;
        ContentValues values = new ContentValues();
        values.put(USER_NAME, user);
        values.put(SERVER_URL, url);
        values.put(USER_PASSWORD, pwd);
        if (publicStatic) {
            if (mSQLiteDatabase.update(DB_TABLE, values, "_id=" + id, null) <= 0) {
                result = ERROR_CODE_DB_ERROR;
            }
        } else {
            if (db.update(DB_TABLE, values, "_id=" + id, null) <= 0) {
                result = ERROR_CODE_DB_ERROR;
            }
        }
        return result;
    }

    /** A stored value in the clear: decrypted when it is in WccCrypter form, else as it is. */
    static String plain(String stored) {
        return WccCrypter.isEncrypted(stored) ? WccCrypter.decrypt(stored) : stored;
    }

    /**
     * Re-encrypts the user name, server URL and password of every row in two passes: first it
     * reads and decrypts everything into userNames, serverUrls and passwords, then it writes
     * everything back. All decryption is finished before deleteBusinessKey runs, and all
     * re-encryption happens after it. A row whose values cannot be decrypted is left out of all
     * lists and stays as it is; ids holds the _id of each row in the lists.
     */
    public static void wccEncryptUpdate(SQLiteDatabase db, boolean publicStatic) {
        // Parallel lists: entry i in each belongs to the same row.
        List<String> userNames = new ArrayList<String>();
        List<String> serverUrls = new ArrayList<String>();
        List<String> passwords = new ArrayList<String>();
        List<Integer> ids = new ArrayList<Integer>();
        // getCursor returns null for an empty table or a null handle, so nothing below runs in
        // those cases.
        Cursor mCursor = getCursor(db, publicStatic);
        if ((null != mCursor) && (mCursor.moveToFirst())) {
            int count = mCursor.getCount();
            for (int i = 0; i < count; i++) {
                String password = mCursor.getString(mCursor.getColumnIndex(USER_PASSWORD));
                String userName = mCursor.getString(mCursor.getColumnIndex(USER_NAME));
                String serverUrl = mCursor.getString(mCursor.getColumnIndex(SERVER_URL));
                try {
                    if (WccCrypter.isEncrypted(userName)) {
                        userName = WccCrypter.decrypt(userName);
                    }
                    if (WccCrypter.isEncrypted(serverUrl)) {
                        serverUrl = WccCrypter.decrypt(serverUrl);
                    }
                    // A null or empty password becomes null here and is written back as NULL.
                    if (null == password || password.equals("")) {
                        password = null;
                    } else {
                        // Only the upgrade path (publicStatic false) accepts legacy passwords; the
                        // other path passes every password to WccCrypter.decrypt.
                        if (!publicStatic) {
                            if (!WccCrypter.isEncrypted(password)) {
                                // A password not in WccCrypter format goes through
                                // LibHDP.decryptOld, keyed with the user name. That is why
                                // userName is decrypted before this point.
                                password = LibHDP.decryptOld(mContext, password, userName);
                            } else {
                                password = WccCrypter.decrypt(password);
                            }
                        } else {
                            password = WccCrypter.decrypt(password);
                        }
                    }
                    userNames.add(userName);
                    serverUrls.add(serverUrl);
                    passwords.add(password);
                    ids.add(mCursor.getInt(mCursor.getColumnIndex(KEY_ID)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCursor.moveToNext();
            }
            // Runs once, after every row has been read and decrypted.
            if (publicStatic) {
                WccCrypter.deleteBusinessKey();
            }
            for (int i = 0; i < userNames.size(); i++) {
                // Null and empty values are written back unchanged, and every other value is
                // encrypted again. The result of updatePwd is not checked, so a row that fails to
                // update keeps its old values.
                updatePwd(db,
                        ids.get(i),
                        (null == userNames.get(i)) ? userNames.get(i) : ((userNames.get(i).equals("")) ? userNames.get(i) : WccCrypter.encrypt(userNames.get(i))),
                        (null == serverUrls.get(i)) ? serverUrls.get(i) : ((serverUrls.get(i).equals("")) ? serverUrls.get(i) : WccCrypter.encrypt(serverUrls.get(i))),
                        (null == passwords.get(i)) ? passwords.get(i) : ((passwords.get(i).equals("")) ? passwords.get(i) : WccCrypter.encrypt(passwords.get(i))),
                        publicStatic);
            }
        }
    }

    public void close() {
        try {
            // Closing the helper closes the database it opened, which is the handle all instances
            // share through mSQLiteDatabase.
            mDatabaseHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a row with this _id was deleted. A missing row, a null handle or a thrown
     * exception all give false.
     */
    public boolean deleteData(int rowId) {
        boolean ret = false;
        try {
            ret = mSQLiteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * The cursor is returned unpositioned and must be closed by the caller. Values come back as
     * stored, so encrypted columns need plain() or WccCrypter to be read.
     */
    public Cursor fetchAllData() {
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.query(DB_TABLE, new String[]{KEY_ID, SERVER_NAME, SERVER_URL, USER_NAME,
                    USER_PASSWORD, USER_REMEMBER_PASSWORD, LIST_TITLE, USER_REMEMBER_PATTERN, USER_PATTERN, DOMAIN, IGNORECERT}, null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns true only when this build defines the cipher table, the table exists, and the newest
     * row holds 1.
     */
    public boolean fetchCipherData() {

        boolean changeCipher = false;
        Cursor result = null;

        // Builds with no cipher table report false without touching the database.
        if (null == DB_TABLE_CHANGE_CIPHER ||
                DB_TABLE_CHANGE_CIPHER.equals("")) {
            return changeCipher;//默认不显示
        }

        // 查询 sqlite_master 表中是否存在 ChangeCipher 表
        String sqlSearch = "select count(*) as c from sqlite_master where type ='table'"
                + " and name ='" + DB_TABLE_CHANGE_CIPHER.trim() + "' ";

        try {
            result = mSQLiteDatabase.rawQuery(sqlSearch, null);
            if (result == null) {
                return changeCipher;
            }
            // 如果有数据，开始读取
            if (result.moveToNext() && result.getInt(0) <= 0) {
                Log.e(TAG, "The DB_TABLE_GUEST do not exist");
                return changeCipher;//默认不显示
            }
            // Sorted newest first, so moveToFirst below lands on the last value written by
            // updateCipherTable.
            result = mSQLiteDatabase.query(DB_TABLE_CHANGE_CIPHER, new String[]{KEY_ID,
                    CHANGE_CIPHER_INSERT}, null, null, null, null, KEY_ID + " DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((null != result) && result.moveToFirst()) {

            // 仅当最新一行的列值为 1 时返回 true
            changeCipher = (1 == (result.getInt(result.getColumnIndex(CHANGE_CIPHER_INSERT))));

        }
        return changeCipher;
    }

    /**
     * Looks up distinct rows by server name using a bound argument. moveToFirst's result is
     * ignored, so on no match the caller gets a cursor with zero rows, not null. The _id and title
     * columns are not included.
     */
    public Cursor fetchData(String name) {
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.query(true, DB_TABLE, new String[]{SERVER_NAME, SERVER_URL, USER_NAME,
                            USER_PASSWORD, USER_REMEMBER_PASSWORD, DOMAIN, IGNORECERT},
                    SERVER_NAME + "=?", new String[]{name}, null, null, null, null);
            if (cursor == null) {
                return cursor;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Same as fetchData, but selects by _id and includes the _id column; a missing id gives an
     * empty cursor.
     */
    public Cursor fetchDataById(int rowId) {
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase
                    .query(true, DB_TABLE,
                            new String[]{KEY_ID, SERVER_NAME, SERVER_URL,
                                    USER_NAME, USER_PASSWORD,
                                    USER_REMEMBER_PASSWORD, DOMAIN, IGNORECERT}, KEY_ID + "=?",
                            new String[]{String.valueOf(rowId)}, null, null,
                            null, null);
            if (cursor == null) {
                return cursor;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Call only on default-client builds: DB_TABLE_GUEST is set only there, and trim() runs before
     * the try. Without an ORDER BY, the flag read is whichever row SQLite returns first.
     */
    public boolean fetchGuestData() {
        boolean hasguest = false;
        // 查询 sqlite_master 表中是否存在 Guest 表
        String sqlSearch = "select count(*) as c from sqlite_master where type ='table'"
                + " and name ='" + DB_TABLE_GUEST.trim() + "' ";
        Cursor result = null;
        try {
            result = mSQLiteDatabase.rawQuery(sqlSearch, null);
            if (result == null) {
                return hasguest;
            }
            // 如果有数据，开始读取
            if (result.moveToNext() && result.getInt(0) <= 0) {
                Log.e(TAG, "The DB_TABLE_GUEST do not exist");
                return hasguest;//默认不显示
            }
            result = mSQLiteDatabase.query(DB_TABLE_GUEST, new String[]{KEY_ID,
                    GUEST_ACCOUNT_INSERT}, null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((null != result) && result.moveToFirst()) {

            // 仅当列值为 1 时存在Guest记录
            hasguest = (1 == (result.getInt(result.getColumnIndex(GUEST_ACCOUNT_INSERT))));

        }
        return hasguest;
    }

    public void initGuestAccountDB(String serverName, String host,
            String userName, int cert) {
        String httpsUrl = "https://" + host;
        String httpUrl = "http://" + host;

        boolean guestFound = false;
        List<String> list = new ArrayList<String>();
        List<DBModel> dblist = new ArrayList<DBModel>();
        DBModel dbModel = new DBModel();
        if (null == mSQLiteDatabase) {
            Log.e(TAG, "mSQLiteDatabase is null");
            return;
        }
        // SELECT * is used, so the reads by position below depend on the table's column order.
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + DB_TABLE, null);
        if (null != cursor) {
            if (!cursor.moveToFirst()) {
                Log.i(TAG, "The db is empty");
                // The empty-table path uses the https form of host and the caller's cert flag.
                insertGuestAccountEmpty(serverName, httpsUrl, userName, cert);
                return;
            } else {
                // Template for the new guest entry: no password, remember-password set to 1,
                // pattern off and certificate check flag 0.
                dbModel.setServer_name(serverName);
                dbModel.setServer_url(httpsUrl);
                dbModel.setUser_name(userName);
                dbModel.setUser_password(null);
                dbModel.setUser_remember_password(1);
                dbModel.setUser_remember_pattern(0);
                dbModel.setUser_pattern(null);
                dbModel.setDomain(null);
                dbModel.setIgnorecert(0);
                dblist.add(dbModel);
                // do-while, because moveToFirst already placed the cursor on the first row, and
                // that row must be processed too.
                do {
                    // Positions 1, 2 and 3 of SELECT * are servername, serverurl and username.
                    // This holds for both fresh and upgraded tables, because ALTER TABLE only
                    // appends columns. Stored values are compared and kept in the clear, because
                    // insertGuestAccount encrypts them again.
                    String url = plain(cursor.getString(2));
                    String user = plain(cursor.getString(3));
                    if (null != url) {
                        if ((url.equalsIgnoreCase(httpsUrl) ||
                                url.equalsIgnoreCase(httpUrl) ||
                                url.equalsIgnoreCase(host)) &&
                                (("".equals(user)) ||
                                        ("Guest".equalsIgnoreCase(user)))) {
                            guestFound = true;
                        }
                    }

                    // Collects existing server names for setServerName's uniqueness check.
                    if (null != cursor.getString(1)) {
                        list.add(cursor.getString(1));
                    }

                    dbModel = new DBModel();
                    dbModel.setServer_name(cursor.getString(cursor.getColumnIndex(SERVER_NAME)));
                    dbModel.setServer_url(url);
                    dbModel.setUser_name(user);
                    dbModel.setUser_password(plain(cursor.getString(cursor.getColumnIndex(USER_PASSWORD))));
                    dbModel.setUser_remember_password(
                            cursor.getInt(cursor.getColumnIndex(USER_REMEMBER_PASSWORD)));
                    dbModel.setUser_remember_pattern(
                            cursor.getInt(cursor.getColumnIndex(USER_REMEMBER_PATTERN)));
                    dbModel.setUser_pattern(cursor.getString(cursor.getColumnIndex(USER_PATTERN)));
                    dbModel.setDomain(cursor.getString(cursor.getColumnIndex(DOMAIN)));
                    dbModel.setIgnorecert(cursor.getInt(cursor.getColumnIndex(IGNORECERT)));

                    dblist.add(dbModel);
                } while (cursor.moveToNext());
                // The rebuild happens only when no guest row was found, and the lists and the
                // suffix counter are reset afterwards for the next call.
                if (!guestFound) {
                    insertGuestAccount(dblist, dbModel,
                            setServerName(list, AppState.sessionId),
                            httpsUrl, userName);
                    list.clear();
                    dblist.clear();
                    index = 1;
                }
            }
        }

    }

    /**
     * Stores every value exactly as given, so any encryption is the caller's job. res starts at
     * -1, so a failed insert, an exception or a null handle returns ERROR_CODE_DB_ERROR.
     */
    public int insertData(String serverName, String serverUrl, String user, String pwd, int userRememberPassword,
            int userRememberPattern, String userPattern, String domain, int ignoreCert) {
        int result = ERROR_CODE_DB_ERROR;
        long res = -1;
        ContentValues values = new ContentValues();

        values.put(SERVER_NAME, serverName);
        values.put(SERVER_URL, serverUrl);
        values.put(USER_NAME, user);
        values.put(USER_PASSWORD, pwd);
        values.put(USER_REMEMBER_PASSWORD, userRememberPassword);
        values.put(USER_REMEMBER_PATTERN, userRememberPattern);
        values.put(USER_PATTERN, userPattern);
        values.put(DOMAIN, domain);
        values.put(IGNORECERT, ignoreCert);

        try {
            res = mSQLiteDatabase.insert(DB_TABLE, KEY_ID, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (res >= 0) {
            result = ERROR_CODE_OK;
        }

        return result;
    }

    /**
     * getWritableDatabase creates the file or runs onCreate or onUpgrade as needed. Because
     * mSQLiteDatabase is static, opening from a second instance replaces the handle for all of
     * them; on failure the previous value stays.
     */
    public void open() {
        mDatabaseHelper = new DatabaseHelper(this.mContext);

        try {
            mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新Cipher表并保存足迹
    public int updateCipherTable(int cipher) {
        int result = ERROR_CODE_DB_ERROR;
        long res = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put(CHANGE_CIPHER_INSERT, cipher);
        if (null != mSQLiteDatabase) {
            try {
                res = mSQLiteDatabase.insert(DB_TABLE_CHANGE_CIPHER, KEY_ID, initialValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (res >= 0) {
            result = ERROR_CODE_OK;
        }
        return result;
    }

    /**
     * Rewrites every column of the row except _id and the title. ERROR_CODE_OK only when at least
     * one row had this _id.
     */
    public int updateData(int rowId, String serverName, String serverUrl, String user, String pwd, int userRememberPw,
            int userRememberPattern, String userPattern,
            String domain, int ignoreCert) {
        long res = 0;
        int result = ERROR_CODE_DB_ERROR;
        ContentValues initialValues = new ContentValues();

        initialValues.put(SERVER_NAME, serverName);
        initialValues.put(SERVER_URL, serverUrl);
        initialValues.put(USER_NAME, user);
        initialValues.put(USER_PASSWORD, pwd);
        initialValues.put(USER_REMEMBER_PASSWORD, userRememberPw);
        initialValues.put(USER_REMEMBER_PATTERN, userRememberPattern);
        initialValues.put(USER_PATTERN, userPattern);
        initialValues.put(DOMAIN, domain);
        initialValues.put(IGNORECERT, ignoreCert);

        try {
            res = mSQLiteDatabase.update(DB_TABLE, initialValues, KEY_ID + "=" + rowId, null);
            if (res > 0) {
                result = ERROR_CODE_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Changes the guest flag of the row with the given _id. ERROR_CODE_OK only when a row was
     * updated; a null handle is logged and returns an error.
     */
    public int updateGuestTable(int guestAccount, int rowId) {
        int result = ERROR_CODE_DB_ERROR;
        ContentValues values = new ContentValues();
        values.put(GUEST_ACCOUNT_INSERT, guestAccount);
        if (null != mSQLiteDatabase) {
            try {
                if (mSQLiteDatabase.update(DB_TABLE_GUEST, values, "_id=" + rowId, null) > 0) {
                    result = ERROR_CODE_OK;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "mSQLiteDatabase is null when updateGuestTable for public");
        }
        return result;
    }

    /**
     * Besides opening the database file, its constructor sets the shared mContext used by the
     * upgrade path.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase sqlitedatabase) {
            try {
                Log.i(TAG, "onCreate");
                // The server table is created for every build; only one of the flag tables
                // follows.
                sqlitedatabase.execSQL(DB_CREATE_LIST_TABLE);
                if (LibHDP.isDefaultClient()) {
                    // Create the guest table in SQL

                    sqlitedatabase.execSQL(DB_CREATE_LIST_TABLE_GUEST);
                    // New default-client installs start with the guest flag set to 1.
                    insertGuestTable(sqlitedatabase, 1);
                } else if (LibHDP.isSSLClient()) {
                    sqlitedatabase.execSQL(DB_CREATE_LIST_TABLE_CIPHER);
                    // New SSL-client installs start with a cipher flag of 0, so fetchCipherData
                    // reports false.
                    updateCipherTable(sqlitedatabase, 0);
                }
            } catch (SQLException sqlexception) {
                sqlexception.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
            Log.i(TAG, "Upgrading android client SQLiteDatabase.");
            try {
                // Resets AppState.previousPosition when the file is being brought up to
                // DB_VERSION.
                if ((oldVersion < DB_VERSION) && (newVersion == DB_VERSION)) {
                    AppState.previousPosition = 0;
                }
                // Must come before the steps below, because getCursor names these columns in its
                // query; on a table without them the query fails and those steps find no rows.
                insertNewColumn(sqlitedatabase, DB_TABLE, USER_REMEMBER_PATTERN, "INTEGER");
                insertNewColumn(sqlitedatabase, DB_TABLE, USER_PATTERN, "TEXT");
                insertNewColumn(sqlitedatabase, DB_TABLE, DOMAIN, "TEXT");
                insertNewColumn(sqlitedatabase, DB_TABLE, IGNORECERT, "INTEGER");//这里也添加了一个字段！
                // Files older than version 8 get each title set to its server name.
                if (oldVersion < 8) {
                    deleteUsernameOfTitle(sqlitedatabase, DB_TABLE);
                }
                // Runs with publicStatic false, so it works on the upgrading handle and can read
                // legacy passwords.
                wccEncryptUpdate(sqlitedatabase, false);
                UpgradeConfigInfo(sqlitedatabase, oldVersion, newVersion);

                if (LibHDP.isDefaultClient()) {
                    sqlitedatabase.execSQL(DB_CREATE_LIST_TABLE_GUEST);
                    // 根据旧版本号设置 Guest 表初始值
                    if (oldVersion < 3) {
                        Log.i(TAG, "oldVersion less than 3");
                        insertGuestTable(sqlitedatabase, 1);
                    } else {
                        Log.i(TAG, "oldVersion more than or equal to 3");
                        insertGuestTable(sqlitedatabase, 0);
                    }
                } else {
                    // Every non-default build takes this branch. A file upgraded from version 2
                    // records 1, others record 0, and fetchCipherData reports that value until
                    // updateCipherTable adds a newer row.
                    sqlitedatabase.execSQL(DB_CREATE_LIST_TABLE_CIPHER);
                    if (oldVersion == 2) {
                        Log.i(TAG, "oldVersion is 2");
                        updateCipherTable(sqlitedatabase, 1);
                    } else {
                        updateCipherTable(sqlitedatabase, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
