/*
 * Base screen for the settings pages. onCreate hides the navigation bar and creates a rotation
 * listener. onResume reloads the stored settings and then either frees the orientation or locks it
 * to landscape and lets the listener flip between the two landscape sides. initActionBarMenu
 * builds a custom title bar whose padding, icon width and text size scale with the action bar
 * height and the screen's shorter side; UserIntSettings calls it from onCreateOptionsMenu.
 * getResources forces every resource lookup onto the locale reported by DeviceUtils.
 */
package com.huawei.ahdp.settings;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.permission.DeviceUtils;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.PcModeUtil;
import com.huawei.ahdp.utils.fullscreen.FullScreenUtils;

/**
 * 设置界面基类：标题栏菜单、语言区域及屏幕方向处理
 *
 */
public class BaseSettingsActivity extends PreferenceActivity
{
    /**
     * Created in onCreate and used there once to hide the navigation bar.
     */
    private FullScreenUtils activityHelper;

    /**
     * Fraction of the action bar height used as both the top and the bottom padding of the title
     * layout; a 100 px bar gives 18 px (0.183 × 100, truncated).
     */
    private float topPaddingRatio = 0.183f;

    /**
     * Fraction of the action bar height used as the exit icon's top and bottom padding; a 100 px
     * bar gives 5 px.
     */
    private float buttonPaddingRatio = 0.05f;

    /**
     * Fraction of the screen's shorter side used as the exit icon's left and right padding; 0.0167
     * × 1080 truncates to 18 px.
     */
    private float iconPaddingRatio = 0.0167f;

    // title view
    protected TextView menuText = null;

    // 屏幕旋转事件监测
    private OrientationHelper orientationListener;

    // 屏幕宽高
    private float screenWidth;

    /**
     * Both dimensions are filled only by initActionBarMenu, from the window's visible display
     * frame.
     */
    private float screenHeight;

    /**
     * The inflated layout must contain userlist_menu, user_menu_exit and user_menu_text, which are
     * found through the activity once setCustomView has attached the view. Returns true so the
     * options menu counts as shown.
     */
    protected final boolean initActionBarMenu()
    {
        ActionBar menu = getActionBar();
        LayoutInflater inflater = getLayoutInflater();
        View view = null;
        // Picks one of two title bar layouts depending on LibHDP.isDefaultClient; both must
        // provide the same view ids.
        if (LibHDP.isDefaultClient())
        {
            view = inflater.inflate(R.layout.userlist_menu_ahdp, null);
        }
        else
        {
            view = inflater.inflate(R.layout.userlist_menu, null);
        }
        menu.setCustomView(view);

        // Showing only the custom option hides the default title and home views.
        menu.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        Rect rect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        screenWidth = rect.width();
        screenHeight = rect.height();
        // Sizes follow the shorter side, so portrait and landscape get the same sizes; a 2340 ×
        // 1080 frame gives 1080.
        float screenParamer = screenWidth > screenHeight ? screenHeight : screenWidth;

        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.userlist_menu);
        // Vertical padding follows the action bar's height as read at the time of this call.
        layout.setPadding((int) 0, (int) (topPaddingRatio * menu.getHeight()), (int) 0,
                (int) (topPaddingRatio * menu.getHeight()));
        ImageView exit = (ImageView) this.findViewById(R.id.user_menu_exit);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) exit.getLayoutParams();
        // In either PC mode the icon is 10% of the shorter side, otherwise 15%: 108 px against 162
        // px for a 1080 px side.
        if (PcModeUtil.isPcCastEnabled() || PcModeUtil.isInPadPcMode())
        {
            params.width = (int) (screenParamer * 0.1f);
        }
        else
        {
            params.width = (int) (screenParamer * 0.15f);
        }
        exit.setLayoutParams(params);

        exit.setPadding((int) (iconPaddingRatio * screenParamer),
                (int) (buttonPaddingRatio * menu.getHeight()), (int) (iconPaddingRatio * screenParamer),
                (int) (buttonPaddingRatio * menu.getHeight()));
        // Touching the icon ends the screen with a cancelled result (see ExitTouchListener).
        exit.setOnTouchListener(new ExitTouchListener(this));

        menuText = (TextView) this.findViewById(R.id.user_menu_text);
        if (PcModeUtil.isPcCastEnabled() || PcModeUtil.isInPadPcMode())
        {
            // Size is in raw pixels: 0.03 × 1080 = 32.4 px in the PC modes, 0.035 × 1080 = 37.8 px
            // otherwise.
            menuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.03f * screenParamer);
        }
        else
        {
            menuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f * screenParamer);
        }
        menuText.setText(R.string.Main_action_settings);

        return true;
    }

    /**
     * 使用应用设定的语言区域更新资源配置。
     */
    @Override
    public Resources getResources()
    {
        // Every call builds a fresh default configuration that carries only the DeviceUtils locale
        // and applies it to the shared resources before returning them.
        Resources res = super.getResources();

        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        configuration.setLocale(DeviceUtils.getLocale());
        res.updateConfiguration(configuration, res.getDisplayMetrics());

        return res;
    }

    // 初始化全屏显示及屏幕旋转监听
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The listener is created here, but an OrientationEventListener stays disabled until
        // onResume enables it.
        super.onCreate(savedInstanceState);

        activityHelper = new FullScreenUtils(this);
        activityHelper.hideNavigationBar();
        orientationListener = new OrientationHelper(this, this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the listener's sensor callbacks once the activity is gone.
        orientationListener.disable();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        HDPSettings hdpSettings = HDPSettings.getInstance();
        // Settings are reloaded on every resume, so a rotation value written on another screen
        // (UserIntSettings stores its rotate box as setting 15) takes effect here.
        hdpSettings.loadSettings(this);
        int autoRotate = hdpSettings.getUserIntSetting(15);
        int landscape = hdpSettings.getUserIntSetting(16);
        // Rotation is on if setting 16 is 1 or setting 15 is non-zero; for example, 15 = 0 with 16
        // = 1 still counts as on.
        boolean bAutoRotate = landscape == 1 || autoRotate != 0;
        if (PcModeUtil.isInPadPcMode() || PcModeUtil.isPcCastEnabled() || !bAutoRotate)
        {
            // pad电脑模式下禁止监听屏幕旋转事件
            orientationListener.disable();
            // Unspecified hands the orientation choice back to the system.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        }
        else
        {
            // Locks to the landscape side that matches the current rotation. The helper's
            // landscape flag mirrors that side, so its first band change only requests the
            // opposite side.
            if (this.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270)
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                orientationListener.landscape = false;

            }
            else
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                orientationListener.landscape = true;

            }
            orientationListener.enable();
        }
    }

}
