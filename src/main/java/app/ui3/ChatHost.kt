package app.ui3

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * A chat screen with one panel below the message input. Modes: 0 none, 1 soft keyboard, 2 emoji,
 * 3 sticker, 4 attach, 5 voice. Panels 2 to 5 are fragments from createFragment, shown in
 * keyboardFrame at the height the soft keyboard last had.
 */
abstract class ChatHost : BaseAdActivity() {
    var panelMode = 0
        private set
    var keyboardFrame: FrameLayout? = null
    var messageInput: EditText? = null

    /**
     * The last measured soft keyboard height, or 260 dp before the keyboard was ever shown.
     */
    val attachKeyboardHeight: Int
        get() {
            val height = getApp().getPrefs().getKeyboardHeight()
            return if (height > 0) height else (resources.displayMetrics.density * 260).toInt()
        }

    /**
     * Measures the soft keyboard (shown by KeyboardPopupRunnable) and stores its height whenever the window loses more
     * than 100 dp to it.
     */
    lateinit var keyboardHeightProvider: KeyboardPopup

    open fun createFragment(mode: Int): Fragment? = null

    open fun updateAttachButton(mode: Int) {}

    fun findFragment(mode: Int): Fragment? = supportFragmentManager.findFragmentByTag(PANEL_TAG + mode)

    fun setPanelMode(mode: Int) {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val frame = keyboardFrame
        val old = findFragment(panelMode)
        panelMode = mode

        if (mode == 1) {
            messageInput?.requestFocus()
            inputManager.showSoftInput(messageInput, 0)
        } else {
            inputManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        }

        if (frame != null && !isFinishing && !supportFragmentManager.isStateSaved) {
            val transaction = supportFragmentManager.beginTransaction()
            if (old != null) transaction.remove(old)
            val fragment = if (mode >= 2) createFragment(mode) else null
            if (fragment != null) transaction.add(frame.id, fragment, PANEL_TAG + mode)
            transaction.commitNow()

            frame.layoutParams = frame.layoutParams.also { it.height = attachKeyboardHeight }
            frame.visibility = if (fragment != null) View.VISIBLE else View.GONE
        }

        updateAttachButton(mode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyboardHeightProvider = KeyboardPopup(this, window.decorView) { height ->
            if (height > resources.displayMetrics.density * 100 && height != getApp().getPrefs().getKeyboardHeight()) {
                getApp().getPrefs().prefs.edit().putInt("keyboardHeight", height).apply()
            }
        }
        window.decorView.post(KeyboardPopupRunnable(this))
    }

    override fun onDestroy() {
        keyboardHeightProvider.dismiss()
        super.onDestroy()
    }

    companion object {
        private const val PANEL_TAG = "ChatHost.panel"
    }
}
