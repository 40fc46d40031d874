package com.huawei.ahdp;

final class SplashDelayThread extends Thread {
    private MainActivity activity = null;

    SplashDelayThread(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Back exits the app only within 2000 ms of start. If interrupted, the flag stays true.
        this.activity.exitOnBack = true;
        try {
            Thread.sleep(2000);
            this.activity.exitOnBack = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
