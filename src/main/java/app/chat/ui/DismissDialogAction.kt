/*
 * Action that closes the alert dialog it was built with.
 */
package app.chat.ui

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Lambda

class DismissDialogAction(private val dialog: AlertDialog) : Lambda<Unit>(0), Function0<Unit> {
	override fun invoke() {
		dialog.dismiss()
	}
}
