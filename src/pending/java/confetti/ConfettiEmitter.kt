/*
 * Bundles the default settings for emitting confetti into a KonfettiView. The speed and angle
 * generators share one Random. The defaults are red as the only color, a single size of 16 and
 * rectangles as the only shape. renderer starts out null.
 */
package confetti

import android.graphics.Color
import java.util.Random
import rendering.ParticleRenderer
import particles.EmitterConfig
import particles.ParticleShape
import particles.ParticleSize
import generators.AngleGenerator
import generators.SpeedGenerator
import nl.dionsegijn.konfetti.KonfettiView

class ConfettiEmitter(@JvmField val konfettiView: KonfettiView) {
  @JvmField var speedGenerator: SpeedGenerator
  @JvmField var angleGenerator: AngleGenerator

  @JvmField var colors: IntArray
  @JvmField var shapes: Array<ParticleShape>
  @JvmField var sizes: Array<ParticleSize>

  @JvmField var renderer: ParticleRenderer? = null
  @JvmField var emitterConfig: EmitterConfig

  init {
    // Both generators draw from this one Random, so their values come from a single sequence.
    val random = Random()
    speedGenerator = SpeedGenerator(random)
    angleGenerator = AngleGenerator(random)

    colors = intArrayOf(Color.RED)
    sizes = arrayOf(ParticleSize(16))
    shapes = arrayOf(ParticleShape.RECT)
    emitterConfig = EmitterConfig()
  }
}
