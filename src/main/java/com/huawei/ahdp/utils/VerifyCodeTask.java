/*
 * Fetches the stream at the URL through HttpMethod.getVerifyCode on a worker thread and leaves it
 * in HttpMethod.inputStream, then clears inrequestProc.
 */
package com.huawei.ahdp.utils;

import android.content.Context;

final class VerifyCodeTask implements Runnable
{
    private String mUrl;
    
    private Context mContext;
    
    VerifyCodeTask(String url, Context context)
    {
        this.mUrl = url;
        this.mContext = context;
    }
    
    public final void run()
    {
        try
        {
            // getResponse is only cleared here, never set, so the result is found only in
            // inputStream.
            HttpMethod.getResponse = null;
            HttpMethod.getRequest = null;
            HttpMethod.inputStream = HttpMethod.getVerifyCode(mUrl, mContext);
            HttpMethod.inrequestProc = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            HttpMethod.inrequestProc = false;
        }
    }
}
