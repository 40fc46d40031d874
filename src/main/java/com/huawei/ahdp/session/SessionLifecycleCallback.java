package com.huawei.ahdp.session;

/**
 * Notified when a session starts and when it stops.
 */
public interface SessionLifecycleCallback {
    void onSessionStart();

    void onSessionStop();
}
