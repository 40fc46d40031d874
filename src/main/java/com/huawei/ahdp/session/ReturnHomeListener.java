/*
 * Closes the dialog on click and then calls releaseSession(0) on the stored SessionActivity, the
 * same steps as ExitConfirmListener.
 */
package com.huawei.ahdp.session;

final class ReturnHomeListener implements android.content.DialogInterface.OnClickListener
{
    private SessionActivity activity;
    
    ReturnHomeListener(SessionActivity sessionActivity)
    {
        this.activity = sessionActivity;
    }
    
    public final void onClick(android.content.DialogInterface dialog, int paramInt)
    {
        dialog.dismiss();
        this.activity.releaseSession(0);
        return;
    }
}
