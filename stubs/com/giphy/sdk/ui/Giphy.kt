// Stand-in for the Giphy SDK (com.giphy.sdk:ui), which is not served on Maven Central.
package com.giphy.sdk.ui

import android.content.Context

object Giphy {
    var apiKey: String? = null

    fun configure(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }
}
