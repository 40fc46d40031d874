/*
 * Robolectric tests for the settings screens, together with two static helpers that the help tests
 * also use. tap finds a preference's row in the list by identity and clicks it. openSettings
 * builds the main screen, presses its settings button with a touch down and up, and builds the
 * settings from the recorded intent. The tests change preferences, pause the screen, reload
 * HDPSettings from storage and compare the slot values.
 */
package com.huawei.ahdp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.AboutActivity;
import com.huawei.ahdp.MainActivity;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.utils.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UserIntSettingsTest {

    /** Taps the row of a preference in the screen's list, as a finger does. */
    static void tap(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are compared with the Preference object by identity, and every position is
            // scanned, so a key held by no row reaches fail.
            if (adapter.getItem(i) == screen.findPreference(key)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("no row " + key);
    }

    /** Opens the settings as the main screen's settings button does. */
    static ActivityController<UserIntSettings> openSettings() {
        // setup runs the activity through create, start and resume so that the settings button
        // exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = main.findViewById(R.id.settings_btn);
        // A down and an up at the same point and time make a click for the button's touch
        // handling.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // The settings are started for a result, with the settings layout id as the request code.
        assertEquals(R.layout.session_settings, settings.requestCode);
        shadowOf(main).clearNextStartedActivities(); // the terms and permission screens of the first start
        return Robolectric.buildActivity(UserIntSettings.class, settings.intent).setup();
    }

    /** The settings show and store the HDPSettings slots; About and Help open their screens. */
    @Test
    public void settingsStoreTheirSlotsAndOpenAboutAndHelp() {
        ActivityController<UserIntSettings> controller = openSettings();
        UserIntSettings screen = controller.get();
        assertEquals(screen.getString(R.string.default_resolution),
            ((ListPreference) screen.findPreference(screen.getString(R.string.session_resolution))).getSummary());

        tap(screen, screen.getString(R.string.audio_enable));
        tap(screen, "key_rotate_setting");
        tap(screen, screen.getString(R.string.auto_screen_lock));
        ((ListPreference) screen.findPreference(screen.getString(R.string.session_resolution)))
            .setValue(screen.getString(R.string.default_resolution_bak1));
        SeekBarPreference cursor = (SeekBarPreference) screen.findPreference(screen.getString(R.string.cursor_speed));
        // getView inflates the preference's row, and the SeekBar is found by id inside it.
        SeekBar bar = (SeekBar) cursor.getView(null, screen.getListView()).findViewById(R.id.preference_seekbar);
        assertEquals(6, bar.getProgress());
        // Each right key press moves the bar by one, so three presses take it from 6 to 9.
        for (int i = 0; i < 3; i++) { // the user moves the bar to 9
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        // Pausing is what stores the values before they are read back.
        controller.pause();
        HDPSettings settings = HDPSettings.getInstance();
        settings.loadSettings(screen);
        assertEquals(1, settings.getUserIntSetting(0));
        assertEquals(1, settings.getUserIntSetting(15));
        assertEquals(1, settings.getUserIntSetting(9));
        assertEquals(2, settings.getUserIntSetting(6));
        // Slot 11 holds the bar's 9, and slot 1 stays 0 because nothing above touched it.
        assertEquals(9, settings.getUserIntSetting(11));
        assertEquals(0, settings.getUserIntSetting(1));

        ShadowActivity shadow = shadowOf(screen);
        tap(screen, "About");
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        tap(screen, "Help");
        // Help is started for a result whose request code is the helper layout id.
        ShadowActivity.IntentForResult help = shadow.getNextStartedActivityForResult();
        assertEquals(HelperActivity.class.getName(), help.intent.getComponent().getClassName());
        assertEquals(R.layout.helper, help.requestCode);
    }

    /** The extend-key screen adds and removes the keys of the session's key bar. */
    @Test
    public void extendKeySettingsChooseTheKeyBarKeys() {
        ActivityController<ExtendKeySettings> controller = Robolectric.buildActivity(ExtendKeySettings.class).setup();
        ExtendKeySettings screen = controller.get();
        ListView list = screen.getListView();
        // Row 4's holder is reached through its view tag, and clicking its box puts index 4 in the
        // key list.
        CheckBox ctrlC = ((ExtendKeyCellHolder) list.getAdapter().getView(4, null, list).getTag()).checkBox;
        assertFalse(ctrlC.isChecked());
        ctrlC.performClick();
        // Pausing stores the choice, and reloading shows that the stored list holds 4.
        controller.pause();
        HDPSettings.getInstance().loadSettings(screen);
        assertTrue(HDPSettings.getInstance().extendKeyList.contains(4));
        // The second click takes 4 out of the in-memory list straight away, with no pause or
        // reload.
        ctrlC.performClick();
        assertFalse(HDPSettings.getInstance().extendKeyList.contains(4));
    }
}
