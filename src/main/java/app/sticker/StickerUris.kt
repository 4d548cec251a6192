/*
 * Pairs a sticker's medium and large image URIs, exposed to Java as plain fields.
 */
package app.sticker

import android.net.Uri

data class StickerUris(
  @JvmField val mediumImageUri: Uri,
  @JvmField val largeImageUri: Uri
)
