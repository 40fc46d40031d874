/*
 * Runs one HTTP GET on a worker thread, leaves the result in the static HttpMethod.getResponse,
 * and then clears HttpMethod.inrequestProc.
 */
package com.huawei.ahdp.utils;

import android.content.Context;

final class GetRequestTask implements Runnable
{
    private String mUrl;
    
    private Context mContext;
    
    GetRequestTask(String url, Context context)
    {
        this.mUrl = url;
        this.mContext = context;
    }
    
    public final void run()
    {
        try
        {
            // Cleared first, so a call that throws leaves getResponse null; inrequestProc is reset
            // on both paths.
            HttpMethod.getResponse = null;
            HttpMethod.getRequest = null;
            HttpMethod.getResponse = HttpMethod.get(mUrl, mContext);
            HttpMethod.inrequestProc = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            HttpMethod.inrequestProc = false;
        }
    }
}
