package app.ui2

import android.app.Dialog
import android.view.View
import app.ui3.ChatHost
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Shows a view in a bottom sheet. Over a chat screen (owner not null) the open panel is closed
 * first and its mode kept in sheetState, so DismissHandler can bring the soft keyboard back.
 */
open class BottomSheetHelper(@JvmField val owner: ChatHost?) {
    @JvmField var sheetState = 0
    @JvmField var dialog: Dialog? = null
    open val dialogView: View? get() = null

    fun dismiss() {
        dialog?.dismiss()
    }

    /**
     * A fullscreen sheet opens fully expanded and skips the collapsed state.
     */
    fun showBottomSheet(view: View, fullscreen: Boolean = false, onDismiss: (() -> Unit)? = null): Dialog {
        val host = owner
        sheetState = host?.panelMode ?: 0
        if (host != null && sheetState != 0) host.setPanelMode(0)

        val sheet = BottomSheetDialog(view.context)
        sheet.setContentView(view)
        if (fullscreen) {
            sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            sheet.behavior.skipCollapsed = true
        }
        sheet.setOnDismissListener(DismissHandler(this, onDismiss))
        dialog = sheet
        sheet.show()
        return sheet
    }
}
