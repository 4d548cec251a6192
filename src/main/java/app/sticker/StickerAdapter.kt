/*
 * Shows every sticker of one set in a RecyclerView, one ImageView per sticker. onBindViewHolder
 * passes the position to StickerBinder.bind. bind loads the medium image through Glide with a
 * spinner placeholder. For a DailyGiftSet it greys and half-fades the stickers past the stored
 * last index. It attaches a StickerItemClickListener only when the adapter is clickable.
 */
package app.sticker

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui3.createSpinnerDrawable
import com.bumptech.glide.Glide
import com.soltetix.messenger.App
import com.soltetix.messenger.sticker.DailyGiftSet
import com.soltetix.messenger.sticker.StickerSet
import messenger.messenger.messenger.messenger.R

class StickerAdapter(
  @JvmField val stickerSet: StickerSet,
  @JvmField val clickable: Boolean,
  stickerManager: StickerManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  override fun getItemCount(): Int {
    return stickerSet.stickers.size
  }

  override fun getItemViewType(position: Int): Int {
    return 1
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.item_sticker, parent, false)
    return StickerViewHolder(v)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The cast relies on the item_sticker layout having an ImageView as its root view.
    StickerBinder.bind(holder.itemView as ImageView, stickerSet, position, clickable)
  }

  class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  object StickerBinder {
    @JvmStatic
    fun bind(imageView: ImageView, stickerSet: StickerSet, position: Int, clickable: Boolean) {
      val uris = stickerSet.stickers[position]
      Glide.with(imageView)
          .load(uris.mediumImageUri)
          .placeholder(createSpinnerDrawable(imageView.context))
          .into(imageView)
      var locked = false
      if (stickerSet is DailyGiftSet) {
        val app = App.getApp(imageView.context)
        // A gift sticker is locked when its position is past lastStickerIndex. With an index of 2,
        // positions 0 to 2 show normally and 3 onward are locked. The default of -1 locks every
        // gift sticker.
        locked = app.stickerManager.lastStickerIndex < position
      }
      if (!locked) {
        // Recycled views may still carry the grey filter and half alpha from a locked sticker, so
        // both are reset here.
        imageView.colorFilter = null
        imageView.imageAlpha = 255
      } else {
        val saturationMatrix = ColorMatrix()
        // Zero saturation draws the sticker in grey, and alpha 127 makes it about half
        // transparent.
        saturationMatrix.setSaturation(0F)
        val colorFilter = ColorMatrixColorFilter(saturationMatrix)
        imageView.colorFilter = colorFilter
        imageView.imageAlpha = 127
      }
      if (clickable) {
        // The listener receives the locked flag as it was at bind time.
        imageView.setOnClickListener(StickerItemClickListener(locked, imageView, uris, stickerSet, position))
      }
    }
  }
}
