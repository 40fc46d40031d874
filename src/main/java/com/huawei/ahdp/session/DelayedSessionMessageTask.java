/*
 * Waits for the activity's app windows before reporting. On Lollipop and later it sleeps one
 * second per pass, for up to five counted sleeps, and returns without posting once appWindowList
 * is non-empty. If the windows never appear, or at once on older systems, it posts message 12 to
 * uiHandler with the constructor's argument in arg1, and only when uiHandler is not null.
 */
package com.huawei.ahdp.session;

final class DelayedSessionMessageTask implements Runnable
{
    private int resultArg;
    private SessionActivity activity;
    
    DelayedSessionMessageTask(SessionActivity sessionActivity, int arg)
    {
        this.activity = sessionActivity;
        this.resultArg = arg;
    }
    
    public final void run()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
        	int i = 0;
            while (true)
            {
            	if (i < 5)
            	{
            		try
                    {
            			Thread.sleep(1000);
                        i++;
                    }
                    catch (java.lang.InterruptedException e)
                    {
                        // An interrupted sleep does not advance i, so it does not count toward the
                        // five passes.
                        e.printStackTrace();
                    }
                    
                    if (activity.appWindowList != null && activity.appWindowList.size() > 0)
                    {
                    	return;
                    }
            	}
            	else
            	{
            		break;
            	}
            }
        }
        android.os.Message message = new android.os.Message();
        message.arg1 = this.resultArg;
        message.what = 12;
        if (this.activity.uiHandler != null)
        {
        	this.activity.uiHandler.sendMessage(message);
        }
        return;
    }
}
