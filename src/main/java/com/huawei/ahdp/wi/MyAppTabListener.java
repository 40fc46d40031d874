/*
 * Handles a click on the my-apps tab. It selects the matching TabHost index from the activity's VM
 * and app counts and swaps the three tab icons so only my-apps shows its selected image.
 */
package com.huawei.ahdp.wi;

import android.view.View;
import android.widget.ImageView;

import com.chinatelecom.ctworkspace.R;

class MyAppTabListener implements View.OnClickListener {
    final LocalWIActivity activity;
    final ImageView mydeskIm;
    final ImageView myappIm;
    final ImageView allappIm;

    MyAppTabListener(LocalWIActivity activity, ImageView mydeskIm, ImageView myappIm, ImageView allappIm) {
        this.activity = activity;
        this.mydeskIm = mydeskIm;
        this.myappIm = myappIm;
        this.allappIm = allappIm;
    }

    public void onClick(View view) {
        // With both VMs and apps, my-apps is index 1, and with no VMs it becomes index 0. With VMs
        // but no apps, the current tab is left unchanged.
        if ((this.activity.vmcount != 0) && (this.activity.appcount != 0))
            this.activity.mTabHost.setCurrentTab(1);
        else if (this.activity.vmcount == 0)
            this.activity.mTabHost.setCurrentTab(0);
        this.mydeskIm.setImageResource(R.drawable.tab_desktop);
        this.myappIm.setImageResource(R.drawable.tab_myapp_select);
        this.allappIm.setImageResource(R.drawable.tab_allapp);
    }
}
