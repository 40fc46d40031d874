/*
 * Sends a favorite toggle for activity.curapp to the WI server on a worker thread. The add/remove
 * direction is taken from the app's current favorite flag, and the view is forwarded to
 * WIInterface.favoriteApp together with curId. On result code 410409 or 410202 the token is
 * renewed and the request is sent once more; if renewal fails, the activity is finished. A null
 * response ends the run silently.
 */
package com.huawei.ahdp.wi;

import android.view.View;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.AppState;

class FavoriteRunnable implements Runnable
{
    private final LocalWIActivity activity;

    private final View  view;

    FavoriteRunnable(LocalWIActivity activity, View view)
    {
        this.activity = activity;
    	this.view =view;
    }

    public void run()
    {

        String token = LibHDP.getToken(activity.context, activity.UserNameInput);
        // The boolean is true when the flag is 0, so an app that is not yet a favorite is
        // requested as added and any other flag value as removed.
        FavorityRsp favorityRsp = WIInterface.favoriteApp(activity.ServerUrl, activity.UserNameInput, activity.Domain, activity.curapp, activity.curapp
            .getFavoriteFlag() == 0, activity.curId, view, activity.context,AppState.pendingPosition);
        if (favorityRsp == null)
        {
            return;
        }
        if (favorityRsp.getResultCode() == 410409 || favorityRsp.getResultCode() == 410202)
        {

            // The retry recomputes the boolean from curapp, so the direction matches the first
            // request only if the flag was not changed in between.
            if (activity.reGetToken(activity.ServerUrl, activity.UserNameInput, token, activity.context,AppState.pendingPosition))
            {
                favorityRsp = WIInterface.favoriteApp(activity.ServerUrl, activity.UserNameInput, activity.Domain, activity.curapp, activity.curapp
                    .getFavoriteFlag() == 0, activity.curId, view, activity.context,AppState.pendingPosition);
                return;
            }
            else
            {
                activity.finish();
                return;
            }
        }

    }

   
}
