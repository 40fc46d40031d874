/*
 * Converts raw device orientation angles into landscape or reverse-landscape requests on
 * LocalWIActivity. Readings near 0/360 and near 180 degrees are ignored. The 240–300 band requests
 * landscape and the 60–120 band requests reverse landscape. isOrientationLandscape remembers which
 * of the two bands was seen last, so an orientation is requested only on a change between them.
 * When PC cast mode is enabled no request is made, but the flag is still updated.
 */
package com.huawei.ahdp.wi;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.huawei.ahdp.utils.PcModeUtil;

// 监听屏幕旋转事件
public class ScreenOrientationListener extends OrientationEventListener
{
    
    private final LocalWIActivity activity;

    /**
     * The flag starts false, so the first reading in the 240–300 band requests landscape, while a
     * first reading in the 60–120 band requests nothing.
     */
    public boolean isOrientationLandscape =false;

    public ScreenOrientationListener(LocalWIActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
        {
            return;
        }
        // Angles in no band, such as 30, 130, 220, and the exact bounds 240 and 300, fall through
        // every branch and leave the flag unchanged.
        if (orientation > 350 || orientation < 10)
        {
            // 接近竖屏方向，不处理
        }
        else if ((orientation > 150) && (orientation < 210))
        {
            // 接近倒置竖屏方向，不处理
        }
        else if ((orientation > 240) && (orientation < 300))
        {
            if (!PcModeUtil.isPcCastEnabled()) {// PC 模式下不切换方向
            	// Example: a reading of 270 after 90 finds the flag false and requests LANDSCAPE;
            	// a following 265 finds it true and makes no call.
            	if(!isOrientationLandscape) {
            		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            	}
			}
            isOrientationLandscape =true;
        }
        else if ((orientation > 60) && (orientation < 120))
        {
        	if (!PcModeUtil.isPcCastEnabled()) {// PC 模式下不切换方向
        		// Example: a reading of 90 after 270 finds the flag true and requests
        		// REVERSE_LANDSCAPE, then clears the flag.
        		if(isOrientationLandscape) {
        			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        		}
			}
            isOrientationLandscape =false;

        }
    }
}
