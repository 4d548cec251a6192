// Stand-in for play-services-auth's GoogleSignInAccount: a signed-in Google account, its e-mail address when the sign-in
// asked for it, and the scopes it was granted; the sign-in result and the kept sign-in hold it as three values.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    final String name;
    final String email;
    final ArrayList<String> scopes;

    GoogleSignInAccount(String name, String email, ArrayList<String> scopes) {
        this.name = name;
        this.email = email;
        this.scopes = scopes;
    }

    /**
     * Built from the name even when no e-mail was asked for; the real getAccount wraps the e-mail
     * address and gives null without it.
     */
    public Account getAccount() {
        return new Account(name, "com.google");
    }

    public String getEmail() {
        return email;
    }

    public Set<Scope> getGrantedScopes() {
        Set<Scope> granted = new HashSet<>();
        for (String scope : scopes) granted.add(new Scope(scope));
        return granted;
    }

    Intent putIn(Intent intent) {
        return intent.putExtra("name", name).putExtra("email", email).putStringArrayListExtra("scopes", scopes);
    }

    static GoogleSignInAccount from(Intent intent) {
        String name = intent.getStringExtra("name");
        return name == null ? null : new GoogleSignInAccount(name, intent.getStringExtra("email"), intent.getStringArrayListExtra("scopes"));
    }

    void putIn(SharedPreferences preferences) {
        preferences.edit().putString("name", name).putString("email", email).putStringSet("scopes", new HashSet<>(scopes)).apply();
    }

    static GoogleSignInAccount from(SharedPreferences preferences) {
        String name = preferences.getString("name", null);
        return name == null ? null : new GoogleSignInAccount(name, preferences.getString("email", null),
                new ArrayList<>(preferences.getStringSet("scopes", new HashSet<>())));
    }
}
