package animation

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable

/**
 * An animated emoji drawn from its Lottie composition. [animator] runs the progress from 0 to 1
 * over the composition's duration; start and stop (as an Animatable span drawable) drive it.
 * The drawable scales the composition to its bounds; [scale] keeps that factor.
 */
class EmojiDrawable : LottieDrawable() {
    var scale = 1f
    val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

    fun setEmoji(emoji: LottieComposition) {
        setComposition(emoji)
    }

    fun prepare() {
        animator.duration = composition?.duration?.toLong() ?: 0L
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { progress = it.animatedValue as Float }
    }

    override fun start() {
        if (!animator.isStarted) animator.start()
    }

    override fun stop() {
        animator.cancel()
    }

    override fun isRunning(): Boolean = animator.isRunning
}
