package com.soltetix.messenger

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.soltetix.messenger.db.SyncService
import messenger.messenger.messenger.messenger.R
import app.ui3.ActionClickListener3
import app.ui3.BaseAdActivity
import app.ui3.DefaultSmsClickListener
import app.ui3.ToolbarClickListener

/**
 * Onboarding screen that asks to become the default SMS app and then collects the SMS, contacts
 * and call permissions. It finishes with RESULT_OK once both are in place.
 */
class DefaultSmsAppActivity : BaseAdActivity() {
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_defaultsmsapp)
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(67108864)
            getWindow().addFlags(Integer.MIN_VALUE)
            getWindow().setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.blue_pressed, null))
        }
        findViewById<TextView>(R.id.textView_text).setText(getString(R.string.defaultSmsApp_text, getString(R.string.app_name)))
        val string = getString(R.string.defaultSmsApp_terms, "https://app.example/docs/processing_of_personal_data.pdf", "https://app.example/docs/terms.pdf")
        findViewById<TextView>(R.id.textView_terms).setText(if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(string, 0) else Html.fromHtml(string))
        findViewById<TextView>(R.id.textView_terms).setMovementMethod(LinkMovementMethod())
        findViewById<TextView>(R.id.textView_terms).setLinkTextColor(ContextCompat.getColor(this, R.color.white))
        findViewById<Button>(R.id.button_ok).setOnClickListener(ToolbarClickListener(this, 0))
        findViewById<Button>(R.id.button_skip).setOnClickListener(ActionClickListener3(this, 0))
        // Runs only on a fresh start, so analytics and first-open logging do not repeat after
        // rotation or state restore.
        if (bundle == null) {
            App.logEvent(this, App.AnalyticsEvent.DefaultSmsApp)
            logFirstOpen("DefaultSmsApp")
            val findViewById = findViewById<Button>(R.id.button_ok)
            val x = PropertyValuesHolder.ofFloat("scaleX", 1.1f)
            val ofFloat = PropertyValuesHolder.ofFloat("scaleY", 1.1f)
            val j: Long = 500
            if (findViewById != null) {
                // The scale holders give only an end value, so the animation starts from the
                // view's current scale, reset here to 1.0.
                findViewById.setScaleX(1.0f)
                findViewById.setScaleY(1.0f)
                ObjectAnimator.ofPropertyValuesHolder(findViewById, *arrayOf(x, ofFloat)).apply { duration = j; repeatMode = 2; repeatCount = -1 }.start()
            }
        }
    }

    public override fun onActivityResult(i: Int, i2: Int, intent: Intent?) {
        // Request code 1 comes from requestDefaultSmsApp in ensureDefaultSmsApp. Other codes go to
        // the base class.
        if (i == 1) {
            // On acceptance, start a sync and check again. On refusal, still go on to the
            // permissions.
            if (i2 == -1) {
                startService(Intent(this, SyncService::class.java))
                ensureDefaultSmsApp()
            } else {
                requestMissingPermissions()
            }
        } else {
            super.onActivityResult(i, i2, intent)
        }
    }

    /**
     * Setup order is the default SMS app first, then permissions. Results come back through
     * onActivityResult until both hold.
     */
    fun ensureDefaultSmsApp() {
        val app = getApp()
        if (app.isDefaultSmsApp()) {
            if (app.hasRequiredPermissions()) {
                setResult(-1)
                finish()
                return
            }
            requestMissingPermissions()
        } else {
            app.requestDefaultSmsApp(this, 1)
        }
    }

    /**
     * Finishes with OK when everything is granted. Otherwise it shows one combined rationale
     * dialog, or asks for all required permissions under request code 2.
     */
    fun requestMissingPermissions() {
        val app = getApp()
        if (app.hasRequiredPermissions()) {
            setResult(-1)
            finish()
            return
        }
        // A group needs a rationale when it is not fully granted and the system asks for one
        val booleanValue = app.getSmsPermissions().all { ContextCompat.checkSelfPermission(this, it) == 0 }
        val z = !booleanValue && app.getSmsPermissions().any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
        val booleanValue2 = app.getContactsPermissions().all { ContextCompat.checkSelfPermission(this, it) == 0 }
        val z2 = !booleanValue2 && app.getContactsPermissions().any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
        val booleanValue3 = app.getCallPermissions().all { ContextCompat.checkSelfPermission(this, it) == 0 }
        val z3 = !booleanValue3 && app.getCallPermissions().any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
        // If any group needs a rationale, the dialog is shown instead of the system request.
        if (!(!z && !z2 && !z3)) {
            val sb = StringBuilder()
            if (z) {
                sb.append(getString(R.string.app_permissionRationale_sms))
                sb.append(" \uD83E\uDD29\n\n")
            }
            if (z2) {
                sb.append(getString(R.string.app_permissionRationale_contacts))
                sb.append(" \uD83D\uDE0D\n\n")
            }
            if (z3) {
                sb.append(getString(R.string.app_permissionRationale_call))
                sb.append(" \uD83D\uDE0A\n\n")
            }
            // trim drops the blank lines left after the last group.
            AlertDialog.Builder(this).setMessage(sb.trim()).setPositiveButton(R.string.app_ok, DefaultSmsClickListener(this)).show()
            return
        }
        ActivityCompat.requestPermissions(this, app.getRequiredPermissions().toTypedArray(), 2)
    }

    public override fun onRequestPermissionsResult(i: Int, permissions: Array<String>, grantResults: IntArray) {
        if (i != 2) {
            super.onRequestPermissionsResult(i, permissions, grantResults)
        } else if (grantResults.size != 0) {
            var z = true
            for (i2 in grantResults) {
                if (i2 != 0) {
                    z = false
                }
            }
            // Checks again only when every permission was granted. Any denial leaves the screen
            // open.
            if (z) {
                requestMissingPermissions()
            }
        }
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
