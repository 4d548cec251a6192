/*
 * Shows the registration step and passes the terms text from the launching intent, which may be
 * null, together with this activity to the Next button's TermsDialogListener.
 */
package com.soltetix.messenger.telegram

import android.os.Bundle
import android.widget.Button
import auth.BaseAuthActivity
import app.auth.TermsDialogListener
import messenger.messenger.messenger.messenger.R

class RegisterActivity : BaseAuthActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_telegram_register)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val terms = intent.getStringExtra("com.soltetix.messenger.telegram.EXTRA_TERMS")
        findViewById<Button>(R.id.button_next).setOnClickListener(TermsDialogListener(this, terms))
    }
}
