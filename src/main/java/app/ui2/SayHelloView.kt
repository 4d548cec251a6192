/*
 * Shows three quick greeting choices in a chat. Each slot gets either a random sticker from
 * imported sets or a random emoji. Sticker sets win whenever any are returned. The emoji path
 * needs the emoji font to be downloaded, and otherwise hides the whole view. The chosen sticker or
 * emoji is held in Ref objects that are passed to the click listeners, so each listener reads the
 * value picked for its own slot.
 */
package app.ui2

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import app.chat.ui.OptionClickListener
import app.ui3.DualActionClickListener
import com.bumptech.glide.Glide
import com.soltetix.messenger.App
import com.soltetix.messenger.ResourceDownloadService
import com.soltetix.messenger.emoji.EmojiTextView
import com.soltetix.messenger.sticker.StickerSet

import kotlin.jvm.internal.Ref

import messenger.messenger.messenger.messenger.R

class SayHelloView(context: Context) : ConstraintLayout(context) {
    init {
        populate()
    }

    companion object {
        /**
         * Fallback pool, used only when the emoji helper's animated list is empty.
         */
        val EMOJIS = listOf(
            "\uD83D\uDE0A",
            "\uD83D\uDE0B",
            "\uD83D\uDE0C",
            "\uD83D\uDE0D",
            "\uD83D\uDE0E",
            "\uD83D\uDE0F",
            "\uD83D\uDE1A",
            "\uD83D\uDE1B",
            "\uD83D\uDE1C",
            "\uD83D\uDE1E",
            "\uD83D\uDE1F",
            "\uD83D\uDE2A",
            "\uD83D\uDE2B",
            "\uD83D\uDE2C",
            "\uD83D\uDE2E",
            "\uD83D\uDE2F",
            "\uD83D\uDE00",
            "\uD83D\uDE01",
            "\uD83D\uDE02",
            "\uD83D\uDE03",
            "\uD83D\uDE04",
            "\uD83D\uDE05",
            "\uD83D\uDE07",
            "\uD83D\uDE20",
            "\uD83D\uDE28",
            "\uD83D\uDE33",
            "\uD83D\uDE35"
        )
    }

    var onClose : (() -> Unit)? = null
    var onEmoji : ((emoji : String) -> Unit)? = null
    var onSticker : ((stickers : StickerSet, index : Int) -> Unit)? = null

    private fun populate() {
        inflate(context, R.layout.view_chat_sayhello, this)
        findViewById<View>(R.id.button_close).setOnClickListener(
            OptionClickListener(
                this,
                6
            )
        )
        // These lists run in parallel with widgetsId: slot i pairs the ith image button with the
        // ith emoji text view.
        val widgetsId = ArrayList<Int>()
        widgetsId.add(R.id.button_sayHello_one)
        widgetsId.add(R.id.button_sayHello_two)
        widgetsId.add(R.id.button_sayHello_three)

        val emojiWidgets = ArrayList<Int>()
        emojiWidgets.add(R.id.textView_sayHello_one)
        emojiWidgets.add(R.id.textView_sayHello_two)
        emojiWidgets.add(R.id.textView_sayHello_three)

        // These record what has already been shown, so the redraw loops below keep the three slots
        // distinct.
        val uris = LinkedHashSet<Uri>()
        val emoji = LinkedHashSet<String>()

        val stickerManager = App.getApp(context).stickerManager
        // When no import is due, sets stays null, which sends every slot down the emoji path.
        val sets = if (stickerManager.shouldImportAssets()) {
            stickerManager.getStickerSetsFiltered(false, true, false, false)
        } else {
            null
        }

        var emojis: List<String> = App.getApp(context).emojiHelper.animatedEmoji
        if (emojis.isEmpty()) {
            emojis = EMOJIS
        }

        for (i in widgetsId.indices) {

            val imageView = findViewById<ImageButton>(widgetsId[i])
            val textView = findViewById<EmojiTextView>(emojiWidgets[i])

            // sets does not change inside the loop, so all three slots take the same branch.
            if (sets.isNullOrEmpty())
            {
                // This check runs on the first slot before anything is filled, so the hidden view
                // is left empty.
                if (!ResourceDownloadService.isDownloaded(context, "emojione_android.ttf")) {
                    visibility = View.GONE
                    return
                }

                // INVISIBLE keeps the image button's space in the layout while the emoji text
                // fills the slot.
                imageView.visibility = View.INVISIBLE
                // The value starts empty so the loop below draws at least once. It keeps drawing
                // until it finds an emoji not yet used in another slot.
                val current = Ref.ObjectRef<String>()
                current.element = ""

                while (current.element.isEmpty() || emoji.contains(current.element)) {
                    // Math.random lies in [0,1), so the index runs from 0 to size-1. For example,
                    // 0.5 times 27 gives 13.
                    val index = (Math.random() * emojis.size).toInt()
                    current.element = emojis[index]
                }

                emoji.add(current.element)
                textView.text = current.element
                textView.setOnClickListener(DualActionClickListener(this, current, 5))
            } else {
                val setSelection = Ref.ObjectRef<StickerSet>()
                val index = Ref.IntRef()

                var uri: Uri? = null

                // A null URI also triggers another draw, as does a URI already shown in an earlier
                // slot. A random set is picked first, then a random sticker within it.
                while (uri == null || uris.contains(uri)) {
                    setSelection.element = sets[(Math.random() * sets.size).toInt()]
                    index.element = (Math.random() * setSelection.element.stickers.size).toInt()
                    uri = setSelection.element.stickers[index.element].mediumImageUri
                }

                uris.add(uri)
                Glide
                    .with(imageView)
                    .asDrawable()
                    .load(uri)
                    .into(imageView)

                // The listener receives the Ref holders for the chosen set and index.
                imageView.setOnClickListener(StickerClickListener(this, setSelection, index))
            }

            if (i > 2) {
                break
            }
        }
    }
}
