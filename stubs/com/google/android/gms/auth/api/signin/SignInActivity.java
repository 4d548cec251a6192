// Stand-in for the Google sign-in screen (a sign-in service, not rebuilt): it signs in the device's first Google account
// (AccountManager, type com.google) with the scopes asked for and keeps it, or ends cancelled when the device has none.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length > 0) {
            Intent request = getIntent();
            GoogleSignInAccount account = new GoogleSignInAccount(accounts[0].name,
                    request.getBooleanExtra("email", false) ? accounts[0].name : null, request.getStringArrayListExtra("scopes"));
            account.putIn(GoogleSignIn.preferences(this));
            setResult(RESULT_OK, account.putIn(new Intent()));
        }
        finish();
    }
}
