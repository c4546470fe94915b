/*
 * Holds the Gson-parsed wallet balance after a top-up as a double, with its currency code, the
 * success flag and error code; a missing wallet key parses as 0.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a wallet top-up: the new wallet amount.
 */
public class WalletResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("wallet")
    private double wallet;

    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }
}
