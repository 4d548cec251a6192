// Stand-in for the Giphy SDK (com.giphy.sdk:ui), which is not served on Maven Central.
package com.giphy.sdk.ui

import com.giphy.sdk.ui.drawables.ImageFormat
import com.giphy.sdk.ui.themes.GPHTheme

class GPHSettings {
    var theme: GPHTheme = GPHTheme.Automatic
    var mediaTypeConfig: Array<GPHContentType> = arrayOf(GPHContentType.gif)
    var imageFormat: ImageFormat = ImageFormat.WEBP
}
