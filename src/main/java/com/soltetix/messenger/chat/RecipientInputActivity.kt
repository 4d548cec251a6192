/*
 * Lets the user pick an SMS recipient, unless the launching intent already names one. A SENDTO
 * intent with a number, or a SEND intent with a non-empty "address" extra, goes straight to
 * ChatActivity and this activity finishes. Otherwise it hosts a ContactListFragment under a search
 * field. Each edit of that field filters the fragment and recomputes which of the three toolbar
 * buttons show. A successful result for request 1, or a grant for permission request 2, starts
 * SyncService and refreshes the fragment.
 */
package com.soltetix.messenger.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import app.backup.SettingsClickListener
import app.ui3.BaseAdActivity
import app.wifidirect.ActionClickListener
import app.wifidirect.ButtonClickListener
import com.soltetix.messenger.db.SyncService
import com.soltetix.messenger.main.ContactListFragment
import messenger.messenger.messenger.messenger.R

class RecipientInputActivity : BaseAdActivity() {
    companion object { const val DEFAULT_VALUE = 0 }

    lateinit var contactListFragment: ContactListFragment

    /**
     * Uses contactListFragment, which is assigned only when onCreate reaches the picker path
     * rather than forwarding early.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            val i = Intent(this, SyncService::class.java)
            startService(i)
            contactListFragment.apply { onBecameVisible() }
        }

        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // For example, data "smsto:5551234" gives the scheme-specific part "5551234", which is
        // rebuilt as smsto:5551234. All extras are copied over, and the activity finishes so it
        // does not stay on the back stack.
        if ((intent.action == Intent.ACTION_SENDTO) && (intent.data?.schemeSpecificPart != null)) {
            startActivity(Intent(this, ChatActivity::class.java).setData(Uri.parse("smsto:" + intent.data!!.schemeSpecificPart)).putExtras(intent))
            finish()
            return
        } else if ((intent.action == Intent.ACTION_SEND) && ((intent.getStringExtra("address")?.length ?: 0) > 0)) {
            startActivity(Intent(this, ChatActivity::class.java).setData(Uri.parse("smsto:" + intent.getStringExtra("address"))).putExtras(intent))
            finish()
            return
        }

        setContentView(R.layout.activity_recipientinput)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply { setDisplayHomeAsUpEnabled(true) }

        // When the fragment reports a count of DEFAULT_VALUE (0) with a null query, the numeric
        // keyboard button is clicked in code. This runs the listener set on that button further
        // down, exactly as a tap would.
        contactListFragment = ContactListFragment().apply {
            arguments = Bundle().apply {
                putInt("ARG_MODE", 1)
            }
            onCountChanged = { contactCount, query -> if ((query == null) && (contactCount == DEFAULT_VALUE)) findViewById<ImageButton>(R.id.button_keyboardNumeric).performClick() }
        }

        supportFragmentManager.beginTransaction()
            .apply { add(R.id.frameLayout, contactListFragment) }
        .commit()

        findViewById<ImageButton>(R.id.button_clearSearch).setOnClickListener(ActionClickListener(this, 1))
        findViewById<ImageButton>(R.id.button_keyboardNumeric).setOnClickListener(SettingsClickListener(this, 1))
        findViewById<ImageButton>(R.id.button_keyboardAlpha).setOnClickListener(ButtonClickListener(this, 2))

        findViewById<EditText>(R.id.editText_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // The whole current text is passed on every edit, so clearing the field filters with
            // "".
            override fun afterTextChanged(s: Editable) {
                contactListFragment.apply { filterContacts(findViewById<EditText>(R.id.editText_search).text.toString()) }
                updateButtonVisibility()
            }
        })

        // Sets the initial button state for the field before any text is typed.
        updateButtonVisibility()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if ((requestCode == 2) && getApp().hasRequiredPermissions()) {
            startService(Intent(this, SyncService::class.java))
           contactListFragment.onBecameVisible()
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // post defers requestFocus to the view's message queue, so it runs after the current
        // resume work.
        findViewById<EditText>(R.id.editText_search).post { findViewById<EditText>(R.id.editText_search).requestFocus() }
    }

    /**
     * Up first clears a non-empty search and consumes the event. Only when the field is already
     * empty does it act as back.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.editText_search).text)) {
            findViewById<EditText>(R.id.editText_search).setText(null)
            return true
        }

        onBackPressed()
        return true
    }

    /**
     * With text present, only the clear button shows. With an empty field, exactly one keyboard
     * button shows, chosen by whether inputType equals TYPE_CLASS_PHONE exactly. For example, a
     * phone inputType shows the alpha button and hides the numeric one.
     */
    fun updateButtonVisibility() {
        if (findViewById<EditText>(R.id.editText_search).text.toString().isNotEmpty()) {
            findViewById<ImageButton>(R.id.button_clearSearch).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.button_keyboardNumeric).visibility = View.GONE
            findViewById<ImageButton>(R.id.button_keyboardAlpha).visibility = View.GONE
        } else {
            findViewById<ImageButton>(R.id.button_clearSearch).visibility = View.GONE
            findViewById<ImageButton>(R.id.button_keyboardNumeric).visibility = if (findViewById<EditText>(R.id.editText_search).inputType == InputType.TYPE_CLASS_PHONE) View.GONE else View.VISIBLE
            findViewById<ImageButton>(R.id.button_keyboardAlpha).visibility = if (findViewById<EditText>(R.id.editText_search).inputType == InputType.TYPE_CLASS_PHONE) View.VISIBLE else View.GONE
        }
    }
}
