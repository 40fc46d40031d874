/*
 * Feeds an expandable list with group headers and, per group, a list of AppModel rows, inflating
 * the group_app and child_app layouts and reusing them through view holders stored as view tags.
 * Groups and children are parallel lists indexed by group position, and setData replaces both
 * together. Lookups check positions and return null or zero instead of throwing. Every size comes
 * from baseSize, which setBaseSize must set before rows are built, because a child row's heart
 * size is fixed when the row is first inflated.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.wi.AppModel;

import java.util.ArrayList;
import java.util.List;

public final class AppExpandableListAdapter extends BaseExpandableListAdapter
{
  /**
   * Reference length in pixels that the ratio fields scale; it stays zero until setBaseSize, and
   * with zero every derived size and padding is zero.
   */
  private int baseSize = 0;
  private float groupPaddingRatio = 0.025F;
  /**
   * Heart icon edge as a fraction of baseSize: with baseSize 1000, (int)(1000 * 0.108 + 0.5) gives
   * 108 px.
   */
  private float heartSizeRatio = 0.108F;
  /**
   * Heart padding fraction: with baseSize 1000 it gives 22 px on each side.
   */
  private float heartPaddingRatio = 0.022F;

  String tag = "AppExpandListAdapter";
  /**
   * Monitor held while getChild and getChildrenCount read the children list.
   */
  private Object lock = new Object();
  private ArrayList<GroupHeader> groups;
  /**
   * One child list per group; index i must line up with index i of groups.
   */
  private ArrayList<List<AppModel>> children;
  private LayoutInflater inflater;
  FavoriteExpandListener listener = null;

  /**
   * Keeps the given lists by reference, so later changes the caller makes to them show up here.
   */
  public AppExpandableListAdapter(Context context, ArrayList<GroupHeader> groups, ArrayList<List<AppModel>> children, float displayWidth)
  {
    this.inflater = LayoutInflater.from(context);
    this.groups = groups;
    this.children = children;
  }

  public final void setBaseSize(int baseSize)
  {
    this.baseSize = baseSize;
  }

  public final void setListener(FavoriteExpandListener listener)
  {
    this.listener = listener;
  }

  /**
   * Replaces both lists but does not call notifyDataSetChanged itself.
   */
  public final void setData(ArrayList<GroupHeader> groups, ArrayList<List<AppModel>> children)
  {
    this.groups = groups;
    this.children = children;
  }

  public final Object getChild(int groupPosition, int childPosition)
  {
    synchronized (this.lock)
    {
      AppModel app = null;
      // Positions beyond either list's size return null.
      if ((groupPosition < this.children.size()) && (childPosition < this.children.get(groupPosition).size()) && (groupPosition >= 0) && (childPosition >= 0))
        app = this.children.get(groupPosition).get(childPosition);
      return app;
    }
  }

  public final long getChildId(int groupPosition, int childPosition)
  {
    // Child ids are unique only within one group.
    return childPosition;
  }

  public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, android.view.ViewGroup parent)
  {
    ChildViewHolder holder;
    // New rows are inflated and sized from baseSize once; recycled rows keep the sizes they were
    // built with.
    if (convertView == null)
    {
      holder = new ChildViewHolder(this);
      convertView = this.inflater.inflate(R.layout.child_app, null);
      holder.icon = ((ImageView)convertView.findViewById(R.id.appIcon));
      holder.title = ((TextView)convertView.findViewById(R.id.appName));
      holder.favoriteIcon = ((ImageView)convertView.findViewById(R.id.all_appHeart));
      if (holder.title != null)
        holder.title.setSingleLine();
      if (holder.favoriteIcon != null)
      {
        // Adding 0.5 rounds to nearest: baseSize 500 gives a heart of (int)54.5 = 54 px and
        // padding of (int)11.5 = 11 px.
        int heartSize = (int)(this.baseSize * this.heartSizeRatio + 0.5F);
        int heartPadding = (int)(this.baseSize * this.heartPaddingRatio + 0.5F);
        android.view.ViewGroup.LayoutParams heartParams = holder.favoriteIcon.getLayoutParams();
        heartParams.height = heartSize;
        heartParams.width = heartSize;
        holder.favoriteIcon.setLayoutParams(heartParams);
        holder.favoriteIcon.setPadding(heartPadding, heartPadding, heartPadding, heartPadding);
      }
      convertView.setTag(holder);
    }
    else
    {
      holder = (ChildViewHolder)convertView.getTag();
    }
    // A recycled row may now show a child of another group, so the listener takes this group.
    holder.favoriteListener = new FavoriteTouchListener(this, groupPosition);
    // A missing child leaves the row as it was, so a recycled view keeps what it last showed.
    if (getChild(groupPosition, childPosition) == null) {return convertView;}
    // A row without a bitmap shows the float_cam drawable instead.
    if (((AppModel)getChild(groupPosition, childPosition)).getIcon() == null)
      holder.icon.setImageResource(R.drawable.float_cam);
    else
      holder.icon.setImageBitmap(((AppModel)getChild(groupPosition, childPosition)).getIcon());
    // A favoriteFlag of 0 shows the outline star; any other value shows the filled one.
    if (((AppModel)getChild(groupPosition, childPosition)).getFavoriteFlag() == 0)
      holder.favoriteIcon.setImageResource(R.drawable.wujiaoxing);
    else
      holder.favoriteIcon.setImageResource(R.drawable.wujiaoxingfill);
    holder.favoriteIcon.setOnTouchListener(holder.favoriteListener);
    // The heart's view id holds the child position, while the group comes from the listener
    // created above.
    holder.favoriteIcon.setId(childPosition);
    if (getChild(groupPosition, childPosition) != null)
      holder.title.setText(((AppModel)getChild(groupPosition, childPosition)).getName());
    return convertView;
  }

  public final int getChildrenCount(int groupPosition)
  {
    synchronized (this.lock)
    {
      int count = 0;
      // An unknown group has zero children.
      if ((groupPosition >= 0) && (groupPosition < this.children.size()))
        count = this.children.get(groupPosition).size();
      return count;
    }
  }

  public final Object getGroup(int groupPosition)
  {
    GroupHeader header = null;
    // Out-of-range positions return null, and getGroupView then leaves the title unchanged.
    if ((groupPosition >= 0) && (groupPosition < this.groups.size()))
      header = this.groups.get(groupPosition);
    return header;
  }

  public final int getGroupCount()
  {
    return this.groups.size();
  }

  public final long getGroupId(int groupPosition)
  {
    return groupPosition;
  }

  public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, android.view.ViewGroup parent)
  {
    GroupViewHolder holder;
    if (convertView == null)
    {
      holder = new GroupViewHolder(this);
      convertView = this.inflater.inflate(R.layout.group_app, null);
      holder.title = ((TextView)convertView.findViewById(R.id.group_text));
      convertView.setTag(holder);
    }
    else
    {
      holder = (GroupViewHolder)convertView.getTag();
    }
    if (getGroup(groupPosition) != null)
      holder.title.setText(((GroupHeader)getGroup(groupPosition)).getTitle());
    if (holder.title != null)
    {
      // Only the left padding is set, and it is recomputed on each bind: baseSize 1000 gives
      // (int)(25 + 0.5) = 25 px.
      int padding = (int)(this.baseSize * this.groupPaddingRatio + 0.5F);
      holder.title.setPadding(padding, 0, 0, 0);
    }
    return convertView;
  }

  public final boolean hasStableIds()
  {
    return true;
  }

  public final boolean isChildSelectable(int groupPosition, int childPosition)
  {
    return true;
  }
}
