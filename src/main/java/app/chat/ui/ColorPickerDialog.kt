/*
 * A bottom sheet with a grid of color swatches, where the selected child shows a check mark.
 * selectColor moves the mark and reports the new index to the listener.
 */
package app.chat.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import app.ui2.BottomSheetHelper
import com.soltetix.messenger.chat.ChatActivity
import messenger.messenger.messenger.messenger.R

class ColorPickerDialog(activity: ChatActivity,
                        @JvmField var selectedIndex: Int,
                        private val listener: (Int) -> Unit) : BottomSheetHelper(activity) {

    @JvmField val view : View = LayoutInflater.from(activity).inflate(R.layout.dialog_colorpicker, null)
    @JvmField val colorGrid : GridLayout = view.findViewById(R.id.gridLayout)

    fun selectColor(index: Int) {
        // A value of -1 means nothing is selected yet, so there is no old check to clear. Each
        // index must name an ImageView child of the grid; otherwise getChildAt returns null and
        // the cast throws.
        if (selectedIndex != -1) {
            (colorGrid.getChildAt(selectedIndex) as ImageView).setImageResource(0)
        }
        selectedIndex = index
        (colorGrid.getChildAt(index) as ImageView).setImageResource(R.drawable.ic_colorpicker_check)
        // The listener is called even when the index equals the previous selection.
        listener(selectedIndex)
    }

}
