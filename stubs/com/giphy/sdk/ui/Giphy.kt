// Stand-in for the Giphy SDK (com.giphy.sdk:ui), which is not served on Maven Central.
package com.giphy.sdk.ui

import android.content.Context

object Giphy {
    var apiKey: String? = null

    /** The GIF server the picker asks; tests and tries point it at a server on 127.0.0.1. */
    var baseUrl = "https://api.giphy.com"

    fun configure(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }
}
