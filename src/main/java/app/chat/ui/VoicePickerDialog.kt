/*
 * Full-screen dialog offering speech-to-text or voice recording, with both icons tinted in color.
 * The speech-to-text button uses DialogClickListener mode 0, which dismisses and calls
 * onSelected(1). The record label uses PickerClickListener mode 1, which dismisses and calls
 * onSelected(2).
 */
package app.chat.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.backup.BackupClickListener
import messenger.messenger.messenger.messenger.R

class VoicePickerDialog(
    context: Context,
    val color: Int,
    @JvmField val onSelected: (Int) -> Unit
) : Dialog(context, R.style.LauncherAppsDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_voice_picker)
        // -1 is MATCH_PARENT for both width and height; views are looked up only after
        // setContentView, because before it findViewById would return null.
        window?.setLayout(-1, -1)

        findViewById<ImageButton>(R.id.button_stt).setColorFilter(color)
        findViewById<ImageButton>(R.id.button_record).setColorFilter(color)
        findViewById<ConstraintLayout>(R.id.view_launcherRoot)
            .setOnClickListener(BackupClickListener(this, 1))
        findViewById<TextView>(R.id.textView_stt).setOnClickListener(SettingsClickListener(this, 0))
        findViewById<ImageButton>(R.id.button_stt).setOnClickListener(DialogClickListener(this, 0))
        findViewById<TextView>(R.id.textView_record).setOnClickListener(PickerClickListener(this, 1))
        findViewById<ImageButton>(R.id.button_record).setOnClickListener(MultiClickListener(this, 2))
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
