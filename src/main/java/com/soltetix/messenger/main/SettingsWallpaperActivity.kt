/*
 * Shows a grid of 35 chat wallpapers, the first bundled as a drawable and the rest loaded with
 * Glide from the resource download base URL, each with rounded corners and a spinner placeholder.
 * The saved wallpaperIndex gets a check mark, and tapping a cell passes its position to a preview
 * click listener. A result with request code 1 and RESULT_OK redraws the grid, so the check mark
 * follows the stored index.
 */
package com.soltetix.messenger.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.soltetix.messenger.ResourceDownloadService
import com.soltetix.messenger.utils.OrientationGridLayoutManager

import app.ui.WallpaperPreviewClickListener
import app.ui3.BaseAdActivity
import app.ui3.createSpinnerDrawable
import app.ui3.setBackgroundTintRes

import messenger.messenger.messenger.messenger.R

class SettingsWallpaperActivity : BaseAdActivity() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 1 && resultCode == RESULT_OK) findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        else super.onActivityResult(requestCode, resultCode, intent)
    }
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_wallpaper)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Connectivity is checked only once, here; offline, the no-internet view is shown and the
        // grid gets no adapter, so even the bundled wallpaper is not shown.
        if (getApp().isNetworkConnected()) {
            findViewById<View>(R.id.view_noInternet).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = OrientationGridLayoutManager(this, 3, 6)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = object: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 35
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    val view = layoutInflater.inflate(R.layout.listitem_wallpaper, parent, false)
                    // Each check overlay is tinted with the black_transparent color once, when the
                    // view is created, not on every bind.
                    view.findViewById<View>(R.id.imageView_check).setBackgroundTintRes(R.color.black_transparent)
                    return WallpaperViewHolder(view)
                }
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val imageView = holder.itemView.findViewById<ImageView>(R.id.imageView)
                    // Position 0 uses the bundled wallpaper drawable; any other position builds a
                    // two-digit file name, so position 7 loads the base URL followed by
                    // wallpapers/wallpaper07.png.
                    if (position == 0) Glide.with(imageView).load(ResourcesCompat.getDrawable(resources, R.drawable.wallpaper, null)).placeholder(createSpinnerDrawable(imageView.context)).transform(RoundedCorners(resources.getDimension(R.dimen.messageBackgroundRadius).toInt())).into(imageView)
                    else Glide.with(imageView).load(Uri.parse(String.format("%swallpapers/wallpaper%02d.png", ResourceDownloadService.baseUrl, position))).placeholder(createSpinnerDrawable(imageView.context)).transform(RoundedCorners(resources.getDimension(R.dimen.messageBackgroundRadius).toInt())).into(imageView)
                    // The check is recomputed on each bind from the stored index, which defaults
                    // to 0, so exactly one cell matches when the index lies within 0..34.
                    holder.itemView.findViewById<View>(R.id.imageView_check).visibility = if (position == getApp().prefs.prefs.getInt("wallpaperIndex", 0)) View.VISIBLE else View.GONE
                    // A new listener replaces the old one on each bind, so a recycled view reports
                    // its current position.
                    holder.itemView.setOnClickListener(WallpaperPreviewClickListener(this@SettingsWallpaperActivity, position))
                }
            }
        }
        else findViewById<View>(R.id.view_noInternet).visibility = View.VISIBLE
    }
}
