/*
 * Binds one row of the sticker store list. For the given position it loads the set's first medium
 * sticker image into the avatar, sets the localized name and makes the row open the set through
 * StickerSetLaunchListener.
 */
package app.sticker

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui3.setBackgroundTintRes
import com.bumptech.glide.Glide
import com.soltetix.messenger.sticker.StickerSet
import com.soltetix.messenger.sticker.StickerStoreFragment
import kotlin.jvm.internal.Lambda
import messenger.messenger.messenger.messenger.R

class StickerStoreBinder(val sets: List<StickerSet>, val fragment: StickerStoreFragment) : Lambda<Unit>(2), (View, Int) -> Unit {
    override fun invoke(root: View, position: Int) {
        val set = sets[position]

        val avatar = root.findViewById<ImageView>(R.id.imageView_avatar)
        avatar.setBackgroundTintRes(R.color.separator_light)

        // Decoded from the set's local icon file and shown both while loading and when the load
        // fails; createFromPath gives null when the file cannot be decoded.
        val placeholder = Drawable.createFromPath(set.iconUri.path)

        Glide.with(avatar)
            .load(set.stickers[0].mediumImageUri)
            .placeholder(placeholder)
            .error(placeholder)
            .into(avatar)

        root.findViewById<TextView>(R.id.textView_title).text = set.getLocalizedName()

        root.setOnClickListener(
            StickerSetLaunchListener(
                fragment,
                set
            )
        )
    }
}
