/*
 * Handles a click on the my-desktop tab. It selects TabHost index 0 when the activity has VMs and
 * marks only the desktop icon as selected.
 */
package com.huawei.ahdp.wi;

import android.view.View;
import android.widget.ImageView;

import com.chinatelecom.ctworkspace.R;

class MyDeskTabListener implements View.OnClickListener {
    final LocalWIActivity activity;
    final ImageView mydeskIm;
    final ImageView myappIm;
    final ImageView allappIm;

    MyDeskTabListener(LocalWIActivity activity, ImageView mydeskIm, ImageView myappIm, ImageView allappIm) {
        this.activity = activity;
        this.mydeskIm = mydeskIm;
        this.myappIm = myappIm;
        this.allappIm = allappIm;
    }

    public void onClick(View view) {
        // Both branches select index 0, so the desktop tab is shown whenever vmcount is nonzero.
        // With no VMs the current tab stays, yet the icons still switch.
        if ((this.activity.vmcount != 0) && (this.activity.appcount != 0))
            this.activity.mTabHost.setCurrentTab(0);
        else if (this.activity.vmcount != 0)
            this.activity.mTabHost.setCurrentTab(0);
        this.mydeskIm.setImageResource(R.drawable.tab_desktop_select);
        this.myappIm.setImageResource(R.drawable.tab_myapp);
        this.allappIm.setImageResource(R.drawable.tab_allapp);
    }
}
