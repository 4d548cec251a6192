package com.soltetix.messenger.chat

import android.app.Activity
import android.view.View

/**
 * A cancel button: closes the screen without a result.
 */
class CancelClickListener(val activity: Activity, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
