/*
 * Shows the service-provision text from a language-specific asset file and an agreement sentence
 * in which the product-agreement and privacy-policy phrases carry ServiceTermSpan and
 * PrivacyTermSpan. It also sets up decline and accept buttons with their own listeners. The layout
 * depends on orientation, and when onConfigurationChanged is delivered it swaps the layout and
 * rebinds everything through setupAgreementText.
 */
package com.huawei.ahdp;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.utils.AssetReader;
import com.huawei.ahdp.utils.Log;

import java.util.Locale;

public class LawActivity extends BaseActivity {
    /**
     * Computes the exclusive end of a span that starts at spanStart and covers str, clamped to the
     * length of text; if either string is null, the end equals the start. For example, start 10
     * with an 8-character term in a 15-character text gives 15 rather than 18.
     */
    private static int adjustSpanEnd(int spanStart, String str, String text) {
        int priSpanEndPos = spanStart;
        if (!(str == null || text == null)) {
            priSpanEndPos = spanStart + str.length();
            if (text.length() < priSpanEndPos) {
                priSpanEndPos = text.length();
            }
        }
        return priSpanEndPos;
    }

    /**
     * Returns -1 for "not found", else the index of the match.
     */
    private static int findIndex(String str1, String str2) {
        if (str1 != null && str1 != "" && str2 != null && str2 != "" && str1.indexOf(str2) != -1) {
            return str1.indexOf(str2);
        }
        return -1;
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    private void setupAgreementText() {
        // Only the language code is checked, so any Chinese locale reads ServiceProvisionZh.ini
        // and every other language reads ServiceProvision.ini.
        String language = Locale.getDefault().getLanguage();
        AssetReader assetReader = new AssetReader(this);
        TextView view = (TextView) findViewById(R.id.privacy_law);
        String str = "ServiceProvision.ini";
        if ("zh".equals(language)) {
            str = "ServiceProvisionZh.ini";
        }
        view.setText(new SpannableString(assetReader.readAssetFile(str)));
        TextView agreeTerms = (TextView) findViewById(R.id.signup_txt_agreeTerms);
        String wholeTerm = getString(R.string.signup_agreeTerms);
        SpannableString result = new SpannableString(wholeTerm);
        ServiceTermSpan mySpan = new ServiceTermSpan(this);
        // Span bounds come from searching the whole sentence for each phrase, so the localized
        // phrase strings must appear verbatim inside signup_agreeTerms to be styled.
        int priSpanStr = findIndex(wholeTerm, getString(R.string.signup_agreeTerms_product_agreement));
        int priSpanEndPos = adjustSpanEnd(priSpanStr, getString(R.string.signup_agreeTerms_product_agreement), wholeTerm);
        // A missing term gets no span.
        if (priSpanStr != -1) {
            // Text inserted at the start joins the span; at the end it does not.
            result.setSpan(mySpan, priSpanStr, priSpanEndPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        PrivacyTermSpan privacySpan = new PrivacyTermSpan(this);
        priSpanStr = findIndex(wholeTerm, getString(R.string.signup_agreeTerms_privacy_policy));
        priSpanEndPos = adjustSpanEnd(priSpanStr, getString(R.string.signup_agreeTerms_privacy_policy), wholeTerm);
        if (priSpanStr != -1) {
            result.setSpan(privacySpan, priSpanStr, priSpanEndPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        agreeTerms.setText(result);
        // LinkMovementMethod lets clickable spans in the text receive taps.
        agreeTerms.setMovementMethod(LinkMovementMethod.getInstance());
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.COLOR_LICENSE));
        // Both buttons share the COLOR_LICENSE text color; the decline and accept actions live in
        // LawDeclineClickListener and LawAcceptClickListener.
        cancelButton.setOnClickListener(new LawDeclineClickListener(this));
        Button agreeButton = (Button) findViewById(R.id.btn_agree);
        agreeButton.setTextColor(getResources().getColor(R.color.COLOR_LICENSE));
        agreeButton.setOnClickListener(new LawAcceptClickListener(this));
    }

    /**
     * setContentView replaces every view, so the text and listeners must be bound again
     * afterwards. Orientations other than landscape and portrait keep the current layout
     * but still rebind.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("LawActivity", "onConfigurationChanged begin. orientation=" + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_law_land);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_law_port);
        }
        setupAgreementText();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("LawActivity", "onCreate begin.");
        // Any orientation other than landscape, including an undefined one, falls back to the
        // portrait layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_law_land);
        } else {
            setContentView(R.layout.activity_law_port);
        }
        setupAgreementText();
        Log.i("LawActivity", "APP finish");
    }

    protected void onDestroy() {
        Log.i("LawActivity", "onDestroy begin.");
        super.onDestroy();
    }
}
