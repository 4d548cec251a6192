package emoji

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.Spanned
import app.emoji.EmojiSpan
import com.airbnb.lottie.LottieComposition
import com.vdurmont.emoji.EmojiManager
import com.vdurmont.emoji.EmojiParser
import java.io.File
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * App-wide emoji state. [handler] belongs to the animated-emoji loader thread: message 2 with a
 * list of [Candidate]s (data "emojis") and a callback as obj loads their compositions; while it is
 * null nothing loads and emoji stay text.
 */
class EmojiHelper(val context: Context) {
    var handler: Handler? = null
    val mainHandler = Handler(Looper.getMainLooper())

    /** The emoji whose animation file (animated/<code>.json) is there; EmojiLoaderThread fills it. */
    val animatedEmoji: MutableList<String> = CopyOnWriteArrayList()

    /** The emoji font once emojione_android.ttf is downloaded, else null (the system font shows emoji). */
    var typeface: Typeface? = null
        get() {
            if (field == null) {
                val file = File(context.filesDir, "emojione_android.ttf")
                if (file.exists()) field = Typeface.createFromFile(file)
            }
            return field
        }
        private set

    /** Forgets the loaded font, so the next use reads the newly downloaded file. */
    fun reload() {
        typeface = null
    }

    /** Puts the emoji font on every emoji of the text, in place of the spans set before. */
    fun applyEmojiSpans(text: Spannable) {
        for (span in text.getSpans(0, text.length, EmojiSpan::class.java)) text.removeSpan(span)
        for (candidate in extractEmojis(text.toString())) {
            text.setSpan(EmojiSpan(typeface), candidate.emojiStartIndex, candidate.fitzpatrickEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * One animated emoji found in a text: the animation code (first code point in upper-case hex,
     * file animated/<code>.json), its place in the text, and the composition once loaded.
     */
    data class Candidate(val code: String, val start: Int, val end: Int, @Transient var emoji: LottieComposition? = null) : Serializable

    companion object {
        /** The text with every emoji taken out (emoji-java). */
        fun removeAllEmojis(text: String): String = EmojiParser.removeAllEmojis(text)

        /** Every emoji in the text in order, each with its place (emoji-java). */
        fun extractEmojis(text: String): List<EmojiParser.UnicodeCandidate> = CandidateParser.candidates(text)

        /** The keyboard's emoji tabs: every emoji emoji-java knows, by the block of its first code point. */
        private val categories: List<List<String>> by lazy {
            val lists = List(8) { ArrayList<String>() }
            for (emoji in EmojiManager.getAll()) lists[categoryOf(emoji.unicode.codePointAt(0))].add(emoji.unicode)
            lists
        }
        val smileys get() = categories[0]
        val animals get() = categories[1]
        val food get() = categories[2]
        val activities get() = categories[3]
        val travel get() = categories[4]
        val objects get() = categories[5]
        val symbols get() = categories[6]
        val flags get() = categories[7]

        /** 0 smileys and people, 1 animals and nature, 2 food, 3 activities, 4 travel, 5 objects, 6 symbols, 7 flags. */
        private fun categoryOf(cp: Int): Int = when {
            cp in 0x1F1E6..0x1F1FF || cp in intArrayOf(0x1F3F3, 0x1F3F4, 0x1F3C1, 0x1F6A9, 0x1F38C) -> 7
            cp in 0x1F600..0x1F64F || cp in 0x1F440..0x1F48F || cp in 0x1F4A9..0x1F4AD || cp in 0x1F910..0x1F93F ||
                    cp in 0x1F970..0x1F97F || cp in 0x1F9B0..0x1F9B9 || cp in 0x1F9D0..0x1F9E6 || cp in 0x1F574..0x1F57A ||
                    cp in 0x1F590..0x1F596 || cp in 0x270A..0x270D ||
                    cp in intArrayOf(0x1F5E3, 0x1F6B6, 0x1F3C3, 0x263A, 0x2639, 0x261D, 0x2620) -> 0
            cp in 0x1F400..0x1F43F || cp in 0x1F980..0x1F9AF || cp in 0x1F300..0x1F32C || cp in 0x1F330..0x1F344 ||
                    cp in 0x2600..0x2604 || cp in 0x26C4..0x26C8 ||
                    cp in intArrayOf(0x1F490, 0x1F4AE, 0x1F940, 0x2618, 0x1F3F5, 0x2744, 0x2B50, 0x26A1, 0x2614, 0x2728, 0x1F525) -> 1
            cp in 0x1F32D..0x1F32F || cp in 0x1F345..0x1F37F || cp in 0x1F950..0x1F96F || cp in 0x1F9C0..0x1F9CB || cp == 0x2615 -> 2
            cp in 0x1F380..0x1F3CF || cp in 0x1F941..0x1F94F || cp in 0x1F9E9..0x1F9F8 || cp == 0x1F3F8 ||
                    cp in intArrayOf(0x26BD, 0x26BE, 0x26F3, 0x26F7, 0x26F8, 0x26F9, 0x1F0CF, 0x1F004, 0x265F) -> 3
            cp in 0x1F680..0x1F6C5 || cp in 0x1F6CB..0x1F6FF || cp in 0x1F3D4..0x1F3F0 || cp in 0x26E9..0x26FD ||
                    cp in 0x1F5FA..0x1F5FF || cp == 0x2708 || cp == 0x2693 -> 4
            cp in 0x1F4B0..0x1F4FF || cp in 0x1F50A..0x1F51F || cp in 0x1F526..0x1F53D || cp in 0x1F549..0x1F5F9 ||
                    cp in 0x23F0..0x23F3 || cp in 0x1F9E7..0x1F9FF || cp in 0x2692..0x2697 || cp in 0x2699..0x269B ||
                    cp in intArrayOf(0x231A, 0x231B, 0x260E, 0x2702, 0x2709, 0x270F, 0x2712, 0x2328, 0x26B0, 0x26B1) -> 5
            else -> 6
        }
    }

    private object CandidateParser : EmojiParser() {
        fun candidates(text: String): List<UnicodeCandidate> = getUnicodeCandidates(text)
    }
}
