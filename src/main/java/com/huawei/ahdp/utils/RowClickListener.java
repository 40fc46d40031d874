/*
 * Toggles a row's selection when its arrow area is clicked; the view id holds the row position set
 * in getView. A click on a different row first clears all selections, then this row flips and the
 * list redraws.
 */
package com.huawei.ahdp.utils;

import android.view.View;

final class RowClickListener implements View.OnClickListener
{
    RowClickListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        adapter.lastClickedId = v.getId();
        if (adapter.previousClickedId != adapter.lastClickedId) {
            adapter.clearSelection();
        }
        adapter.previousClickedId = v.getId();
        adapter.checkedStates.put(v.getId(), !(adapter.checkedStates.get(v.getId())));
        adapter.clickedPosition = v.getId();
        adapter.notifyDataSetChanged();
    }

    private UserListAdapter adapter = null;
}
