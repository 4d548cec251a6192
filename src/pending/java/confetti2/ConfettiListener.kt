/*
 * Declares callbacks for starting and stopping a confetti emitter on a KonfettiView, each with a
 * count.
 */
package confetti2

import confetti.ConfettiEmitter
import nl.dionsegijn.konfetti.KonfettiView

interface ConfettiListener {
    fun startConfetti(view: KonfettiView, emitter: ConfettiEmitter, count: Int)
    fun stopConfetti(view: KonfettiView, emitter: ConfettiEmitter, count: Int)
}
