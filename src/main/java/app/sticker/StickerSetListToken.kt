/*
 * Names the Gson type List<StickerSet>, so lists of sticker sets can be parsed from JSON.
 */
package app.sticker

import com.google.gson.reflect.TypeToken
import com.soltetix.messenger.sticker.StickerSet

class StickerSetListToken : TypeToken<List<StickerSet>>()
