/*
 * Shows one intruder selfie, whose Uri arrives as the intent data, in a zoomable TouchImageView
 * under a toolbar with an up button. Glide loads the image, and its listener handles both results:
 * on failure it shows a placeholder icon at zoom 1.0, on success it resets the zoom after the
 * image is laid out. Both listener methods return false, so Glide still passes the result to the
 * view. Back presses go through runAfterAd.
 */
package com.soltetix.messenger.lock

import android.graphics.drawable.Drawable
import android.os.Bundle

import app.ui3.BaseAdActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ortiz.touch.TouchImageView

import messenger.messenger.messenger.messenger.R

class IntruderSelfieActivity : BaseAdActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intruder_selfie)
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // Without a Uri the activity stays open with an empty image view and no load is started.
        val uri = intent.data ?: return
        Glide
            .with(this)
            .asDrawable()
            .load(uri)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    // The placeholder is set directly on the view, and the zoom is reset so it
                    // appears unscaled.
                    findViewById<TouchImageView>(R.id.image_detail).setImageResource(R.drawable.ic_image_circle)
                    findViewById<TouchImageView>(R.id.image_detail).setZoom(1.0f)
                    // False means the failure is not consumed, so Glide goes on to notify the
                    // target as well.
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    findViewById<TouchImageView>(R.id.image_detail)
                        .post {
                            // Reset the zoom once the image is laid out
                            findViewById<TouchImageView>(R.id.image_detail).setZoom(1.0f)
                        }
                    // False lets Glide set the drawable on the view itself; the posted zoom reset
                    // then runs after that.
                    return false
                }
            })
            .into(findViewById<TouchImageView>(R.id.image_detail))
    }

    override fun onBackPressed() {
        // Back goes through runAfterAd instead of the default handling.
        runAfterAd()
    }
}
