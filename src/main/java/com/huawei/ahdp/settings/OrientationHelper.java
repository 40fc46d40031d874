package com.huawei.ahdp.settings;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.huawei.ahdp.utils.PcModeUtil;

/**
 * 根据设备旋转角度切换横屏方向
 *
 */
public final class OrientationHelper extends OrientationEventListener
{

    /**
     * True after landscape was requested and false after reverse landscape. A new request is made
     * only when this flips.
     */
    public boolean landscape = false;

    private BaseSettingsActivity activity = null;

    public OrientationHelper(BaseSettingsActivity activty, Context context)
    {
        super(context);
        this.activity = activty;
    }

    @Override
    public final void onOrientationChanged(int orientation)
    {
        // Angles are in degrees, or ORIENTATION_UNKNOWN. Near 0, near 180 and the gaps between
        // bands do nothing, so a wobble near a band edge never flips the screen. Angles 61 to 119
        // give reverse landscape and 241 to 299 give landscape.
        if (orientation == ORIENTATION_UNKNOWN || orientation > 350 || orientation < 10)
        {
            // 手持手机正常竖放姿态
        }
        else if (orientation > 60 && orientation < 120)
        {
            // 手持手机靠左旋转放置,宿主机屏幕逆时针旋转
            if (!PcModeUtil.isPcCastEnabled() && (landscape))
            {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
            // The flag is updated even during PC cast, so it stays in step with the device.
            landscape = false;
        }
        else if (orientation > 150 && orientation < 210)
        {
            // 手机上下颠倒放置
        }
        else if (orientation > 240 && orientation < 300)
        {
            // 手持手机靠右旋转放置,宿主机屏幕顺时针旋转
            if (!PcModeUtil.isPcCastEnabled() && (!landscape))
            {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            landscape = true;
        }
    }
}
