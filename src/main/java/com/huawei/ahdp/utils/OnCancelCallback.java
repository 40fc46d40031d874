package com.huawei.ahdp.utils;

/**
 * OnCancelCallback.
 */

public interface OnCancelCallback
{
    /**
     * onCancel.
     */
    void onCancel();
}
