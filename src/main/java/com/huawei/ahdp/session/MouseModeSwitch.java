/*
 * Declares the two calls that switch mouse mode; what each does is left to implementers.
 */
package com.huawei.ahdp.session;

/**
 * Turns mouse mode on (start) and off (stop).
 */
public interface MouseModeSwitch {
    void start();

    void stop();
}
