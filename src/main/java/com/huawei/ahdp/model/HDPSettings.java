/*
 * Keeps one shared instance whose int slots and extend-key list live in memory. They are copied to
 * and from the HDPSettings preferences only by loadSettings and saveSettings, and setters change
 * memory alone, so a change is lost unless saveSettings follows. initDefaultConfig runs load,
 * default filling and save in that order. The INI look-ups are separate: each call reads and scans
 * the asset file again, with nothing cached.
 */
package com.huawei.ahdp.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.ahdp.utils.AssetReader;

import java.util.ArrayList;

/**
 * Process-wide user settings: the numbered int slots, the extend keys shown on the session key
 * bar, and read-only look-ups in the INI files shipped as assets.
 *
 * Slots: 0 audio, 1 background run, 4/5 explicit resolution width/height, 6 resolution mode,
 * 8 show gesture help, 9 auto-lock, 10 unicode keyboard, 11 cursor speed, 12 server cursor,
 * 13 server gesture, 14 SSL, 15 auto-rotate, 16 BS mode.
 */
public class HDPSettings {

    private static final String PREFS_NAME = "HDPSettings";

    /**
     * Each slot is stored under this prefix plus its index, from UserIntSetting0 to
     * UserIntSetting16.
     */
    private static final String KEY_INT_SETTING = "UserIntSetting";

    private static final String KEY_EXTEND_KEYS = "ExtendKeyList";

    /**
     * Must equal the length of DEFAULT_INT_SETTINGS, because the load and save loops index both
     * arrays up to it.
     */
    private static final int SETTING_COUNT = 17;

    /** Setting 11 steps the cursor speed by 0.1 from 1.0, so 6 gives 1.6. */
    private static final int[] DEFAULT_INT_SETTINGS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0};

    /** Names of the extend keys, by key id (see ExtendKeyBarListener.onKeyStateChanged). */
    private static final String[] EXTEND_KEY_NAMES = {
        "Alt", "Win", "Shift", "Ctrl", "Ctrl+C", "Ctrl+V", "Ctrl+Z", "Ctrl+Alt+Del", "Ctrl+Esc", "Esc",
        "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12",
        "Tab", "Alt+Tab", "Home", "PgDn", "PgUp", "Up", "Down", "Left", "Right",
        "Ctrl+S", "Ctrl+Space", "Ctrl+Shift+Esc"
    };

    /** The keys the bar shows before the user has chosen any: Alt, Win, Shift, Ctrl, Ctrl+Alt+Del, Esc, Tab. */
    private static final int[] DEFAULT_EXTEND_KEYS = {0, 1, 2, 3, 7, 9, 22};

    private static HDPSettings instance = null;

    /** Handed to the engine before every new session; the engine reads it. */
    public NativeSettings nativeSettings = new NativeSettings();

    /** Ids of the extend keys on the key bar, in display order. */
    public ArrayList<Integer> extendKeyList = new ArrayList<Integer>();

    /**
     * A copy, so setUserIntSetting never writes into the defaults that loadSettings falls back on.
     */
    private int[] userIntSettings = DEFAULT_INT_SETTINGS.clone();

    /**
     * True once a key list exists in the preferences, even an empty one; addExtendKey fills in
     * defaults only while it is false.
     */
    private boolean extendKeysSaved = false;

    public static class NativeSettings {
    }

    /**
     * Synchronized so two threads calling it first cannot create two instances.
     */
    synchronized public static HDPSettings getInstance() {
        if (instance == null) {
            instance = new HDPSettings();
        }
        return instance;
    }

    private HDPSettings() {
    }

    /** Stores the current values, defaults and default extend keys included, so that later loads find them. */
    public void initDefaultConfig(Context context) {
        // Order matters: addExtendKey needs the flag set by loadSettings to know whether a list
        // was ever stored.
        loadSettings(context);
        addExtendKey(context);
        saveSettings(context);
    }

    public void loadSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (int i = 0; i < SETTING_COUNT; i++) {
            // A slot never saved gets its default, so slot 11 reads 6 on a fresh install.
            userIntSettings[i] = prefs.getInt(KEY_INT_SETTING + i, DEFAULT_INT_SETTINGS[i]);
        }
        String keys = prefs.getString(KEY_EXTEND_KEYS, null);
        // Null means never saved; an empty string means saved empty, which sets the flag but adds
        // no ids.
        extendKeysSaved = keys != null;
        extendKeyList.clear();
        if (keys != null && keys.length() != 0) {
            for (String key : keys.split(",")) {
                // Every comma-separated part must be an integer, so "0,1,22" gives ids 0, 1 and
                // 22; a part that is not makes Integer.valueOf throw NumberFormatException with
                // the list only partly filled.
                extendKeyList.add(Integer.valueOf(key));
            }
        }
    }

    public void saveSettings(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < SETTING_COUNT; i++) {
            edit.putInt(KEY_INT_SETTING + i, userIntSettings[i]);
        }
        // Joins the ids with commas and no trailing comma, the form loadSettings splits; an empty
        // list is stored as an empty string rather than removed.
        StringBuilder keys = new StringBuilder();
        for (Integer key : extendKeyList) {
            if (keys.length() != 0) {
                keys.append(',');
            }
            keys.append(key);
        }
        edit.putString(KEY_EXTEND_KEYS, keys.toString());
        // commit writes synchronously, so a loadSettings right after sees these values.
        edit.commit();
        extendKeysSaved = true;
    }

    public int getUserIntSetting(int index) {
        // No bounds check: an index outside 0 to 16 throws ArrayIndexOutOfBoundsException, here
        // and in setUserIntSetting.
        return userIntSettings[index];
    }

    public void setUserIntSetting(int index, int value) {
        userIntSettings[index] = value;
    }

    /** Gives the key bar its default keys when none were ever saved; a list the user emptied stays empty. */
    public void addExtendKey(Context context) {
        if (!extendKeysSaved) {
            extendKeyList.clear();
            for (int key : DEFAULT_EXTEND_KEYS) {
                extendKeyList.add(Integer.valueOf(key));
            }
            // Saving at once also sets extendKeysSaved, so later calls leave the list alone.
            saveSettings(context);
        }
    }

    public String getExtendKeyName(int keyId) {
        // keyId must be from 0 to 33; any other id throws ArrayIndexOutOfBoundsException.
        return EXTEND_KEY_NAMES[keyId];
    }

    /**
     * The value of "key=value" in the asset INI file, trimmed; "" when the file or the key is
     * missing. Lines starting with ';', '#' or '[' are skipped.
     */
    public String getStringValue(Context context, String ini, String key) {
        String text = new AssetReader(context).readAssetFile(ini);
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            int eq = line.indexOf('=');
            // eq <= 0 drops lines with no '=' and lines that start with one, since neither has a
            // key.
            if (eq <= 0 || line.startsWith(";") || line.startsWith("#") || line.startsWith("[")) {
                continue;
            }
            // The first matching line wins, and only the text after its first '=' is kept: for
            // "Port = 443" and key "Port" the result is "443". Keys compare case-sensitively.
            if (line.substring(0, eq).trim().equals(key)) {
                return line.substring(eq + 1).trim();
            }
        }
        return "";
    }

    /** The INI value as an int; 0 when it is missing or not a number. */
    public int getIntValue(Context context, String ini, String key) {
        try {
            // Blanks are already trimmed, so " 8 " parses as 8, while "" and "abc" both throw and
            // give 0.
            return Integer.parseInt(getStringValue(context, ini, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
