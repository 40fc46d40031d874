/*
 * Logs off the current user's app session in the background. It asks WIInterface for the session
 * list of the LibHDP user and domain at AppState.pendingPosition. If the result code is 410409 or
 * 410202, it refreshes the token once and asks again. It then logs off the first listed session of
 * type 2, but only when LibHDP reports the app session type.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.wi.WIInterface;

final class SessionLogoffTask implements Runnable
{
    private SessionActivity activity;
    
    SessionLogoffTask(SessionActivity sessionActivity)
    {
        this.activity = sessionActivity;
    }
    
    public final void run()
    {
        // Read before the first query so it is at hand for reGetToken if a retry is needed.
        java.lang.String accessToken = LibHDP.getToken(this.activity.activityContext, LibHDP.getUser());
        com.huawei.ahdp.wi.SessionInfoRsp sessionInfoList = WIInterface.getSessioinInfo(LibHDP.getWiAddress(), LibHDP.getUser(), LibHDP.getDomain(), this.activity.activityContext, com.huawei.ahdp.utils.AppState.pendingPosition);
        if (sessionInfoList != null && (sessionInfoList.getResultCode() == 410409 || sessionInfoList.getResultCode() == 410202))
        {
        	WIInterface.reGetToken(LibHDP.getWiAddress(), LibHDP.getUser(), accessToken, this.activity.activityContext, com.huawei.ahdp.utils.AppState.pendingPosition);
            sessionInfoList = WIInterface.getSessioinInfo(LibHDP.getWiAddress(), LibHDP.getUser(), LibHDP.getDomain(), this.activity.activityContext, com.huawei.ahdp.utils.AppState.pendingPosition);
        }
        // A null response, a null list or an empty list ends the task without logging anything
        // off.
        if (sessionInfoList != null && sessionInfoList.getSessionInfoList() != null && sessionInfoList.getSessionInfoList().size() > 0)
        {
            java.util.Iterator iterator = sessionInfoList.getSessionInfoList().iterator();
            do
            {
                if (iterator.hasNext())
                {
                    com.huawei.ahdp.wi.SessionInfo sessionInfo = (com.huawei.ahdp.wi.SessionInfo)iterator.next();
                    // isSessionTypeApp is checked for each element, so when it is false the whole
                    // list is walked and nothing is logged off.
                    if (sessionInfo.getSessionType() == 2 && LibHDP.isSessionTypeApp())
                    {
	                    WIInterface.logoffSession(LibHDP.getWiAddress(), sessionInfo.getFarmId(), sessionInfo.getSessionInfoId(), this.activity.activityContext);
	                    // Stops at the first match, so at most one session is logged off.
	                    break;
                    }
                }
                else
                {
                    break;
                }
            } while (true);
        }
    }
}
