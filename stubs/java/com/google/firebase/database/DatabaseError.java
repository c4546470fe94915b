// Stand-in for Firebase Realtime Database's DatabaseError (Firebase is not available here); the in-memory database never cancels a listener, so none is ever made.
package com.google.firebase.database;

public final class DatabaseError {

    private DatabaseError() {
    }
}
