/*
 * Dialog button listener that keeps the session screen it was built for and ends the pending
 * reconnection through it.
 */
package com.huawei.ahdp.session;

/**
 * Cancel on the reconnect dialog: closes it and gives up the reconnection.
 */
final class ReconnectCancelListener implements android.content.DialogInterface.OnClickListener
{
    private SessionActivity activity;

    ReconnectCancelListener(SessionActivity sessionActivity)
    {
        this.activity = sessionActivity;
    }

    public final void onClick(android.content.DialogInterface dialog, int which)
    {
        // The dialog is dismissed before the reconnect is cancelled, whichever button index which
        // holds.
        dialog.dismiss();
        SessionActivity.cancelReconnect(this.activity);
    }
}
