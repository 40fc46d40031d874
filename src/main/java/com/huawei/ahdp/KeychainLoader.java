/*
 * Runnable that loads the keystore password and path from the private "keychain" preferences into
 * static LibHDP fields.
 */
package com.huawei.ahdp;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.ahdp.service.LibHDP;

final class KeychainLoader implements Runnable {
    private MainActivity activity;

    KeychainLoader(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Missing keys give empty strings, so both LibHDP fields get a value.
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("keychain", Context.MODE_PRIVATE);
        // Both are static, so every LibHDP user sees the values after this run completes.
        LibHDP.keyStore_pass = sharedPreferences.getString("filepass", "");
        LibHDP.keyStore_path = sharedPreferences.getString("filepath", "");
    }
}
