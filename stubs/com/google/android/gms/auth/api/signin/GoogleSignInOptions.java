// Stand-in for play-services-auth's GoogleSignInOptions: the scopes a sign-in asks for and whether it asks for the
// e-mail address.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;

public class GoogleSignInOptions {
    /**
     * Here it asks for no scopes; the real default sign-in asks for the user's ID and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<>(), false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(
            new ArrayList<>(Collections.singletonList("https://www.googleapis.com/auth/games_lite")), false);

    final ArrayList<String> scopes;
    final boolean email;

    GoogleSignInOptions(ArrayList<String> scopes, boolean email) {
        this.scopes = scopes;
        this.email = email;
    }

    public static final class Builder {
        private final ArrayList<String> scopes;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<>(options.scopes);
            email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope.getScopeUri());
            for (Scope more : scopes) this.scopes.add(more.getScopeUri());
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, email);
        }
    }
}
