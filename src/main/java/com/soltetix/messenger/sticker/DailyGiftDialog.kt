/*
 * Shows a daily gift sticker in a transparent dialog-style screen, where the user can send it to a
 * recipient chooser or watch a rewarded video to unlock another sticker. onCreate picks the
 * sticker resource from the intent, the sticker set or saved state, and advances the stored
 * sticker index on the first open of a new day. It then wires the buttons, unless the intent marks
 * the gift disabled, in which case it shows a greyed preview. onResume handles the video result by
 * advancing the index again and switching to the blue send button. resourceId and
 * rewardedVideoWatched carry the state between these callbacks and survive recreation through
 * onSaveInstanceState.
 */
package com.soltetix.messenger.sticker

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.ContentUris
import android.content.Intent
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import java.util.Date
import com.soltetix.messenger.App
import com.soltetix.messenger.BaseActivity
import app.ui3.BaseAdActivity
import com.soltetix.messenger.chat.RecipientInputActivity
import com.soltetix.messenger.showConfetti
import messenger.messenger.messenger.messenger.R
import nl.dionsegijn.konfetti.KonfettiView

class DailyGiftDialog : BaseActivity() {
    /**
     * -1 means no sticker chosen yet; onCreate throws if it is still -1 after the intent, the
     * sticker set and saved state have been checked.
     */
    private var resourceId = -1
    /**
     * Restored from saved state so a recreated screen keeps the blue send button instead of
     * offering the video again.
     */
    private var rewardedVideoWatched = false

    private fun sendSticker() {
        App.logEventWithParams(this, App.AppEvent.DailyGiftSend.name)

        val intent = Intent(this, RecipientInputActivity::class.java)
            .setAction(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://" + packageName + "/" + resourceId))
            .putExtra("com.soltetix.messenger.chat.EXTRA_OPEN_KEYBOARD", 3)
        startActivity(intent)
        // Finishing here means returning from the recipient screen does not reopen the gift.
        finish()
    }

    private fun showDisabledState() {
        findViewById<TextView>(R.id.textView_title).text =
            getString(R.string.sticker_dialogTitleNextSticker)
        findViewById<TextView>(R.id.textView_desc).text =
            getString(R.string.sticker_dialogDescNextSticker)
        findViewById<Button>(R.id.button_get2xSticker).visibility = View.GONE
        findViewById<Button>(R.id.button_sendStickerWhite).visibility = View.GONE
        findViewById<Button>(R.id.button_understand).visibility = View.VISIBLE

        // disable sticker
        val matrix = ColorMatrix()
        matrix.setSaturation(0f) //0 means grayscale
        findViewById<ImageView>(R.id.imageView_sticker).colorFilter = ColorMatrixColorFilter(matrix)
        // imageAlpha runs 0 to 255, so 127 draws the greyed sticker at about half opacity.
        findViewById<ImageView>(R.id.imageView_sticker).imageAlpha = 127
    }

    /**
     * After a watched video, the single blue button replaces both the 2x offer and the white send
     * button.
     */
    private fun showBlueSendButton() {
        findViewById<Button>(R.id.button_get2xSticker).visibility = View.GONE
        findViewById<Button>(R.id.button_sendStickerWhite).visibility = View.GONE
        findViewById<Button>(R.id.button_sendStickerBlue).visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_dailygift)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A tap on the root layout, the dim area around the dialog, dismisses it like Back.
        findViewById<View>(R.id.layout_root).setOnClickListener { onBackPressed() }

        // The first open of a day unlocks the next gift sticker and stamps the day.
        val giftPack = app.stickerManager
        // Skipped on recreation so a rotation cannot advance the index twice, and skipped for
        // disabled previews; the stored day string lets isNewDay reject a second unlock on the
        // same day.
        if (savedInstanceState == null && !intent.getBooleanExtra("com.soltetix.messenger.sticker.EXTRA_ITEM_DISABLED", false) && giftPack.isNewDay && giftPack.hasMoreDailyStickers) {
            giftPack.prefs.edit().putInt("lastStickerIndex", giftPack.lastStickerIndex + 1)
                .putString("lastStickerShowDay", App.fileDateFormat.format(Date())).apply()
        }
        resourceId = intent.getIntExtra("com.soltetix.messenger.sticker.EXTRA_RESOURCE_ID", -1)
        if (resourceId == -1) {
            // The fallback reads the sticker at lastStickerIndex in set 0 after the edit above and
            // uses the numeric id at the end of its large image URI as the drawable resource.
            resourceId = ContentUris.parseId((app.stickerManager.findStickerSet(0) as DailyGiftSet).stickers[app.stickerManager.lastStickerIndex].largeImageUri).toInt()
        }

        if (savedInstanceState != null) {
            rewardedVideoWatched =
                savedInstanceState.getBoolean("com.soltetix.messenger.sticker.EXTRA_REWARDED_VIDEO_WATCHED", false)
            // A saved id overrides the other sources, keeping a video-unlocked sticker after
            // recreation.
            resourceId =
                savedInstanceState.getInt("com.soltetix.messenger.sticker.EXTRA_RESOURCE_ID", resourceId)
        }
        if (resourceId == -1) {
            throw IllegalArgumentException("No resourceId for Sticker found")
        }

        findViewById<ImageView>(R.id.imageView_sticker).setImageResource(resourceId)
        val isDisabled = intent.getBooleanExtra("com.soltetix.messenger.sticker.EXTRA_ITEM_DISABLED", false)
        if (isDisabled) {
            showDisabledState()
            findViewById<Button>(R.id.button_understand).setOnClickListener { finish() }
            // A disabled preview gets only the close button, with no sound, animation or confetti.
            return
        }

        findViewById<Button>(R.id.button_get2xSticker)
            .setOnClickListener {
                startRewardedVideo()
                App.logEventWithParams(this, App.AppEvent.DailyGift2x.name)
            }
        findViewById<Button>(R.id.button_sendStickerBlue).setOnClickListener() {
            sendSticker()
        }
        findViewById<Button>(R.id.button_sendStickerWhite).setOnClickListener {
            sendSticker()
        }

        BaseAdActivity.animateScale(findViewById<Button>(R.id.button_get2xSticker), 1.1f, 300)

        if (rewardedVideoWatched) showBlueSendButton()

        // The sound plays only on first creation and when in-app sounds are on; the player
        // releases itself when it finishes.
        if (savedInstanceState == null && app.prefs.isInappSounds) {
            MediaPlayer.create(this, R.raw.win).apply { setOnCompletionListener { it.release() } }.start()
        }

        // The sticker grows from 20% to full size over 1000 ms, and an overshoot tension of 3
        // carries it past full size before it settles.
        val pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1f)
        val pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<ImageView>(R.id.imageView_sticker), pvhX, pvhY)
        animator.duration = 1000
        animator.interpolator = OvershootInterpolator(3f)
        animator.start()

        findViewById<KonfettiView>(R.id.confettiView).showConfetti()
    }

    override fun onResume() {
        super.onResume()
        // onResume runs when the user returns from the video; the callback receives whether it was
        // watched.
        onRewardedVideoResult { watched ->
            rewardedVideoWatched = watched
            if (watched) {
                // advance to the next gift when one is available
                val giftPack = app.stickerManager
                if (giftPack.hasMoreDailyStickers) {
                    // Only the index advances here, not the day stamp, so this grants an extra
                    // sticker on the same day; without more stickers the same one is shown again.
                    giftPack.prefs.edit().putInt("lastStickerIndex", giftPack.lastStickerIndex + 1).apply()
                }

                val gifts = app.stickerManager.findStickerSet(0) as DailyGiftSet
                resourceId = ContentUris.parseId(gifts.stickers[app.stickerManager.lastStickerIndex].largeImageUri).toInt()

                findViewById<ImageView>(R.id.imageView_sticker).setImageResource(resourceId)
                showBlueSendButton()

                if (app.prefs.isInappSounds) {
                    MediaPlayer.create(this, R.raw.win).apply { setOnCompletionListener { it.release() } }.start()
                }
            } else {
                // Skipping the video closes the dialog rather than keeping the original offer
                // open.
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both fields are saved so that onCreate can restore the chosen sticker and button state.
        outState.putInt("com.soltetix.messenger.sticker.EXTRA_RESOURCE_ID", resourceId)
        outState.putBoolean("com.soltetix.messenger.sticker.EXTRA_REWARDED_VIDEO_WATCHED", rewardedVideoWatched)
    }

    companion object
}
