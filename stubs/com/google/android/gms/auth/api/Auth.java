// Stand-in for play-services-auth's Auth entry point: its GoogleSignInApi reads the sign-in screen's result.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.Task;

public final class Auth {
    /**
     * A failed sign-in gives only a null account; the real result also carries a failure status.
     */
    public static final GoogleSignInApi GoogleSignInApi = data -> {
        Task<GoogleSignInAccount> account = GoogleSignIn.getSignedInAccountFromIntent(data);
        return new GoogleSignInResult(account.isSuccessful() ? account.getResult() : null);
    };

    private Auth() {
    }
}
