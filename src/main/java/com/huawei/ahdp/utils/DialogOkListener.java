/*
 * Positive-button handler for the error dialog; a click takes no action beyond the dialog's own
 * dismissal.
 */
package com.huawei.ahdp.utils;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener
{
    DialogOkListener(ErrorCodeHandler parent)
    {
        
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        
    }
}
