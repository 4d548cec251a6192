/*
 * Hosts an emoji keyboard made of a ten-page ViewPager of EmojiTabFragment grids, a matching
 * TabLayout, and a banner that offers and tracks the download of the emoji font. Grid taps arrive
 * as local broadcasts. The inner receiver turns each tap into a key event on the focused text
 * field through a lazily made EmojiInputConnection, and refreshes the recent page's grid when the
 * tap changed the recent list. The same receiver takes download-progress broadcasts, updates the
 * banner, and rebuilds the fragment when progress reaches 100. The receiver is registered only
 * between onStart and onStop, so its view lookups run while the view exists.
 */
package app.emoji

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.SpannableString
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.BaseInputConnection
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.soltetix.messenger.App
import com.soltetix.messenger.ResourceDownloadService
import com.soltetix.messenger.emoji.EmojiTextView
import messenger.messenger.messenger.messenger.R

class EmojiKeyboardFragment : Fragment(R.layout.keyboard_emoji) {

    /**
     * Set in onViewCreated. The receiver uses it to reach the recent page's grid, so it stays null
     * until the view exists.
     */
    private var pagerAdapter: EmojiPagerAdapter? = null
    /**
     * Created on first read from the view that has focus in the activity at that moment. With no
     * activity or no focused view it returns null without caching, so a later read tries again.
     * Once set, it keeps targeting that first view.
     */
    var inputConnection: EmojiInputConnection? = null
        get() {
            if (field == null) {
                field = EmojiInputConnection(activity?.currentFocus ?: return null)
            }
            return field
        }

    /**
     * A single instance, so the same object that onStart registers can be unregistered in onStop.
     */
    private val emojiReceiver: EmojiReceiver = EmojiReceiver()

    /**
     * Kept so onViewCreated can apply it again once the tabs and tab 0's icon exist. It is 0 until
     * setIndicatorColor is called.
     */
    private var selectedIndicatorColor = 0
    /**
     * Needs the view, since requireView throws before onCreateView or after the view is destroyed.
     * Only tab 0 is tinted because it is the only tab given an icon. SRC_ATOP keeps the icon's
     * shape and replaces its colour.
     */
    fun setIndicatorColor(color: Int) {
        selectedIndicatorColor = color

        requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(color)
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.icon?.setColorFilter(
            PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_ATOP
            )
        )
    }

    /**
     * Reads the download service's shared state. The font counts as downloading while it is queued
     * or is the resource currently in progress.
     */
    fun updateDownloadUi() {
        val isDownloaded: Boolean = ResourceDownloadService.isDownloaded(
            requireContext(),
            "emojione_android.ttf"
        )
        val isDownloading = ResourceDownloadService.pendingResources.contains("emojione_android.ttf") ||
                ResourceDownloadService.currentResource == "emojione_android.ttf"

        // Hidden on page 1, the type-1 page that builds its own DownloadItemHolder, or when the
        // font is on disk and no download is running. For example, not downloaded and queued shows
        // the progress text and bar with the button hidden, while not downloaded and idle shows
        // the teaser text and the button.
        if (requireView().findViewById<ViewPager>(R.id.viewPager).currentItem == 1 || (isDownloaded && !isDownloading)) {
            requireView().findViewById<ConstraintLayout>(R.id.layout_download).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.layout_download).visibility =
                View.VISIBLE

            requireView().findViewById<TextView>(R.id.textView_download)
                .setText(getString(if (isDownloading) R.string.download_emojisProgress else R.string.download_emojisTeaser))
            requireView().findViewById<ProgressBar>(R.id.progressBar_download).visibility =
                if (isDownloading) View.VISIBLE else View.GONE
            requireView().findViewById<Button>(R.id.button_download).visibility =
                if (isDownloading) View.GONE else View.VISIBLE
        }
    }

    /**
     * Inner so it can reach the enclosing fragment's adapter, input connection and view.
     */
    inner class EmojiReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Emoji taps are handled only when the intent carries the emoji extra. Download
            // progress is handled only for the font resource.
            if (intent != null && intent.action != null && intent.action == "com.soltetix.messenger.emoji.ACTION_EMOJI" && intent != null && intent.hasExtra(
                    "com.soltetix.messenger.emoji.EXTRA_EMOJI"
                )
            ) {
                // The flag is the result of addRecentEmoji in the grid's click handler. When it is
                // true, the recent page reloads its list before the key event is sent.
                if (intent.hasExtra("com.soltetix.messenger.emoji.EXTRA_RECENT_CHANGED") && intent.getBooleanExtra(
                        "com.soltetix.messenger.emoji.EXTRA_RECENT_CHANGED",
                        false
                    )
                ) {
                    pagerAdapter?.allEmojiFragment?.gridAdapter?.notifyDataSetChanged()
                }
                // This KeyEvent form carries the emoji text as its characters instead of a key
                // code. It is sent only when a focused view was found, and the connection edits
                // that view as an EditText.
                inputConnection?.sendKeyEvent(
                    KeyEvent(
                        System.currentTimeMillis(),
                        intent.getStringExtra("com.soltetix.messenger.emoji.EXTRA_EMOJI"),
                        KeyCharacterMap.VIRTUAL_KEYBOARD,
                        16
                    )
                )
            } else if (intent != null && intent.action == "com.soltetix.messenger.ResourceDownloadService.ACTION_DOWNLOAD_PROGRESS" && intent.getStringExtra(
                    "com.soltetix.messenger.EXTRA_RES"
                ) == "emojione_android.ttf"
            ) {
                // A missing progress extra reads as 0.
                val progress: Int = intent.getIntExtra("com.soltetix.messenger.EXTRA_PROGRESS", 0)
                // 0 and 100 are treated as the points where the banner's state changes. Values in
                // between only move the bar.
                if (progress == 0 || progress == 100) {
                    updateDownloadUi()
                    if (progress == 100) {
                        // Detaching and attaching in one transaction destroys and recreates the
                        // view, so onViewCreated builds the pager and tabs again. This is skipped
                        // when the fragment has no manager.
                        fragmentManager?.let {
                            it.commit {
                                detach(this@EmojiKeyboardFragment)
                                attach(this@EmojiKeyboardFragment)
                            }
                        }
                    }
                } else {
                    // Switches the bar from spinning to determinate so the value shows. For
                    // example, 40 fills it to 40 of the default maximum of 100.
                    requireView().findViewById<ProgressBar>(R.id.progressBar_download)
                        .setIndeterminate(false)
                    requireView().findViewById<ProgressBar>(R.id.progressBar_download)
                        .setProgress(progress)
                }
            }
        }
    }

    /**
     * Registration comes first so no broadcast sent after the banner is drawn is missed. The
     * banner is then synced, in case the download moved on while the fragment was stopped.
     */
    override fun onStart() {
        val filter = IntentFilter("com.soltetix.messenger.emoji.ACTION_EMOJI")
        filter.addAction("com.soltetix.messenger.ResourceDownloadService.ACTION_DOWNLOAD_PROGRESS")
        requireContext().let {
            LocalBroadcastManager.getInstance(it).registerReceiver(
                emojiReceiver,
                filter
            )
        }

        updateDownloadUi()

        super.onStart()
    }

    /**
     * Paired with onStart. After this, no broadcast touches the view.
     */
    override fun onStop() {
        requireContext().let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(emojiReceiver)
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // childFragmentManager ties the tab pages to this fragment's lifecycle, so they are
        // restored along with it.
        pagerAdapter = EmojiPagerAdapter(childFragmentManager)

        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        // Changing page changes whether the banner may show, since page 1 always hides it.
        requireView().findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    updateDownloadUi()
                }

                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffest: Float, positionOffsetPixels: Int) {}
            })

        // setupWithViewPager rebuilds the tabs from the adapter's ten pages, so every tab
        // customisation below must come after it.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        // Selected and unselected tabs use the same text colour.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(
            ResourcesCompat.getColor(
                resources,
                R.color.textLight,
                null
            ),
            ResourcesCompat.getColor(resources, R.color.textLight, null)
        )
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.setIcon(R.drawable.ic_emoji_recent)

        // Tab 1 shows its emoji through an EmojiTextView custom view. Tabs 2 to 9 instead get
        // label text with spans applied by the app's emoji helper.
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.setCustomView(EmojiTextView(view.context).apply {
            textSize = 18f
            text = "\ud83d\ude0d"
            setTextColor(ContextCompat.getColor(view.context, R.color.black))
        })

        App.getApp(view.context).apply {
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)?.text = SpannableString("\ud83d\ude00").also { emojiHelper.applyEmojiSpans(it) }
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)?.text = SpannableString("\ud83d\udc3b").also { emojiHelper.applyEmojiSpans(it) }
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(4)?.text = SpannableString("\ud83c\udf54").also { emojiHelper.applyEmojiSpans(it) }
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(5)?.text = SpannableString("\u26bd").also { emojiHelper.applyEmojiSpans(it) }
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(6)?.text = SpannableString("\ud83d\ude96").also { emojiHelper.applyEmojiSpans(it) }
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(7)?.text = SpannableString("\ud83d\udca1").also { emojiHelper.applyEmojiSpans(it) }
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(8)?.text = SpannableString("\u2764").also { emojiHelper.applyEmojiSpans(it) }
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(9)?.text = SpannableString("\ud83c\udfc1").also { emojiHelper.applyEmojiSpans(it) }
            // Reapplied here because tab 0 only now has an icon to tint and the tabs were just
            // rebuilt.
            setIndicatorColor(selectedIndicatorColor)

            // setCurrentItem(1, false) runs when there are no recent emoji, or when there are and the
            // "showAnimated" argument is true.
            if (prefs.recentlyUsedEmoji.isNotEmpty()) {
                if (arguments?.getBoolean("showAnimated") == true) {
                    requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, false)
                }
            } else {
                requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, false)
            }

            // A backspace sent to the focused field.
            requireView().findViewById<ImageButton>(R.id.imageButton_delete).setOnClickListener(ActionClickListener(this@EmojiKeyboardFragment, 0))

            // Starts the font download; the banner then shows its progress state.
            requireView().findViewById<Button>(R.id.button_download).setOnClickListener(InviteClickListener(this@EmojiKeyboardFragment, 0))

            // Both drawables are tinted, so the bar is white whether it is spinning or showing a
            // value.
            val progressBarColor = ContextCompat.getColor(view.context, R.color.white)
            requireView().findViewById<ProgressBar>(R.id.progressBar_download).indeterminateDrawable.setColorFilter(PorterDuffColorFilter(progressBarColor, PorterDuff.Mode.SRC_ATOP))
            requireView().findViewById<ProgressBar>(R.id.progressBar_download).getProgressDrawable().setColorFilter(PorterDuffColorFilter(progressBarColor, PorterDuff.Mode.SRC_ATOP))
        }
    }


    /**
     * Passes false as fullEditor. getEditable casts the target to EditText, so the focused view
     * must be an EditText or the first edit throws ClassCastException. The !! throws if its
     * editableText is null.
     */
    class EmojiInputConnection(private val targetView: View) : BaseInputConnection(targetView, false) {
        override fun getEditable() = (targetView as EditText).editableText!!
    }

    /**
     * Position 0 returns the stored fragment; instantiateItem stores the one the manager restores
     * instead, so the receiver can reach its grid.
     * Other positions get a new fragment whose type is position + DEFAULT_FLAG; with 0, position 3
     * gives type 3.
     */
    class EmojiPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        /**
         * A fresh type-0 fragment, used until instantiateItem swaps in the fragment the manager
         * actually shows.
         */
        var allEmojiFragment = run {
            val bundle = Bundle()
            bundle.putInt("ARG_EMOJI_TYPE", 0)

            EmojiTabFragment().apply {
                arguments = bundle
            }
        }

        override fun getItem(position: Int) = if (position == 0) allEmojiFragment else EmojiTabFragment().apply {
            arguments = Bundle().apply { putInt("ARG_EMOJI_TYPE", position + DEFAULT_FLAG) }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also {
                if (position == 0 && it is EmojiTabFragment) allEmojiFragment = it
            }

        /**
         * Ten pages give types 0 to 9, which are exactly the cases EmojiGridAdapter.loadEmojis
         * handles while DEFAULT_FLAG is 0.
         */
        override fun getCount() = 10
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
