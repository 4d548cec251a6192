/*
 * Wraps one SharedPreferences store as typed getters and setters for settings, counters, per-chat
 * flags and small cached lists. Per-chat and per-resource values use a key prefix followed by the
 * number, address or name, such as chatMuted plus a number. Lists are stored either as
 * comma-joined text (emoji, ids) or as Gson JSON (ringtones, intruder records). Updates such as
 * addRecentEmoji read the whole list, change it and write it all back. Writes use apply(), so a
 * read right after sees the new value in memory while the disk write happens later. Several
 * setters remove the key instead of storing a default, so the getter's default takes over.
 */
package app.ui3

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Patterns
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.soltetix.messenger.App
import com.soltetix.messenger.Ringtone
import com.soltetix.messenger.lock.IntruderRecord
import java.util.ArrayList
import java.util.Date
import java.util.UUID
import app.wifidirect.AirMsgManager

class AppPreferences(context: Context, @JvmField val prefs: SharedPreferences) {
        init {
            // Creates a random UUID device id only when none is stored, so later instances reuse
            // the same id until the preferences are cleared.
            if (prefs.getString("deviceId", null) == null) prefs.edit().putString(
                "deviceId",
                UUID.randomUUID().toString()
            ).apply()
        }

        /**
         * Subclassing TypeToken keeps the generic element type that erasure would drop, so Gson
         * builds Ringtone and IntruderRecord objects rather than generic maps.
         */
        private class RingtoneListType : TypeToken<List<Ringtone>>()
        private class IntruderRecordListType : TypeToken<List<IntruderRecord>>()

        val isPersistentNotification: Boolean get() = prefs.getBoolean("persistentNotification", true)
        /**
         * Derived from premiumExpires: with the default 0 it is false, and it turns false by
         * itself once the stored millisecond time has passed.
         */
        val isPremium: Boolean get() = premiumExpires > System.currentTimeMillis()
        @Suppress("unused")
        val profileName: String? get() = prefs.getString("profileName", null)
        @Suppress("unused")
        val isQuickReply: Boolean get() = prefs.getBoolean("quickReply", true)
        val recentlyUsedEmoji: List<String> get() {
            val encoded = prefs.getString("recentlyUsedEmoji", "")
            /**
             * The empty check matters because splitting an empty string yields one empty element,
             * which would otherwise appear as a blank emoji.
             */
            return if (encoded == null || encoded.isEmpty()) ArrayList()
            else encoded.split(",").toMutableList()
        }

        /**
         * Puts the emoji first in the recent list, which keeps at most 32. Returns false when it was
         * already first, so the list did not change.
         */
        fun addRecentEmoji(emoji: String): Boolean {
            val recent = recentlyUsedEmoji.toMutableList()
            if (recent.firstOrNull() == emoji) return false
            // Dropping any earlier copy before inserting keeps entries unique: with [a, b, c],
            // adding c gives [c, a, b].
            recent.remove(emoji)
            recent.add(0, emoji)
            // Trims from the end, so the oldest entries go first once the list grows past 32.
            while (recent.size > 32) recent.removeAt(recent.size - 1)
            prefs.edit().putString("recentlyUsedEmoji", recent.joinToString(",")).apply()
            return true
        }

        /**
         * A null address reads the key "ringtone" with no suffix, next to the per-address keys.
         */
        fun getRingtone(address: String?): String? = prefs.getString("ringtone${address ?: ""}", null)
        @Suppress("unused")
        val isShowNotifications: Boolean get() = prefs.getBoolean("showNotifications", true)
        var statsReceived: Int get() = prefs.getInt("statsReceived", 0)
        set(count) {
            prefs.edit().putInt("statsReceived", count).apply()
        }
        var statsSent: Int get() = prefs.getInt("statsSent_v314", 0)
        set(count) {
            prefs.edit().putInt("statsSent_v314", count).apply()
        }
        @Suppress("unused")
        val subscriptionId: Int get() = prefs.getInt("subscriptionId", -1)
        fun isTelegramOn(): Boolean = prefs.getBoolean("telegramOn", false)
        val isTranslate: Boolean get() = prefs.getBoolean("translate", true)
        val isWalkingMode: Boolean get() = prefs.getBoolean("walkingMode", false)
        var wallpaperIndex: Int get() = prefs.getInt("wallpaperIndex", 0)
        set(index) {
            prefs.edit().putInt("wallpaperIndex", index).apply()
        }
        fun getWallpaper(number: String): String? {
            val wp = prefs.getInt("wallpaperIndex", 0)
            // A per-chat file name wins; otherwise the global wallpaperIndex is formatted, so
            // index 3 gives "wallpaper03.png" and index 0 gives null.
            return prefs.getString("wallpaperFileName$number", if (wp == 0) null else String.format("wallpaper%02d.png", wp))
        }

        fun isChatBlocked(number: String): Boolean = prefs.getBoolean("chatBlocked$number", false)
        fun isChatMuted(number: String): Boolean = prefs.getBoolean("chatMuted$number", false)
        fun isFeatureSeen(feature: String): Boolean = prefs.getBoolean("featureSeen_$feature", false)
        fun isUnknownSender(address: String): Boolean {
            // The phone test also needs more than 6 characters, so short addresses pass it only
            // through AirMsgManager.parseDevice.
            val contactIsUnknown = !((Patterns.PHONE.matcher(address)
                .matches() && address.length > 6) || AirMsgManager.parseDevice(address) != null)
            // A manual folder switch inverts the automatic classification
            return if (this.prefs.getBoolean("folderSwitched$address", false)) !contactIsUnknown
            else contactIsUnknown
        }

        @Suppress("unused")
        fun removeNotificationMessageId(messageId: Long) {
            val messageIds = getNotificationMessageIds()

            // Returning early skips a needless write when the id is not in the list.
            if (!messageIds.contains(messageId)) {
                return
            }

            // Removes by value, not by index, since the argument is a Long element of the list.
            messageIds.remove(messageId)
            setNotificationMessageIds(messageIds)
        }

        fun setCachedChat(i: Int, chat: String) {
            prefs.edit().putString("cachedChats$i", chat).apply()
        }

        fun setChatBlocked(number: String, chatBlocked: Boolean) {
            // Unblocking removes the key rather than storing false; isChatBlocked then falls back
            // to its false default.
            if (!chatBlocked) prefs.edit().remove("chatBlocked$number").apply()
            else prefs.edit().putBoolean("chatBlocked$number", chatBlocked).apply()
        }

        /**
         * Same remove-instead-of-false pattern as setChatBlocked; isChatHead reads false once the
         * key is gone.
         */
        fun setChatHeadEnabled(enabled: Boolean) {
            (if (enabled) prefs.edit().putBoolean("chatHead", enabled)
            else prefs.edit().remove("chatHead")).apply()
        }

        var coins: Int get() = prefs.getInt("coins", 0)
        set(coins) {
            prefs.edit().putInt("coins", coins).apply()
        }

        fun setConversationContactCacheReloaded(callTime: Long) {
            prefs.edit().putLong("conversationContactCacheReloaded181031", callTime).apply()
        }

        fun addMusicRingtone(ringtone: Ringtone) {
            // Ringtones without a uri or with a null or empty name are dropped without any error.
            if (ringtone.uri == null || (ringtone.name ?: "").isEmpty()) return
            val ringtones = getMusicRingtones()
            // The uri is the identity: a second ringtone with the same uri but another name is
            // ignored.
            if (ringtones.any { it.uri == ringtone.uri }) return
            ringtones.add(ringtone)
            // Keeps the stored list sorted by name; compareValues puts null names before any text.
            if (ringtones.size > 1) ringtones.sortWith(RingtoneNameComparator())
            prefs.edit().putString("musicRingtones", Gson().toJson(ringtones)).apply()
        }

        fun setEmojiAvatar(enabled: Boolean) {
            (if (enabled) prefs.edit().putBoolean("emojiAvatar", enabled)
            else prefs.edit().remove("emojiAvatar")).apply()
        }

        fun getAppStartCount(): Int = prefs.getInt("appStartCount", 0)
        fun setFeatureSeen(feature: String) {
            prefs.edit().putBoolean("featureSeen_$feature", true).apply()
        }

        fun getAppStartDailyCount(): Int = prefs.getInt("appStartDailyCount", 0)
        /**
         * The time (ms) the game list was last fetched, 0 before the first fetch.
         */
        fun loadGames(): Long = prefs.getLong("gamesLoaded", 0)
        /**
         * Overload of the getter above that records the fetch time under the same key.
         */
        fun loadGames(callTime: Long) {
            prefs.edit().putLong("gamesLoaded", callTime).apply()
        }
        fun setIntruderRecords(newRecord: List<IntruderRecord>) {
            prefs.edit().putString("intruderRecords", Gson().toJson(newRecord)).apply()
        }

        @Suppress("unused")
        val avatarIndex: Int get() = prefs.getInt("avatarIndex", 0)
        private class RingtoneNameComparator : Comparator<Ringtone> {
            override fun compare(lhs: Ringtone, rhs: Ringtone): Int
                    = compareValues(lhs.name, rhs.name)
        }

        fun setInvitedContactIds(ids: List<Long>) {
            prefs.edit().putString("invitedContactIds", ids.joinToString(",")).apply()
        }

        val backupFrequency: Int get() = prefs.getInt("backupFrequency", 2)
        fun setNotificationMessageIds(messageIds: List<Long>) {
            prefs.edit().putString("notificationMessageIds", messageIds.joinToString(",")).apply()
        }

        /**
         * Falls back to "[]" both when the key is missing and when getString returns null, so
         * callers never get null.
         */
        fun getCachedChat(i: Int): String = prefs.getString("cachedChats$i", "[]") ?: "[]"
        var password: String? get() = prefs.getString("password", null)
        set(s) {
            // A null password removes the key, and the getter then returns null again.
            if (s == null) prefs.edit().remove("password").apply()
            else prefs.edit().putString("password", s).apply()
        }

        val chatBackCount: Int get() = prefs.getInt("chatBackCount", 0)
        var passwordReset: Long get() = prefs.getLong("passwordReset", 0)
        set(callTime) {
            (if (callTime != 0L) prefs.edit().putLong("passwordReset", callTime)
            else prefs.edit().remove("passwordReset")).apply()
        }

        fun getChatColorIndex(number: String): Int {
            val index = prefs.getInt("chatColorIndex$number", -1)
            // Without a stored index the color comes from the number's hash, which String computes
            // the same way each time, so a number keeps its color: a hash of -37 gives 37 % 15 =
            // 7.
            return if (index == -1) Math.abs(number.hashCode()) % 15 else index
        }

        var premiumExpires: Long get() = prefs.getLong("premiumExpires", 0)
        set(expires) {
            prefs.edit().putLong("premiumExpires", expires).apply()
        }

        val isChatHead: Boolean get() = prefs.getBoolean("chatHead", false)
        fun setResourceEtag(resource: String, etag: String) {
            prefs.edit().putString("resourceEtag_$resource", etag).apply()
        }

        fun getChatHeadX(): Int = prefs.getInt("chatHeadX", 0)
        fun setWallpaperFileName(number: String, fileName: String?) {
            if (fileName == null) prefs.edit().remove("wallpaperFileName$number").apply()
            else prefs.edit().putString("wallpaperFileName$number", fileName).apply()
        }

        val isDeliveryReport: Boolean get() = prefs.getBoolean("deliveryReport", true)
        @Suppress("unused")
        val isEmojiAvatar: Boolean get() = prefs.getBoolean("emojiAvatar", false)
        fun incrementCounter(key: String) {
            // A missing key counts as 0, so the first call stores 1.
            prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply()
        }

        /**
         * Due on every n-th count, n being the int stored under frequencyKey; with no frequency stored it is never due.
         */
        fun isCounterDue(counterKey: String, frequencyKey: String): Boolean {
            val frequency = prefs.getInt(frequencyKey, 0)
            // Example: frequency 3 makes counts 0, 3, 6 and 9 due; a frequency of 0 or below is
            // never due.
            return frequency > 0 && prefs.getInt(counterKey, 0) % frequency == 0
        }

        fun canClaimFreeCoins(): Boolean {
            val claimedDay = prefs.getString("freeCoinsClaimedDay", null)
            val todayDay = App.fileDateFormat.format(Date())

            // Both limits must hold: today's formatted date must differ from the stored claim day,
            // and fewer than 20 claims may be recorded; this method only reads both keys.
            return claimedDay != todayDay && prefs.getInt("freeCoinsClaimedTimes", 0) < 20
        }

        @Suppress("unused")
        val isInappSounds: Boolean get() = prefs.getBoolean("inappSounds", true)
        /**
         * The "[]" default parses to an empty list; toMutableList returns a new list callers may
         * change before handing it to setIntruderRecords.
         */
        fun getIntruderRecords(): List<IntruderRecord> = Gson().fromJson<List<IntruderRecord>>(
            prefs.getString("intruderRecords", "[]"),
            IntruderRecordListType().type
        ).toMutableList()

        @Suppress("unused")
        val isIntruderSelfie: Boolean get() = prefs.getBoolean("intruderSelfie", false)
        val invitedContactIds: List<Long> get() {
            val ids = prefs.getString("invitedContactIds", "")

            // An entry that is not a number makes toLong throw NumberFormatException.
            return if (ids.isNullOrEmpty()) ArrayList()
            else ids.split(",").map { s -> s.toLong() }.toMutableList()
        }

        fun getKeyboardHeight(): Int = prefs.getInt("keyboardHeight", 0)
        /**
         * Gson builds an ArrayList for a List type, which is what lets addMusicRingtone add to the
         * result.
         */
        fun getMusicRingtones(): MutableList<Ringtone> = Gson().fromJson(
            prefs.getString("musicRingtones", "[]"),
            RingtoneListType().type
        )

        val nightMode: Int get() {
            // The default depends on the OS version, 2 on API 29 and up and 1 below; a stored
            // value overrides both.
            val defaultMode = if (Build.VERSION.SDK_INT >= 29) 2
            else 1
            return prefs.getInt("nightMode", defaultMode)
        }
        fun getNotificationChannelId(address: String?): String {
            // The counter key is built from the address even when no ringtone is set, but only the
            // ringtone branch puts the address into the id.
            val counter = prefs.getInt("notificationChannelCounter" + (address ?: ""), 0)

            // Example: address "555" with a ringtone and counter 2 gives "sms5552"; without a
            // ringtone, counter 0 gives "sms" and counter 1 gives "sms1".
            return if (address != null && getRingtone(address) != null) {
                "sms${address}$counter"
            }
            else {
                "sms" + (if (counter == 0) "" else counter)
            }
        }

        fun getNotificationMessageIds(): MutableList<Long> {
            val messageIds = prefs.getString("notificationMessageIds", "") ?: ""
            return if (messageIds.isNullOrEmpty()) ArrayList()
            else messageIds.split(",")
                .map { s -> s.toLong() }
                .toMutableList()
        }

        val isNotificationsSound: Boolean get() = prefs.getBoolean("notificationsSound", true)
        val isPasswordEmoji: Boolean get() = prefs.getBoolean("passwordEmoji", false)
    }
