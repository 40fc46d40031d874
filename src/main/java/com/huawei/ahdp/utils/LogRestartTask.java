/*
 * Timer task that logs under the observer's tag and then calls Log.initLog to restart logging.
 */
package com.huawei.ahdp.utils;

import java.util.TimerTask;

public final class LogRestartTask extends TimerTask {

    private LogRestartScheduler scheduler;

    public LogRestartTask(LogRestartScheduler scheduler) {
        this.scheduler = scheduler;
    }


    @Override
    public final void run() {
        Log.i(this.scheduler.observer.logTag, "restart log server.");
        Log.initLog();
    }
}
