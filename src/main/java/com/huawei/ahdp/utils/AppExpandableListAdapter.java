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

/**
 * Lists apps in groups: children.get(g) holds the apps shown under groups.get(g), so both lists
 * must have matching indexes.
 */
public final class AppExpandableListAdapter extends BaseExpandableListAdapter
{
  private int baseSize = 0;
  /**
   * These ratios are multiplied by baseSize, so all sizes they produce are zero until setBaseSize
   * is called.
   */
  private float groupPaddingRatio = 0.025F;
  private float heartSizeRatio = 0.108F;
  private float heartPaddingRatio = 0.022F;

  String tag = "AppExpandListAdapter";
  /**
   * Only getChild and getChildrenCount take this lock.
   */
  private Object lock = new Object();
  private ArrayList<GroupHeader> groups;
  private ArrayList<List<AppModel>> children;
  private LayoutInflater inflater;
  FavoriteExpandListener listener = null;

  public AppExpandableListAdapter(Context paramContext, ArrayList<GroupHeader> paramArrayList, ArrayList<List<AppModel>> paramArrayList1, float paramFloat)
  {
    this.inflater = LayoutInflater.from(paramContext);
    this.groups = paramArrayList;
    this.children = paramArrayList1;
  }

  public final void setBaseSize(int paramInt)
  {
    this.baseSize = paramInt;
  }

  public final void setListener(FavoriteExpandListener paramFavoriteExpandListener)
  {
    this.listener = paramFavoriteExpandListener;
  }

  /**
   * Replaces both lists without calling notifyDataSetChanged; the caller must keep them
   * index-aligned and refresh the view.
   */
  public final void setData(ArrayList<GroupHeader> paramArrayList, ArrayList<List<AppModel>> paramArrayList1)
  {
    this.groups = paramArrayList;
    this.children = paramArrayList1;
  }

  public final Object getChild(int paramInt1, int paramInt2)
  {
    synchronized (this.lock)
    {
      AppModel localAppModel = null;
      // A negative or out-of-range group or child index gives null instead of throwing.
      if ((paramInt1 < this.children.size()) && (paramInt2 < this.children.get(paramInt1).size()) && (paramInt1 >= 0) && (paramInt2 >= 0))
        localAppModel = this.children.get(paramInt1).get(paramInt2);
      return localAppModel;
    }
  }

  public final long getChildId(int paramInt1, int paramInt2)
  {
    // The id is the child's position within its group.
    return paramInt2;
  }

  public final View getChildView(int paramInt1, int paramInt2, boolean paramBoolean, View paramView, android.view.ViewGroup paramViewGroup)
  {
    ChildViewHolder localChildViewHolder;
    if (paramView == null)
    {
      localChildViewHolder = new ChildViewHolder(this);
      paramView = this.inflater.inflate(R.layout.child_app, null);
      localChildViewHolder.icon = ((ImageView)paramView.findViewById(R.id.appIcon));
      localChildViewHolder.title = ((TextView)paramView.findViewById(R.id.appName));
      localChildViewHolder.favoriteIcon = ((ImageView)paramView.findViewById(R.id.all_appHeart));
      if (localChildViewHolder.title != null)
        localChildViewHolder.title.setSingleLine();
      if (localChildViewHolder.favoriteIcon != null)
      {
        // Rounded to the nearest pixel. For baseSize 1000 this gives a 108 px heart with 22 px
        // padding on each side.
        int heartSize = (int)(this.baseSize * this.heartSizeRatio + 0.5F);
        int heartPadding = (int)(this.baseSize * this.heartPaddingRatio + 0.5F);
        android.view.ViewGroup.LayoutParams localLayoutParams = localChildViewHolder.favoriteIcon.getLayoutParams();
        localLayoutParams.height = heartSize;
        localLayoutParams.width = heartSize;
        localChildViewHolder.favoriteIcon.setLayoutParams(localLayoutParams);
        localChildViewHolder.favoriteIcon.setPadding(heartPadding, heartPadding, heartPadding, heartPadding);
      }
      paramView.setTag(localChildViewHolder);
    }
    else
    {
      localChildViewHolder = (ChildViewHolder)paramView.getTag();
    }
    // A recycled row may now show a child of another group, so the listener takes this group.
    localChildViewHolder.favoriteListener = new FavoriteTouchListener(this, paramInt1);
    // Returns the view unchanged when there is no app at this position.
    if (getChild(paramInt1, paramInt2) == null) {return paramView;}
    if (((AppModel)getChild(paramInt1, paramInt2)).getIcon() == null)
      localChildViewHolder.icon.setImageResource(R.drawable.float_cam);
    else
      localChildViewHolder.icon.setImageBitmap(((AppModel)getChild(paramInt1, paramInt2)).getIcon());
    if (((AppModel)getChild(paramInt1, paramInt2)).getFavoriteFlag() == 0)
      localChildViewHolder.favoriteIcon.setImageResource(R.drawable.wujiaoxing);
    else
      localChildViewHolder.favoriteIcon.setImageResource(R.drawable.wujiaoxingfill);
    localChildViewHolder.favoriteIcon.setOnTouchListener(localChildViewHolder.favoriteListener);
    // A recycled heart view takes the id of the child it now shows.
    localChildViewHolder.favoriteIcon.setId(paramInt2);
    if (getChild(paramInt1, paramInt2) != null)
      localChildViewHolder.title.setText(((AppModel)getChild(paramInt1, paramInt2)).getName());
    return paramView;
  }

  public final int getChildrenCount(int paramInt)
  {
    synchronized (this.lock)
    {
      int count = 0;
      // An unknown group reports 0 children.
      if ((paramInt >= 0) && (paramInt < this.children.size()))
        count = this.children.get(paramInt).size();
      return count;
    }
  }

  public final Object getGroup(int paramInt)
  {
    GroupHeader localGroupHeader = null;
    // An out-of-range group gives null, and getGroupView then leaves the title text as it was.
    if ((paramInt >= 0) && (paramInt < this.groups.size()))
      localGroupHeader = this.groups.get(paramInt);
    return localGroupHeader;
  }

  public final int getGroupCount()
  {
    return this.groups.size();
  }

  public final long getGroupId(int paramInt)
  {
    return paramInt;
  }

  public final View getGroupView(int paramInt, boolean paramBoolean, View paramView, android.view.ViewGroup paramViewGroup)
  {
    GroupViewHolder localGroupViewHolder;
    if (paramView == null)
    {
      localGroupViewHolder = new GroupViewHolder(this);
      paramView = this.inflater.inflate(R.layout.group_app, null);
      localGroupViewHolder.title = ((TextView)paramView.findViewById(R.id.group_text));
      paramView.setTag(localGroupViewHolder);
    }
    else
    {
      localGroupViewHolder = (GroupViewHolder)paramView.getTag();
    }
    if (getGroup(paramInt) != null)
      localGroupViewHolder.title.setText(((GroupHeader)getGroup(paramInt)).getTitle());
    if (localGroupViewHolder.title != null)
    {
      // For baseSize 1000 this gives 25 px of left padding. The padding is reapplied on every
      // bind.
      int padding = (int)(this.baseSize * this.groupPaddingRatio + 0.5F);
      localGroupViewHolder.title.setPadding(padding, 0, 0, 0);
    }
    return paramView;
  }

  public final boolean hasStableIds()
  {
    return true;
  }

  public final boolean isChildSelectable(int paramInt1, int paramInt2)
  {
    return true;
  }
}
