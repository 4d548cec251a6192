/*
 * Focuses the given EditText and asks the input method manager to show the soft keyboard for it.
 * SHOW_IMPLICIT marks the request as not being an explicit user action.
 */
package app.wifidirect

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.soltetix.messenger.airmsg.AirMsgActivity

public class ShowKeyboardRunnable(private val input:EditText, private val activity:AirMsgActivity): Runnable {
    override fun run() {

       input.requestFocus();
       val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
       imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);

    }
}
