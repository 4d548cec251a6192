/*
 * Shows text in which emoji can be swapped for looping Lottie drawables held in image spans.
 * setText makes the text spannable, lets AnimatedEmojiSpanLoader fill a list of candidates while
 * EmojiParser scans it, and posts that list with a callback to the emoji helper's handler. When
 * the callback runs, it inserts the spans only if the view is still attached and still shows the
 * same text. Each span drawable calls back into this view, so invalidateDrawable and
 * verifyDrawable look through the current spans. Animations stop before any text change and on
 * detach, and start again afterwards and on attach.
 */
package com.soltetix.messenger.emoji

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieComposition
import animation.EmojiDrawable
import com.soltetix.messenger.App
import com.soltetix.messenger.chat.ChatActivity
import app.emoji.AnimatedEmojiSpanLoader
import emoji.EmojiHelper
import com.vdurmont.emoji.EmojiParser

class EmojiTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
                                              var animated: Boolean = true) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Follows the window attach state so the loader callback can drop results for a detached view;
     * it starts as true.
     */
    var attached: Boolean = true

    fun createEmojiDrawable(emoji: LottieComposition): EmojiDrawable {
        val drawable = EmojiDrawable()
        drawable.setEmoji(emoji)
        // Emojis are drawn at 1.55 times the text size
        val size = (textSize * 1.55).toInt()
        drawable.setBounds(0, 0, size, size)
        // Fits the composition's width to the drawn box; for example, text size 20 px gives a 31
        // px box, and a composition 100 wide gets scale 0.31.
        drawable.scale = (textSize * 1.55 / emoji.bounds.width()).toFloat()
        drawable.prepare()
        // Loops forever, so startAnimations and stopAnimations alone decide when it runs.
        drawable.animator.repeatCount = ValueAnimator.INFINITE
        // Routes the drawable's redraw requests to invalidateDrawable on this view.
        drawable.callback = this
        return drawable
    }

    /**
     * Scans every image span over the whole text, and gives false when the text is not Spanned;
     * each drawable invalidation pays for this scan.
     */
    fun containsDrawable(drawable: Drawable): Boolean {
        if (text is Spanned) {
            for (span in (text as Spanned).getSpans(0, text.length, ImageSpan::class.java).orEmpty())
                if (span.drawable == drawable)
                    return true
        }
        return false
    }

    /**
     * Only span drawables that implement Animatable are started; all others are skipped.
     */
    fun startAnimations() {
        if (text is Spanned)
            for (span in (text as Spanned).getSpans(0, text.length, ImageSpan::class.java).orEmpty())
                (span.drawable as? Animatable)?.start()
    }

    fun stopAnimations() {
        if (text is Spanned)
            for (span in (text as Spanned).getSpans(0, text.length, ImageSpan::class.java).orEmpty())
                (span.drawable as? Animatable)?.stop()
    }

    /**
     * A frame change in any span drawable repaints the whole view.
     */
    override fun invalidateDrawable(drawable: Drawable) {
        if (containsDrawable(drawable))
            invalidate()
        else
            super.invalidateDrawable(drawable)
    }

    /**
     * The flag is set before super so code run during attach already sees the view as attached.
     */
    override fun onAttachedToWindow() {
        attached = true
        super.onAttachedToWindow()
        startAnimations()
    }

    override fun onDetachedFromWindow() {
        attached = false
        stopAnimations()
        super.onDetachedFromWindow()
    }

    /**
     * Stopping first keeps the drawables of the text being replaced from animating on.
     */
    override fun setText(text_: CharSequence?, type: TextView.BufferType?) {
        stopAnimations()
        // A Spannable is needed because the callback later sets spans on this same object.
        val text = if (text_ == null) null
        else if (text_ is Spannable) text_
        else SpannableString(text_)
        val app = App.getApp(context)
        val candidates = ArrayList<EmojiHelper.Candidate>()
        // While the app loads in the background nothing is parsed, so candidates stay empty and no
        // message is sent.
        if (!app.backgroundLoading)
            EmojiParser.parseFromUnicode(text?.toString() ?: "", AnimatedEmojiSpanLoader(this, app, candidates, text))
        super.setText(text, type)
        startAnimations()
        if (candidates.isNotEmpty()) {
            // When canceled, the callback only reports whether the view still wants the result;
            // otherwise it applies the spans and returns false.
            val callback: (Boolean) -> Boolean = { canceled ->
                if (canceled)
                    attached && getText() == text
                else {
                    // Skips the work if the view was detached or given other text after the
                    // request was posted.
                    if (attached && getText() == text) {
                        for (candidate in candidates) {
                            val emoji = candidate.emoji
                            if (emoji == null)
                                continue
                            text?.removeRange(candidate.start, candidate.end)
                            // Each loaded composition becomes a bottom-aligned image span over the
                            // candidate's exact range; candidates with no composition are left as
                            // text.
                            text?.setSpan(ImageSpan(createEmojiDrawable(emoji), DynamicDrawableSpan.ALIGN_BOTTOM),
                                    candidate.start, candidate.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        // Setting the text again makes the layout pick up the spans added in
                        // place.
                        super.setText(text, type)
                        // A view not yet attached starts them in onAttachedToWindow.
                        if (isAttachedToWindow) startAnimations()
                        ((context as? ChatActivity)?.messagesFragment)?.scrollToBottomTask?.run()
                    }
                    false
                }
            }
            // Message 2 asks the emoji helper to load the compositions of the candidates
            val handler = app.emojiHelper.handler
            // With no handler the request is never sent, and the text keeps its plain emoji.
            if (handler != null) {
                val message = handler.obtainMessage(2, callback)
                message.data.putSerializable("emojis", candidates)
                handler.sendMessage(message)
            }
        }
    }

    /**
     * Lets View accept scheduling and invalidation from drawables held by this view's spans.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return containsDrawable(who) || super.verifyDrawable(who)
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
