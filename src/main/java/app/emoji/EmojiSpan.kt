package app.emoji

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Draws its text in the emoji font. A null font leaves the text in the font it has.
 */
class EmojiSpan(val typeface: Typeface?) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) {
        updateMeasureState(paint)
    }

    override fun updateMeasureState(paint: TextPaint) {
        if (typeface != null) {
            paint.typeface = typeface
        }
    }
}
