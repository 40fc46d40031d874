package com.huawei.ahdp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.AboutActivity;
import com.huawei.ahdp.model.HDPSettings;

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
            if (adapter.getItem(i) == screen.findPreference(key)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("no row " + key);
    }

    /** J20: the settings show and store the HDPSettings slots; About and Help open their screens. */
    @Test
    public void settingsStoreTheirSlotsAndOpenAboutAndHelp() {
        ActivityController<UserIntSettings> controller =
            Robolectric.buildActivity(UserIntSettings.class, new Intent()).setup();
        UserIntSettings screen = controller.get();
        assertEquals(screen.getString(R.string.default_resolution),
            ((ListPreference) screen.findPreference(screen.getString(R.string.session_resolution))).getSummary());

        tap(screen, screen.getString(R.string.audio_enable));
        tap(screen, "key_rotate_setting");
        tap(screen, screen.getString(R.string.auto_screen_lock));
        ((ListPreference) screen.findPreference(screen.getString(R.string.session_resolution)))
            .setValue(screen.getString(R.string.default_resolution_bak1));
        controller.pause();
        HDPSettings settings = HDPSettings.getInstance();
        settings.loadSettings(screen);
        assertEquals(1, settings.getUserIntSetting(0));
        assertEquals(1, settings.getUserIntSetting(15));
        assertEquals(1, settings.getUserIntSetting(9));
        assertEquals(2, settings.getUserIntSetting(6));
        assertEquals(6, settings.getUserIntSetting(11));
        assertEquals(0, settings.getUserIntSetting(1));

        ShadowActivity shadow = shadowOf(screen);
        tap(screen, "About");
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        tap(screen, "Help");
        ShadowActivity.IntentForResult help = shadow.getNextStartedActivityForResult();
        assertEquals(HelperActivity.class.getName(), help.intent.getComponent().getClassName());
        assertEquals(R.layout.helper, help.requestCode);
    }

    /** J20: the extend-key screen adds and removes the keys of the session's key bar. */
    @Test
    public void extendKeySettingsChooseTheKeyBarKeys() {
        ActivityController<ExtendKeySettings> controller = Robolectric.buildActivity(ExtendKeySettings.class).setup();
        ExtendKeySettings screen = controller.get();
        ListView list = screen.getListView();
        CheckBox ctrlC = ((ExtendKeyCellHolder) list.getAdapter().getView(4, null, list).getTag()).checkBox;
        assertFalse(ctrlC.isChecked());
        ctrlC.performClick();
        controller.pause();
        HDPSettings.getInstance().loadSettings(screen);
        assertTrue(HDPSettings.getInstance().extendKeyList.contains(4));
        ctrlC.performClick();
        assertFalse(HDPSettings.getInstance().extendKeyList.contains(4));
    }
}
