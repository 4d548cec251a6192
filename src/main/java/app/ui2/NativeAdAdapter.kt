/*
 * A RecyclerView adapter that shows itemCount rows inflated from adLayoutId plus one native ad row
 * at adPosition. Non-ad rows are handed to onItemClick along with their view and an index that
 * skips the ad slot. The ad row shares one NativeAdView reference, one held NativeAd and one
 * listener across binds. Each bind requests a fresh ad through the app's background helper at most
 * every 30 seconds, and otherwise replays the ad it already holds. The listener fills the ad view
 * only while its Activity is alive.
 */
package app.ui2

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import messenger.messenger.messenger.messenger.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.soltetix.messenger.App

class NativeAdAdapter(
    private val itemCount: Int,
    private val adLayoutId: Int,
    private val adPosition: Int,
    private val onItemClick: (View, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A single timestamp for the single ad slot, so the 30 second throttle holds across all binds
     * of it.
     */
    private var lastRefreshTime: Long = 0
    private var nativeAd: NativeAd? = null
    private var nativeAdView: NativeAdView? = null
    /**
     * Type 1 is the ad row and 2 is every other row; an adPosition outside the list never matches,
     * so no ad shows.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == adPosition) 1 else 2
    }

    /**
     * Example: 10 items with adPosition 10 gives 11, with the ad last; adPosition 11 or -1 gives
     * 10.
     */
    override fun getItemCount(): Int {
        // One extra slot for the ad when its position lies within the list
        return itemCount + if (adPosition in 0..itemCount) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            if (viewType == 1) messenger.messenger.messenger.messenger.R.layout.listitem_ad else adLayoutId, parent, false
        )
        // Both kinds of row use the same plain holder; the ad row's views are looked up in
        // onBindViewHolder instead.
        return ListAdViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        // The ad slot starts collapsed to height 0 on each bind. adListener expands it again once
        // an ad has loaded, or at once with the ad already held.
        if (i == adPosition) {
            // If the ad layout's root is not a NativeAdView this is null, and the view setup below
            // is skipped.
            nativeAdView = viewHolder.itemView as? NativeAdView?
            nativeAdView?.let {
                val layoutParams2 = it.layoutParams
                layoutParams2.height = 0
                it.layoutParams = layoutParams2
                // The asset views are registered on every bind so the listener can read them back
                // from the NativeAdView.
                it.iconView = it.findViewById(R.id.imageView)
                it.headlineView = it.findViewById(messenger.messenger.messenger.messenger.R.id.textView_title)
                it.bodyView = it.findViewById(messenger.messenger.messenger.messenger.R.id.textView_content)
                it.mediaView = it.findViewById(messenger.messenger.messenger.messenger.R.id.mediaView)
                it.callToActionView = it.findViewById(messenger.messenger.messenger.messenger.R.id.textView_callToAction)
            }
            // Request a new ad at most every 30 seconds
            if (System.currentTimeMillis() - lastRefreshTime >= 30000) {
                App.getApp(viewHolder.itemView.context).backgroundHelper?.let {
                    it.removeNativeAdListener(adListener)
                    it.requestNativeAd(adListener)
                }
                // The timestamp is set even when no background helper exists, so the next request
                // also waits 30 seconds.
                lastRefreshTime = System.currentTimeMillis()
            } else {
                // Inside the throttle window the held ad, if any, is applied to the newly bound
                // view; with none held the row stays collapsed.
                nativeAd?.let { adListener.onNativeAdLoaded(it) }
            }
        } else {
            // Items after the ad slot are shifted back by one
            onItemClick.invoke(viewHolder.itemView, if (adPosition in 0 until i) i - 1 else i)
        }
    }

    /**
     * The same listener object is removed and registered again on each refresh.
     */
    private val adListener: AdManager.NativeAdLoadedListener = object : AdManager.NativeAdLoadedListener {
        override fun onNativeAdLoaded(nativeAdvanced: NativeAd) {
            val context: Context? = nativeAdView?.context
            // Only a live Activity context lets the ad bind; any other context, or no bound view,
            // drops the view reference instead.
            val activity = if (context is Activity) context else null
            if (activity != null && !activity.isDestroyed) {
                nativeAdView?.let {
                    val layoutParams2 = it.layoutParams
                    layoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    it.layoutParams = layoutParams2
                    if (nativeAdvanced.icon != null) {
                        Glide.with(it.iconView).load(nativeAdvanced.icon?.drawable).apply(RequestOptions.circleCropTransform()).into(it.iconView as ImageView)
                    } else {
                        Glide.with(it.iconView).clear(it.iconView)
                        (it.iconView as ImageView).setImageDrawable(
                            ContactCursorHelper.createAvatarDrawable(
                                it.iconView.context, nativeAdvanced.headline, nativeAdvanced.headline, null
                            )
                        )
                    }
                    (it.headlineView as TextView).text = nativeAdvanced.headline
                    (it.bodyView as TextView).text = nativeAdvanced.body
                    (it.callToActionView as TextView).text = nativeAdvanced.callToAction
                    it.setNativeAd(nativeAdvanced)
                    // The identity check keeps a replayed ad from destroying itself; a different
                    // previous ad is destroyed only after the new one is set.
                    if (nativeAd !== nativeAdvanced) nativeAd?.destroy()
                    nativeAd = nativeAdvanced
                }

            } else {
                nativeAdView = null
            }
        }
    }
    /**
     * A bare holder; every view lookup goes through its itemView.
     */
    class ListAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
