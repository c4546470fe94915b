/*
 * Lists wallet transactions, one row per WalletHistory. Each bind parses the API timestamp with
 * the shared CurrencyFormatter and formats both date and time from it. It puts a localized label
 * in front of the unique id and maps the comment id to a localized reason through getStatusText.
 * The amount is coloured and signed by the wallet status. Every view is set inside one try block,
 * so if the timestamp fails to parse, none of that row's views are updated and the exception is
 * only logged.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.WalletHistoryActivity;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.WalletHistory;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.WalletHistoryViewHolder> {

    private ArrayList<WalletHistory> histories;
    private WalletHistoryActivity activity;

    public WalletHistoryAdapter(WalletHistoryActivity walletHistoryActivity, ArrayList<WalletHistory> histories) {
        this.histories = histories;
        this.activity = walletHistoryActivity;
    }

    /**
     * Maps comment ids 1 to 8 to localized reason strings. Any other value, including 0, gives
     * "NA".
     */
    private String getStatusText(int status) {
        switch (status) {
            case 1:
                return activity.getResources().getString(R.string.text_wallet_status_added_by_admin);
            case 2:
                return activity.getResources().getString(R.string.text_wallet_status_added_by_card);
            case 3:
                return activity.getResources().getString(R.string.text_wallet_status_added_by_referral);
            case 4:
                return activity.getResources().getString(R.string.text_wallet_status_order_charged);
            case 5:
                return activity.getResources().getString(R.string.text_wallet_status_order_refund);
            case 6:
                return activity.getResources().getString(R.string.text_wallet_status_order_profit);
            case 7:
                return activity.getResources().getString(R.string.text_wallet_status_order_cancellation_charge);
            case 8:
                return activity.getResources().getString(R.string.text_wallet_status_wallet_request_charge);
            default:
                return "NA";
        }
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull WalletHistoryViewHolder holder, int position) {
        WalletHistory walletHistory = histories.get(position);
        Date createdAt;
        try {
            // The parse comes first, so a ParseException here skips every setText below it.
            createdAt = CurrencyFormatter.getInstance().apiDateFormat.parse(walletHistory.getCreatedAt());
            // Date and time are both formatted from the same parsed Date, using two different
            // formats.
            holder.dateView.setText(CurrencyFormatter.getInstance().dateFormat.format(createdAt));
            holder.timeView.setText(CurrencyFormatter.getInstance().timeFormat.format(createdAt));
            holder.idView.setText(activity.getResources().getString(R.string.text_id) + " "
                    + walletHistory.getUniqueId());
            // The reason text comes from the comment id, while the colour and sign below come from
            // the wallet status, which is a separate field.
            holder.stateView.setText(getStatusText(walletHistory.getWalletCommentId()));

            // Credited statuses are shown as added, debited ones as deducted
            switch (walletHistory.getWalletStatus()) {
                // Credits: for status 3, the amount view shows "+", the decimal-formatted added
                // amount, a space and the to-currency code, all in the added colour.
                case 1:
                case 3:
                case 5:
                    holder.statusView.setBackgroundColor(
                            ResourcesCompat.getColor(activity.getResources(),
                                    R.color.color_app_wallet_added, null));
                    holder.amountView.setTextColor(
                            ResourcesCompat.getColor(activity.getResources(),
                                    R.color.color_app_wallet_added, null));
                    holder.amountView.setText("+" +
                            CurrencyFormatter.getInstance().decimalFormat.format(walletHistory.getAddedWallet())
                            + " " + walletHistory.getToCurrencyCode());
                    break;
                // Debits show "-" with the from-currency code, and the amount still comes from
                // getAddedWallet. Statuses in neither group show no colour and no amount.
                case 2:
                case 4:
                case 6:
                case 8:
                case 10:
                    // The status strip and the amount text share the deduct colour.
                    holder.statusView.setBackgroundColor(
                            ResourcesCompat.getColor(activity.getResources(),
                                    R.color.color_app_wallet_deduct, null));
                    holder.amountView.setTextColor(
                            ResourcesCompat.getColor(activity.getResources(),
                                    R.color.color_app_wallet_deduct, null));

                    holder.amountView.setText("-" +
                            CurrencyFormatter.getInstance().decimalFormat.format(walletHistory.getAddedWallet()) + " "
                            + walletHistory.getFromCurrencyCode());
                    break;
                default:
                    // Clears the strip and the amount text, because a reused holder could still
                    // show a previous row's values.
                    holder.statusView.setBackground(null);
                    holder.amountView.setText("");
                    break;
            }

        } catch (ParseException ex) {
            // The exception is logged and nothing else happens, so the row keeps whatever it
            // showed before.
            Logger.logException(WalletHistoryAdapter.class.getName(), ex);
        }

    }

    @NonNull
    @Override
    public WalletHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wallet_history, parent, false);
        return new WalletHistoryViewHolder(view);
    }

    protected class WalletHistoryViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView idView;
        CustomFontTextView dateView;
        CustomFontTextViewTitle amountView;
        CustomFontTextViewTitle stateView;
        CustomFontTextView timeView;
        View statusView;
        public WalletHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            idView = itemView.findViewById(R.id.tvWithdrawalID);
            amountView = itemView.findViewById(R.id.tvTransactionAmount);
            dateView = itemView.findViewById(R.id.tvTransactionDate);
            stateView = itemView.findViewById(R.id.tvTransactionState);
            timeView = itemView.findViewById(R.id.tvTransactionTime);
            statusView = itemView.findViewById(R.id.ivWalletStatus);
        }
    }
}
