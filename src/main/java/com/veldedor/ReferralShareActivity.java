/*
 * Shows the user's wallet balance and referral code and lets the user share the code as plain
 * text. The share button leads to shareReferral, which builds the message and passes it through
 * createShareIntent. That method lists the apps able to receive a plain-text send, drops the
 * packages in its block list, sorts the rest by label and wraps them in a chooser. When nothing is
 * left, it falls back to a plain chooser over the original intent.
 */
package com.veldedor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.daba.users.R;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ReferralShareActivity extends BaseActivity {

    private CustomFontButton shareButton;
    private CustomFontTextView walletAmountView;
    private CustomFontTextViewTitle referralCodeView;

    private void shareReferral() {
        Intent intentShareWith = new Intent(Intent.ACTION_SEND);
        intentShareWith.setType("text/plain");
        // The text is the app name, a newline, the referral message, a space, and then the user's
        // referral code.
        String textShareApp = getResources().getString(R.string.app_name) + "\n" + getResources().getString
                (R.string
                        .msg_use_referral_code) + " " +
                userPrefs.getReferralCode();
        intentShareWith.putExtra(Intent.EXTRA_TEXT, textShareApp);
        startActivity(createShareIntent(intentShareWith,
                getResources().getString(R.string.msg_share_referral), this));
    }

    /**
     * Builds one explicit intent per accepted app. Each is a clone of originalIntent, so it keeps
     * the action, type and extras, with its package and class set to that app's activity, and the
     * chooser offers only those apps.
     */
    public static Intent createShareIntent(Intent originalIntent, String title, Context context) {

        // code to remove facebook from list
        String[] blockedAppsList = {"com.facebook.katana"};
        List<Intent> targetedShareIntents = new ArrayList<>();
        List<HashMap<String, String>> intentMetaInfo = new ArrayList<>();
        Intent chooserIntent;

        // The query intent carries only the action and MIME type, so matching depends on those two
        // values alone.
        Intent dummyIntent = new Intent(originalIntent.getAction());
        dummyIntent.setType(originalIntent.getType());

        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(dummyIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                // Entries with no activityInfo cannot be targeted and are skipped, as are the
                // packages in the block list.
                if (resolveInfo.activityInfo == null
                        || Arrays.
                        asList(blockedAppsList).
                        contains(resolveInfo.activityInfo.packageName))
                    continue;

                HashMap<String, String> info = new HashMap<>();
                info.put("packageName", resolveInfo.activityInfo.packageName);
                info.put("className", resolveInfo.activityInfo.name);
                info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(context.getPackageManager
                        ())));
                intentMetaInfo.add(info);
            }

            if (!intentMetaInfo.isEmpty()) {
                // sort by app label
                Collections.sort(intentMetaInfo, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> first, HashMap<String, String> second) {
                        // String.compareTo is case-sensitive, so labels beginning with an
                        // upper-case letter sort before those beginning with lower case. For the
                        // labels Notes, Chat and Mail, the order becomes Chat, Mail, Notes.
                        return first.get("simpleName").compareTo(second.get("simpleName"));
                    }
                });

                // create the custom intent list
                for (HashMap<String, String> metaInfo : intentMetaInfo) {
                    Intent targetedShareIntent = (Intent) originalIntent.clone();
                    targetedShareIntent.setPackage(metaInfo.get("packageName"));
                    targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));
                    targetedShareIntents.add(targetedShareIntent);
                }

                // The last sorted app becomes the chooser's main intent and is removed from the
                // list, and the remaining apps go into EXTRA_INITIAL_INTENTS. With Chat, Mail and
                // Notes, Notes is the main intent, and Chat and Mail are extra entries.
                chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1),
                        title);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                return chooserIntent;
            }
        }
        // Reached when no activity matched, or when every match was filtered out.
        return Intent.createChooser(originalIntent, title);
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void bindViews() {
        walletAmountView = this.findViewById(R.id.tvWalletAmount);
        referralCodeView = this.findViewById(R.id.tvReferralCode);
        shareButton = this.findViewById(R.id.btnShareReferral);

        AppUtils.setRoundRectBackground(this,
                findViewById(R.id.tag1));
        AppUtils.setRoundRectBackground(this, findViewById(R.id.tag2));
    }

    protected void bindListeners() {
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnShareReferral) {
            shareReferral();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_share);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_share));
        bindViews();
        bindListeners();
        // The formatted amount and the currency code are joined by a single space.
        walletAmountView.setText(apiManager.decimalFormat.format(userPrefs.getWalletAmount()) + " " +
                userPrefs
                        .getWalletCurrencyCode());
        referralCodeView.setText(userPrefs.getReferralCode());

    }
}
