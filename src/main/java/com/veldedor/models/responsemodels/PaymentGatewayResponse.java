/*
 * Holds the Gson-parsed payment options offered at checkout: a list of gateways, a cash flag,
 * whether the wallet is in use, and the wallet balance with its currency code. Missing booleans
 * parse as false and a missing balance as 0.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.PaymentGateway;

import java.util.List;

/**
 * Payment options at checkout: the gateways, whether cash is allowed and the wallet.
 */
public class PaymentGatewayResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("payment_gateway")
    private List<PaymentGateway> paymentGateway;

    @SerializedName("is_cash_payment_mode")
    private boolean isCashPaymentMode;

    /**
     * Read from is_use_wallet, the same key that IsSuccessResponse reads into isWalletUse.
     */
    @SerializedName("is_use_wallet")
    private boolean isUseWallet;

    /**
     * The JSON key is wallet; walletCurrencyCode names the currency this amount is in.
     */
    @SerializedName("wallet")
    private double walletAmount;

    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }

    public boolean isCashPaymentMode() {
        return isCashPaymentMode;
    }

    public boolean isUseWallet() {
        return isUseWallet;
    }

    public double getWalletAmount() {
        return walletAmount;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }
}
