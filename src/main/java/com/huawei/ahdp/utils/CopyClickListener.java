/*
 * Handles the copy button of a list row by posting what=2 to UserListAdapter's shared handler,
 * with the adapter's clicked position in arg1.
 */
package com.huawei.ahdp.utils;

import android.os.Message;
import android.view.View;

final class CopyClickListener implements View.OnClickListener
{
    CopyClickListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        Message mg = new Message();
        mg.arg1 = adapter.clickedPosition;
        mg.what = 2;
        // setHandler must have run first, since the handler field starts null.
        UserListAdapter.handler.sendMessage(mg);
    }

    private UserListAdapter adapter = null;
}
