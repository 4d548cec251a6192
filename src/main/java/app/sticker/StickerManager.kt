/*
 * Keeps the sticker catalog in the "sticker" SharedPreferences: the set list as JSON, the user's
 * set order as comma-separated ids, and daily gift progress. Construction loads the catalog. When
 * assets should be imported, it also counts SMS and MMS broadcasts as coins, and with an empty
 * catalog it starts ResourceDownloadService for the sets zip. getStickerSetsFiltered merges the
 * daily gift, the saved order and the remaining sets for the pickers, with findStickerSet
 * resolving ids against the loaded list.
 */
package app.sticker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.soltetix.messenger.App
import com.soltetix.messenger.ResourceDownloadService
import com.soltetix.messenger.sticker.DailyGiftSet
import com.soltetix.messenger.sticker.StickerSet
import app.ui3.ApiLevel
import java.util.Date

class StickerManager(@JvmField val context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("sticker", Context.MODE_PRIVATE)

    @JvmField val stickerProgress = mutableMapOf<Long, (Int) -> Unit>()
    @JvmField var stickerSets: MutableList<StickerSet> = ArrayList()
    @JvmField var dailyGift: StickerSet? = null

    val lastStickerIndex: Int
        get() = prefs.getInt("lastStickerIndex", -1)

    val isNewDay: Boolean
        get() {
            val lastDay = prefs.getString("lastStickerShowDay", null)
            val today = App.fileDateFormat.format(Date())
            // Days are compared as formatted date strings, and a missing stored day counts as a
            // new day.
            return today != lastDay
        }

    val hasMoreDailyStickers: Boolean
        get() {
            val dailyGift = dailyGift
            // With a 5-sticker gift, more remain while lastStickerIndex is below 4.
            return dailyGift != null && lastStickerIndex < dailyGift.stickers.size - 1
        }

    init {
        val smsReceiver = SmsActionReceiver()
        loadStickerSetsFromPrefs()
        if (shouldImportAssets()) {
            val filter = IntentFilter("com.soltetix.messenger.ACTION_SMS_SENT")
            filter.addAction("com.soltetix.messenger.ACTION_SMS_RECEIVED")
            filter.addAction("com.soltetix.messenger.ACTION_MMS_SENT")
            filter.addAction("com.soltetix.messenger.ACTION_MMS_RECEIVED")
            LocalBroadcastManager.getInstance(context).registerReceiver(smsReceiver, filter)
            // No catalog yet, as on a fresh install: the catalog download imports the bundled zip when the server can't be reached
            if (stickerSets.isEmpty()) ContextCompat.startForegroundService(context, Intent(context, ResourceDownloadService::class.java)
                            .putExtra(ResourceDownloadService.EXTRA_RES, "stickersets.{packageName}.zip"))
        }
    }

    fun findStickerSet(stickerSetId: Long): StickerSet? {
        // Id 0 resolves to the daily gift, which may itself be null.
        if (stickerSetId != 0L) {
            return stickerSets.firstOrNull {
                it.id == stickerSetId
            }
        }
        return dailyGift
    }

    fun getStickerSetsFiltered(includeDaily: Boolean, includePurchased: Boolean, includeFree: Boolean, sorted: Boolean): List<StickerSet> {
        val results = ArrayList<StickerSet>()
        if (includeDaily) {
            dailyGift?.also {
                results.add(it)
            }
        }
        val stickerSetsOrder = stickerSetsOrder
        // Purchased and sorted gives all loaded sets by localized name. Purchased alone gives the
        // saved order, then free sets outside it when includeFree is set. Sorted alone gives the
        // sets outside the saved order, by name. With neither flag, only the daily gift can
        // appear.
        if (includePurchased && sorted) {
            results.addAll(stickerSets.sortedWith(NameComparatorOne()))
        } else if (includePurchased) {
            // mapNotNull drops saved ids that match no loaded set.
            results.addAll(stickerSetsOrder.mapNotNull { findStickerSet(it) })
            if (includeFree) {
                val filteredSets = stickerSets.filter {
                    it.price == 0 && !stickerSetsOrder.contains(it.id)
                }
                results.addAll(filteredSets)
            }
        } else if (sorted) {
            val remSets = stickerSets.filter {
                !stickerSetsOrder.contains(it.id)
            }.sortedWith(NameComparatorTwo())
            results.addAll(remSets)
        }
        return results
    }

    val stickerSetsOrder: List<Long>
        get() {
            val order = prefs.getString("stickerSetsOrder", null) ?: return emptyList()
            // saveStickerSetsOrder never writes an empty string; a stored "12,7" gives [12, 7].
            return order.split(",").map(String::toLong).toList()
        }

    fun shouldImportAssets(): Boolean {
        // Below API 21 nothing is imported. With sets already loaded the answer is true. Otherwise
        // it depends on the bundled zip existing among the assets.
        if (ApiLevel.isApi21OrLater) {
            if (stickerSets.isEmpty()) {
                val filename = ResourceDownloadService.resolvePath(context, "stickersets.{packageName}.zip")
                try {
                    // Opening succeeds only if the asset exists, and the stream is closed at once.
                    context.assets.open(filename).use { return true }
                } catch (ignore: Exception) {
                }
                return false
            }
            return true
        }
        return false
    }

    fun isUnlocked(stickerSet: StickerSet): Boolean {
        // Id 0 is the id findStickerSet maps to the daily gift. Other sets count as unlocked once
        // a non-zero value is stored under "setUnlocked" plus the id.
        if (stickerSet.id == 0L) {
            return true
        }
        return prefs.getLong("setUnlocked" + stickerSet.id, 0L) != 0L
    }

    fun loadStickerSetsFromPrefs() {
        val json: ArrayList<StickerSet> = try {
            val json = prefs.getString("json", "[]")
            Gson().fromJson(json, object : TypeToken<List<StickerSet>>() {}.type)
        } catch (error: Exception) {
            prefs.edit().putString("json", "[]").apply()
            val downloadIntent = Intent(context, ResourceDownloadService::class.java)
                            .putExtra("com.soltetix.messenger.EXTRA_RES", "stickersets.{packageName}.zip")
            ContextCompat.startForegroundService(context, downloadIntent)
            ArrayList<StickerSet>()
        }
        for (set in json) {
            // Each set is initialized with the context before it replaces the contents of
            // stickerSets.
            set.init(context)
        }
        stickerSets.clear()
        stickerSets.addAll(json)

        with(DailyGiftSet()) {
            init(context)
            // The daily gift is kept only with at least one sticker, so a non-null dailyGift has
            // something to show.
            dailyGift = if (stickers.size > 0) this else null
        }
    }

    fun saveStickerSetsOrder(ids: List<Long>) {
        if (ids.isEmpty()) {
            // An empty list removes the key, so stickerSetsOrder then reads as empty.
            prefs.edit().remove("stickerSetsOrder").apply()
            return
        }
        val order = ids.joinToString(",")
        prefs.edit().putString("stickerSetsOrder", order).apply()
    }

    class SmsActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null) return
            val app = App.getApp(context)
            // Each SMS or MMS sent or received broadcast adds one coin.
            app.prefs.coins++
        }
    }

    /**
     * Orders sets by their name in the current language.
     */
    class NameComparatorOne<T: StickerSet> : Comparator<T> {
        override fun compare(o1: T, o2: T) = compareValues(o1.getLocalizedName(), o2.getLocalizedName())
    }

    class NameComparatorTwo<T: StickerSet> : Comparator<T> {
        /**
         * Orders the same way as NameComparatorOne; compareValues puts a null name before any
         * other name.
         */
        override fun compare(o1: T, o2: T) = compareValues(o1.getLocalizedName(), o2.getLocalizedName())
    }
}
