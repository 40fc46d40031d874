/*
 * Background job behind showErrorCode. It looks up the text for a code, formats it as label, code,
 * comma, label, text, and posts it as a what 1 message so the handler shows a toast.
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.os.Message;

import com.chinatelecom.ctworkspace.R;

final class LoginErrorTask implements Runnable
{
    private ErrorCodeHandler mOwner;
    
    private int errorCode = 0;
    
    LoginErrorTask(ErrorCodeHandler parent, int code)
    {
        mOwner = parent;
        this.errorCode = code;
    }
    
    public final void run()
    {
        Message msg = new Message();
        String strError = "";
        msg.arg1 = errorCode;
        msg.what = 1;
        
        // -1 is shown with the stored error info, no lookup needed
        if (-1 != errorCode)
        {
            // Checked before the lookup so that no network request is made for an activity that is
            // going away; the task then posts nothing.
            if (null == mOwner.mContext || ((Activity)mOwner.mContext).isDestroyed()
                || ((Activity)mOwner.mContext).isFinishing())
            {
                Log.e("HandleErrorCode", "mContext is null.");
                return;
            }
            
            strError = mOwner.getErrorInfo(errorCode);
            
            // For code 6001 this reads the code label, 6001, a comma, then the message label and
            // the looked-up text.
            msg.obj =
                mOwner.mContext.getString(R.string.Login_ErrorCode) + errorCode + ","
                    + mOwner.mContext.getString(R.string.Login_ErrorMessage) + strError;
        }
        
        if (null != mOwner.messageHandler)
        {
            mOwner.messageHandler.sendMessage(msg);
        }
    }
}
