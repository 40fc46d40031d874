/*
 * Keeps one server entry selected in MainActivity's list as the user scrolls. It tracks scroll
 * direction from the visible range, and when scrolling stops it picks an entry near the screen,
 * scrolls to it, stores its id through saveLastUserId and shows the masks again. While touching or
 * flinging, all three masks are hidden. Nothing happens while isListEmpty is set.
 */
package com.huawei.ahdp;

import android.view.View;
import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
    private MainActivity activity;
    /**
     * The visible range and direction persist between callbacks; scrollDirection is -1 after
     * moving toward later entries, 1 after moving toward earlier ones, and 0 only before the first
     * move.
     */
    private int previousFirstVisible;
    private int previousLastVisible;
    private int scrollDirection;
    private int selectedIndex;

    ListScrollListener(MainActivity mainActivity) {
        this.scrollDirection = 0;
        this.previousFirstVisible = 0;
        this.previousLastVisible = 0;
        this.selectedIndex = 0;
        this.activity = mainActivity;
    }

    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (!this.activity.isListEmpty) {
            int currentFirstVisible = this.activity.serverListView.getFirstVisiblePosition();
            int currentLastVisible = this.activity.serverListView.getLastVisiblePosition();
            if (absListView.getId() == this.activity.serverListView.getId()) {
                // Comparing both ends catches movement even when only one edge changed; an
                // unchanged range leaves the previous direction in place.
                if (currentFirstVisible > this.previousFirstVisible || currentLastVisible > this.previousLastVisible) {
                    this.scrollDirection = -1;
                } else if (currentFirstVisible < this.previousFirstVisible || currentLastVisible < this.previousLastVisible) {
                    this.scrollDirection = 1;
                }
                this.previousFirstVisible = currentFirstVisible;
                this.previousLastVisible = currentLastVisible;
            }
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    if (-1 == this.scrollDirection) {
                        // Example: after scrolling forward with entries 5 to 9 visible, the
                        // selection becomes 6; after scrolling back with 5 to 9 visible, it
                        // becomes 5. With direction 0, the previous selection is kept.
                        this.selectedIndex = currentLastVisible - 3;
                    } else if (1 == this.scrollDirection) {
                        this.selectedIndex = currentFirstVisible;
                    }
                    // Clamping keeps the index inside the list; a short list whose last visible
                    // position is 1 would give -2, which is raised to 0.
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                    }
                    if (this.selectedIndex >= this.activity.serverList.size()) {
                        this.selectedIndex = this.activity.serverList.size() - 1;
                    }
                    // The end masks appear only when the selection sits on the first or last
                    // entry.
                    if (this.selectedIndex == 0) {
                        this.activity.maskUp.setVisibility(View.VISIBLE);
                    }
                    if (this.selectedIndex == this.activity.serverList.size() - 1) {
                        this.activity.maskDown.setVisibility(View.VISIBLE);
                    }
                    this.activity.serverListView.setSelection(this.selectedIndex);
                    this.activity.currentUserId = this.activity.serverList.get(this.selectedIndex).id;
                    this.activity.saveLastUserId(this.activity.currentUserId);
                    this.activity.mask.setVisibility(View.VISIBLE);
                    return;
                // Touch scrolling and fling hide all masks.
                case SCROLL_STATE_TOUCH_SCROLL:
                    this.activity.maskUp.setVisibility(View.INVISIBLE);
                    this.activity.maskDown.setVisibility(View.INVISIBLE);
                    this.activity.mask.setVisibility(View.INVISIBLE);
                    return;
                case SCROLL_STATE_FLING:
                    this.activity.maskUp.setVisibility(View.INVISIBLE);
                    this.activity.maskDown.setVisibility(View.INVISIBLE);
                    this.activity.mask.setVisibility(View.INVISIBLE);
                    return;
                default:
                    return;
            }
        }
    }
}
