// Stand-in for play-services-auth-base's GooglePlayServicesAvailabilityException: google-api-client-android's
// GoogleAccountCredential catches it; the token stand-in never throws it.
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    public GooglePlayServicesAvailabilityException(String message) {
        super(message);
    }
}
