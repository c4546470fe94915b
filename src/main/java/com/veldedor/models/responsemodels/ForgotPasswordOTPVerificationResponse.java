package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the forgot-password OTP check: the user id and a token to reset the password with.
 */
public class ForgotPasswordOTPVerificationResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    /**
     * The key is "id" here, not "_id" as in User.
     */
    @SerializedName("id")
    private String id;

    /**
     * Token to reset the password with, sent together with id.
     */
    @SerializedName("server_token")
    private String serverToken;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getId() {
        return id;
    }

    public String getServerToken() {
        return serverToken;
    }
}
