package com.soltetix.messenger.utils

import android.content.Context
import android.content.res.Configuration
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A [GridLayoutManager] whose span count depends on the current screen orientation.
 * Allows different span counts for landscape and portrait orientation.
 */
class OrientationGridLayoutManager (
    context: Context,
    portraitSpans: Int,
    landscapeSpans: Int
) : GridLayoutManager(
    context,
    if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        portraitSpans else landscapeSpans) {

}
