/*
 * Holds the state of one confetti particle: location, velocity, acceleration, rotation, size,
 * paint color and fade settings. Width is converted from dp to pixels with the system display
 * density, while height is copied from the size as given. Each particle gets its own random
 * rotation speed.
 */
package confetti

import android.content.res.Resources
import android.graphics.Paint
import android.graphics.RectF
import java.util.Random
import particles.ParticleShape
import particles.ParticleSize
import particles.Vector2

class Particle(
    @JvmField var location: Vector2,
    color: Int,
    size: ParticleSize, @JvmField val shape:
    ParticleShape,
    @JvmField var timeToLive: Long = -1,
    @JvmField val fadeOut: Boolean = true,
    @JvmField var acceleration: Vector2 = Vector2(0f, 0f),
    @JvmField var velocity: Vector2 = Vector2(0f, 0f)
) {
    /**
     * The rotation of the [Particle].
     */
    @JvmField var rotation: Float = 0f

    @JvmField val height: Float = size.height

    /**
     * The particle width in pixels.
     */
    @JvmField var width: Float = size.sizeInDp * Resources.getSystem().displayMetrics.density

    /**
     * Paint holding the [Particle] color.
     */
    @JvmField val paint = Paint()

    @JvmField var rotationSpeed: Float = 1f
    @JvmField var startWidth: Float = width
    @JvmField var bounds = RectF()

    @JvmField var fadeStart = 60f
    @JvmField var alpha = 255

    init {
        paint.color = color
        // With a density of 2, minValue is 0.58 and maxValue is 1.74. Since nextFloat is below 1,
        // the rotation speed falls from 0.58 up to just under 2.32.
        val minValue = 0.29f * Resources.getSystem().displayMetrics.density
        val maxValue = 3.0f * minValue
        rotationSpeed = Random().nextFloat() * maxValue + minValue
    }
}
