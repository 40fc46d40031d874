/*
 * Loads the user's application list from the WI server on a worker thread, then asks the server
 * for icons for that list. Results are stored in activity.appList and announced to
 * LocalWIActivity.m_uiHandler: what=5 publishes the list, what=7 is sent once per preset favorite,
 * what=16 is sent when there is none, and what=6 publishes the icons. The handler processes these
 * messages in the order they are sent, so the list is shown before favorites and icons. On result
 * code 410409 or 410202 the token is renewed through reGetToken and the request is repeated once;
 * if renewal fails, the activity is finished.
 */
package com.huawei.ahdp.wi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.AppState;

import java.util.List;

class AppListRunnable implements Runnable
{
    
    private final LocalWIActivity activity;

    AppListRunnable(LocalWIActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        // A null response ends the run with nothing sent to the handler and appList left
        // unchanged.
        GetVMListRsp listRsp = WIInterface.getAppList(activity.ServerUrl, activity.context);
        
        if (listRsp != null)
        {    
            // The token is read before any retry and is what reGetToken receives for renewal.
            String token = LibHDP.getToken(activity.context, activity.UserNameInput);
            if (listRsp.getResultCode() == 410409 || listRsp.getResultCode() == 410202)
            {
                // Only one retry is made; the second response goes through the same result-code
                // check below without another renewal.
                if (activity.reGetToken(activity.ServerUrl, activity.UserNameInput, token, activity.context,AppState.pendingPosition))
                {
                    listRsp = WIInterface.getAppList(activity.ServerUrl, activity.context);
                }
                else
                {
                    activity.finish();
                    return;
                }
            }

            // listRsp is checked again because the retry can return null. A failed list stops here,
            // so no icon request and no message is sent for it.
            if ( listRsp != null && listRsp.getResultCode() == 0 )
            {
                activity.appList = listRsp.getAppInfos();
                
                // A successful response without app infos leaves appList null and stops before
                // what=5, so no fragment update or icon request happens.
                if (activity.appList == null)
                {
                    return ;
                }
                
                // what=5 makes the handler pass appList to allAppFragment.
                Message msg = new Message();
                msg.what = 5;
                if( null != LocalWIActivity.m_uiHandler )
                {
                    LocalWIActivity.m_uiHandler.sendMessage(msg);
                }
            }
            else
            {
                return;
            }

            
            // The icon request is made only after what=5 has been queued, so the list can appear
            // before its icons.
            GetAppIconRsp appIconRsp = WIInterface.getAppIcon(activity.ServerUrl, activity.appList, activity.context);
            
            if (appIconRsp == null || appIconRsp.getIconInfos() == null)
            {
                return;
            }
            
            
            List<IconInfoModel>appIconInfos = appIconRsp.getIconInfos();
            
            for (IconInfoModel iconInfo : appIconInfos)
            {
                String iconStr = iconInfo.getIcon();
                // i is advanced for every entry, matched or not, so appList.get(i) is always the
                // same object as appInfo.
                int i = 0;
                String iAppid = iconInfo.getAppId();
                // Each icon is applied to every entry whose app id matches, so duplicate ids in
                // the list all get the same bitmap.
                for (AppModel appInfo : activity.appList)
                {
                    if (appInfo.getAppId().equals(iAppid))
                    {
                        // An app of type 1, or one whose icon string is null, gets the bundled
                        // tab_desktop drawable instead of a decoded image.
                        if (1 != (activity.appList.get(i)).getAppType() && iconStr != null)
                        {
                            Bitmap icon = LibHDP.StringToBitMap(iconStr);
                            appInfo.setIcon(icon);
                        }
                        else
                        {
                            Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.tab_desktop);
                            appInfo.setIcon(icon);
                        }
                    }
                    
                    i++;
                }
            }
            // noFavorite stays true only when no entry has favorite flag 1. In that case what=16
            // shows the empty notice.
            boolean  noFavorite = true;	
            int position = 0;
            for (AppModel appInfo : activity.appList)
            {
                // Type-1 entries that had no icon info are covered here. For example, with [A type
                // 0, B type 1] and icon info for A only, A gets its decoded icon in the loop above
                // and B gets tab_desktop here.
                if (appInfo.getAppType() == 1)
                {
                    Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.tab_desktop);
                    (activity.appList.get(position)).setIcon(icon);
                }
                if (activity.appList.get(position) != null && activity.appList.get(position).getFavoriteFlag() == 1)
                {
                	// 默认收藏的应用需要初始化时候进行添加
            		Message favoriteMsg = new Message();
            		// UiHandler reads only arg1 as the appList index to add to the favorites
            		// fragment; arg2 carries the same value.
            		favoriteMsg.what = 7; // add
            		favoriteMsg.arg1 = position;
            		favoriteMsg.arg2 = position;
            		if( null != LocalWIActivity.m_uiHandler )
            		{
            			LocalWIActivity.m_uiHandler.sendMessage(favoriteMsg);
            		}

            		noFavorite = false;
                }
                position++;
            }
            
            if(noFavorite)
            {
        		Message emptyMsg = new Message();
        		emptyMsg.what = 16;
        		if( null != LocalWIActivity.m_uiHandler )
        		{
        			LocalWIActivity.m_uiHandler.sendMessage(emptyMsg);
        		}
            }

            // what=6 makes the handler push the icon-filled appList to allAppFragment; it is sent
            // whether or not any favorite was found.
            Message iconMsg = new Message();
            iconMsg.what = 6; 
            if( null != LocalWIActivity.m_uiHandler )
            {
                LocalWIActivity.m_uiHandler.sendMessage(iconMsg);
            }   
        }
    }
}
