/*
 * Displays either the user agreement or the privacy policy, read from asset files chosen by the
 * service_term_type extra and by language, and titles the action bar with the matching phrase.
 */
package com.huawei.ahdp;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.utils.AssetReader;
import com.huawei.ahdp.utils.Log;

import java.util.Locale;

public class PolicyActivity extends BaseActivity {
    private int serviceTermType;

    public PolicyActivity() {
        this.serviceTermType = 0;
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    protected void onCreate(Bundle savedInstanceState) {
        String language;
        String str;
        super.onCreate(savedInstanceState);
        try {
            // A missing extras bundle makes getExtras return null and throw here; the exception is
            // logged and the type stays 0, which shows the user agreement. Any value other than 0,
            // such as the 1 sent from the about screen, selects the privacy policy.
            this.serviceTermType = getIntent().getExtras().getInt("service_term_type");
        } catch (Exception e) {
            Log.w("PolicyActivity", "Get intent exception: " + e.getMessage());
        }
        setContentView(R.layout.activity_policy);
        TextView view = (TextView) findViewById(R.id.privacy_policy);
        language = Locale.getDefault().getLanguage();
        AssetReader assetReader = new AssetReader(this);
        // Only a language code of zh picks the Zh asset files.
        if ("zh".equals(language)) {
            str = this.serviceTermType == 0 ? assetReader.readAssetFile("UserAgreementZh.ini") : assetReader.readAssetFile("PrivacyPolicyZh.ini");
        } else {
            str = this.serviceTermType == 0 ? assetReader.readAssetFile("UserAgreement.ini") : assetReader.readAssetFile("PrivacyPolicy.ini");
        }
        view.setText(str);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The title must be set after CreateHDPOptionsMenu, which assigns user_menu_text.
        boolean ret = CreateHDPOptionsMenu(menu);
        String wholeTerm_agreement = getString(R.string.signup_agreeTerms_product_agreement);
        String wholeTerm_privacy = getString(R.string.signup_agreeTerms_privacy_policy);
        if (this.serviceTermType == 0) {
            this.user_menu_text.setText(wholeTerm_agreement);
        } else {
            this.user_menu_text.setText(wholeTerm_privacy);
        }
        return ret;
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
