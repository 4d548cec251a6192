// Stand-in for play-services-auth's GoogleSignInApi: the sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
