/*
 * Holds the result code of a restart request, with a plain getter and setter.
 */
package com.huawei.ahdp.wi;

/**
 * Reply of rebootVm.
 */
public class RebootVmRsp {
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
