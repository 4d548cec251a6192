/*
 * Draws a square, ring-shaped progress indicator: a full background oval, then an arc from the top
 * whose sweep is currentProgress out of max. Its starting values come from the ProgressBar
 * styleable attributes. animateProgress moves currentProgress through an ObjectAnimator that uses
 * a custom Property, so the value reaches setCurrentProgress without reflection. onMeasure makes
 * the view square and sets the drawing bounds that onDraw uses.
 */
package com.soltetix.messenger.g10n

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Property
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.annotation.ColorInt
import androidx.annotation.Keep
import kotlin.math.min
import messenger.messenger.messenger.messenger.R

class ProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
        View(context, attrs, 0) {
    /**
     * Set again on every measure pass and used by onDraw for both the oval and the arc.
     */
    val bounds: RectF = RectF()

    private val progressPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The setter updates both paints and asks for layout again, because the bounds are inset by
     * half the stroke width.
     */
    var strokeWidth: Float = 10f
        set(value) {
            field = value
            progressPaint.strokeWidth = value
            backgroundPaint.strokeWidth = value
            invalidate()
            requestLayout()
        }

    /** Duration of the progress animation, in milliseconds. */
    var duration: Long = 1500

    var min: Int = 0
    var max: Int = 0

    private var currentProgress: Float = 0f

    init {
        // The integers are positional indices into R.styleable.ProgressBar; each read falls back
        // to the field's current value.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ProgressBar, 0, 0)
        try {
            min = attributes.getInt(3, min)
            max = attributes.getInt(2, max)
            strokeWidth = attributes.getDimensionPixelSize(6, strokeWidth.toInt()).toFloat()
            // The initial progress from XML is applied at once, without animation.
            setCurrentProgress(attributes.getFloat(4, currentProgress))
            duration = attributes.getInt(1, duration.toInt()).toLong()
            // A default of 0 is a fully transparent color.
            setProgressColor(attributes.getInt(5, 0))
            setBgColor(attributes.getInt(0, 0))
        } finally {
            attributes.recycle()
        }
        // STROKE draws the oval and the arc as outlines strokeWidth thick instead of as filled
        // shapes.
        progressPaint.style = Paint.Style.STROKE
        backgroundPaint.style = Paint.Style.STROKE
    }

    /**
     * ObjectAnimator calls this setter through the Property given in animateProgress.
     */
    @Keep
    private fun setCurrentProgress(progress: Float) {
        currentProgress = progress
        invalidate()
    }

    fun animateProgress(progress: Float, animate: Boolean) {
        if (animate) {
            // The Property reads and writes currentProgress directly; the animator starts from the
            // current value and ends at the target.
            val progressAnim = ObjectAnimator.ofFloat(this, object : Property<ProgressBar, Float>(Float::class.javaObjectType, "currentProgress") {
                override fun get(view: ProgressBar): Float = view.currentProgress
                override fun set(view: ProgressBar, value: Float) = view.setCurrentProgress(value)
            }, progress)
            progressAnim.duration = duration
            // Decelerating makes the ring slow down as it nears the target.
            progressAnim.interpolator = DecelerateInterpolator()
            progressAnim.start()
            return
        }
        setCurrentProgress(progress)
        invalidate()
    }

    /**
     * No invalidate here, so the new color shows on the next draw.
     */
    fun setBgColor(@ColorInt color: Int) {
        backgroundPaint.color = color
    }

    fun setProgressColor(@ColorInt color: Int) {
        progressPaint.color = color
    }

    public override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawOval(bounds, backgroundPaint)
        // Sweep in degrees; for example, with a max of 50 and progress of 25 the arc spans 180.
        val angle = 360 * currentProgress / max
        // Starting at -90 puts the start of the arc at the top, and useCenter false draws only the
        // curve.
        canvas?.drawArc(bounds, -90f, angle, false, progressPaint)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec).toFloat()
        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec).toFloat()
        // The smaller side sets both dimensions, so the ring stays circular.
        val min = min(width, height).toInt()
        setMeasuredDimension(min, min)
        // The insets keep the whole stroke inside the view; for example, a 100 px side with a 10
        // px stroke gives bounds from 5 to 95.
        bounds.set(strokeWidth / 2, strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2)
    }
}
