/*
 * Shows a four-column grid of 60 tinted circles that the user picks from. Each row of four uses
 * one colour resource, counted from md_red_500 by row index. Alpha steps down across the row, from
 * opaque in column 0 to about a quarter in column 3. A tap passes the cell's final ARGB value,
 * held in an IntRef, to DualActionClickListener with code 3.
 */
package com.soltetix.messenger.chat

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui3.BaseAdActivity
import app.ui3.DualActionClickListener
import kotlin.jvm.internal.Ref
import messenger.messenger.messenger.messenger.R

class WallpaperColourActivity : BaseAdActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_colour)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply { setDisplayHomeAsUpEnabled(true) }

        // Converts 8 dp to pixels, so a density of 2.0 gives 16 px.
        val imagePadding = (resources.displayMetrics.density * 8).toInt()

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(this@WallpaperColourActivity, 4)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                // 60 cells make 15 rows of 4.
                override fun getItemCount() = 60

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    WallpaperImageViewHolder(ImageView(this@WallpaperColourActivity).apply {
                        setImageResource(R.drawable.circle)
                        setPadding(imagePadding, imagePadding, imagePadding, imagePadding)

                        val outValue = TypedValue()
                        this@WallpaperColourActivity.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
                        setBackgroundResource(outValue.resourceId)
                    })

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    Ref.IntRef().apply {
                        // Reads the resource whose id is md_red_500 plus the row index. Position
                        // 9, for example, reads md_red_500 + 2.
                        element = ResourcesCompat.getColor(resources, R.color.md_red_500 + position / 4, null)
                        // Column 0 gives 255, column 1 gives 191, column 2 gives 127 and column 3
                        // gives 63, with integer division.
                        val alpha = (255 * (4 - (position % 4))) / 4
                        // Keeps the RGB bits and replaces the top byte with the computed alpha.
                        element = (element and 0x00FFFFFF) or (alpha shl 24)

                        (holder.itemView as ImageView).colorFilter = PorterDuffColorFilter(element, PorterDuff.Mode.SRC_IN)
                        holder.itemView.setOnClickListener(DualActionClickListener(this@WallpaperColourActivity, this, 3))
                    }
                }
            }
        }
    }
}
