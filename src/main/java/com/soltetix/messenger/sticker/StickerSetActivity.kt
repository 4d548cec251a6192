package com.soltetix.messenger.sticker

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import app.chat.ui.CopyrightLinkClickListener
import app.chat.ui.ResultRefreshRunnable

import app.sticker.StickerAdapter

import app.ui.SettingsClickListener

import app.ui2.NativeAdAdapter

import app.ui3.ActionClickListener3
import app.ui3.BaseAdActivity
import app.ui3.ToolbarClickListener

import com.bumptech.glide.Glide

import messenger.messenger.messenger.messenger.R

import com.soltetix.messenger.App
import com.soltetix.messenger.utils.OrientationGridLayoutManager


class StickerSetActivity : BaseAdActivity() {
    companion object {
        const val DEFAULT_PROGRESS = 0
    }

    lateinit var stickerSet: StickerSet
    var actionView: View? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 with RESULT_OK triggers a refresh, posted on the title view 100 ms
        // later.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            findViewById<TextView>(R.id.textView_title).postDelayed(ResultRefreshRunnable(this, 2), 100)
        }
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_set)

        // Toolbar
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<View>(R.id.scrollView).isNestedScrollingEnabled = false

        val id = intent.getLongExtra("StickerSetActivity.EXTRA_STICKER_SET_ID", 0)
        // An unknown id returns here after the layout is set, so the screen shows with no set data
        // bound.
        val stickerSet = App.get(this).stickerManager.findStickerSet(id) ?: return
        this.stickerSet = stickerSet

        // Reads sticker 0 for the avatar, so the set needs at least one sticker. The placeholder
        // is decoded from the set icon's file path.
        Glide.with(this)
            .load(stickerSet.stickers[0].mediumImageUri)
            .placeholder(Drawable.createFromPath(stickerSet.iconUri.path))
            .into(findViewById<ImageView>(R.id.imageView_avatar))

        findViewById<TextView>(R.id.textView_title).text = stickerSet.getLocalizedName()

        // Coins
        findViewById<TextView>(R.id.textView_coins).text = if(stickerSet.price == 0) getString(R.string.app_free) else stickerSet.price.toString()

        // Recyclerview
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = OrientationGridLayoutManager(this, 4, 8)
        // One grid cell per sticker; each cell's view is cast to ImageView and bound to this set
        // at its position.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = NativeAdAdapter(stickerSet.stickers.size, R.layout.item_sticker, -1, { view, index ->
            val imageView = view as ImageView
            StickerAdapter.StickerBinder.bind(imageView, stickerSet, index, false)
        })

        // Copyright
        findViewById<TextView>(R.id.textView_copyright).text = stickerSet.copyright
        findViewById<TextView>(R.id.textView_copyright).visibility = if(stickerSet.copyright.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Copyright link
        stickerSet.copyrightUrl?.let {
            if(it.isNotEmpty()) {
                findViewById<TextView>(R.id.textView_copyright).setOnClickListener(CopyrightLinkClickListener(this, 3))
            }
        }

        // Button
        findViewById<Button>(R.id.button_send).setOnClickListener(ToolbarClickListener(this, 3))
        findViewById<Button>(R.id.button_download).setOnClickListener(ActionClickListener3(this, 3))

        // Ads
        attachAdContainer(findViewById<ViewGroup>(R.id.adViewContainer))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        @Suppress("DEPRECATION")
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.sticker_detail, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The coins item shows the current balance from prefs and is rebuilt whenever the menu is
        // invalidated, as onResume does.
        val item = menu?.findItem(R.id.action_coins)
        styleMenuItem(item, R.drawable.ic_coin,
            App.get(this).prefs.coins.toString())?.setOnClickListener(SettingsClickListener(this, 2))
        actionView = item?.actionView

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // Re-running onPrepareOptionsMenu refreshes the coin count after returning from other
        // screens.
        invalidateOptionsMenu()
        if(::stickerSet.isInitialized) App.get(this).stickerManager.let {
            // A key in stickerProgress means this set is downloading. The view starts at 0, then
            // the callback is replaced so later values update this screen.
            if(it.stickerProgress.containsKey(stickerSet.id)) {
                updateDownloadProgress(0)
                if(it.stickerProgress.containsKey(stickerSet.id)) {
                    it.stickerProgress[stickerSet.id] = { value: Int ->
                        updateDownloadProgress(value)
                    }
                }
            } else {
                updateDownloadProgress(
                    if (it.isUnlocked(stickerSet)) {
                        100
                    } else {
                        -1
                    }
                )
            }
        }

        // Reload images
        if(getApp().isNetworkConnected()) {
            // When online, rebinding every cell lets the images load again.
            findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        }
    }

    override fun onPause() {
        App.get(this).stickerManager.let {
            if(::stickerSet.isInitialized && it.stickerProgress.containsKey(stickerSet.id)) {
                // Replaces the callback with an empty lambda instead of removing the key, so the
                // set still counts as downloading at the next onResume.
                it.stickerProgress[stickerSet.id] = { _: Int -> }
            }
        }
        super.onPause()
    }

    /**
     * 100 means unlocked, 0 to 99 means downloading, and anything below 0 means neither. For
     * example, offline at -1 hides the avatar, title, grid and buttons and shows the no-internet
     * view. Online at 40 shows the progress bar and the downloading text and hides the coins and
     * the download button.
     */
    fun updateDownloadProgress(progress: Int) {
        val connected = getApp().isNetworkConnected()
        val unlocked = progress == 100
        val downloading = progress > -1 && progress < 100
        findViewById<ImageView>(R.id.imageView_avatar).visibility = if(!connected && !unlocked) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.textView_title).visibility = if(!connected && !unlocked) View.GONE else View.VISIBLE
        findViewById<ProgressBar>(R.id.progressBar_download).progress = progress
        findViewById<TextView>(R.id.textView_desc).text = when {
            downloading -> getString(R.string.sticker_downloading)
            unlocked -> getString(R.string.sticker_downloaded)
            else -> null
        }
        // The description needs both a connection and text, so downloading or downloaded text is
        // hidden while offline.
        findViewById<TextView>(R.id.textView_desc).visibility = if(connected && !findViewById<TextView>(R.id.textView_desc).text.isNullOrEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.textView_coins).visibility = if(connected && !unlocked && !downloading) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.button_send).visibility = if(unlocked) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.button_download).visibility = if(connected && !unlocked && !downloading) View.VISIBLE else View.GONE
        findViewById<ProgressBar>(R.id.progressBar_download).visibility = if(connected && downloading) View.VISIBLE else View.GONE

        findViewById<RecyclerView>(R.id.recyclerView).visibility = if(!connected && !unlocked) View.GONE else View.VISIBLE
        // The no-internet view is always the exact opposite of the grid's visibility.
        findViewById<View>(R.id.view_noInternet).visibility = if(connected || unlocked) View.GONE else View.VISIBLE
    }
}
