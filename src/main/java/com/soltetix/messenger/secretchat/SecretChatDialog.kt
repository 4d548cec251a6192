/*
 * Shows a dialog-styled activity with a pulsing image and two buttons. onCreate inflates the
 * layout and makes the window background transparent. It loads a drawable looked up by name at
 * runtime when one exists, then starts an endless reversing scale-and-fade animation on the image.
 * Touches outside the window do not close it, and back presses go to the base class's runAfterAd.
 */
package com.soltetix.messenger.secretchat

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView

import app.chat.ui.MultiClickListener2
import app.chat.ui.SettingsClickListener2

import messenger.messenger.messenger.messenger.R

import app.ui3.BaseAdActivity
import app.ui3.setBackgroundTintRes

class SecretChatDialog : BaseAdActivity() {

    companion object {
        const val DEFAULT_INT = 0
    }

    // Back goes through runAfterAd instead of the default activity finish.
    override fun onBackPressed() {
        runAfterAd()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_secretchat)
        // ColorDrawable(0) is fully transparent ARGB, so only the layout's own views are drawn
        // over whatever lies behind.
        window.setBackgroundDrawable(ColorDrawable(0))

        // Drawable
        val drawable = resources.getIdentifier("secretchat", "drawable", packageName)
        // getIdentifier returns 0 when no drawable of that name exists; the image then keeps
        // whatever the layout set.
        if (drawable > 0) {
            findViewById<ImageView>(R.id.imageView).setImageResource(drawable)
        }

        // The image grows from 80% to full size while going from 30% to full opacity, then runs
        // back the other way, with no end.
        ObjectAnimator.ofPropertyValuesHolder(findViewById<ImageView>(R.id.imageView),
            PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.0f),
            PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.0f),
            PropertyValuesHolder.ofFloat("alpha", 0.3f, 1.0f)).apply {
            // The duration is picked once per launch, between 1000 and just under 2000 ms; for
            // example, Math.random() returning 0.25 gives 1250 ms.
            duration = 1000 + (Math.random() * 1000).toLong()
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            start()
        }

        // Buttons
        setFinishOnTouchOutside(false)
        findViewById<ImageButton>(R.id.button_close).setOnClickListener(MultiClickListener2(this, 3))
        findViewById<Button>(R.id.button_toggle).setBackgroundTintRes(R.color.secretchat_highlight)
        findViewById<Button>(R.id.button_toggle).setOnClickListener(SettingsClickListener2(this, 5))
    }


}
