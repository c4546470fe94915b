package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of an OTP request: the codes sent by email and SMS, which the app checks itself.
 */
public class OtpResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    /**
     * Kept as strings so a code with leading zeros survives; null when the key is absent.
     */
    @SerializedName("otp_for_email")
    private String otpForEmail;

    @SerializedName("otp_for_sms")
    private String otpForSms;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getOtpForEmail() {
        return otpForEmail;
    }

    public String getOtpForSms() {
        return otpForSms;
    }
}
