/*
 * Holds the result code of a stop request, with a plain getter and setter.
 */
package com.huawei.ahdp.wi;

/**
 * Reply of stopVm.
 */
public class StopUserVMRsp {
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
