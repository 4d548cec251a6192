package app.ui3

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * An invisible popup as high as the window, which the soft keyboard resizes: onHeight gets the height it loses, the
 * keyboard's. KeyboardPopupRunnable shows it once parentView is attached.
 */
class KeyboardPopup(activity: Activity, @JvmField val parentView: View, onHeight: (Int) -> Unit) : PopupWindow(activity) {
    private val popupView = View(activity)

    init {
        contentView = popupView
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT
        popupView.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect()
            popupView.getWindowVisibleDisplayFrame(visible)
            onHeight(parentView.rootView.height - visible.bottom)
        }
    }
}
