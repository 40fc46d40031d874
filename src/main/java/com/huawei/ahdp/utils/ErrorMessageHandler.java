/*
 * Runs on the thread whose Looper it was created on and turns messages from ErrorCodeHandler and
 * its tasks into UI. what 1 shows a short toast, what 2 opens the failure dialog, and any other
 * value is ignored.
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ErrorMessageHandler extends Handler
{
    private ErrorCodeHandler mOwner;
    
    ErrorMessageHandler(ErrorCodeHandler parent)
    {
        mOwner = parent;
    }
    
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                if (!((Activity)mOwner.mContext).isDestroyed() && !((Activity)mOwner.mContext).isFinishing())
                {
                    // arg1 -1 marks a message with no text of its own, so the stored mErrorInfo is
                    // shown instead.
                    if (-1 == msg.arg1)
                    {
                        Toast.makeText(mOwner.mContext, mOwner.mErrorInfo, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(mOwner.mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 2:
                mOwner.showErrorDialog(msg.obj.toString());
            default:
                break;
        }
    }
};
