/*
 * Expandable list adapter that shows groups as inflated text rows and apps as text rows with a
 * scaled icon. setData replaces both list references at once under the lock, and each child getter
 * reads under the same lock, so a single child read never mixes a list from one set with a bound
 * from another.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The session's side menu of applications: children.get(g) holds the apps under groups.get(g).
 * The lists are filled from the engine's thread, so whoever changes them, and the child getters
 * here, hold getLock().
 */
public final class AppListAdapter extends BaseExpandableListAdapter
{
    /**
     * One lock object for the adapter's lifetime, handed out by getLock.
     */
    private final Object lock = new Object();
    private Context context;
    private ArrayList<GroupHeader> groups;
    private ArrayList<List<AppSelection>> children;
    /** Icons take a tenth of the screen width. */
    private int iconSize;

    public AppListAdapter(Context context, ArrayList<GroupHeader> groups,
                          ArrayList<List<AppSelection>> children, int screenWidth)
    {
        this.context = context;
        this.groups = groups;
        this.children = children;
        // e.g. a screen width of 1080 gives 108 pixel icons.
        this.iconSize = screenWidth / 10;
    }

    public final Object getLock()
    {
        return lock;
    }

    public final void setData(ArrayList<GroupHeader> groups, ArrayList<List<AppSelection>> children)
    {
        synchronized (lock) {
            this.groups = groups;
            this.children = children;
        }
    }

    @Override
    public final int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public final int getChildrenCount(int groupPosition)
    {
        synchronized (lock) {
            // A group with no child list has no children: 3 groups and 2 child lists give group 2
            // a count of 0.
            return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
        }
    }

    @Override
    public final Object getGroup(int groupPosition)
    {
        // Out of range positions give null, which getGroupView shows as an empty title.
        return groupPosition >= 0 && groupPosition < groups.size() ? groups.get(groupPosition) : null;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition)
    {
        synchronized (lock) {
            if (groupPosition < children.size() && childPosition < children.get(groupPosition).size()) {
                return children.get(groupPosition).get(childPosition);
            }
            return null;
        }
    }

    @Override
    public final long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition)
    {
        // Ids repeat across groups, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public final boolean hasStableIds()
    {
        return false;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // attachToRoot is false: the parent only supplies layout params and the list adds the row
        // itself.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.group, parent, false);
        GroupHeader group = (GroupHeader) getGroup(groupPosition);
        ((TextView) view.findViewById(R.id.group)).setText(group != null ? group.getTitle() : "");
        return view;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                   ViewGroup parent)
    {
        // A recycled view is reused only when it is a TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        AppSelection app = (AppSelection) getChild(groupPosition, childPosition);
        Drawable icon = null;
        if (app != null && app.getAppModel().getIcon() != null) {
            icon = new BitmapDrawable(context.getResources(), app.getAppModel().getIcon());
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // the square icon size.
            icon.setBounds(0, 0, iconSize, iconSize);
        }
        // Passing null when there is no icon clears the icon a recycled view may still show.
        view.setCompoundDrawables(icon, null, null, null);
        view.setText(app != null ? app.getAppModel().getName() : "");
        return view;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every app row can be clicked.
        return true;
    }
}
