/*
 * Receives the desktop list from the host through addDesktop and sends button presses back to the
 * activity's connectDesktop and powerDesktop, together with the page index. The pager adapter
 * reads the desktops field on every call, so replacing the list and notifying the adapter is
 * enough to redraw. The fragment must be attached to a LocalWIActivity, because every callback
 * casts the host to that class. currentVmPage is shared with the activity, which keeps the
 * selected page.
 */
package com.huawei.ahdp.wi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.utils.CirclePageIndicator;

import java.util.ArrayList;

/**
 * The desktops tab: one page for each desktop with its name and state, a connect button and a
 * restart / shut down menu. The dots below mark the current page, which is the activity's
 * currentVmPage.
 */
public class DesktopFragment extends Fragment
{
    /**
     * Never null: it starts empty, and addDesktop replaces a null list with an empty one.
     */
    private ArrayList<VmModel> desktops = new ArrayList<VmModel>();
    /**
     * 0 until addDesktop is called; while it is 0, pages keep the layout's own image size.
     */
    private int imageSize;
    /**
     * Set by the first autologon call, so an automatic connection is tried at most once per
     * fragment instance.
     */
    private boolean autologonDone;
    private ViewPager pager;
    private CirclePageIndicator indicator;

    private final PagerAdapter pagerAdapter = new PagerAdapter()
    {
        @Override
        public int getCount()
        {
            return desktops.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so changed names and states are shown instead of the pages as first built.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.desktop_page, container, false);
            VmModel desktop = desktops.get(position);
            ((TextView) page.findViewById(R.id.desk_name)).setText(desktop.getName());
            ((TextView) page.findViewById(R.id.desk_state)).setText(getString(R.string.desk_state, desktop.getState()));
            if (imageSize > 0)
            {
                ImageView image = (ImageView) page.findViewById(R.id.desk_image);
                image.getLayoutParams().width = imageSize;
                image.getLayoutParams().height = imageSize;
            }
            // The page's index is captured here; this stays in step with the list because
            // addDesktop rebuilds every page.
            page.findViewById(R.id.desk_connect).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((LocalWIActivity) getActivity()).connectDesktop(position);
                }
            });
            page.findViewById(R.id.desk_power).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showPowerMenu(position);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_desktop, container, false);
        pager = (ViewPager) view.findViewById(R.id.desk_pager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.desk_indicator);
        pager.setAdapter(pagerAdapter);
        // Starts on the activity's remembered page, so the position survives the view being
        // recreated; each later selection is written back below.
        indicator.onPageBound(pager, ((LocalWIActivity) getActivity()).currentVmPage);
        indicator.addPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                ((LocalWIActivity) getActivity()).currentVmPage = position;
            }
        });
        return view;
    }

    /**
     * Shows the desktops; size is the shorter side of the screen, a third of which the desktop
     * picture takes.
     */
    public void addDesktop(ArrayList<VmModel> vms, int size)
    {
        desktops = (vms == null) ? new ArrayList<VmModel>() : vms;
        // Example: a size of 1080 gives 360 px pictures. The value reaches every page, because
        // POSITION_NONE rebuilds all of them.
        imageSize = size / 3;
        pagerAdapter.notifyDataSetChanged();
        // The list can arrive before onCreateView, when the indicator does not exist yet; the
        // pager picks up the list when its adapter is set.
        if (indicator != null)
        {
            indicator.refreshPages();
        }
    }

    /**
     * The first time the list comes, connects at once when the user has one desktop and no apps.
     */
    public void autologon()
    {
        LocalWIActivity activity = (LocalWIActivity) getActivity();
        // Connects only with an attached activity, exactly one desktop and an app count of 0. The
        // flag is set after the check either way, so a later list never triggers a connection.
        if (!autologonDone && activity != null && desktops.size() == 1 && activity.appcount == 0)
        {
            activity.connectDesktop(0);
        }
        autologonDone = true;
    }

    private void showPowerMenu(final int position)
    {
        // which is the index into desk_power_actions and is passed to powerDesktop unchanged, so
        // the array's order decides the action.
        new AlertDialog.Builder(getActivity())
            .setItems(R.array.desk_power_actions, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    ((LocalWIActivity) getActivity()).powerDesktop(position, which);
                }
            })
            .show();
    }
}
