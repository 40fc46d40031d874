package com.huawei.ahdp.utils;

/**
 * Lengths used when the client makes secrets of its own, such as the guest login's random
 * password.
 */
public enum CryptoParam {
    WCC_LEN(16);

    private final int value;

    CryptoParam(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
