package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message as stored in the chat database. Sender type 2 is this user.
 */
public class Message {

    @SerializedName("id")
    private String id;

    @SerializedName("message")
    private String message;

    /**
     * ISO-8601 UTC, e.g. "2020-05-01T13:45:07.123Z".
     */
    @SerializedName("time")
    private String time;

    /**
     * A value of 2 marks this user's own messages; other values come from the other side.
     */
    @SerializedName("sender_type")
    private int senderType;

    @SerializedName("is_read")
    private boolean isRead;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    /**
     * The getter names follow the JSON keys, not the Java field names.
     */
    public int getSender_type() {
        return senderType;
    }

    public boolean isIs_read() {
        return isRead;
    }
}
