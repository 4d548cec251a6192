// Stand-in for play-services-auth-base's GoogleAuthException: GoogleAuthUtil's token stand-in throws it for an account
// the device does not hold.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
