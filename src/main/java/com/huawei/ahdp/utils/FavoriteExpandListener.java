package com.huawei.ahdp.utils;

import android.view.View;

import com.huawei.ahdp.wi.AppModel;

/**
 * implement this interface to respond to the event.
 */
public interface FavoriteExpandListener
{
    
    /**
     * called when favorite attribute changed .
     * @param view view
     * @param viewId viewId
     * @param app app
     */
    void onExpandFavorite(View view, int viewId, AppModel app);
}
