/*
 * Shows a row of emoji text views used as quick replies. Each time the row becomes visible, it
 * refills the children from the recently used emojis, then from fixed defaults. It then slides the
 * row up while each child rises and fades in with a stagger. While attached, it listens for
 * download-progress broadcasts.
 */
package com.soltetix.messenger.utils

import android.animation.ObjectAnimator
import android.content.Context
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.soltetix.messenger.App
import com.soltetix.messenger.emoji.EmojiTextView
import app.ui3.QuickReplyClickListener
import app.ui2.DownloadProgressReceiver

/**
 * A view showing some quick reply emojis.
 */
class QuickReplyView(context: Context, set: AttributeSet?) : LinearLayout(context, set, 0) {
    var clickListener: ((String) -> Unit)? = null

    // If user has not set his custom emojis then choose some defaults
    val emojis=arrayOf("\uD83D\uDE0D","\uD83D\uDC4D","\uD83D\uDE02","\uD83D\uDCA9","\uD83D\uDE0E","\uD83D\uDC4E","\uD83D\uDE22")

    val resourceReceiver = DownloadProgressReceiver(this)

    /**
     * Iterate over the current children (the text view) and refresh the emojis
     */
    fun populateEmojis() {
        // In the layout editor the preferences are not read, so only defaults appear.
        val list: List<String> = if(isInEditMode) ArrayList() else App.get(context).prefs.recentlyUsedEmoji
        var d=0
        for(i in 0 until childCount) {
            val textView= getChildAt(i) as EmojiTextView
            textView.setOnClickListener(QuickReplyClickListener(this, textView, 1))
            if(i<list.size) {
                textView.text=list[i]
            }
            else {
                // Defaults already in the recent list are skipped, so no emoji appears twice. With
                // two recent emojis, the second being the second default, child 2 takes default 0
                // and child 3 skips default 1 to take default 2.
                while(list.contains(emojis[d]))
                    d++
                textView.text=emojis[d]
                d++
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LocalBroadcastManager.getInstance(context).registerReceiver(resourceReceiver, IntentFilter("com.soltetix.messenger.ResourceDownloadService.ACTION_DOWNLOAD_PROGRESS"))
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LocalBroadcastManager.getInstance(context).unregisterReceiver(resourceReceiver)
    }
    override fun setVisibility(v: Int) {
        // The comparison must happen before super.setVisibility. Afterwards visibility would
        // already equal v, so the refresh and animations run only on a real change to VISIBLE.
        val visiblityChanged=visibility != v
        super.setVisibility(v)
        if(visiblityChanged && v==VISIBLE) {
            populateEmojis()

            val frame=ObjectAnimator.ofFloat(this,"translationY",(48*resources.displayMetrics.density),0f)
            frame.interpolator= DecelerateInterpolator()
            frame.duration=400
            frame.start()
            for(i in 0 until childCount) {
                val child=getChildAt(i)
                // Each child is hidden at once, so it stays invisible until its own fade starts.
                child.alpha=0f
                val anim=ObjectAnimator.ofFloat(child,"translationY",(16*resources.displayMetrics.density),0f)
                anim.interpolator= DecelerateInterpolator()
                anim.duration=400
                // Delays use integer milliseconds: child 3 starts rising at 1200/7 = 171 ms and
                // starts fading at 120 ms.
                anim.startDelay=400L*i/7
                anim.start()

                val animAlpha=ObjectAnimator.ofFloat(child,"alpha",0f,1f)
                animAlpha.interpolator= DecelerateInterpolator()
                animAlpha.duration=400
                animAlpha.startDelay=400L*i/10
                animAlpha.start()
            }
        }
    }

}
