/*
 * Checks the certificate at certPath on a worker thread and reports through the static HttpMethod
 * fields. getResponse becomes OK only on success and stays null otherwise, and inrequestProc is
 * cleared on every path.
 */
package com.huawei.ahdp.utils;

final class VerifyCertTask implements Runnable
{
    private String certPath;
    
    VerifyCertTask(String path)
    {
        this.certPath = path;
    }
    
    public final void run()
    {
        try
        {
            HttpMethod.getResponse = null;
            HttpMethod.getRequest = null;
            
            boolean verifyResult = HttpMethod.verifyCer(certPath);
            if (verifyResult)
            {
                HttpMethod.getResponse = "OK";
            }
            HttpMethod.inrequestProc = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            HttpMethod.inrequestProc = false;
        }
    }
}
