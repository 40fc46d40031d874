/*
 * Three callbacks with no arguments or results; the first two come as a pair around the menu being
 * open.
 */
package com.huawei.ahdp.utils;

/**
 * Told by FloatPanelHolder when its menu opens (onTouchHighlight) and closes (onTouchRelease), so
 * the anchor can show its pressed look while the menu is out. requestDisconnect asks the host to
 * end the session.
 */
public interface ConnectionCallback
{
    void onTouchHighlight();

    void onTouchRelease();

    void requestDisconnect();
}
