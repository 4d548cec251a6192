/*
 * Turns on the chat head when ChatHeadService.hasPermission returns true; otherwise it opens the
 * system overlay permission screen for this package with request code 17759 and leaves the setting
 * unchanged.
 */
package app.ui3

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.soltetix.messenger.App
import com.soltetix.messenger.ChatHeadService

class OverlayPermissionAction(private val activity: android.app.Activity): () -> Unit {
        override fun invoke() {
            when (ChatHeadService.hasPermission(activity)) {
                false -> activity.startActivityForResult(
                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:${activity.packageName}")),
                        17759
                )

                true -> App.getApp(activity).getPrefs().setChatHeadEnabled(true)
            }
        }
    }
