package com.huawei.ahdp.wi;

/**
 * Reply of rebootVm.
 */
public class rebootVmRsp {
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
