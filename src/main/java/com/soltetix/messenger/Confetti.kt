/*
 * Adds one extension to KonfettiView that starts a confetti stream in six chat colours, spread
 * across the width of the screen.
 */
package com.soltetix.messenger

import android.app.Activity
import androidx.core.content.ContextCompat
import messenger.messenger.messenger.messenger.R
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

/**
 * Streams confetti in the chat colours from just above the top edge, across the screen width
 * (MessageDialog.showConfetti and DailyGiftDialog).
 */
fun KonfettiView.showConfetti() {
    // The view's context must be an Activity, because the width comes from its window; streamFor
    // emits 100 pieces a second with no set end, and each piece lives 3 s.
    build().addColors(
        ContextCompat.getColor(context, R.color.chat00),
        ContextCompat.getColor(context, R.color.chat01),
        ContextCompat.getColor(context, R.color.chat02),
        ContextCompat.getColor(context, R.color.chat03),
        ContextCompat.getColor(context, R.color.chat04),
        ContextCompat.getColor(context, R.color.chat05))
        .setDirection(270.0)
        .setSpeed(0.5f, 1f)
        .setFadeOutEnabled(true)
        .setTimeToLive(3_000L)
        .addShapes(Shape.RECT)
        .addSizes(Size(8))
        .setPosition(0f, ((context as Activity).window.windowManager.defaultDisplay.width).toFloat(), -50f, -50f)
        .streamFor(100, Long.MAX_VALUE)
}
