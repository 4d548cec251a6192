// Stand-in for play-services-auth-base's GoogleAuthUtil (a sign-in service, not rebuilt): the OAuth token that
// google-api-client-android's GoogleAccountCredential asks for, given for a Google account the device holds; the Drive
// stand-in server accepts any token.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.UUID;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google"))
            if (account.name.equals(accountName)) return UUID.randomUUID().toString();
        throw new GoogleAuthException("No Google account " + accountName + " on this device");
    }

    /** Tokens are not kept, so there is none to forget. */
    public static void clearToken(Context context, String token) {
    }
}
