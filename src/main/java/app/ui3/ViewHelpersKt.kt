/*
 * Gathers small view and activity helpers: building the chat intent for a message, a progress
 * spinner in the accent color, a runtime permission flow, background tinting across API levels,
 * and an install check that hashes the package name and compares it with a fixed list.
 */
@file:JvmName("ViewHelpersKt")
package app.ui3

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.messages.model.Message2 as Message
import com.soltetix.messenger.airmsg.AirMsgChatActivity
import com.soltetix.messenger.chat.ChatActivity
import messenger.messenger.messenger.messenger.R
import java.math.BigInteger
import java.security.MessageDigest

/**
 * Transport type 3 opens AirMsgChatActivity and any other value opens ChatActivity. The address
 * goes into an smsto URI and the thread id into an extra.
 */
fun createChatIntent(context: Context, msg: Message): Intent =
        Intent(context, if (msg.transportType == 3) AirMsgChatActivity::class.java else ChatActivity::class.java)
                .setData(Uri.parse("smsto:${msg.address}"))
                .putExtra("com.soltetix.messenger.chat.EXTRA_THREAD_ID", msg.threadId)

fun createSpinnerDrawable(context: Context): Drawable {
    // Sizes are in dp scaled by density, so at density 2 the stroke is 6 px and the radius is 24
    // px. The drawable is returned already started.
    val density = context.resources.displayMetrics.density
    return CircularProgressDrawable(context).apply {
        val strokeWidth = 3f * density
        setStrokeWidth(strokeWidth)
        centerRadius = 12 * density
        setColorSchemeColors(ContextCompat.getColor(context, R.color.accent))
        start()
    }
}

fun Activity.requestPermission(permission: String,
                               requestCode: Int,
                               rationale: String,
                               onGranted: () -> Unit) {
    // onGranted runs here only when the permission is already held. Otherwise the user sees either
    // a rationale whose OK button hands off to PermissionRationaleListener, or the system request
    // dialog.
    when {
        ContextCompat.checkSelfPermission(this,
                                          permission) == PackageManager.PERMISSION_GRANTED -> onGranted()
        ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                            permission) -> AlertDialog.Builder(this).setMessage(rationale)
                .setPositiveButton(R.string.app_ok, PermissionRationaleListener(this, permission, requestCode))
                .show()
        else                               -> ActivityCompat.requestPermissions(this,
                                                                                arrayOf(permission),
                                                                                requestCode)
    }
}

fun View.setBackgroundTintRes(colorRes: Int) {
    setBackgroundTint(ResourcesCompat.getColor(resources, colorRes, null))
}

fun View.setBackgroundTint(color: Int) {
    // API 22 and above use a tint list. Older versions tint a mutated copy of the background so
    // that drawables shared with other views stay unchanged, and a missing background stays null.
    if (Build.VERSION.SDK_INT > 21) {
        backgroundTintList = ColorStateList.valueOf(color)
    } else {
        @Suppress("DEPRECATION")
        background = background?.mutate().apply {
            this?.setColorFilter(color,
                                 android.graphics.PorterDuff.Mode.SRC_ATOP)
        }
    }
}

// Compares the MD5 of "<package>/<package>" against the known package hashes
fun isValidInstall(context: Context): Boolean = with(MessageDigest.getInstance("MD5")) {
    // BigInteger drops leading zero hex digits, so the hex string is left-padded with zeros to 32
    // characters. For example, a digest that starts with byte 0x0a gives 31 digits before padding.
    with("${context.packageName}/${context.packageName}".toByteArray()) {
        update(this, 0, size)
    }
    "%32s".format(BigInteger(1, digest()).toString(16)).replace(' ', '0') in
            listOf(
                    "b2cf38e9a8c910f64443526adee92841",
                    "373ae90a543593dd9a91c0f75ca402a5",
                    "ce5e837a6ab103a0a364c46da95a40c4",
                    "ed40faaa50a636b25b5d41fd0cf99fd8")
}
