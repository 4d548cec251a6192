/*
 * Extends a cursor-backed RecyclerView adapter with up to two native ad rows, a header and a
 * footer, each at a configurable adapter position where -1 turns the slot off. Item counts, ids
 * and cursor lookups are shifted so that every non-ad row still reaches the right cursor row. Ad
 * rows use NativeAdViewHolder, which registers with the app's background helper to request an ad
 * and fills itself in when onNativeAdLoaded is called back. The base onCreateViewHolder only
 * builds ad holders and throws for the content type, so subclasses must create those holders
 * themselves.
 */
package app.ui2

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.soltetix.messenger.App
import messenger.messenger.messenger.messenger.R

abstract class CursorAdAdapter<VH : RecyclerView.ViewHolder> :
    CursorRecyclerAdapter<VH> {
    /**
     * Adapter positions of the ad rows, counted with the ads included; -1 means the slot is off.
     */
    private var headerAdPosition: Int
    private var footerAdPosition: Int

    constructor(
        context: Context,
        c: Cursor?,
        headerAdPosition: Int,
        footerAdPosition: Int
    ) : super(context, c) {
        this.headerAdPosition = headerAdPosition
        this.footerAdPosition = footerAdPosition
    }

    /**
     * Adds one row for each enabled slot whose position lies below the running count. Example: 5
     * cursor rows with header 0 and footer 5 gives 6 after the header, and since 5 < 6 the total
     * becomes 7, with the footer last.
     */
    override fun getItemCount(): Int {
        var count: Int = super.getItemCount()
        if (headerAdPosition != -1 && headerAdPosition < count) {
            count++
        }
        if (footerAdPosition != -1 && footerAdPosition < count) {
            count++
        }
        return count
    }

    /**
     * If header and footer share a position, the header type wins because it is tested first; -1
     * never matches a real position.
     */
    override fun getItemViewType(position: Int): Int {
        when (position) {
            headerAdPosition -> {
                return TYPE_AD_HEADER
            }

            footerAdPosition -> {
                return TYPE_AD_FOOTER
            }

            else -> {
                return TYPE_OTHER
            }
        }
    }

    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        // Ad types are 0 and 1 and content rows are 10, so a value below 10 marks an ad row.
        if (getItemViewType(position) < 10) {
            val holder = viewHolder as NativeAdViewHolder
            // Request a new ad at most every 30 seconds
            if (System.currentTimeMillis() - holder.lastRefreshTime >= 30000) {
                holder.lastRefreshTime = System.currentTimeMillis()
                val layoutParams = holder.itemView.layoutParams
                // Collapse the row until a fresh ad arrives; onNativeAdLoaded sets WRAP_CONTENT
                // again.
                layoutParams.height = 0
                holder.itemView.layoutParams = layoutParams
                App.getApp(holder.itemView.context).backgroundHelper?.let {
                    it.removeNativeAdListener(holder)
                    it.requestNativeAd(holder)
                }
            }
        } else {
            super.onBindViewHolder(viewHolder, position)
        }
    }

    /**
     * Ad rows get ids from their negated position, so a footer at 5 gives -5. Content rows undo
     * the ad shift before the cursor lookup, so with header 0 and footer 5, position 3 becomes 2.
     */
    override fun getItemId(position: Int): Long {
        var position = position
        return if (getItemViewType(position) < 10) {
            (-position).toLong()
        } else {
            // The footer is undone before the header, in the same order as getCursorAt.
            if (footerAdPosition != -1 && position >= footerAdPosition) {
                position--
            }
            if (headerAdPosition != -1 && position >= headerAdPosition) {
                position--
            }
            super.getItemId(position)
        }
    }

    /**
     * Example: with header 0 and footer 5, adapter position 6 drops to 5 and then to 4, the fifth
     * cursor row.
     */
    override fun getCursorAt(position: Int): Cursor {
        var position = position
        // adjust cursor position if item is after header and/or footer ad
        if (footerAdPosition != -1 && position >= footerAdPosition) {
            position--
        }
        if (headerAdPosition != -1 && position >= headerAdPosition) {
            position--
        }
        // return cursor
        return super.getCursorAt(position)
    }

    /**
     * Called when the ViewHolder needs to be created.
     *
     * @param parent   The ViewGroup to which the ViewHolder's view will be added.
     * @param viewType The view type specified in [getItemViewType]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (viewType >= 10) {
            throw RuntimeException("Base implementation cannot create other than viewType=TYPE_AD view holder")
        }
        // Only the footer ad shows its media container; the header keeps it GONE, so that row
        // stays compact.
        val holder: NativeAdViewHolder = NativeAdViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.listitem_ad, parent, false)
        )
        (holder.mediaView.parent as View).visibility =
            if (viewType == TYPE_AD_FOOTER) View.VISIBLE else View.GONE

        return holder as VH
    }

    /**
     * Set header ad and change the position where it should appear.
     *
     * @param position the new position
     */
    fun setHeaderAdPosition(position: Int) {
        // Only stores the position; counts and mappings follow it from their next call on.
        this.headerAdPosition = position
    }

    /**
     * Set footer ad and change the position where it should appear.
     *
     * @param position the new position
     */
    fun setFooterAdPosition(position: Int) {
        this.footerAdPosition = position
    }

    /**
     * Holds one ad row's asset views and the ad last shown in it; lastRefreshTime throttles
     * requests made from onBindViewHolder.
     */
    internal class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        AdManager.NativeAdLoadedListener {
        var nativeAd: NativeAd? = null
        var lastRefreshTime: Long = 0
        val iconImage: ImageView
        val headlineText: TextView
        val bodyText: TextView
        val mediaView: MediaView
        val callToActionText: TextView

        init {
            iconImage = itemView.findViewById(R.id.imageView)
            headlineText = itemView.findViewById(R.id.textView_title)
            bodyText = itemView.findViewById(R.id.textView_content)
            mediaView = itemView.findViewById(R.id.mediaView)
            callToActionText = itemView.findViewById(R.id.textView_callToAction)
            // Center-crop so the media fills its frame.
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
        }

        override fun onNativeAdLoaded(nativeAdvanced: NativeAd) {
            // Stop when the row's activity is destroyed, because Glide refuses to start a load for
            // a destroyed activity.
            if (itemView.context is Activity && (itemView.context as Activity).isDestroyed) {
                return
            }
            val layoutParams = itemView.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            itemView.layoutParams = layoutParams
            if (nativeAdvanced.icon != null) {
                Glide.with(iconImage)
                    .load(nativeAdvanced.icon?.drawable)
                    .apply(RequestOptions.circleCropTransform())
                    .into(iconImage)
            } else {
                // Clear any pending Glide load so an older icon cannot overwrite the generated
                // avatar.
                Glide.with(iconImage).clear(iconImage)
                iconImage.setImageDrawable(
                    ContactCursorHelper.createAvatarDrawable(
                        itemView.context,
                        nativeAdvanced.headline, nativeAdvanced.headline, null
                    )
                )
            }
            headlineText.text = nativeAdvanced.headline
            bodyText.text = nativeAdvanced.body
            callToActionText.text = nativeAdvanced.callToAction
            // The ad layout's root must be a NativeAdView; registering the asset views lets the
            // SDK attribute clicks and impressions to them.
            val adView: NativeAdView = itemView as NativeAdView
            adView.iconView = iconImage
            adView.headlineView = headlineText
            adView.bodyView = bodyText
            adView.mediaView = mediaView
            adView.callToActionView = callToActionText
            adView.setNativeAd(nativeAdvanced)
            // Destroys the ad this holder showed before and keeps the new one.
            nativeAd?.destroy()
            nativeAd = nativeAdvanced
        }
    }

    /**
     * Ad types stay below 10 and content rows at 10, which the < 10 checks depend on.
     */
    companion object {
        private val TYPE_AD_HEADER: Int = 0
        private val TYPE_AD_FOOTER: Int = 1
        private val TYPE_OTHER: Int = 10
    }
}
