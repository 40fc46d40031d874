/*
 * At process start, creates the SessionState singleton and initialises CrashHandler with the
 * application context, then logs a warning-level line.
 */
package com.huawei.ahdp.utils;

import android.app.Application;

import com.huawei.ahdp.model.SessionState;

public class CrashApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SessionState.getInstance();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        Log.w("MyApp", "onCreate");
    }
}
