/*
 * Receives each keyboard height in pixels, 0 included, from KeyboardHeightProvider.
 */
package com.huawei.ahdp.utils.keyboard;

public interface KeyboardHeightListener {

    void onKeyboardHeightChanged(int height);
}
