/*
 * Two-step confirm handler for a ScheduleDialog. The first click hides the date picker and shows
 * the time picker; the next builds a timestamp from both pickers, hands it to the callback as
 * epoch milliseconds and dismisses the dialog. The step is chosen only by the date picker's
 * visibility, so the listener keeps no state of its own between clicks.
 */
package app.ui2;

import android.os.Build;
import android.view.View;

import java.util.Calendar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import kotlin.jvm.functions.Function1;

public final class DateTimeClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Function1 onPicked;
    public final ScheduleDialog view;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ScheduleDialog scheduleDialog = this.view;
        Function1 callback = this.onPicked;
        AppCompatDialog appDialog = this.dialog;

        // First click switches from the date picker to the time picker.
        if (scheduleDialog.datePicker.getVisibility() == View.VISIBLE) {
            scheduleDialog.datePicker.setVisibility(View.GONE);
            scheduleDialog.timePicker.setVisibility(View.VISIBLE);

            return;
        }

        // Starts from the current time in the default time zone; every field down to milliseconds
        // is overwritten below, so only the zone carries over.
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, scheduleDialog.datePicker.getYear());
        instance.set(Calendar.MONTH, scheduleDialog.datePicker.getMonth());
        instance.set(Calendar.DATE, scheduleDialog.datePicker.getDayOfMonth());
        // getHour and getMinute exist from API 23; older releases use getCurrentHour and
        // getCurrentMinute, which return Integer.
        instance.set(Calendar.HOUR_OF_DAY, Build.VERSION.SDK_INT >= 23 ? scheduleDialog.timePicker.getHour() : scheduleDialog.timePicker.getCurrentHour().intValue());
        instance.set(Calendar.MINUTE, Build.VERSION.SDK_INT >= 23 ? scheduleDialog.timePicker.getMinute() : scheduleDialog.timePicker.getCurrentMinute().intValue());
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        // Example: day 5 of month 2 (zero-based on both picker and Calendar, so March) at hour 14,
        // minute 30 gives that date at 14:30:00.000 local time.
        callback.invoke(instance.getTimeInMillis());
        appDialog.dismiss();
    }

    public DateTimeClickListener(ScheduleDialog scheduleDialog, Function1 callback, AlertDialog appDialog) {
        this.view = scheduleDialog;
        this.onPicked = callback;
        this.dialog = appDialog;
    }
}
