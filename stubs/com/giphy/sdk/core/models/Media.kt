// Stand-in for the Giphy SDK (com.giphy.sdk:ui), which is not served on Maven Central.
package com.giphy.sdk.core.models

class Media(val id: String, val images: Images)

class Images(
    val original: Image? = null,
    val fixedHeight: Image? = null,
    val fixedHeightDownsampled: Image? = null,
    val downsizedSmall: Image? = null
)

class Image(
    val gifUrl: String? = null,
    val gifSize: Int? = null,
    val mp4Url: String? = null,
    val mp4Size: Int? = null
)
