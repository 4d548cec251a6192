/*
 * Shows a date and time picker dialog styled with the chat color theme chosen for a number.
 * setDateTime fills both pickers from a millisecond timestamp. show builds the dialog from the
 * stored builder and passes the picked value to the callback.
 */
package app.ui2

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.soltetix.messenger.App
import messenger.messenger.messenger.messenger.R
import java.util.Calendar

class ScheduleDialog(context: Context, number: String) {

    @JvmField val timePicker: TimePicker
    @JvmField val datePicker: DatePicker
    val builder: AlertDialog.Builder

    init {
        // base dialog style id plus the theme index chosen for this number
        val themeId = App.get(context).prefs.getChatColorIndex(number) + R.style.AppTheme_Chat0
        // The ids must be consecutive in index order for this to work, e.g. index 3 resolves to
        // AppTheme_Chat0 + 3.
        val view = LayoutInflater.from(ContextThemeWrapper(context, themeId)).inflate(R.layout.dialog_schedule, null)
        datePicker = view.findViewById(R.id.datePicker)
        timePicker = view.findViewById(R.id.timePicker)
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(context))
        builder = AlertDialog.Builder(context, themeId).setView(view)
    }

    fun setDateTime(timestamp: Long): ScheduleDialog {
        val now = Calendar.getInstance()
        now.setTimeInMillis(timestamp)
        // Calendar and DatePicker both count months from 0, so January passes as 0 with no
        // adjustment. The timestamp is read in the default time zone.
        datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        // setHour and setMinute exist only from API 23, so older releases use setCurrentHour and
        // setCurrentMinute.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            timePicker.setHour(now.get(Calendar.HOUR_OF_DAY))
            timePicker.setMinute(now.get(Calendar.MINUTE))
        } else {
            timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY))
            timePicker.setCurrentMinute(now.get(Calendar.MINUTE))
        }
        return this
    }

    fun show(onDateSelected: (Long) -> Unit): ScheduleDialog {
        val dialog = builder
            .setPositiveButton(R.string.app_ok, null)
            .setNegativeButton(R.string.app_cancel, null)
            .show()
        // getButton returns the button only once the dialog is showing. Because this listener
        // replaces the button's own one, the dialog no longer closes by itself when OK is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(DateTimeClickListener(this, onDateSelected, dialog))
        return this
    }

}
