/*
 * Dialog button handler that asks for every permission the app lists as required, using request
 * code 2 for the activity's permission result.
 */
package app.ui3

import android.content.DialogInterface
import androidx.core.app.ActivityCompat
import com.soltetix.messenger.DefaultSmsAppActivity

class DefaultSmsClickListener(private val activity: DefaultSmsAppActivity)
        : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            ActivityCompat.requestPermissions(activity,
                    activity.getApp().getRequiredPermissions().toTypedArray(), 2)
        }
    }
