/*
 * Screen that asks the user to make the app the default SMS handler and then to grant the required
 * permissions, setting RESULT_OK and finishing once those permissions are found granted. The role
 * request goes out under request code 1 and returns to onActivityResult, which starts SyncService
 * on success and re-runs ensureDefaultSmsApp; a refusal falls through to
 * requestMissingPermissions. That method finishes, shows a rationale dialog, or asks the system
 * for every required permission under code 2, whose answer loops back into it.
 */
package com.soltetix.messenger

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.WindowManager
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

class DefaultSmsAppActivity : BaseAdActivity() {
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_defaultsmsapp)
        // Status bar colour only takes effect once translucency is cleared and the window draws
        // system bar backgrounds, both available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            getWindow().setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.blue_pressed, null))
        }
        findViewById<TextView>(R.id.textView_text).setText(getString(R.string.defaultSmsApp_text, getString(R.string.app_name)))
        val string = getString(R.string.defaultSmsApp_terms, "https://app.example/docs/processing_of_personal_data.pdf", "https://app.example/docs/terms.pdf")
        // Flag 0 is the legacy HTML mode on API 24+, matching the single-argument call on older
        // versions; LinkMovementMethod below makes the links tappable.
        findViewById<TextView>(R.id.textView_terms).setText(if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(string, 0) else Html.fromHtml(string))
        findViewById<TextView>(R.id.textView_terms).setMovementMethod(LinkMovementMethod())
        findViewById<TextView>(R.id.textView_terms).setLinkTextColor(ContextCompat.getColor(this, R.color.white))
        findViewById<Button>(R.id.button_ok).setOnClickListener(ToolbarClickListener(this, 0))
        findViewById<Button>(R.id.button_skip).setOnClickListener(ActionClickListener3(this, 0))
        // Runs only on a fresh start, not on recreation from saved state, so the analytics and
        // first-open records are logged once and the pulse starts only then.
        if (bundle == null) {
            App.logEvent(this, App.AnalyticsEvent.DefaultSmsApp)
            logFirstOpen("DefaultSmsApp")
            val okButton = findViewById<Button>(R.id.button_ok)
            val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.1f)
            val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.1f)
            if (okButton != null) {
                // ofFloat with one value animates from the current scale, so resetting to 1.0
                // makes each pulse go 1.0 to 1.1 over 500 ms and back, without end.
                okButton.setScaleX(1.0f)
                okButton.setScaleY(1.0f)
                ObjectAnimator.ofPropertyValuesHolder(okButton, *arrayOf(scaleX, scaleY)).apply { duration = 500; repeatMode = ValueAnimator.REVERSE; repeatCount = ValueAnimator.INFINITE }.start()
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Code 1 is the role request from ensureDefaultSmsApp; other codes go to the base class.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                startService(Intent(this, SyncService::class.java))
                // Re-checking after acceptance either finishes or moves on to permissions; after
                // refusal the permission step still runs.
                ensureDefaultSmsApp()
            } else {
                requestMissingPermissions()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Default with permissions finishes, default without permissions goes to the permission step,
     * and not default asks for the role again under code 1.
     */
    fun ensureDefaultSmsApp() {
        val app = getApp()
        if (app.isDefaultSmsApp()) {
            if (app.hasRequiredPermissions()) {
                setResult(Activity.RESULT_OK)
                finish()
                return
            }
            requestMissingPermissions()
        } else {
            app.requestDefaultSmsApp(this, 1)
        }
    }

    /**
     * Re-entered after each fully granted permission round, so the first branch is the normal
     * exit.
     */
    fun requestMissingPermissions() {
        val app = getApp()
        if (app.hasRequiredPermissions()) {
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        // A group needs a rationale when it is not fully granted and the system asks for one
        val smsGranted = app.getSmsPermissions().all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        val smsRationale = !smsGranted && app.getSmsPermissions().any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
        val contactsGranted = app.getContactsPermissions().all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        val contactsRationale = !contactsGranted && app.getContactsPermissions().any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
        val callGranted = app.getCallPermissions().all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        val callRationale = !callGranted && app.getCallPermissions().any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
        // True when at least one group needs a rationale; e.g. SMS partly granted with the system
        // asking for a rationale yields a dialog with only the SMS text, its trailing blank lines
        // removed by trim.
        if (!(!smsRationale && !contactsRationale && !callRationale)) {
            val sb = StringBuilder()
            if (smsRationale) {
                sb.append(getString(R.string.app_permissionRationale_sms))
                sb.append(" \uD83E\uDD29\n\n")
            }
            if (contactsRationale) {
                sb.append(getString(R.string.app_permissionRationale_contacts))
                sb.append(" \uD83D\uDE0D\n\n")
            }
            if (callRationale) {
                sb.append(getString(R.string.app_permissionRationale_call))
                sb.append(" \uD83D\uDE0A\n\n")
            }
            AlertDialog.Builder(this).setMessage(sb.trim()).setPositiveButton(R.string.app_ok, DefaultSmsClickListener(this)).show()
            return
        }
        // With no rationale needed, every required permission is requested at once under code 2.
        ActivityCompat.requestPermissions(this, app.getRequiredPermissions().toTypedArray(), 2)
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result array, as when the request is interrupted, is ignored.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } else if (grantResults.size != 0) {
            var allGranted = true
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                }
            }
            // If any permission is denied nothing happens and the screen stays open.
            if (allGranted) {
                requestMissingPermissions()
            }
        }
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
