/*
 * Closes the dialog on click and then sends the owning SessionActivity to the background through
 * backToBackground.
 */
package com.huawei.ahdp.session;

final class DisconnectDialogListener implements android.content.DialogInterface.OnClickListener
{
    private SessionActivity activity;
    
    DisconnectDialogListener(SessionActivity sessionActivity)
    {
        this.activity = sessionActivity;
    }
    
    public final void onClick(android.content.DialogInterface dialog, int paramInt)
    {
        dialog.dismiss();
        activity.backToBackground();
        return;
    }
}
