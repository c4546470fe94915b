/*
 * Shows a help screen with links to the terms and the privacy policy, plus rows for calling or
 * mailing support. onCreate sets the layout and the title, then initViews finds the views and
 * builds the links from URLs held in userPrefs. setListeners then routes row taps to onClick. That
 * method dials the stored phone number or calls sendEmailToAdmin.
 */
package com.veldedor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.utils.AppUtils;

public class HelpActivity extends BaseActivity {

    private CustomFontTextView termsText, policyText;
    private LinearLayout callLayout, mailLayout;

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void initViews() {
        callLayout = findViewById(R.id.llCall);
        mailLayout = findViewById(R.id.llMail);

        termsText = findViewById(R.id.tvTandC);
        policyText = findViewById(R.id.tvPolicy);

        // Wraps the localized label in an HTML anchor that points at the stored URL; fromHtml
        // turns it into a span that can be tapped.
        termsText.setText(AppUtils.fromHtml("<a href=\"" + userPrefs.getTermsAndConditionUrl() + "\">"
                + this.getResources().getString(R.string.text_t_and_c)
                + "</a>"));
        // Without LinkMovementMethod, the anchor span shows as styled text but does not respond to
        // taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        policyText.setText(AppUtils.fromHtml("<a href=\"" + userPrefs.getPolicyUrl() + "\">"
                + this.getResources().getString(R.string.text_policy)
                + "</a>"));
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * ACTION_DIAL opens the dialer with the stored number filled in; the user still has to place
     * the call.
     */
    public void dialSupport() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + userPrefs.getContactPhone()));
        startActivity(callIntent);
    }

    protected void setListeners() {
        callLayout.setOnClickListener(this);
        mailLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCall:
                dialSupport();
                break;
            case R.id.llMail:
                sendEmailToAdmin();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_help));
        // initViews has to run first, because setListeners attaches to the layouts that initViews
        // finds.
        initViews();
        setListeners();
    }
}
