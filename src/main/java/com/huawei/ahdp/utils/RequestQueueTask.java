/*
 * Drops the head of the shared HttpMethod.requestList, if there is one, then sleeps 200 ms; an
 * interrupt during the sleep is printed and ends the task.
 */
package com.huawei.ahdp.utils;

final class RequestQueueTask implements Runnable
{
    public final void run()
    {
        if (null != HttpMethod.requestList && HttpMethod.requestList.size() > 0)
        {
            HttpMethod.requestList.remove(0);
        }
        
        try
        {
            Thread.sleep(200L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
