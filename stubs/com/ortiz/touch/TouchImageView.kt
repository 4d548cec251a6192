// Stand-in for TouchImageView (com.github.MikeOrtiz:TouchImageView, served only on JitPack): a plain ImageView without gestures.
package com.ortiz.touch

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {

    var currentZoom = 1f
        private set

    fun setZoom(scale: Float) {
        currentZoom = scale
        scaleX = scale
        scaleY = scale
    }
}
