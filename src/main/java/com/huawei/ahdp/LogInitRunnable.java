/*
 * Runnable that initializes logging; the callback passed to the constructor is not kept.
 */
package com.huawei.ahdp;

import com.huawei.ahdp.utils.Log;

final class LogInitRunnable implements Runnable {
    LogInitRunnable(MainPermissionCallback mainPermissionCallback) {
    }

    @Override
    public final void run() {
        Log.initLog();
    }
}
