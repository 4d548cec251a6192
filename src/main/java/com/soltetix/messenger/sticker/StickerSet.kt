/*
 * Holds one sticker set's metadata and the pair of URIs for each of its stickers. init turns the
 * file-name patterns and count into sticker URIs, preferring files in the app's internal files
 * directory and falling back to remote paths under baseUrl. iconUri and stickers are marked
 * @Transient, so serializers that honour the JVM transient flag skip them and init must rebuild
 * them. getLocalizedName picks a display name by device language, with fallbacks.
 */
package com.soltetix.messenger.sticker

import android.content.Context
import android.net.Uri

import java.io.File
import java.util.LinkedHashMap
import java.util.Locale

import app.sticker.StickerUris

open class StickerSet {
    companion object {
        /** Where the sticker images are fetched from. */
        @JvmField
        var baseUrl = "https://stickers.example/res/"
    }

    var id = 0L
    /**
     * LinkedHashMap keeps insertion order, so the firstOrNull fallback in getLocalizedName returns
     * the earliest language added.
     */
    var name: MutableMap<String, String> = LinkedHashMap()
    var price = 0
    @Transient
    lateinit var iconUri: Uri
    @Transient
    val stickers = mutableListOf<StickerUris>()
    var copyright: String? = null
    var copyrightUrl: String? = null

    // File name patterns, formatted with the sticker index
    private var iconFile = ""
    private var mediumFile = ""
    private var largeFile = ""

    private var count = 0

    fun getMediumFileName(index: Int): String {
        // Locale.ROOT keeps the formatted index in ASCII digits whatever the device locale is.
        return String.format(Locale.ROOT, mediumFile, index)
    }

    fun getLargeFileName(index: Int): String {
        return String.format(Locale.ROOT, largeFile, index)
    }

    open fun init(context: Context) {
        // iconFile is not formatted or checked for existence, so the set icon always points into
        // the internal files directory.
        this.iconUri = Uri.fromFile(File(context.filesDir, iconFile))

        // Clearing first makes a repeated init rebuild the list instead of appending duplicates.
        stickers.clear()
        if(count > 0) {
            // Check if exist in internal directory
            for (index in 0 until count) {
                val iconFile = File(context.filesDir, getMediumFileName(index))
                val stickerFile = File(context.filesDir, getLargeFileName(index))
                // Each image is checked on its own, so one sticker can combine a local medium file
                // with a remote large one.
                val iconUri = if(iconFile.exists()) {
                    Uri.fromFile(iconFile)
                } else {
                    Uri.parse("${baseUrl}messenger.messenger.messenger.messenger/${getMediumFileName(index)}")
                }
                val stickerUri = if(stickerFile.exists()) {
                    Uri.fromFile(stickerFile)
                } else {
                    Uri.parse("${baseUrl}messenger.messenger.messenger.messenger/${getLargeFileName(index)}")
                }
                stickers.add(StickerUris(iconUri, stickerUri))
            }
        }
    }

    /**
     * Fallback order is the device language code, then "en", then the first stored entry, then
     * "???" when the map is empty.
     */
    fun getLocalizedName(): String {
        var name: String? = this.name[Locale.getDefault().language]
        if(name == null) {
            name = this.name["en"]
            if(name == null) {
                name = this.name.values.firstOrNull()
                if(name == null) {
                    name = "???"
                }
            }
        }
        return name
    }
}
