package com.huawei.ahdp.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.wi.AppModel;

/**
 * respond to a touch on the favorite icon.
 */
final class FavoriteTouchListener implements View.OnTouchListener
{
    
    /** adapter. */
    private AppExpandableListAdapter adapter;
    
    /** current group position. */
    private int groupPosition;
    
    /**
     * construction.
     * @param adapter adapter
     * @param groupPosition groupPosition
     */
    FavoriteTouchListener(AppExpandableListAdapter adapter, int groupPosition)
    {
        super();
        this.adapter = adapter;
        this.groupPosition = groupPosition;
    }
    
    /**
     * On touch listener.
     * @param v view
     * @param event event
     * @return true
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The child position is taken from the view id, so the icon's id must equal its child
        // position. v must be an ImageView.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (adapter.listener != null)
                {
                    AppModel app = (AppModel) adapter.getChild(groupPosition, v.getId());
                    if (app != null)
                    {
                        // The image is picked from the flag as it is at touch time, before
                        // onExpandFavorite runs.
                        if (app.getFavoriteFlag() == 0)
                        {
                            ((ImageView) v).setImageResource(R.drawable.wujiaoxingfill);
                        }
                        else
                        {
                            ((ImageView) v).setImageResource(R.drawable.wujiaoxing);
                        }
                        adapter.listener.onExpandFavorite(v, v.getId(), app);
                    }
                    else
                    {
                        Log.e(adapter.tag, "childHolder OnTouchListener app is null");
                    }
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so no click listener on this view ever fires.
        return true;
    }
    
}
