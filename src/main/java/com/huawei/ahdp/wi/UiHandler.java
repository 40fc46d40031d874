/*
 * Runs UI work on LocalWIActivity for messages posted by the worker runnables, choosing the action
 * by msg.what. Depending on the code, it controls the progress dialog, pushes appList to the
 * all-apps and favorites fragments, lays out desktops from vminfos, swaps an image resource,
 * toggles the empty-list notices, cancels a WI request, or opens password change. The activity is
 * read through a weak reference on each message, and arg1/arg2 carry indexes, view or resource
 * ids, or a mode.
 */
package com.huawei.ahdp.wi;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.huawei.ahdp.model.SessionState;

import java.lang.ref.WeakReference;

class UiHandler extends Handler
{
    /**
     * Holding the activity weakly means a queued message does not keep the activity reachable.
     */
    WeakReference<LocalWIActivity> mLocalWIActivity;

    UiHandler(LocalWIActivity activity)
    {
        mLocalWIActivity = new WeakReference<LocalWIActivity>(activity);
    }

    public void handleMessage(Message msg)
    {
        View findView = null;
        AppModel addfavorityApp = null;
        AppModel delfavorityApp = null;
        LocalWIActivity activity = mLocalWIActivity.get();
        // A message handled after the activity was collected finds no activity and is dropped.
        if (activity == null)
        {
            return;
        }
        switch (msg.what)
        {
            case 0:     
                activity.destroyProgressDialog();
                // For an app session, SessionState records the app info before the arg1 check.
                if (activity.isSessionTypeApp)
                {
                    SessionState.getInstance().setAppinfo();
                }
                

                // Only arg1 0 stores the client identity and opens the session activity; any other
                // value only closes the dialog.
                if (msg.arg1 == 0)
                {

                    SessionState.getInstance()
                        .setClientInformation(LocalWIActivity.clientIp, LocalWIActivity.clientMac, LocalWIActivity.clientName, LocalWIActivity.clientType, LocalWIActivity.clientVersion);
                    activity.startSessionActivity();
                }

                break;
            case 2:
                activity.showProgressDialog();
                break;
            case 3:
                activity.dismissProgressDialog();
                break;    
            case 5:     
                activity.allAppFragment.setAllApp(activity.appList);
                break;
            case 6:
                activity.allAppFragment.setAllAppIcon(activity.appList);
                break;    

            case 7:
                
                int favpos = msg.arg1;
                addfavorityApp = null;
                // An out-of-range index, or a null appList, leaves addfavorityApp null, and that
                // null is still passed to addFavorityApp.
                if (favpos < 0 || activity.appList == null)
                {   
                    
                }
                else if (favpos >= activity.appList.size())
                {
                    
                }
                else
                {
                    addfavorityApp = activity.appList.get(favpos);
                }
                activity.myAppFragment.addFavorityApp(addfavorityApp);
                break;

            case 8:
                
                int delpos = msg.arg1;
                delfavorityApp = null;
                // An out-of-range index or a missing list passes null, together with delpos, to
                // delFavorityApp.
                if (delpos < 0 || activity.appList == null || delpos >= activity.appList.size())
                { 
                  
                }
                else
                {
                    delfavorityApp = activity.appList.get(delpos);
                }
                activity.myAppFragment.delFavorityApp(delfavorityApp, delpos, true);
                
                break;
            case 9:
                // The desktop tile size is the smaller side of the visible window frame: a
                // 1080×2340 frame gives 1080.
                if (activity.vmcount > 0)
                {
                    Rect frame = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(
                        frame);
                    
                    int size = frame.width();
                    if (size > frame.height())
                    {
                        size = frame.height();
                    }
                    activity.desktopFragment.addDesktop(activity.vminfos, size);
                    // autologon runs only after addDesktop, and neither runs when vmcount is 0.
                    activity.desktopFragment.autologon();
                }
                break;
            case 10:
                activity.displayProgressDialog(true);
                break;   
            case 11:
                activity.destroyProgressDialog();
                break;

            case 12:
                activity.allAppFragment.setAllApp(activity.appList);
                break;            
            case 14:

                // arg1 is a view id and arg2 a drawable resource id; the found view is cast to
                // ImageView.
                findView = activity.findViewById(msg.arg1);
                if (findView != null)
                {
                    ((ImageView)findView).setImageResource(msg.arg2);
                }
                break;      	
            case 15:

                if (msg.arg1 == 1)
                {
                   
                }
                

                break;       
            case 16:
            	// app 列表为空时进行提示
            	activity.myAppFragment.ShowNoInfo();
            	break;
            case 17:

            	// arg1 1 shows the empty notices on both fragments, 2 hides them, and any other
            	// value does nothing.
            	if( msg.arg1 == 1)
            	{
            		activity.myAppFragment.ShowNoInfo();
            		activity.allAppFragment.ShowNoInfo();
            	}
            	else if( msg.arg1 == 2)
            	{
            		activity.myAppFragment.HideNoInfo();
            		activity.allAppFragment.HideNoInfo();
            	}
            	break;
            case 20:
                activity.displayProgressDialog(false);
                break;
			// Same layout step as case 9, but it then connects to the vminfos entry at
			// currentVmPage. That connect runs whenever vminfos is non-null, even if vmcount is 0.
			case 21:
				if (activity.vmcount > 0) {
					Rect frame = new Rect();
					activity.getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);

					int size = frame.width();
					if (size > frame.height()) {
						size = frame.height();
					}
					activity.desktopFragment.addDesktop(activity.vminfos, size);
				}

				if (activity.vminfos != null) {
					activity.onStartConnect(activity.vminfos
							.get(activity.currentVmPage));
				}

				break;
			case 50:
			{
				WIInterface.cancelRequest();
			}
			
			break;
			case 51:
			{				
	             // 修改密码
				activity.startChangeUserPwdActivity();
			}
			    break;
            default:
                break;
        }
    }
 
}
