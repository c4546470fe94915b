package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.User;

/**
 * Reply of login, register and profile update: the user as stored on the server.
 */
public class UserDataResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    /**
     * Text from the server for this reply; may be null.
     */
    @SerializedName("message")
    private String message;

    /**
     * Null when the key is absent; read it only after success is true.
     */
    @SerializedName("user")
    private User user;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }
}
