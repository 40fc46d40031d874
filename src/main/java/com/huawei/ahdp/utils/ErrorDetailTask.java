/*
 * Background job behind showErrorCodeWithDetail. It builds the dialog text from the detail message
 * and, for a nonzero code, the code and its looked-up meaning. It then posts the text as a what 2
 * message so the handler opens the failure dialog.
 */
package com.huawei.ahdp.utils;

import android.os.Message;

import com.chinatelecom.ctworkspace.R;

final class ErrorDetailTask implements Runnable
{
    private ErrorCodeHandler mOwner;
    
    private int errorCode = 0;
    
    private String mMessage;
    
    ErrorDetailTask(ErrorCodeHandler parent, String message, int code)
    {
        mOwner = parent;
        mMessage = message;
        errorCode = code;
    }
    
    public final void run()
    {
        String errorMessage = mMessage + "\r\n";
        if (0 != errorCode)
        {
            // For detail X and code 6001, the text becomes X, a blank line, the code label with
            // 6001, then the message label with the lookup result. Each line ends in \r\n.
            errorMessage +=
                "\r\n" + mOwner.mContext.getResources().getString(R.string.Login_ErrorCode) + errorCode + "\r\n";
            String errorInfo = mOwner.getErrorInfo(errorCode);
            errorMessage +=
                mOwner.mContext.getResources().getString(R.string.Login_ErrorMessage) + errorInfo + "\r\n";
        }
        
        Message msg = new Message();
        // arg1 carries the code, though the what 2 branch of ErrorMessageHandler does not read it.
        msg.arg1 = errorCode;
        msg.what = 2;
        msg.obj = errorMessage;
        
        if (null != mOwner.messageHandler)
        {
            mOwner.messageHandler.sendMessage(msg);
        }
    }
}
