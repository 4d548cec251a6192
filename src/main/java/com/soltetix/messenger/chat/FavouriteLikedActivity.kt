/*
 * Plays a one-second favourite animation and then closes itself. The emoji fades and grows in with
 * an overshoot, while 18 heart images placed behind it fly outward in a rough circle, fading and
 * enlarging. Each heart's direction and distance are randomised. A delayed finish, matched to the
 * animation length, ends the activity with a fade-out.
 */
package com.soltetix.messenger.chat

import android.graphics.Point
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import app.ui3.BaseAdActivity
import com.soltetix.messenger.App
import messenger.messenger.messenger.messenger.R
import kotlin.math.cos
import kotlin.math.sin

class FavouriteLikedActivity : BaseAdActivity() {
    override fun finish() {
        super.finish()
        // Replaces the default exit transition with a fade-out.
        overridePendingTransition(0, android.R.anim.fade_out)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourite_liked)
        App.logEvent(this, App.AnalyticsEvent.FavouriteMsg)

        findViewById<ImageView>(R.id.imageView_emoji).apply {
            alpha = 0f
            scaleX = 0.1f
            scaleY = 0.1f
            animate().apply {
                duration = 1000
                interpolator = OvershootInterpolator(2f)
                alpha(1f)
                scaleX(1f)
                scaleY(1f)
                start()
            }
        }

        // Angle between neighbouring hearts, also used as the random spread
        val r = 360f / 18f
        val maxRadius = Point().apply {
            windowManager.defaultDisplay.getSize(this)
        }.let { Math.min(it.x, it.y) / 2 }
        for (i in 0 until 18) {
            // With r = 20, heart i sits at i times 20 degrees, give or take up to 10; heart 3
            // lands between 50 and 70 degrees.
            val angle = i * r + ((Math.random() - 0.5) * r)

            ImageView(this).apply {
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
                setImageResource(R.drawable.favourites_heart)
                rotation = angle.toFloat()
                scaleX = 0.5f
                scaleY = 0.5f
                animate().apply {
                    duration = 1000
                    interpolator = DecelerateInterpolator()
                    alpha(0f)
                    // Between 0.75 and 1.25 times maxRadius, so 405 to 675 px on that display.
                    val distance = maxRadius * (0.75 + (Math.random() * 0.5))
                    // Using sin for x and negative cos for y makes 0 degrees point straight up and
                    // 90 degrees point right.
                    translationX((distance * sin(Math.toRadians(angle))).toFloat())
                    translationY(-(distance * cos(Math.toRadians(angle))).toFloat())
                    scaleX(1.5f)
                    scaleY(1.5f)
                    start()
                }
                (this@FavouriteLikedActivity.findViewById<ImageView>(R.id.imageView_emoji).parent as ViewGroup).addView(this, 0)
            }
        }

        findViewById<ImageView>(R.id.imageView_emoji).postDelayed({ finish() }, 1000)
    }

    companion object {
        const val defaultValue = 0
    }
}
