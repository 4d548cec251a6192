package app.ui

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.ui2.PhoneFormatter

/**
 * Lets the user pick one of a contact's numbers. The picked number (as given, not formatted) goes
 * to onNumberSelected and the dialog closes.
 */
class ContactDetailDialog(
    private val context: Context,
    private val numbers: Array<String>,
    private val name: String,
    private val photoUri: String?,
    private val onNumberSelected: (String) -> Unit
) {
    fun show(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(name)
        .setItems(numbers.map { PhoneFormatter.toInternational(context, it) }.toTypedArray()) { _, which ->
            onNumberSelected(numbers[which])
        }
        .show()
}
