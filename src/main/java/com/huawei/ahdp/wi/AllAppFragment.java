/*
 * Shows apps either as a flat list or, when any app has a category, as a grouped expandable list,
 * and filters both as the user types in the search box. setAllApp stores the apps and builds the
 * flat adapter; for categorised apps it also groups them with listToMap and mapToExpandList and
 * swaps the visible list. Each keystroke rebuilds appSearchList for the flat list and, through
 * filterSearchList, listToMap and mapToExpandSearchList, the grouped search lists, before
 * expandSearchGroups opens matching groups. Views exist only after onCreateView, so until then
 * setAllApp just stores lists, and onResume reapplies them. Clicks and favorite taps go to the
 * allAppListener.
 */
package com.huawei.ahdp.wi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.permission.DeviceUtils;
import com.huawei.ahdp.utils.PinnedHeaderExpandableListView;
import com.huawei.ahdp.utils.GroupHeader;
import com.huawei.ahdp.utils.AppExpandableListAdapter;
import com.huawei.ahdp.utils.FavoriteExpandListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AllAppFragment  extends Fragment implements OnChildClickListener, OnGroupClickListener, FavoriteExpandListener, AllAppListAdapter.allAppListListener {

	Context context = null;
	/**
	 * Shorter side of the visible display frame in pixels, set in initLayout; every size below
	 * multiplies it by a ratio field.
	 */
	int visible_width;
	AllAppFragment.allAppListener listener = null;

	ListView listView = null;
	/**
	 * Ratios of visible_width, rounded to the nearest pixel by adding 0.5 before truncation. With
	 * visible_width 1080, this divider ratio gives 1080 * 0.0167 = 18.036, plus 0.5 truncated to
	 * 18 px.
	 */
	float listViewDividerHeight = 0.0167f;
	float listViewPaddingButton = 0.025f;
	LinearLayout rootLayout = null;
	float allAppLayoutPadding = 0.067f;
	RelativeLayout searchLayout = null;
	float serrchLayoutPadding = 0.0167f;
	ImageView searchIcon = null;
	float searchIconSize = 0.04f;
	EditText searchEdit = null;
	float searchEditSize = 0.04f;
	float searchFontSize = 0.033f;
	View internalView = null;
	float internalViewSize = 0.033f;
	View searchunderline = null;
	float searchunderlineSize = 0.0167f;

	AllAppListAdapter adapter = null;
	/**
	 * appInfoList is the full list given to setAllApp. appSearchList is what the flat adapter
	 * currently shows and what click and favorite positions index into; it is replaced on each
	 * keystroke.
	 */
	ArrayList<AppModel> appInfoList = null;
	ArrayList<AppModel> appSearchList = null;
	ArrayList<Bitmap> appIconList = new ArrayList<Bitmap>();
	/**
	 * Text of the search box at its last change; filterSearchList and the watcher match against
	 * it.
	 */
	String lastFilter = null;
	public static interface allAppListener {
		public void OnItemClick(int type, AppModel appModel);
		public void onFavorite(View view, int position, AppModel appModel);
	}

	//==========================================================
	TextView noinfo = null;
	View thisView = null;
	/**
	 * Remembers a ShowNoInfo or HideNoInfo call made before the view exists; onCreateView applies
	 * it.
	 */
	boolean shownoinfo = false;

	//==========================================================
	PinnedHeaderExpandableListView expandableListView = null;
	AppExpandableListAdapter expandListAdapter = null;
	/**
	 * Set to appInfoList only when setAllApp finds categorised apps; the search path skips
	 * grouping while it is null.
	 */
	ArrayList<AppModel> appExpandInfoList = null;
	/**
	 * Group headers and app lists are kept at matching indexes: the header at index n titles the
	 * apps at index n. The Search pair holds the same layout for filtered results.
	 */
	private ArrayList<GroupHeader> groupExpandList = new ArrayList<GroupHeader>();
	private ArrayList<List<AppModel>> appExpandList = new ArrayList<List<AppModel>>();
	List<AppModel> appExpandFilterSearchList = null;
	ArrayList<GroupHeader> groupExpandSearchList = new ArrayList<GroupHeader>();
	ArrayList<List<AppModel>> appExpandSearchList = new ArrayList<List<AppModel>>();

	/**
	 * Requires appExpandInfoList to be non-null. Every app is matched against lastFilter on pinyin
	 * and name; apps with a category also match on the category name, both raw and passed through
	 * escapeNonAscii.
	 */
	final void filterSearchList() {
		appExpandFilterSearchList = new ArrayList<AppModel>();
		for (AppModel appModel : appExpandInfoList) {
			if (appModel.getAppCgyName()!=null) {
				if (DeviceUtils.containsIgnoreCase(lastFilter, appModel.getHanYuPinYin()) ||
						DeviceUtils.containsIgnoreCase(lastFilter, appModel.getName()) ||
						DeviceUtils.containsIgnoreCase(lastFilter, DeviceUtils.escapeNonAscii(appModel.getAppCgyName())) ||
						DeviceUtils.containsIgnoreCase(lastFilter, appModel.getAppCgyName())) {
					appExpandFilterSearchList.add(appModel);
				}
			} else {
				if (DeviceUtils.containsIgnoreCase(lastFilter, appModel.getHanYuPinYin()) ||
						DeviceUtils.containsIgnoreCase(lastFilter, appModel.getName())) {
					appExpandFilterSearchList.add(appModel);
				}
			}
		}
	}

	private void initLayout() {
		Rect rect = new Rect();
		Activity activity = getActivity();
		// The visible frame is the part of the window not covered by system decoration, and taking
		// its shorter side makes sizes follow that side whatever the orientation, for example 1080
		// for a 1080 by 2160 frame.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		if (rect.width() > rect.height()) {
			visible_width = rect.height();
		} else {
			visible_width = rect.width();
		}

		if (rootLayout != null) {
			// With visible_width 1080: 1080 * 0.067 = 72.36, plus 0.5 truncated to 72 px on each
			// side.
			int padding = (int) (visible_width * allAppLayoutPadding + 0.5f);
			rootLayout.setPadding(padding, padding, padding, padding);
		}
		if (searchLayout != null) {
			int padding = (int) (visible_width * serrchLayoutPadding + 0.5f);
			searchLayout.setPadding(padding, padding, padding, padding);
		}
		if (searchIcon != null) {
			int size = (int) (visible_width * searchIconSize + 0.5f);
			ViewGroup.LayoutParams layoutParams = searchIcon.getLayoutParams();
			layoutParams.height = size;
			layoutParams.width = size;
			searchIcon.setLayoutParams(layoutParams);
		}
		if (searchEdit != null) {
			int height = (int) (visible_width * searchEditSize + 0.5f);
			int fontSize = (int) (visible_width * searchFontSize + 0.5f);
			ViewGroup.LayoutParams layoutParams = searchEdit.getLayoutParams();
			layoutParams.height = height;
			searchEdit.setLayoutParams(layoutParams);
			searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			searchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                	lastFilter = text.toString();
                	// A new list is built on every keystroke, so click and favorite positions
                	// refer to the same list the flat adapter was just given.
                	appSearchList = new ArrayList<AppModel>();

                	if (appInfoList != null) {
                		for (AppModel appModel : appInfoList) {
                			if (DeviceUtils.containsIgnoreCase(lastFilter, appModel.getHanYuPinYin()) ||
									DeviceUtils.containsIgnoreCase(lastFilter, appModel.getName())) {
                				appSearchList.add(appModel);
                			}
                		}
                		if (adapter != null) {
                			adapter.setIconList(appSearchList);
                			adapter.notifyDataSetChanged();
                		}

						// The grouped results are rebuilt only when grouping is active. setData
						// hands the adapter the two search lists that mapToExpandSearchList
						// refills in place.
						if (appExpandInfoList != null) {
							filterSearchList();
							LinkedHashMap<String, List<AppModel>> searchMap = listToMap(appExpandFilterSearchList);
							if (searchMap != null) {
								mapToExpandSearchList(searchMap);

								if (expandListAdapter != null) {
									expandListAdapter.setData(groupExpandSearchList, appExpandSearchList);
									expandListAdapter.notifyDataSetChanged();
								}
							}
							// Runs after the search lists are refilled, since it reads
							// groupExpandSearchList and appExpandSearchList by position.
							expandSearchGroups(lastFilter);
						}

                	}
                }
            });
		}
		if (internalView != null) {
			int height = (int) (visible_width * internalViewSize + 0.5f);
			ViewGroup.LayoutParams layoutParams = internalView.getLayoutParams();
			layoutParams.height = height;
			internalView.setLayoutParams(layoutParams);
		}
		if (searchunderline != null) {
			int height = (int) (visible_width * searchunderlineSize + 0.5f);
			ViewGroup.LayoutParams layoutParams = searchunderline.getLayoutParams();
			layoutParams.height = height;
			searchunderline.setLayoutParams(layoutParams);
		}

		if (listView != null) {
			int height = (int) (visible_width * listViewDividerHeight + 0.5f);
			int padding = (int) (visible_width * listViewPaddingButton + 0.5f);
			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			// Only the bottom padding is set; the layout params are reapplied unchanged.
			listView.setPadding(0, 0, 0, padding);
			listView.setLayoutParams(layoutParams);
			listView.setDividerHeight(height); //Set Divider
		}
	}

    /**
     * True at the first app with a non-null category; an empty list gives false.
     */
    private boolean isAppExpandGroup(ArrayList<AppModel> appInfoList) {
        boolean isGroup = false;
        for (AppModel model : appInfoList) {
            if (model.getAppCgyName()!=null) {
                isGroup = true;
                break;
            }
        }
        return isGroup;
    }

	/**
	 * An empty filter first collapses every group. Then any group whose name does not match in
	 * both raw and escaped form is expanded when one of its apps matches on pinyin or name.
	 */
	final void expandSearchGroups(String filter) {
		if (expandableListView != null) {

			if (filter != null && (filter.equals(""))) {
				for(int groupPosition = 0; groupPosition < expandableListView.getCount(); groupPosition++) {
					expandableListView.collapseGroup(groupPosition);
				}
			}
			if (filter != null) {
				for(int groupPosition = 0; groupPosition < groupExpandSearchList.size(); groupPosition++) {
					if (groupExpandSearchList.get(groupPosition) != null) {
						if (!DeviceUtils.containsIgnoreCase(filter, DeviceUtils.escapeNonAscii(groupExpandSearchList.get(groupPosition).getTitle())) || !DeviceUtils.containsIgnoreCase(filter, groupExpandSearchList.get(groupPosition).getTitle())) {
							// appExpandSearchList has an entry at every position of
							// groupExpandSearchList, because mapToExpandSearchList appends to both
							// together.
							for (AppModel appModel: appExpandSearchList.get(groupPosition)) {
								if (DeviceUtils.containsIgnoreCase(filter, appModel.getHanYuPinYin()) || DeviceUtils.containsIgnoreCase(filter, appModel.getName())) {
									expandableListView.expandGroup(groupPosition);
								}
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Groups apps by category name plus group id, in first-seen order; a null input returns null.
	 * Apps without a category share one list under the default_group string, which stays at the
	 * position of its first insertion because LinkedHashMap keeps order on re-put. Example: A(X,
	 * 1), B(no category), C(X, 2) and D(X, 1) give {"X|1": [A, D], default: [B], "X|2": [C]}.
	 */
	final LinkedHashMap<String, List<AppModel>> listToMap(List<AppModel> appInfoArray) {
		LinkedHashMap<String, List<AppModel>> linkedHashMap = new LinkedHashMap<String, List<AppModel>>();
		if (appInfoArray == null) {
			linkedHashMap = null;
		} else {

			List<AppModel> listinMap = null;
			listinMap = new ArrayList<AppModel>();

			String cate = null;
			String keyGroup = null;
			int applistSize = appInfoArray.size();
			for (int i = 0; i < applistSize; i++) {
				AppModel appInfo = appInfoArray.get(i);
				cate = appInfo.getAppCgyName();
				// The key pairs category with group id, so one category name under two group ids
				// makes two groups. The key is unused when cate is null.
				keyGroup = cate + "|" + appInfo.getAppGroupId();
				if (cate != null) {
					if (linkedHashMap.containsKey(keyGroup)) {
						linkedHashMap.get(keyGroup).add(appInfo);
					} else {
						List<AppModel> newList = new ArrayList<AppModel>();
						newList.add(appInfo);
						linkedHashMap.put(keyGroup, newList);
					}
				} else {
					listinMap.add(appInfo);
					linkedHashMap.put(getString(R.string.default_group), listinMap);
				}
			}
		}
        return linkedHashMap;
    }

	/**
	 * Fills groupExpandList and appExpandList in place from a listToMap result. The default group
	 * goes first wherever it sat in the map, then each other key follows in map order with its
	 * title cut at the first "|". The default entry is removed from the caller's map. With the
	 * listToMap example, the titles are [default, X, X] and the app lists [[B], [A, D], [C]].
	 */
	private void mapToExpandList(LinkedHashMap<String, List<AppModel>> linkedMap) {
		if (linkedMap != null) {

			if (groupExpandList != null) {
				groupExpandList.clear();
			}
			if (appExpandList != null) {
				appExpandList.clear();
			}
			for (String key : linkedMap.keySet()) {
				if (key.equals(getString(R.string.default_group))) {
					GroupHeader groupHeader = new GroupHeader();
					groupHeader.setTitle(key);
					groupExpandList.add(groupHeader);
					appExpandList.add(linkedMap.get(key));
				}
			}
			linkedMap.remove(getString(R.string.default_group));

			int i = 0;
			String cate = null;
			for (String key : linkedMap.keySet()) {
				i = key.indexOf("|");
				// When "|" is at index 0, as for an empty category, cate is not reassigned and the
				// title repeats the previous key's title, or null for the first key.
				if (i > 0) {
					cate = key.substring(0, i);
				}
				GroupHeader groupHeader = new GroupHeader();
				groupHeader.setTitle(cate);
				groupExpandList.add(groupHeader);

				appExpandList.add(linkedMap.get(key));
			}

		}
    }

	/**
	 * Same grouping as mapToExpandList, but into the search lists that the watcher hands to the
	 * expandable adapter through setData.
	 */
	final void mapToExpandSearchList(LinkedHashMap<String, List<AppModel>> linkedMap) {
		if (linkedMap != null) {

			if (groupExpandSearchList != null) {
				groupExpandSearchList.clear();
			}
			if (appExpandSearchList != null) {
				appExpandSearchList.clear();
			}
			for (String key : linkedMap.keySet()) {
				if (key.equals(getString(R.string.default_group))) {
					GroupHeader groupHeader = new GroupHeader();
					groupHeader.setTitle(key);
					groupExpandSearchList.add(groupHeader);
					appExpandSearchList.add(linkedMap.get(key));
				}
			}
			linkedMap.remove(getString(R.string.default_group));

			int i = 0;
			String cate = null;
			for (String key : linkedMap.keySet()) {
				i = key.indexOf("|");
				if (i > 0) {
					cate = key.substring(0, i);
				}
				GroupHeader groupHeader = new GroupHeader();
				groupHeader.setTitle(cate);
				groupExpandSearchList.add(groupHeader);

				appExpandSearchList.add(linkedMap.get(key));
			}

		}
    }
	//==========================================================

	public void HideNoInfo() {
		// Looks the label up again on each call; with no view yet, the request is stored in
		// shownoinfo for onCreateView.
		if (thisView != null) {
			noinfo = (TextView) thisView.findViewById(R.id.noapp_text);
			if (noinfo != null) {
				noinfo.setVisibility(View.INVISIBLE);
			}
		} else {
			shownoinfo = false;
		}
	}
	public void ShowNoInfo() {
		if (thisView != null) {
			noinfo = (TextView) thisView.findViewById(R.id.noapp_text);
			if (noinfo != null) {
				noinfo.setVisibility(View.VISIBLE);
			}
		} else {
			shownoinfo = true;
		}
	}

	/**
	 * Takes the app from the lists the adapter shows (the search results while a search is shown);
	 * positions outside them are ignored. Returning false leaves the list view's own click
	 * handling in place.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		AppModel appModel = (AppModel) expandListAdapter.getChild(groupPosition, childPosition);
		if (appModel != null){
			if (listener != null) {
				listener.OnItemClick(0, appModel);
			}
		}
		return false;
	}
	//==========================================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_allapp, null);
		// Assigned before ShowNoInfo and HideNoInfo so they update the new view instead of only
		// setting the flag.
		thisView = view;

		if (shownoinfo) {
			ShowNoInfo();
		} else {
			HideNoInfo();
		}

		context = view.getContext();
		if(view != null) {
			listView = (ListView) view.findViewById(R.id.allApplist);
			rootLayout = (LinearLayout) view.findViewById(R.id.allAppLayout);
			searchLayout = (RelativeLayout) view.findViewById(R.id.searchLayout);
			searchIcon = (ImageView) view.findViewById(R.id.searchIcon);
			searchEdit = (EditText) view.findViewById(R.id.serchEdit);
			internalView = view.findViewById(R.id.internalView);
			searchunderline = view.findViewById(R.id.searchunderline);

			expandableListView = (PinnedHeaderExpandableListView)
					view.findViewById(R.id.expandablelist);
		}
		// Runs after the views are found, since it sizes only the ones that are non-null.
		initLayout();
		//==========================================================
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position past appSearchList reports a null app; with no search list, nothing
				// is reported.
				if (listener == null) {
					return;
				}
				if (appSearchList != null) {
					if (appSearchList.size() > position) {
						AppModel appModel = appSearchList.get(position);
						if (appModel != null){
							listener.OnItemClick(0, appModel);
						}
					} else {
						listener.OnItemClick(0, null);
					}
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onExpandFavorite(View v, int itemPosition, AppModel appModel) {
		if (listener != null) {
			if (appModel != null) {
				listener.onFavorite(v, itemPosition, appModel);
			}
		}
	}

	@Override
	public void onFavorite(View v, int itemPosition) {
		if (listener != null) {
			if (appSearchList != null) {
				if (appSearchList.size() > itemPosition) {
					listener.onFavorite(v, itemPosition, appSearchList.get(itemPosition));
				} else {
					// Unlike onExpandFavorite, which drops a null app, this still calls the
					// listener with null when the position is outside appSearchList or no list
					// exists.
					listener.onFavorite(v, itemPosition, null);
				}
			} else {
				listener.onFavorite(v, itemPosition, null);
			}
		}

	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning false lets the list view expand or collapse the group itself.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (searchEdit != null) {
			// setText runs the watcher added in initLayout, which replaces appSearchList with the
			// matches for the empty text before the check below reads it.
			searchEdit.setText("");
			searchEdit.clearFocus();
		}

		// A non-empty appSearchList is preferred; otherwise the full list is used, and if that is
		// null, setAllApp and setAllAppIcon do nothing.
		if (appSearchList != null && appSearchList.size() != 0) {
			setAllApp(appSearchList);
			setAllAppIcon(appSearchList);
		} else {
			setAllApp(appInfoList);
			setAllAppIcon(appInfoList);
		}

	}

	public void setListener(AllAppFragment.allAppListener listener) {
		this.listener = listener;
	}
	/**
	 * A null list is ignored. Before onCreateView sets context, only the lists are stored; after
	 * that, every call builds a new flat adapter, and appSearchList starts as the same list object
	 * as appInfoList.
	 */
	public void setAllApp(ArrayList<AppModel> appList){
		if (appList == null){
			return;
		}
		this.appInfoList = appList;
		this.appSearchList = appList;
		if (context != null) {
			adapter = new AllAppListAdapter(context, appList);
			adapter.setListener(this);
			adapter.setVisibleSize(visible_width);

			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			if (expandableListView != null) {
				expandableListView.setVisibility(View.INVISIBLE);
			}
			listView.setVisibility(View.VISIBLE);

            // With any categorised app the flat list is hidden and the grouped list shown.
            // Otherwise the grouped list stays hidden and the flat list shown.
            if (isAppExpandGroup(appInfoList)) { //App has App Group
                listView.setVisibility(View.INVISIBLE);

				//==================================================================
				appExpandInfoList = appInfoList;
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				LinkedHashMap<String, List<AppModel>> linkedHashMap = listToMap(appExpandInfoList);
				// The expandable adapter gets the full display width from getWidth, while
				// setBaseSize gets visible_width.
				int width = display.getWidth();
				mapToExpandList(linkedHashMap);

				expandListAdapter = new AppExpandableListAdapter(context, groupExpandList, appExpandList, width);
				expandListAdapter.setListener(this);
				expandListAdapter.setBaseSize(visible_width);
				expandableListView.setAdapter(expandListAdapter);

				expandListAdapter.notifyDataSetChanged();
				expandableListView.setOnChildClickListener(this);
				expandableListView.setOnGroupClickListener(this);

				expandableListView.setVisibility(View.VISIBLE);
            }
		}
	}
	/**
	 * Acts only once setAllApp has built an adapter; it replaces the adapter's icon list and
	 * attaches the adapter to listView again.
	 */
	public void setAllAppIcon(ArrayList<AppModel> appList) {
		if (appList != null && adapter != null) {
			adapter.setIconList(appList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	public void setOneApp(AppModel app) {
	}
}
