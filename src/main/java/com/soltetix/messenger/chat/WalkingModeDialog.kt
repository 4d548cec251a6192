/*
 * Shows a dialog-styled activity over a transparent window that does not close on outside touches.
 * A close button and a toggle button are handed to listener classes with codes 2 and 3. Meanwhile
 * the central image pulses endlessly in scale and alpha.
 */
package com.soltetix.messenger.chat

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import app.chat.ui.OptionClickListener
import app.ui3.BaseAdActivity
import app.ui3.DialogActionClickListener
import app.ui3.setBackgroundTintRes
import messenger.messenger.messenger.messenger.R

class WalkingModeDialog : BaseAdActivity() {
    companion object { const val DEFAULT_VALUE = 0 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_walkingmode)

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setFinishOnTouchOutside(false)

        findViewById<ImageButton>(R.id.button_close).setOnClickListener(OptionClickListener(this, 2))

        findViewById<Button>(R.id.button_toggle).apply { setBackgroundTintRes(R.color.walkingMode_background_button) }
        findViewById<Button>(R.id.button_toggle).setOnClickListener(DialogActionClickListener(this, 3))

        ObjectAnimator.ofPropertyValuesHolder(findViewById<ImageView>(R.id.imageView),
            PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f),
            PropertyValuesHolder.ofFloat("alpha", 0.3f, 1f))
            .apply {
                // The duration is random in [1000, 2000) ms, so Math.random() of 0.25 gives 1250
                // ms. REVERSE with INFINITE repeats plays the scale and alpha back and forth
                // without end.
                duration = (1000 + (Math.random() * 1000)).toLong()
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
                start()
            }
    }

    /**
     * Back finishes the dialog.
     */
    override fun onBackPressed() { finish() }
}
