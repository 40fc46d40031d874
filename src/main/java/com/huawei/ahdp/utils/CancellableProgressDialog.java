/*
 * Spinner progress dialog with its own layout that forwards cancellation to an OnCancelCallback.
 * Only the second constructor sets the callback and whether the dialog may be cancelled.
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.chinatelecom.ctworkspace.R;

/**
 * CancellableProgressDialog.
 */
public final class CancellableProgressDialog extends ProgressDialog
    implements DialogInterface.OnCancelListener
{
    private OnCancelCallback listener = null;
    
    /**
     * Applied in onCreate; it stays false with the one-argument constructor, so that dialog cannot
     * be cancelled by the user.
     */
    private boolean cancelable = false;
    
    /**
     * Construction.
     * @param context context
     */
    public CancellableProgressDialog(Context context)
    {
        super(context);
    }

    /**
     * Construction.
     * @param context context
     * @param activity the activity
     * @param cancelable whether cancelable 
     * @param cancelCallback cancelCallback
     */
    public CancellableProgressDialog(Context context, Activity activity, boolean cancelable,
        OnCancelCallback cancelCallback)
    {
        super(context);
        this.cancelable = cancelable;
        listener = cancelCallback;
    }
    
    /**
     * On Cancel.
     * @param dialog dialog
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Null with the one-argument constructor, so calling cancel() then only closes the dialog.
        if (null != listener)
        {
            listener.onCancel();
        }
    }
    
    /**
     * On Create.
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progressbar);
        setProgressStyle(STYLE_SPINNER);
        // onCreate runs when the dialog is first shown, so these settings replace any cancel
        // listener or cancelable flag a caller set before then; touching outside never cancels.
        setOnCancelListener(this);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }
}
