/*
 * Shows the attachment bottom sheet inside the activity, passed on only when it is a ChatHost, and
 * hands gallery and camera taps to the caller's callbacks.
 */
package app.chat.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.ui2.BottomSheetHelper
import app.ui3.ChatHost
import messenger.messenger.messenger.messenger.R

class AttachDialog(
    activity: Activity,
    @JvmField val onGalleryClick: () -> Unit,
    val onCameraClick: () -> Unit
) : BottomSheetHelper(activity as? ChatHost) {
    override val dialogView: View = activity.layoutInflater.inflate(R.layout.dialog_attach, null as ViewGroup?)
    val clearButton: Button = dialogView.findViewById(R.id.button_clear)

    init {
        // Either choice closes the sheet after its callback runs; clearButton gets no listener in
        // this class.
        dialogView.findViewById<Button>(R.id.button_gallery).setOnClickListener {
            onGalleryClick()
            dismiss()
        }
        dialogView.findViewById<Button>(R.id.button_camera).setOnClickListener {
            onCameraClick()
            dismiss()
        }
    }
}
