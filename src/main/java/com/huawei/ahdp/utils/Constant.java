/*
 * Enum of two int constants, each read through getValue: TWO holds 2 and WCC_LEN holds 16.
 */
package com.huawei.ahdp.utils;

/**
 * Numbers used by WccCrypter. WCC_LEN is the length of the business key.
 */
public enum Constant
{
    TWO(2),
    WCC_LEN(16);
    
    private final int value;
    
    Constant(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return value;
    }
}
