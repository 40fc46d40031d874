/*
 * Binds AppModel rows to child_app views and reports star touches to a single listener. The host
 * supplies the list and the visible size, and swaps the list with setIconList. getView reads apps
 * on every call, and setIconList does not notify the adapter, so the caller must call
 * notifyDataSetChanged for the rows to change. The touch handler flips the star's image, but the
 * model's favoriteFlag is left for the listener to update.
 */
package com.huawei.ahdp.wi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;

import java.util.ArrayList;

/**
 * Rows of the flat all-apps list: icon, name and the favourite star. A touch on the star is
 * reported with the row's position in the list last given by setIconList.
 */
public class AllAppListAdapter extends BaseAdapter
{
    /**
     * Host callback: view is the star image, and position indexes the list that was set last.
     */
    public static interface allAppListListener
    {
        public void onFavorite(View view, int position);
    }

    /**
     * Star size and padding as fractions of the visible size, as in AppExpandableListAdapter.
     */
    private static final float HEART_SIZE = 0.108f;
    private static final float HEART_PADDING = 0.022f;

    private final LayoutInflater inflater;
    private ArrayList<AppModel> apps;
    private allAppListListener listener;
    /**
     * The size the star is scaled from. It stays 0 until setVisibleSize is called, and while it is
     * 0 the layout's own star size is kept.
     */
    private int visibleSize;

    public AllAppListAdapter(Context context, ArrayList<AppModel> apps)
    {
        this.inflater = LayoutInflater.from(context);
        this.apps = apps;
    }

    public void setListener(allAppListListener listener)
    {
        this.listener = listener;
    }

    public void setVisibleSize(int visibleSize)
    {
        this.visibleSize = visibleSize;
    }

    public void setIconList(ArrayList<AppModel> apps)
    {
        this.apps = apps;
    }

    @Override
    public int getCount()
    {
        // A null list shows as no rows, but getItem and getView still expect a list.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position)
    {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            view = inflater.inflate(R.layout.child_app, parent, false);
            // Sizing runs only when a row is inflated, so setVisibleSize must be called before the
            // first rows are built, and recycled rows keep the size they were given. With
            // visibleSize 1000 the star is (int)(108 + 0.5) = 108 px square, with (int)(22 + 0.5)
            // = 22 px of padding.
            if (visibleSize > 0)
            {
                ImageView heart = (ImageView) view.findViewById(R.id.all_appHeart);
                int size = (int) (visibleSize * HEART_SIZE + 0.5f);
                int padding = (int) (visibleSize * HEART_PADDING + 0.5f);
                heart.getLayoutParams().width = size;
                heart.getLayoutParams().height = size;
                heart.setPadding(padding, padding, padding, padding);
            }
        }
        AppModel app = apps.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.appIcon);
        // Rows with no fetched icon show the float_cam image instead.
        if (app.getIcon() == null)
        {
            icon.setImageResource(R.drawable.float_cam);
        }
        else
        {
            icon.setImageBitmap(app.getIcon());
        }
        ((TextView) view.findViewById(R.id.appName)).setText(app.getName());
        // Captured for the touch listener, which reads the flag when the star is touched rather
        // than when the row was bound.
        final AppModel shown = app;
        ImageView heart = (ImageView) view.findViewById(R.id.all_appHeart);
        heart.setImageResource(app.getFavoriteFlag() == 0 ? R.drawable.wujiaoxing : R.drawable.wujiaoxingfill);
        // A new listener is set on every bind, so a recycled row reports its current position, not
        // the one it was inflated for.
        heart.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // As in the grouped list, the star shows the new state as soon as it is touched.
                if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null)
                {
                    ((ImageView) v).setImageResource(shown.getFavoriteFlag() == 0 ? R.drawable.wujiaoxingfill : R.drawable.wujiaoxing);
                    listener.onFavorite(v, position);
                }
                // Every touch is consumed, so touches on the star never reach the row itself.
                return true;
            }
        });
        return view;
    }
}
