/*
 * Callbacks from the extend key bar for key presses, pinning, settings requests and speech mode
 * changes, one method each.
 */
package com.huawei.ahdp.session;

/**
 * keyId is the extend key id. Speech mode 1 means pressed and 2 means released, as sent by
 * ExtendKeyBar.
 */
public interface ExtendKeyBarCallback {
    void onKeyStateChanged(int keyId, boolean pressed);

    void onPinToggled(boolean pinned);

    void onSettingsRequested();

    void onSpeechModeChanged(int mode);
}
