/*
 * Builds a vertical, dialog-styled panel from the view_nointernet layout. It reads the system
 * airplane-mode setting once, during construction. When that setting is on, only the airplane-mode
 * button is shown; otherwise the Wi-Fi and mobile buttons are shown instead. Each button's
 * listener receives the button itself and this view.
 */
package com.soltetix.messenger.utils

import android.content.Context
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.ui3.NoInternetClickListener
import app.ui3.UpdateClickListener
import messenger.messenger.messenger.messenger.R
import app.ui2.AirplaneModeClickListener

class NoInternetView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    var onClickedAway: (() -> Unit)? = null

    init {
        inflate(context, R.layout.view_nointernet, this)
        setBackgroundResource(R.drawable.bg_dialog)
        orientation = LinearLayout.VERTICAL
        // This is 24 dp in pixels, doubled for the sides: at density 2.0 it gives 48 px top and
        // bottom and 96 px left and right.
        val padding = (24*context.resources.displayMetrics.density).toInt()
        setPadding(padding*2, padding, padding*2, padding)

        val airplaneMode = Settings.System.getInt(context.contentResolver, "airplane_mode_on", 0) != 0
        findViewById<View>(R.id.button_airplaneMode).apply {
            visibility = if(airplaneMode) View.VISIBLE else View.GONE
            setOnClickListener(AirplaneModeClickListener(this, this@NoInternetView))
        }
        findViewById<View>(R.id.button_wifi).apply {
            visibility = if(airplaneMode) View.GONE else View.VISIBLE
            setOnClickListener(UpdateClickListener(this, this@NoInternetView, 2))
        }
        findViewById<View>(R.id.button_mobile).apply {
            visibility = if(airplaneMode) View.GONE else View.VISIBLE
            setOnClickListener(NoInternetClickListener(this, this@NoInternetView, 1))
        }
    }

    companion object {
        const val DEFAULT_STATE: Int = 0
    }
}
