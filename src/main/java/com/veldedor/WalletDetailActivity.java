/*
 * Shows one wallet transaction received as a Parcelable under the "bundle" extra, the key
 * WalletHistoryActivity uses when opening it. onCreate binds the views before populateDetails
 * fills them, and populateDetails stores the transaction in walletHistory before applyStatusStyle
 * reads it. The title comes from the comment id, and the sign, colour and currency of the amount
 * come from the status. The date and time come from reparsing the API timestamp. The exchange-rate
 * row appears only when the rate is not exactly 1.
 */
package com.veldedor;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.WalletHistory;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.Logger;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

public class WalletDetailActivity extends BaseActivity {

    private WalletHistory walletHistory;
    private CustomFontTextViewTitle totalWalletText, amountTitle, currentRateText;

    private CustomFontTextView idText, dateText, timeText, descriptionText, rateTagText, amountTagText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);
        setupToolbar();
        bindViews();
        setupListeners();
        populateDetails();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the opposite way from the animation WalletHistoryActivity uses to open this
        // screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }




    protected void bindViews() {
        totalWalletText = findViewById(R.id.tvTotalWalletAmount);
        amountTitle = findViewById(R.id.tvAmount);
        idText = findViewById(R.id.tvWithdrawalID);
        dateText = findViewById(R.id.tvTransactionDate);
        timeText = findViewById(R.id.tvTransactionTime);
        currentRateText = findViewById(R.id.tvCurrentRate);
        descriptionText = findViewById(R.id.tvDescription);
        rateTagText = findViewById(R.id.tvTagCurrentRate);
        amountTagText = findViewById(R.id.tvAmountTag);
    }

    protected void setupListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    private void populateDetails() {
        // Without extras the method returns before touching any view, leaving the layout's default
        // texts.
        if (getIntent().getExtras() == null) return;

        walletHistory = getIntent().getExtras().getParcelable("bundle");
        setTitle(getWalletCommentText(walletHistory.getWalletCommentId()));
        applyStatusStyle(walletHistory.getWalletStatus());
        idText.setText(getResources().getString(R.string.text_id) + " " + walletHistory.getUniqueId());
        try {
            // A timestamp that does not match apiDateFormat skips only the date and time texts;
            // the description and rate rows below are still filled.
            Date date = CurrencyFormatter.getInstance().apiDateFormat.parse(walletHistory.getCreatedAt());

            dateText.setText(CurrencyFormatter.getInstance().dateFormat.format(date));
            timeText.setText(CurrencyFormatter.getInstance().timeFormat.format(date));

        } catch (ParseException e) {
            Logger.logException(WalletDetailActivity.class.getName(), e);
        }
        descriptionText.setText(walletHistory.getWalletDescription());

        // if rate is 1 then don't need to show any data
        if (walletHistory.getCurrentRate() == 1D) {
            rateTagText.setVisibility(View.GONE);
            currentRateText.setVisibility(View.GONE);
        } else {
            rateTagText.setVisibility(View.VISIBLE);
            currentRateText.setVisibility(View.VISIBLE);
            // Four fixed decimals: a rate of 1.23456 from USD to EUR shows as "1USD (1.2346EUR)".
            // The visibility test above is an exact comparison with 1.0, so any other value shows
            // this row.
            DecimalFormat format = new DecimalFormat("0.0000");
            currentRateText.setText("1" + walletHistory.getFromCurrencyCode() + " (" + format.format(walletHistory.getCurrentRate()) + walletHistory.getToCurrencyCode() + ")");
        }

    }

    /**
     * Maps comment ids 1 to 8 to their localized labels for the title; any other id gives the
     * literal "NA".
     */
    private String getWalletCommentText(int id) {
        switch (id) {
            case 1:
                return getResources().getString(R.string.text_wallet_status_added_by_admin);
            case 2:
                return getResources().getString(R.string.text_wallet_status_added_by_card);
            case 3:
                return getResources().getString(R.string.text_wallet_status_added_by_referral);
            case 4:
                return getResources().getString(R.string.text_wallet_status_order_charged);
            case 5:
                return getResources().getString(R.string.text_wallet_status_order_refund);
            case 6:
                return getResources().getString(R.string.text_wallet_status_order_profit);
            case 7:

                return getResources().getString(R.string.text_wallet_status_order_cancellation_charge);
            case 8:
                return getResources().getString(R.string.text_wallet_status_wallet_request_charge);
            default:
                return "NA";
        }
    }

    /**
     * Statuses 1, 3 and 5 show a positive amount and the total in the destination currency.
     * Statuses 2, 4, 6, 8 and 10 show a negative amount and the total in the source currency. Any
     * other status leaves the amount, tag and total views untouched.
     */
    private void applyStatusStyle(int status) {

        switch (status) {

            case 1:
            case 3:
            case 5:

                amountTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_wallet_added, null));
                amountTagText.setText(getResources().getString(R.string.text_added_amount));
                // The sign is prepended as text, so getAddedWallet is formatted the same way in
                // both branches: an amount of 25 with status 1 reads as "+", the formatted 25 and
                // the to-currency code.
                amountTitle.setText("+" + apiManager.decimalFormat.format(walletHistory.getAddedWallet()) + " " + walletHistory.getToCurrencyCode());
                totalWalletText.setText(apiManager.decimalFormat.format(walletHistory.getTotalWalletAmount()) + " " + walletHistory.getToCurrencyCode());

                break;

            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
                amountTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_wallet_deduct, null));
                amountTagText.setText(getResources().getString(R.string.text_deducted_amount));
                amountTitle.setText("-" + apiManager.decimalFormat.format(walletHistory.getAddedWallet()) + " " + walletHistory.getFromCurrencyCode());
                totalWalletText.setText(apiManager.decimalFormat.format(walletHistory.getTotalWalletAmount()) + " " + walletHistory.getFromCurrencyCode());
                break;
        }

    }
}
