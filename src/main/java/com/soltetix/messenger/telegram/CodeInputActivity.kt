/*
 * Shows the login-code screen: it reads the phone number and expected code length from the
 * launching intent, caps the code field at that length, and sends the code to TDLib as soon as
 * exactly that many characters are present. While the screen is resumed, a broadcast receiver
 * listens for the app's own message notifications and copies the first digit run from any body
 * mentioning Telegram into the field. That text change goes through the same submit path as
 * typing. The receiver is registered in onResume and removed in onPause, so it only fills in the
 * code while the screen is in front.
 */
package com.soltetix.messenger.telegram

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import auth.BaseAuthActivity
import messenger.messenger.messenger.messenger.R
import org.drinkless.td.libcore.telegram.TdApi
import java.util.regex.Pattern

class CodeInputActivity : BaseAuthActivity() {
    companion object {
        /**
         * Used when the launching intent carries no code-length extra.
         */
        const val defaultCodeLength = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_telegram_codeinput)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val phoneNumber = intent.getStringExtra("com.soltetix.messenger.telegram.EXTRA_PHONE_NUMBER")
        val codeLength = intent.getIntExtra("com.soltetix.messenger.telegram.EXTRA_CODE_LENGTH", defaultCodeLength)
        findViewById<TextView>(R.id.textView_desc).text =
            HtmlCompat.fromHtml(getString(R.string.telegram_codeInput_description, phoneNumber),
                HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Length filters also apply to setText, so a longer digit run from the receiver is cut to
        // codeLength, e.g. 1234567 becomes 12345 with the default of 5.
        findViewById<EditText>(R.id.editText_code).filters = arrayOf(InputFilter.LengthFilter(codeLength))

        findViewById<EditText>(R.id.editText_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only the exact length submits; disabling the field keeps the user from typing a
                // second code while the request is pending.
                if (s.length == codeLength) {
                    findViewById<EditText>(R.id.editText_code).isEnabled = false
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    // The request is sent with a result callback that closes this screen
                    val onResult: (Any) -> Unit = { finish() }
                    // The handler ignores what it receives, so the screen closes after a rejected
                    // code as well as an accepted one.
                    getApp().getTelegram().send(TdApi.CheckAuthenticationCode(s.toString()), onResult)
                }
            }
        })

        // Posting defers the focus request until the view has been laid out.
        findViewById<EditText>(R.id.editText_code).post { findViewById<EditText>(R.id.editText_code).requestFocus() }
    }

    private val smsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a body is dropped before the action is even checked.
            val body = intent.getStringExtra("body") ?: return
            if (intent.action == "com.soltetix.messenger.ACTION_NOTIFY_MESSAGE") {
                if (body.contains("telegram", ignoreCase = true)) {
                    // Takes the first run of digits, so for the body "Telegram code 48213, valid 5
                    // min" the field gets 48213.
                    val matcher = Pattern.compile("[0-9]+").matcher(body)
                    if (matcher.find()) {
                        setResultCode(Activity.RESULT_CANCELED)
                        findViewById<EditText>(R.id.editText_code).setText(matcher.group())
                    }
                }
            }
        }
    }

    override fun onPause() {
        unregisterReceiver(smsReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // this action to it.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(smsReceiver, IntentFilter("com.soltetix.messenger.ACTION_NOTIFY_MESSAGE"),
            Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(smsReceiver, IntentFilter("com.soltetix.messenger.ACTION_NOTIFY_MESSAGE"))
    }
}
