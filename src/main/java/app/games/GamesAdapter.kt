/*
 * Feeds a RecyclerView with game category headers and games, plus one native ad row inserted at
 * adPosition. When adPosition lies in 0..items.size, one extra row is counted, and every position
 * after the ad maps back to items by subtracting one. View type 3 is the ad, 1 a Games.Category,
 * and 2 anything else. onCreateViewHolder picks a layout per type and onBindViewHolder fills it.
 * The ad row is bound at zero height and an ad is requested. adListener later fills and reveals
 * that row, then destroys the previously shown ad.
 */
package app.games

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.ui.VideoCallClickListener
import app.ui2.AdManager
import app.ui2.ContactCursorHelper
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.soltetix.messenger.App
import com.soltetix.messenger.games.Games
import messenger.messenger.messenger.messenger.R
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class GamesAdapter(
    val items: List<Any>,
    val adPosition: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A plain holder. Binding looks up child views by id on itemView each time.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The ad row from the latest ad bind. adListener fills this view when an ad arrives.
     */
    var adView: NativeAdView? = null
    /**
     * The ad currently displayed. It is kept so it can be destroyed when a newer ad replaces it or
     * when the Activity is gone.
     */
    var nativeAd: NativeAd? = null
    /**
     * One listener object serves the whole adapter. It is removed and re-added on each ad bind.
     */
    val adListener = object : AdManager.NativeAdLoadedListener {
        override fun onNativeAdLoaded(ad: NativeAd) {
            // Activity destroyed?
            val context = adView?.context
            // The ad arrives asynchronously. If no ad view is bound, or its Activity is gone, the
            // reference is dropped, the delivered and stored ads are destroyed and nothing is bound.
            if (context !is Activity || context.isDestroyed) {
                adView = null
                ad.destroy()
                nativeAd?.destroy()
                nativeAd = null
                return
            }

            adView?.let { view ->
                // Show view
                view.layoutParams = view.layoutParams.apply {
                    // WRAP_CONTENT undoes the zero height set during binding, so the ad row
                    // appears only once an ad has arrived.
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }

                // Image
                if (ad.icon != null) {
                    Glide
                        .with(view.iconView)
                        .load(ad.icon.drawable)
                        .apply(RequestOptions
                            .circleCropTransform())
                        .into(view.iconView as ImageView)
                } else {
                    // Without an ad icon, any pending Glide load on the icon view is cleared
                    // first, so a late image can't replace the avatar generated from the headline.
                    Glide
                        .with(view.iconView)
                        .clear(view.iconView)
                    (view.iconView as ImageView).setImageDrawable(
                        ContactCursorHelper.createAvatarDrawable(
                            view.iconView.context, ad.headline, ad.headline, null
                        )
                    )
                }

                // Title
                (view.headlineView as TextView).text = ad.headline
                (view.bodyView as TextView).text = ad.body
                (view.callToActionView as TextView).text = ad.callToAction

                // Add
                view.setNativeAd(ad)

                // Destroy old ad
                nativeAd?.destroy()

                // Set new ad
                nativeAd = ad
            }
        }
    }

    override fun getItemCount(): Int {
        // For example, 20 items with adPosition 14 give 21 rows. With adPosition 20 the ad is the
        // last row. With adPosition 30 the count stays 20 and the ad row never appears.
        return items.size + (if (adPosition in 0..items.size) {
            1
        } else {
            0
        })
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == adPosition) {
            3
        } else {
            // Rows after the ad shift back by one. With adPosition 14, position 15 reads items[14]
            // while position 13 reads items[13].
            val adjustedPosition = if (adPosition in 0..position) {
                position - 1
            } else {
                position
            }
            // GamesFragment's span lookup gives type 2 a single grid cell and every other type the
            // full width.
            if (items[adjustedPosition] is Games.Category) {
                1
            } else {
                2
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ad?
        if (position == adPosition) {
            // Hide the ad view until an ad is loaded and bind its asset views
            (holder.itemView as? NativeAdView)?.let { view ->
                // Hide view
                view.layoutParams = view.layoutParams.apply {
                    height = 0
                }

                // Views
                view.iconView = view.findViewById(R.id.imageView)
                view.headlineView = view.findViewById(R.id.textView_title)
                view.bodyView = view.findViewById(R.id.textView_content)
                view.mediaView = view.findViewById(R.id.mediaView)
                view.callToActionView = view.findViewById(R.id.textView_callToAction)
            }
            // Only the most recently bound ad row is tracked. If the holder is not a NativeAdView
            // this becomes null, and the listener then destroys any ad it receives.
            this.adView = holder.itemView as? NativeAdView

            // (Re-)load ad
            val context = holder.itemView.context
            val adManager = App.getApp(context).backgroundHelper
            // If backgroundHelper is null, no ad is requested and the row stays at zero height.
            adManager?.let {
                // Removing first keeps adListener from being registered twice when the ad row is
                // bound again, for example after scrolling back to it.
                it.removeNativeAdListener(adListener)
                it.requestNativeAd(adListener)
            }
            return
        }

        // Get
        val value = items[if (adPosition in 0..position) {
            position - 1
        } else {
            position
        }]

        // Category?
        if (value is Games.Category) {
            // Title
            holder.itemView.findViewById<TextView>(R.id.textView_title)?.apply {
                setCompoundDrawablesRelativeWithIntrinsicBounds(value.iconRes, 0, 0, 0)
                // Uses the first game's localCategoryName, falling back to the category's name
                // when the category has no games.
                text = value.games.firstOrNull()?.localCategoryName ?: value.name
            }

            // Action
            holder.itemView.findViewById<Button>(R.id.button)?.apply {
                setOnClickListener(SelectionClickListener(this, value, 0))
            }
        }

        // Game?
        else if (value is Games.Game) {
            // Click action
            holder.itemView.setOnClickListener(VideoCallClickListener(value, holder, 1))

            // Image
            holder.itemView.findViewById<ImageView>(R.id.imageView)?.apply {
                val square = value.assets?.square
                // Without a square asset the Glide target is cleared, so a recycled row does not
                // keep the previous game's image.
                if (square != null) {
                    Glide
                        .with(this)
                        .load(Uri.parse(square))
                        .transform(CenterCrop(), RoundedCorners(context.resources.getDimension(
                            R.dimen.messageBackgroundRadius)
                            .toInt()))
                        .into(this)
                } else {
                    Glide
                        .with(this)
                        .clear(this)
                }
            }

            // Title
            holder.itemView.findViewById<TextView>(R.id.textView_title)?.apply {
                text = value.localName
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflate the layout according to the view type
        return ItemViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(
                    when (viewType) {
                        // Any type other than 3 or 1, including 2, uses the game cell layout.
                        3 -> {
                            R.layout.listitem_ad
                        }
                        1 -> {
                            R.layout.listitem_game_category
                        }
                        else -> {
                            R.layout.listitem_game
                        }
                    }, parent, false
                )
        )
    }
}
