/*
 * Dialog-styled activity for the intruder selfie setting, with a transparent window that touches
 * outside do not close. The close button finishes it, and the toggle button hands control to
 * MenuClickListener with the code 3. The companion works out which runtime permissions the feature
 * needs and whether all of them are granted.
 */
package com.soltetix.messenger.lock

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton

import app.chat.ui.MenuClickListener

import app.ui3.BaseAdActivity

import androidx.core.content.ContextCompat

import messenger.messenger.messenger.messenger.R

/**
 * For intruder selfie.
 */
class IntruderSelfieDialog : BaseAdActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_intruderselfie)
        // A transparent window leaves only the layout's own dialog visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setFinishOnTouchOutside(false)
        findViewById<ImageButton>(R.id.button_close).setOnClickListener { finish() }
        // OK returns RESULT_OK; SettingsLockActivity (request 4) then asks for the permissions.
        findViewById<Button>(R.id.button_toggle).setOnClickListener(MenuClickListener(this, 3))
    }

    companion object {

        /**
         * Exposes REQUEST_CODE to Java as a plain static field.
         */
        @JvmField
        val REQUEST_CODE = 0

        /**
         * The permissions the intruder selfie needs; the location ones are added unless [locationEnabled] is set.
         */
        fun getPermissions(locationEnabled: Boolean): List<String> {
            // Camera is always required. With locationEnabled false the list has three entries;
            // with true it holds only camera.
            val permissions: MutableList<String> = mutableListOf(Manifest.permission.CAMERA)
            if (!locationEnabled) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            return permissions
        }

        /**
         * Whether has the necessary permissions.
         */
        fun hasPermissions(context: Context, locationEnabled: Boolean): Boolean {
            val permissions = getPermissions(locationEnabled)
            // Stops at the first permission not granted; for example, with location required,
            // camera granted but fine location denied gives false.
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }
    }
}
