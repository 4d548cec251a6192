// Stand-in for the Giphy SDK (com.giphy.sdk:ui), which is not served on Maven Central.
package com.giphy.sdk.ui.drawables

enum class ImageFormat { WEBP, GIF }
