/*
 * Runs one HTTP POST of entity to the URL on a worker thread, stores the result in the static
 * HttpMethod.postResponse, and then clears HttpMethod.inrequestProc.
 */
package com.huawei.ahdp.utils;

import android.content.Context;

final class PostRequestTask implements Runnable
{
    private String mUrl;
    
    private String entity;
    
    private Context mContext;
    
    PostRequestTask(String url, String entity, Context context)
    {
        this.mUrl = url;
        this.entity = entity;
        this.mContext = context;
    }
    
    public final void run()
    {
        try
        {
            // Cleared first, so a call that throws leaves postResponse null while the catch still
            // resets inrequestProc.
            HttpMethod.postResponse = null;
            HttpMethod.postRequest = null;
            HttpMethod.postResponse = HttpMethod.post(mUrl, entity, mContext);
            HttpMethod.inrequestProc = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            HttpMethod.inrequestProc = false;
        }
    }
}
