/*
 * Builds a sticker set from drawables bundled with the app rather than from downloaded files. init
 * reads the English name from a string resource. It then probes drawables named by a two-digit
 * index with sm, md and lg suffixes, adding one StickerUris per index until a required size is
 * missing. Nothing is added when the name string resource is absent.
 */
package com.soltetix.messenger.sticker

import android.content.Context
import android.net.Uri

import java.util.Locale

import app.sticker.StickerUris

class DailyGiftSet : StickerSet() {
    companion object {
        const val ID = 0L
    }

    /**
     * Turns a drawable name into an android.resource URI built from its numeric id, or null when
     * getIdentifier reports 0 for no such resource.
     */
    private fun getStickerUri(context: Context, name: String): Uri? {
        val resId = context.resources.getIdentifier(name, "drawable", context.packageName)
        return if(resId != 0) {
            Uri.parse("android.resource://${context.packageName}/$resId")
        } else {
            null
        }
    }

    override fun init(context: Context) {
        id = ID

        // Name
        val resId = context.resources.getIdentifier("sticker_dailygift", "string", context.packageName)
        if(resId != 0) {
            name["en"] = context.resources.getString(resId)

            while (true) {
                // The index is the current list size, so names advance 00, 01 and so on; with two
                // stickers already added, the next probe is dailygift_02_sm, _md and _lg.
                val baseName = String.format(Locale.US, "dailygift_%02d_", stickers.size)

                // Icon
                val iconUri = getStickerUri(context, "${baseName}sm")
                val largeUri = getStickerUri(context, "${baseName}md")
                val hugeUri = getStickerUri(context, "${baseName}lg")

                // Only the first sticker needs a small icon; later indexes stop the loop only when
                // their md or lg drawable is missing.
                if((stickers.size == 0 && iconUri == null)
                    || largeUri == null
                    || hugeUri == null) {
                    break
                }

                // First sticker URI for icon
                if(stickers.size == 0) {
                    // The non-null assertion holds because the break above fires whenever iconUri
                    // is null at index 0.
                    this.iconUri = iconUri!!
                }

                stickers.add(StickerUris(largeUri, hugeUri))
            }
        }
    }
}
