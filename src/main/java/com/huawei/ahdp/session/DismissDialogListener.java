/*
 * Only dismisses the clicked dialog; the SessionActivity handed to the constructor is not stored.
 */
package com.huawei.ahdp.session;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener
{
    DismissDialogListener(SessionActivity sessionActivity)
    {
    	
    }
    
    public final void onClick(android.content.DialogInterface dialog, int paramInt)
    {
        dialog.dismiss();
        return;
    }
}
