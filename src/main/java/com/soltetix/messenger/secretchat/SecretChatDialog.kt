package com.soltetix.messenger.secretchat

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import app.chat.ui.MultiClickListener2
import app.chat.ui.SettingsClickListener2

import messenger.messenger.messenger.messenger.R

import app.ui3.BaseAdActivity
import app.ui3.setBackgroundTintRes

import kotlinx.android.synthetic.main.dialog_secretchat.*

class SecretChatDialog : BaseAdActivity() {

    companion object {
    }

    // Back goes through closeScreen instead of the default activity finish.
    override fun onBackPressed() {
        closeScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_secretchat)
        // A color of 0 is fully transparent, so only the dialog layout shows over the screen
        // behind.
        window.setBackgroundDrawable(ColorDrawable(0))

        // Drawable
        val drawable = resources.getIdentifier("secretchat", "drawable", packageName)
        // getIdentifier returns 0 when no drawable is named "secretchat"; the layout's own image
        // then stays.
        if (drawable > 0) {
            imageView.setImageResource(drawable)
        }

        ObjectAnimator.ofPropertyValuesHolder(imageView,
            PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.0f),
            PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.0f),
            PropertyValuesHolder.ofFloat("alpha", 0.3f, 1.0f)).apply {
            // Each cycle lasts a random 1000 to 2000 ms.
            duration = 1000 + (Math.random() * 1000).toLong()
            // Reverse with infinite repeats makes the image pulse between 80% and full size and
            // between 30% and full opacity.
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            start()
        }

        // Buttons
        setFinishOnTouchOutside(false)
        button_close.setOnClickListener(MultiClickListener2(this, 3))
        button_toggle.setBackgroundTintRes(R.color.secretchat_highlight)
        button_toggle.setOnClickListener(SettingsClickListener2(this, 5))
    }


}
