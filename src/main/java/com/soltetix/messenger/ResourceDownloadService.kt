/*
 * Downloads named resource files into the app's files directory, one at a time on the
 * IntentService worker thread, and reports start, success or failure through local broadcasts.
 * onStartCommand checks each request against a shared pending list and the resource in progress.
 * onHandleIntent shows a foreground notification, waits for background loading and calls
 * downloadResource. downloadResource does a GET made conditional by the stored ETag, copies a
 * bundled asset on failure when nothing was stored before, and passes zip files to unzip. After a
 * success, each known resource triggers its own reload or flag update.
 */
package com.soltetix.messenger

import android.app.IntentService
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import http.HttpRequest
import messenger.messenger.messenger.messenger.R
import app.sticker.StickerSetListToken
import app.ui3.ResourceDownloadListener
import app.ui3.isValidInstall
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection.HTTP_NOT_MODIFIED
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.zip.ZipInputStream

class ResourceDownloadService : IntentService("ResourceDownloadService") {

    companion object {
        /**
         * Holds requests that were accepted but not yet started; onStartCommand adds to it and
         * onHandleIntent removes from it, both while holding a lock on this list.
         */
        @JvmField
        var pendingResources: MutableList<String> = ArrayList()
        /**
         * Set while onHandleIntent works on a resource, so a repeated request for it is dropped;
         * null between resources.
         */
        @JvmField
        var currentResource: String? = null

        const val EXTRA_RES = "com.soltetix.messenger.EXTRA_RES"
        const val EXTRA_PROGRESS = "com.soltetix.messenger.EXTRA_PROGRESS"
        const val ACTION_DOWNLOAD_PROGRESS = "com.soltetix.messenger.ResourceDownloadService.ACTION_DOWNLOAD_PROGRESS"

        /** Where the resources are fetched from; a resource's name is appended to it. */
        @JvmField
        var baseUrl = "https://resources.example/res/"

        /**
         * Substitutes the app's package, e.g. "avatars.{packageName}.zip" with package "com.a"
         * gives "avatars.com.a.zip".
         */
        @JvmStatic
        fun resolvePath(context: Context, res: String): String {
            return res.replace("{packageName}", context.packageName)
        }

        /**
         * True once an ETag is stored under the resolved name; the avatars archive also needs the
         * newAvatarsDownloaded flag, which onHandleIntent sets only after a successful avatars
         * run.
         */
        @JvmStatic
        fun isDownloaded(context: Context, res: String): Boolean {
            val app = App.getApp(context)
            val path = resolvePath(context, res)
            return app.prefs.prefs.getString("resourceEtag_$path", null) != null &&
                    !(res == "avatars.{packageName}.zip" && !app.prefs.prefs.getBoolean("newAvatarsDownloaded", false))
        }
    }

    /**
     * Refers to the same list object as pendingResources, so synchronizing on it locks the shared
     * list across instances.
     */
    @JvmField
    var pendingList: MutableList<String> = pendingResources

    init {
        // Makes the system redeliver the intent if the process dies before onHandleIntent returns.
        setIntentRedelivery(true)
    }

    /**
     * Copies the bundled asset of the same name; any exception, including a missing asset, yields
     * false.
     */
    fun copyAssetToFile(asset: String, outFile: File): Boolean {
        try {
            assets.open(asset).use { input ->
                FileOutputStream(outFile).use { out ->
                    val buf = ByteArray(1024)
                    while (true) {
                        val len = input.read(buf)
                        if (len == -1) break
                        out.write(buf, 0, len)
                    }
                }
            }
            return true
        } catch (ex: Exception) {
            return false
        }
    }

    public override fun onHandleIntent(intent: Intent?) {
        // A null resource, such as the empty intent onStartCommand passes for a duplicate, ends
        // here with no notification.
        val res = intent?.getStringExtra(EXTRA_RES)
        if (res == null)
            return

        val app = App.getApp(this)
        val notification = NotificationCompat.Builder(this, "persistent")
        notification.setSmallIcon(R.drawable.ic_notification)
        val title: Int
        // Only the avatar and sticker archives have their own titles; every other resource, e.g.
        // "animated.zip", gets the emoji title.
        if (res == "avatars.{packageName}.zip") title = R.string.download_avatars
        else if (res == "stickersets.{packageName}.zip") title = R.string.download_stickers
        else title = R.string.download_emojis
        notification.setContentTitle(getString(title))
        notification.setContentText(getString(R.string.download_pleaseWait))
        notification.setProgress(0, 0, true)
        notification.setPriority(NotificationCompat.PRIORITY_LOW)
        // Notification id 3 stays up until stopForeground removes it at the end of this method.
        startForeground(3, notification.build())

        // Wait up to 10 seconds for background loading to finish
        val start = System.currentTimeMillis()
        while (app.backgroundLoading && System.currentTimeMillis() - start < 10000) Thread.sleep(500)

        synchronized(pendingList) {
            currentResource = res
            pendingList.remove(res)
        }
        // Progress 0 marks the start; the closing broadcast sends 100 on success or -1 on failure.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(ACTION_DOWNLOAD_PROGRESS).putExtra(EXTRA_RES, res).putExtra(EXTRA_PROGRESS, 0))
        var success = false
        // If loading still runs after the wait, the download is skipped and the run reports -1.
        if (!app.backgroundLoading) {
            val src = resolvePath(this, res)
            if (app.isNetworkConnected()) {
                success = downloadResource(app, src, res, notification)
            }
            else App.logDebug("ResourceDownloadService.downloadResource", "Skipping $src as device is offline")
        }
        // Clearing currentResource lets a later request for this resource be queued again.
        synchronized(pendingList) {
            currentResource = null
        }

        if (success) {
            when (res) {
                "animated.zip" -> {
                    val handler = app.emojiHelper.handler
                    if (handler != null)
                        handler.sendMessage(handler.obtainMessage(1))
                }
                "emojione_android.ttf" -> app.emojiHelper.reload()
                "stickersets.{packageName}.zip" -> {
                    try {
                        // The JSON is expected beside the extracted files, e.g.
                        // "stickersets.com.a.zip" becomes "stickersets.com.a.json".
                        val jsonName = resolvePath(this, res).replace(".zip", ".json")
                        val manager = app.stickerManager
                        val json = File(filesDir, jsonName).readText()
                        // The parsed result is discarded; malformed JSON throws here, before the
                        // prefs are overwritten, and the catch leaves the old sticker sets in
                        // place.
                        Gson().fromJson<Any>(json, StickerSetListToken().type) // test json
                        manager.prefs.edit().putString("json", json).apply()
                        manager.loadStickerSetsFromPrefs()
                    } catch (ignored: Exception) {
                    }
                }
                "avatars.{packageName}.zip" -> app.prefs.prefs.edit().putBoolean("newAvatarsDownloaded", true).apply()
            }
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(ACTION_DOWNLOAD_PROGRESS).putExtra(EXTRA_RES, res).putExtra(EXTRA_PROGRESS, if (success) 100 else -1))
        stopForeground(true)
    }

    private fun downloadResource(app: App, src: String, res: String, notification: NotificationCompat.Builder): Boolean {
        val destFile = File(filesDir, src)
        // The stored ETag makes the request conditional and also decides whether the asset
        // fallback is allowed.
        val currentHash = app.prefs.prefs.getString("resourceEtag_" + destFile.name, null)

        val url = "$baseUrl$src"

        App.logDebug("ResourceDownloadService.downloadResource", "Downloading $src")
        App.logEvent(this, App.AnalyticsEvent.ResDownloading, "file", src)
        HttpRequest(url, "GET").use { request ->
            request.headers.put("Accept-Encoding", "identity")
            if (currentHash != null) request.headers.put("If-None-Match", currentHash)
            try {
                request.execute()
                val status = request.responseCode
                if (status == HTTP_NOT_MODIFIED) {
                    App.logDebug("ResourceDownloadService.downloadResource", "$src is up-to-date")
                    App.logEvent(this, App.AnalyticsEvent.ResDownloaded, "file", src)
                    return true // already up to date, nothing to unzip
                }
                // Any other status, e.g. 404 giving 4, fails without saving anything.
                if (status / 100 != 2 /* 2xx */) return false

                App.logDebug("ResourceDownloadService.downloadResource", "Saving $src")
                request.listener = ResourceDownloadListener(this, notification, res)
                request.save(destFile)
                // Without an ETag header the stored value stays as it was.
                val newHash = request.getHeader("ETag")
                if (newHash != null)
                    app.prefs.setResourceEtag(src, newHash)

                App.logEvent(this, App.AnalyticsEvent.ResDownloaded, "file", src)
            } catch (e: IOException) {
                // An unknown host, as when DNS fails offline, is not logged as an error.
                if (e !is UnknownHostException)
                    App.logError("ResourceDownloadService.downloadResource.download", e)
                // Fall back to the bundled asset only when nothing was downloaded before
                if (currentHash != null || !copyAssetToFile(src, destFile)) return false
            }
        }

        // Non-zip resources such as a .ttf succeed as saved.
        if (destFile.exists() && src.endsWith(".zip"))
            return unzip(destFile, src)
        return true
    }

    /**
     * Streams each file entry into filesDir under its entry name, creating parent folders, and
     * returns false on any exception.
     */
    private fun unzip(zipFile: File, src: String): Boolean {
        App.logDebug("ResourceDownloadService.downloadResource", "Unzipping $src")
        try {
            ZipInputStream(FileInputStream(zipFile)).use { input ->
                val buf = ByteArray(1024)
                while (true) {
                    val zipEntry = input.nextEntry ?: break
                    if (zipEntry.isDirectory)
                        continue
                    val outFile = File(filesDir, zipEntry.name)
                    // Skips entries whose canonical path falls outside filesDir, e.g. a name
                    // starting with "../".
                    if (!outFile.canonicalPath.startsWith(filesDir.canonicalPath + File.separator))
                        continue
                    outFile.parentFile?.mkdirs()
                    FileOutputStream(outFile).use { out ->
                        while (true) {
                            val len = input.read(buf)
                            if (len == -1) break
                            out.write(buf, 0, len)
                        }
                    }
                    input.closeEntry()
                }
            }
        } catch (ex: Exception) {
            App.logError("ResourceDownloadService.downloadResource.unzip", ex)
            return false
        } finally {
            // Runs whether extraction succeeds or fails, so only the extracted entries remain.
            zipFile.delete()
        }
        return true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing resource or an invalid install returns without passing the intent to
        // IntentService, so no work is queued for it.
        val res = intent?.getStringExtra(EXTRA_RES)
        if (res == null)
            return START_REDELIVER_INTENT
        if (!isValidInstall(this))
            return START_REDELIVER_INTENT
        synchronized(pendingList) {
            // A resource already waiting or being processed counts as a duplicate.
            if (!pendingList.contains(res) && res != currentResource) {
                pendingList.add(res)
                return super.onStartCommand(intent, flags, startId)
            }
        }
        // A duplicate still hands its start id to the worker, with no resource, so its stopSelf
        // call sees it.
        return super.onStartCommand(Intent(), flags, startId)
    }
}
