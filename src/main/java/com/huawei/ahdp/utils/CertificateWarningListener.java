/*
 * Callback that both trust managers call when a server certificate check fails; every shown caller
 * passes tag 0.
 */
package com.huawei.ahdp.utils;

public interface CertificateWarningListener {

	public void onDisCertificateWarning(int tag);
}
