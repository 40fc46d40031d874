/*
 * Runs on its own thread: it sets MainActivity.exitOnBack, sleeps two seconds and then clears it,
 * so this thread writes the activity's field while the activity reads it.
 */
package com.huawei.ahdp;

final class ExitOnBackTimer extends Thread {
    private MainActivity activity = null;

    ExitOnBackTimer(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // A second Back within 2000 ms of this one exits the app. If interrupted, the flag stays
        // true.
        this.activity.exitOnBack = true;
        try {
            Thread.sleep(2000);
            this.activity.exitOnBack = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
