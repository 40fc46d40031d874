/*
 * Acts on the dialog item index. Index 0 dismisses and releases the session with
 * releaseSession(0), index 1 dismisses and runs SessionLogoffTask on a new thread, index 2 only
 * dismisses, and any other index leaves the dialog open.
 */
package com.huawei.ahdp.session;

final class SessionDialogClickListener implements android.content.DialogInterface.OnClickListener
{
    private SessionActivity activity;
    
    SessionDialogClickListener(SessionActivity sessionActivity)
    {
        this.activity = sessionActivity;
    }
    
    public final void onClick(android.content.DialogInterface dialog, int which)
    {
        switch (which)
        {
            case 0: 
                dialog.dismiss();
                this.activity.releaseSession(0);
                break;
            case 1: 
                dialog.dismiss();
                new java.lang.Thread(new SessionLogoffTask(this.activity)).start();
                break;
            case 2: 
                dialog.dismiss();
                break;
            default:
            	break;
        }
        return;
    }
}
