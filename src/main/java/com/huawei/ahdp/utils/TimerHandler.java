/*
 * Handles message 1 on its looper thread: logs it and calls the timer's listener with the timer
 * id. It then marks a one-shot timer as not running, so isRunning returns false, while a repeating
 * timer stays running.
 */
package com.huawei.ahdp.utils;

import android.os.Handler;
import android.os.Message;

final class TimerHandler extends Handler {
    private TimeoutTimer timer;

    TimerHandler(TimeoutTimer timer) {
        this.timer = timer;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;
            case 1:
                if (this.timer.listener != null) {
                    Log.e("HDPTimer", "TimeOut[" + this.timer.id + "]");
                    this.timer.listener.onTimeOut(this.timer.id);
                }

                if (!this.timer.repeating)
                    this.timer.running = false;
                break;
        }
        super.handleMessage(message);
    }
}
