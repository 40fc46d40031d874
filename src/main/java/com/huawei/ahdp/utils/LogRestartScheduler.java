/*
 * Starts a Timer on construction that runs one LogRestartTask 1800 ms later. The task reads the
 * observer's log tag.
 */
package com.huawei.ahdp.utils;

import java.util.Timer;

public final class LogRestartScheduler {
    final LogFileObserver observer;
    private Timer timer;

    public LogRestartScheduler(LogFileObserver observer, long delay) {
        this.observer = observer;
        timer = new Timer();
        timer.schedule(new LogRestartTask(LogRestartScheduler.this), 1800L);
    }
}
