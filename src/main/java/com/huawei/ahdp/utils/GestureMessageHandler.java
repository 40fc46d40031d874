/*
 * Runs the delayed messages that GestureHandler posts. Only LONG_PRESS does any work: it drops the
 * pending TAP, sets isLongPressed so the next up skips single-tap confirmation, and passes the
 * stored down event to onLongPress.
 */
package com.huawei.ahdp.utils;

import android.os.Handler;
import android.os.Message;

final class GestureMessageHandler extends Handler
{
    @Override
    public final void handleMessage( Message message )
    {
        switch ( message.what )
        {
        default:
            // Any code other than the three posted by GestureHandler throws here.
            throw new RuntimeException( "Unknown message " + message);

        case GestureHandler.SHOW_PRESS:
            break;

        case GestureHandler.LONG_PRESS:
            gestureDetector.handler.removeMessages( GestureHandler.TAP );
            gestureDetector.isLongPressed = true;
            gestureDetector.listener.onLongPress( gestureDetector.currentDownEvent );
            break;

        case GestureHandler.TAP:
            if ( gestureDetector.doubleTapListener != null && !gestureDetector.isDown )
            {
                // do nothing for a single tap
            }
            break;
        }
    }
    private GestureHandler gestureDetector;   

    GestureMessageHandler( GestureHandler gestureDetector )
    {
        super();
        this.gestureDetector = gestureDetector;
    }
}
