// Stand-in for play-services-auth-base's UserRecoverableAuthException: google-api-client-android's GoogleAccountCredential
// catches it; the token stand-in never throws it.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
