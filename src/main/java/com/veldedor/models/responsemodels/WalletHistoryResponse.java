/*
 * Holds the Gson-parsed list of the user's wallet transactions with the success flag and error
 * code; getWalletHistory returns that list itself, null when wallet_history is absent.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.WalletHistory;

import java.util.List;

/**
 * The user's wallet transactions.
 */
public class WalletHistoryResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("wallet_history")
    private List<WalletHistory> walletHistory;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<WalletHistory> getWalletHistory() {
        return walletHistory;
    }
}
