/*
 * Runs off the UI thread to fill the activity's shared appList from a VM-list response, request
 * icons for those apps and attach a bitmap to each entry. It reports progress to the static
 * m_uiHandler by message code: 5 once the list is stored, 7 for each favourite, 16 if no favourite
 * was found, and 6 when icons are done. When the icon request yields nothing, every entry gets the
 * default desktop drawable and favourites are still reported, but 16 and 6 are not sent. Each send
 * is skipped while the handler is null.
 */
package com.huawei.ahdp.wi;

import android.graphics.BitmapFactory;
import android.os.Message;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.service.LibHDP;

import java.util.Iterator;

class LoadAppIconsRunnable implements Runnable {
    final LocalWIActivity activity;
    final GetVMListRsp rsp;

    LoadAppIconsRunnable(LocalWIActivity activity, GetVMListRsp rsp) {
        this.activity = activity;
        this.rsp = rsp;
    }

    public void run() {
        // A null or non-zero response leaves appList as it was, and the icon request below still
        // runs on that earlier list.
        if ((this.rsp != null) && (this.rsp.getResultCode() == 0)) {
            this.activity.appList = this.rsp.getAppInfos();
            // A successful response without app infos ends the task before any message or icon
            // request.
            if (this.activity.appList == null)
                return;
            Message listMessage = new Message();
            listMessage.what = 5;
            if (LocalWIActivity.m_uiHandler != null)
                LocalWIActivity.m_uiHandler.sendMessage(listMessage);
        }
        GetAppIconRsp iconRsp = WIInterface.getAppIcon(this.activity.ServerUrl, this.activity.appList, this.activity.context);
        if ((iconRsp != null) && (iconRsp.getIconInfos() != null)) {
            // Each returned icon is checked against every list entry by appId, so 10 apps and 10
            // icons cost 100 comparisons. Entries sharing an appId all receive the same bitmap.
            Iterator<IconInfoModel> iconIterator = iconRsp.getIconInfos().iterator();
            while (true) {
                if (!iconIterator.hasNext())
                    break;
                IconInfoModel iconInfo = iconIterator.next();
                String icon = iconInfo.getIcon();
                String appId = iconInfo.getAppId();
                // j advances once per entry, in step with the iterator, so appList.get(j) reads
                // the same entry the iterator just returned.
                int j = 0;
                Iterator<AppModel> iterator = this.activity.appList.iterator();
                AppModel appModel;
                while (iterator.hasNext()) {
                    appModel = iterator.next();
                    if (appModel.getAppId().equals(appId)) {
                        // Desktops and apps without an icon get the default desktop icon
                        if ((1 == this.activity.appList.get(j).getAppType()) || (icon == null))
                            appModel.setIcon(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.tab_desktop));
                        else
                            appModel.setIcon(LibHDP.StringToBitMap(icon));
                    }
                    j++;
                }
            }
            // noFavorite stays 1 unless at least one entry carries favoriteFlag 1.
            int noFavorite = 1;
            Iterator<AppModel> appIterator = this.activity.appList.iterator();
            int k;
            for (k = 0; appIterator.hasNext(); k++) {
                AppModel model = appIterator.next();
                // Type-1 entries are set to the desktop drawable again here, including entries
                // that no returned icon matched.
                if (model.getAppType() == 1)
                    this.activity.appList.get(k).setIcon(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.tab_desktop));
                if ((this.activity.appList.get(k) != null) && (this.activity.appList.get(k).getFavoriteFlag() == 1)) {
                    Message favoriteMessage = new Message();
                    favoriteMessage.what = 7;
                    // Both args carry the list index, so the third entry yields arg1 = arg2 = 2.
                    favoriteMessage.arg1 = k;
                    favoriteMessage.arg2 = k;
                    noFavorite = 0;
                    if (LocalWIActivity.m_uiHandler != null)
                        LocalWIActivity.m_uiHandler.sendMessage(favoriteMessage);
                }
            }
            if (noFavorite == 1) {
                Message noFavoriteMessage = new Message();
                noFavoriteMessage.what = 16;
                if (LocalWIActivity.m_uiHandler != null)
                    LocalWIActivity.m_uiHandler.sendMessage(noFavoriteMessage);
            }
            Message doneMessage = new Message();
            doneMessage.what = 6;
            if (LocalWIActivity.m_uiHandler != null)
                LocalWIActivity.m_uiHandler.sendMessage(doneMessage);
        } else {
            // In the fallback path, every entry gets the desktop drawable whatever its type, and
            // favourites are reported with the same index-in-both-args scheme.
            int n = 0;
            Iterator<AppModel> iterator = this.activity.appList.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                this.activity.appList.get(n).setIcon(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.tab_desktop));
                if ((this.activity.appList.get(n) != null) && (this.activity.appList.get(n).getFavoriteFlag() == 1)) {
                    Message favoriteMessage = new Message();
                    favoriteMessage.what = 7;
                    favoriteMessage.arg1 = n;
                    favoriteMessage.arg2 = n;
                    if (LocalWIActivity.m_uiHandler != null)
                        LocalWIActivity.m_uiHandler.sendMessage(favoriteMessage);
                }
                n++;
            }
        }
    }
}
