/*
 * Cursor adapter for a server list whose rows are sized as fractions of a base width and height;
 * tapping a row's arrow area reveals edit, copy and delete buttons. checkedStates maps each
 * position to its selected state, and clickedPosition holds the last picked row. The row listeners
 * and setSelectServer post Messages to the static handler, with arg1 set to clickedPosition and
 * what set to 1 edit, 2 copy, 3 delete or 4 select. setBaseSize must be called before rows are
 * drawn, or every size comes out 0, and setHandler must be called before any message is sent.
 */
package com.huawei.ahdp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class UserListAdapter extends SimpleCursorAdapter
{
	/**
	 * Shared by all instances and by the listener classes; it stays null until setHandler runs.
	 */
	static Handler handler = null;
	/**
	 * Height ratios multiply baseHeight and width ratios multiply baseWidth; with baseHeight 1280,
	 * 0.09375 gives a 120 px cell.
	 */
	private float cellHeightRatio = 0.09375f;
	private float rightHeightRatio = 0.0938f;
	private float topMarginRatio = 0.0083f;
	private float text1SizeRatio = 0.0458f;
	/**
	 * Replaced on every getView call according to the default locale's language.
	 */
	private float buttonTextSizeRatio = 0.0000f;
	private float text2SizeRatio = 0.025f;
	private float buttonWidthRatio = 0.18f;
	private float arrowWidthRatio = 0.1f;
	private float baseWidth;
	private float baseHeight;

	private Context context;
	private int layoutId;
	private RowViewHolder holder = null;
	/**
	 * Starts at 0, so before any click the messages carry row 0.
	 */
	int clickedPosition = 0;
	Map<Integer, Boolean> checkedStates = null;
	/**
	 * A value of -1 means no row; RowClickListener compares these two values to detect a click on
	 * a different row.
	 */
	int lastClickedId = -1;
	int previousClickedId = -1;

	private ViewBinder viewBinder = new ServerUserViewBinder(this);

	@SuppressLint("UseSparseArrays")
	public UserListAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, R.layout.userlist_list, cursor, from, to);
		this.context = context;
		this.layoutId = R.layout.userlist_list;
		checkedStates = new HashMap<Integer, Boolean>();
		// Positions 0 to count-1 of the initial cursor start unselected; every position that is
		// later shown needs an entry here.
		if (cursor != null && cursor.getCount() != 0) {
			for (int position = 0; position < cursor.getCount(); position++) {
				checkedStates.put(position, false);
			}
		}

		setViewBinder(viewBinder);
	}

	public static void setHandler(Handler passhandler) {
		handler = passhandler;
	}

	public void clearSelection() {
		previousClickedId = -1;
		lastClickedId = -1;
		if (checkedStates != null) {
			// Resets keys 0 to size-1, which covers the positions entered by the constructor.
			for (int i = 0; i < checkedStates.size(); i++) {
				checkedStates.put(i, false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Marks the row at position as the one picked, which the row buttons and setSelectServer act
	 * on.
	 */
	public void setSelect(int position) {
		clickedPosition = position;
	}

	/**
	 * Posts what=4 with the picked row in arg1, so the list returns that server.
	 */
	public void setSelectServer() {
		Message mg = new Message();
		mg.arg1 = clickedPosition;
		mg.what = 4;
		handler.sendMessage(mg);
	}

	/**
	 * Sets the reference size in pixels for all ratios; for example, width 720 gives title text of
	 * 0.0458 × 720 ≈ 33 px.
	 */
	public void setBaseSize(float baseWidth, float baseHeight) {
		this.baseHeight = baseHeight;
		this.baseWidth  = baseWidth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// At width 720, German button text is 28.8 px and the default is about 33 px.
		String lang = Locale.getDefault().getLanguage();
		if("fr".equals(lang)) {
			buttonTextSizeRatio = 0.0330f;
		} else if("es".equals(lang)) {
			buttonTextSizeRatio = 0.0380f;
		} else if("de".equals(lang)) {
			buttonTextSizeRatio = 0.0400f;
		} else {
			buttonTextSizeRatio = 0.0458f;
		}
		if (context != null) {
			// New rows are inflated and their child views cached in a RowViewHolder tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(context.getApplicationContext()).inflate(layoutId, null);
				holder = new RowViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.user_list_text1);
				holder.subtitleView = (TextView) convertView.findViewById(R.id.user_list_text2);
				holder.textContainer = (RelativeLayout) convertView.findViewById(R.id.user_list_text);
				holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.user_list_right);
				convertView.findViewById(R.id.list_right_arraw);
				holder.arrowContainer = (RelativeLayout) convertView.findViewById(R.id.relative_right_arrow);
				holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
				holder.copyButton = (Button) convertView.findViewById(R.id.btnCopy);
				holder.deleteButton = (Button) convertView.findViewById(R.id.btnDelete);
				convertView.setTag(holder);
			} else {
				holder = (RowViewHolder) convertView.getTag();
			}
			if (holder.titleView != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
				// For example, 0.0083 × 1280 = 10.6, which truncates to a 10 px margin.
				params.topMargin = (int) (topMarginRatio * baseHeight);
				holder.titleView.setLayoutParams(params);

				float titleTextSize = text1SizeRatio * baseWidth;
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
				holder.titleView.setTextColor(Color.parseColor("#050505"));
			}

			if (holder.subtitleView != null) {
				ViewGroup.LayoutParams params = holder.subtitleView.getLayoutParams();
				holder.subtitleView.setLayoutParams(params);

				float subTitleTextSize = text2SizeRatio * baseWidth;
				holder.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize);
				holder.subtitleView.setTextColor(Color.parseColor("#080808"));
			}

			if (holder.textContainer != null) {
				ViewGroup.LayoutParams params = holder.textContainer.getLayoutParams();
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				// An unselected row's text area wraps its width at cell height; a selected row
				// narrows it further below.
				params.height = (int) (baseHeight * (cellHeightRatio));
				holder.textContainer.setLayoutParams(params);
			}

			if (holder.rightContainer != null) {
				ViewGroup.LayoutParams params = holder.rightContainer.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = (int) (baseHeight * (rightHeightRatio));
				holder.rightContainer.setLayoutParams(params);
			}

			if (holder.arrowContainer != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.arrowContainer.getLayoutParams();
				params.width = (int) (baseWidth * (arrowWidthRatio));
				params.height = (int) (baseHeight * (arrowWidthRatio));
				holder.arrowContainer.setLayoutParams(params);
				// The row position is stored as the arrow area's view id, and RowClickListener
				// reads it back as the clicked position.
				holder.arrowContainer.setId(position);
				holder.arrowContainer.setOnClickListener(new RowClickListener(this));
			}

			if (holder.editButton != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.editButton.getLayoutParams();
				params.width = (int) (baseWidth * (buttonWidthRatio));
				params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				holder.editButton.setLayoutParams(params);

				float editTextSize = buttonTextSizeRatio * baseWidth;
				holder.editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
				// These listeners send clickedPosition rather than this row's position, so they
				// act on the last clicked row.
				holder.editButton.setOnClickListener(new EditClickListener(this));
			}

			if (holder.copyButton != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.copyButton.getLayoutParams();
				params.width = (int) (baseWidth * (buttonWidthRatio));
				params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				holder.copyButton.setLayoutParams(params);

				float copyTextSize = buttonTextSizeRatio * baseWidth;
				holder.copyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, copyTextSize);
				holder.copyButton.setOnClickListener(new CopyClickListener(this));
			}

			if (holder.deleteButton != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.deleteButton.getLayoutParams();
				params.width = (int) (baseWidth * (buttonWidthRatio));
				params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				holder.deleteButton.setLayoutParams(params);

				float deleteTextSize = buttonTextSizeRatio * baseWidth;
				holder.deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deleteTextSize);
				holder.deleteButton.setOnClickListener(new DeleteClickListener(this));
			}

			// A selected row shows its buttons and gives the text area 1 − 3×0.18 − 0.1 − 0.08 =
			// 0.28 of baseWidth, about 201 px at 720.
			if (checkedStates.get(position)) {
				holder.editButton.setVisibility(View.VISIBLE);
				holder.copyButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = holder.textContainer.getLayoutParams();
				params.width = (int) (baseWidth * (1 - buttonWidthRatio * 3 - arrowWidthRatio - 0.08));
				params.height = (int) (baseHeight * (cellHeightRatio));
				holder.textContainer.setLayoutParams(params);
			} else {
				holder.editButton.setVisibility(View.INVISIBLE);
				holder.copyButton.setVisibility(View.INVISIBLE);
				holder.deleteButton.setVisibility(View.INVISIBLE);
			}

		}
		// CursorAdapter reuses the prepared convertView and binds the cursor row through
		// ServerUserViewBinder, so the sizes set above stay in place.
		return super.getView(position, convertView, parent);
	}
}
