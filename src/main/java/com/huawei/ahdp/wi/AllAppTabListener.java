/*
 * Handles a click on the all-apps tab. It picks which TabHost index to show from the activity's VM
 * and app counts, then swaps the three tab icons so that only the all-apps icon shows its selected
 * image.
 */
package com.huawei.ahdp.wi;

import android.view.View;
import android.widget.ImageView;

import com.chinatelecom.ctworkspace.R;

class AllAppTabListener implements View.OnClickListener {
    final LocalWIActivity activity;
    final ImageView mydeskIm;
    final ImageView myappIm;
    final ImageView allappIm;

    AllAppTabListener(LocalWIActivity activity, ImageView mydeskIm, ImageView myappIm, ImageView allappIm) {
        this.activity = activity;
        this.mydeskIm = mydeskIm;
        this.myappIm = myappIm;
        this.allappIm = allappIm;
    }

    public void onClick(View view) {
        // With both VMs and apps, all-apps sits at index 2, and with no VMs it sits at index 1.
        // With VMs but no apps, the current tab is left unchanged.
        if ((this.activity.vmcount != 0) && (this.activity.appcount != 0))
            this.activity.mTabHost.setCurrentTab(2);
        else if (this.activity.vmcount == 0)
            this.activity.mTabHost.setCurrentTab(1);
        this.mydeskIm.setImageResource(R.drawable.tab_desktop);
        this.myappIm.setImageResource(R.drawable.tab_myapp);
        this.allappIm.setImageResource(R.drawable.tab_allapp_select);
    }
}
