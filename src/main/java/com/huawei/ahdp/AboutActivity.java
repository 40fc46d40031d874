package com.huawei.ahdp;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.service.LibHDP;

public class AboutActivity extends BaseActivity {
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    protected void onCreate(Bundle savedInstanceState) {
        String versionMsg;
        float sceenwidth;
        float screenheight;
        ImageView logview;
        TextView endView;
        TextView logomsgView;
        TextView copyrightView;
        SpannableStringBuilder aboutmsg;
        LinearLayout.LayoutParams logLayout;
        TextView policyView;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_about);
        Rect outRect1 = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
        this.visible_width = (float) outRect1.width();
        this.visible_height = (float) outRect1.height();
        // sceenwidth ends up as the shorter visible side and screenheight as the longer one, so
        // sizing does not depend on rotation; for a 2160x1080 frame they are 1080 and 2160.
        if (this.visible_width > this.visible_height) {
            sceenwidth = this.visible_height;
        } else {
            sceenwidth = this.visible_width;
        }
        if (this.visible_width > this.visible_height) {
            screenheight = this.visible_width;
        } else {
            screenheight = this.visible_height;
        }
        endView = (TextView) findViewById(R.id.aboutEnd);
        versionMsg = LibHDP.getAppVersionName(this);
        String version_num = getString(R.string.aboutVersion) + ": " + versionMsg;
        String copyright = "\n" + getString(R.string.copyright_reserved);
        logview = (ImageView) findViewById(R.id.centerlogo);
        logomsgView = (TextView) findViewById(R.id.centerText1);
        copyrightView = (TextView) findViewById(R.id.centerText2);
        aboutmsg = new SpannableStringBuilder(version_num + copyright);
        // Gone, the hidden views also take no space.
        if (copyrightView != null) {
            copyrightView.setVisibility(View.GONE);
        }
        if (logomsgView != null) {
            logomsgView.setVisibility(View.GONE);
        }
        logLayout = (LinearLayout.LayoutParams) logview.getLayoutParams();
        // The logo is half the short side wide and three tenths of the long side tall, for example
        // 540 by 648 pixels on a 1080x2160 frame.
        logLayout.width = (int) (0.5f * sceenwidth);
        logLayout.height = (int) (0.3f * screenheight);
        logview.setLayoutParams(logLayout);
        policyView = (TextView) findViewById(R.id.privacypolicy);
        policyView.setTextColor(getResources().getColor(R.color.PrivacyPolicy_color));
        policyView.setOnTouchListener(new AboutTouchListener(this, policyView));
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text added at either edge stays unstyled.
        aboutmsg.setSpan(new StyleSpan(Typeface.NORMAL), 0, aboutmsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        endView.setText(aboutmsg);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // CreateHDPOptionsMenu must run first because it inflates the custom action bar and
        // assigns user_menu_text, which the next line uses.
        boolean ret = CreateHDPOptionsMenu(menu);
        this.user_menu_text.setText(R.string.about_menu);
        return ret;
    }
}
