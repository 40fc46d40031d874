package com.huawei.ahdp;

import android.content.SharedPreferences;

import com.huawei.ahdp.service.LibHDP;

final class KeychainLoader implements Runnable {
    private MainActivity activity;

    KeychainLoader(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Mode 0 is MODE_PRIVATE. Missing keys give empty strings, so both LibHDP fields get a
        // value.
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("keychain", 0);
        LibHDP.keyStore_pass = sharedPreferences.getString("filepass", "");
        LibHDP.keyStore_path = sharedPreferences.getString("filepath", "");
    }
}
