/*
 * Item click listener for the server list: it adds a server when the list is empty, or logs in
 * with the selected current server.
 */
package com.huawei.ahdp;

import android.view.View;
import android.widget.AdapterView;

final class ServerItemClickListener implements AdapterView.OnItemClickListener {
    private MainActivity activity = null;

    ServerItemClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // When the list is empty, position 1 is the add-server row.
        if (this.activity.isListEmpty && i == 1) {
            this.activity.addNewServer(false);
            MainActivity.openServerList(this.activity);
        } else if (this.activity.serverList != null && i > 0 && i <= this.activity.serverList.size() && this.activity.serverList.get(i - 1).id == this.activity.currentUserId) {
            if (this.activity.shouldOpenWIDirectly()) {
                this.activity.openWIActivity();
            } else {
                this.activity.startLogin();
            }
        }
    }
}
