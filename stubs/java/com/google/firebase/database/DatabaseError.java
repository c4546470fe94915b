// Stand-in for Firebase Realtime Database's DatabaseError (Firebase is not available here); the in-memory database never cancels a listener.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public final class DatabaseError {

    private final int code;
    private final String message;

    private DatabaseError(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
