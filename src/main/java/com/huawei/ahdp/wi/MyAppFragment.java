/*
 * Keeps the favourite apps in an in-memory list and shows them through a DraggableGridViewPager
 * backed by an anonymous adapter. The activity adds and removes entries through addFavorityApp and
 * delFavorityApp, which match apps by app id rather than by object. Taps return to the activity
 * through an allAppListener cast, and drags reorder the list in onRearrange. The empty-state text
 * is tracked in shownoinfo, so a request made before onCreateView takes effect once the view
 * exists.
 */
package com.huawei.ahdp.wi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.utils.DraggableGridViewPager;
import com.huawei.ahdp.utils.OnRearrangeListener;

import java.util.ArrayList;

/**
 * The my-apps tab: the favourite apps as a paged grid. A tap logs on to an app; a long press
 * lifts it so that it can be put in another cell.
 */
public class MyAppFragment extends Fragment implements OnRearrangeListener, AdapterView.OnItemClickListener
{
    /**
     * List order is display order; addFavorityApp never lets two entries share an app id.
     */
    private final ArrayList<AppModel> favorites = new ArrayList<AppModel>();
    private View thisView = null;
    /**
     * A ShowNoInfo/HideNoInfo request made before the view exists; onCreateView applies it.
     */
    private boolean shownoinfo = false;

    private final BaseAdapter adapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return favorites.size();
        }

        @Override
        public Object getItem(int position)
        {
            return favorites.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A fresh view is inflated for every position and convertView is ignored; an app
            // without an icon shows float_cam.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_app, parent, false);
            AppModel app = favorites.get(position);
            if (app.getIcon() == null)
            {
                ((ImageView) view.findViewById(R.id.appIcon)).setImageResource(R.drawable.float_cam);
            }
            else
            {
                ((ImageView) view.findViewById(R.id.appIcon)).setImageBitmap(app.getIcon());
            }
            ((TextView) view.findViewById(R.id.appName)).setText(app.getName());
            return view;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        thisView = inflater.inflate(R.layout.fragment_myapp, container, false);
        DraggableGridViewPager grid = (DraggableGridViewPager) thisView.findViewById(R.id.myapp_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        grid.setOnRearrangeListener(this);
        // Applies any empty-state request made while thisView was still null.
        if (shownoinfo)
        {
            ShowNoInfo();
        }
        else
        {
            HideNoInfo();
        }
        return thisView;
    }

    /**
     * Adds the app unless it is null or one with its id is there already.
     */
    public void addFavorityApp(AppModel app)
    {
        // Matching is by app id, so a different AppModel object with an id already listed is
        // ignored.
        if (app == null || indexOf(app) >= 0)
        {
            return;
        }
        favorites.add(app);
        adapter.notifyDataSetChanged();
        HideNoInfo();
    }

    /**
     * Removes the app with this app's id; position is its place in the activity's appList.
     */
    public void delFavorityApp(AppModel app, int position, boolean refresh)
    {
        // A null app, or one not listed, gives -1 and the method returns with nothing changed.
        int index = (app == null) ? -1 : indexOf(app);
        if (index < 0)
        {
            return;
        }
        favorites.remove(index);
        // With refresh false the grid keeps showing the old items until a later
        // notifyDataSetChanged.
        if (refresh)
        {
            adapter.notifyDataSetChanged();
        }
        // Removing the last favourite brings up the empty-state text.
        if (favorites.isEmpty())
        {
            ShowNoInfo();
        }
    }

    public void ShowNoInfo()
    {
        shownoinfo = true;
        if (thisView != null)
        {
            thisView.findViewById(R.id.noapp_text).setVisibility(View.VISIBLE);
        }
    }

    public void HideNoInfo()
    {
        shownoinfo = false;
        if (thisView != null)
        {
            // INVISIBLE rather than GONE keeps the text's space in the layout.
            thisView.findViewById(R.id.noapp_text).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ((AllAppFragment.allAppListener) getActivity()).OnItemClick(0, favorites.get(position));
    }

    @Override
    public void onRearrange(int oldPosition, int newPosition)
    {
        // Remove then insert: for [A, B, C] with 0 to 2, removing A leaves [B, C] and inserting at
        // 2 gives [B, C, A].
        favorites.add(newPosition, favorites.remove(oldPosition));
        adapter.notifyDataSetChanged();
    }

    private int indexOf(AppModel app)
    {
        for (int i = 0; i < favorites.size(); i++)
        {
            // Compares with equals on the stored entry's id, so that id must not be null.
            if (favorites.get(i).getAppId().equals(app.getAppId()))
            {
                return i;
            }
        }
        return -1;
    }
}
