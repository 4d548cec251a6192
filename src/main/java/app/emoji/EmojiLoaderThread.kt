/*
 * Runs a background looper thread that installs a handler on the shared EmojiHelper and queues a
 * scan for emojis that have animation JSON files in the app's files directory. The scan result
 * replaces EmojiHelper.animatedEmoji and is announced by a local broadcast. Message 2 requests
 * sent to the same handler carry a callback and a list of candidates. The thread parses each
 * candidate's Lottie animation, then returns control to the callback on EmojiHelper's main
 * handler.
 */
package app.emoji

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.airbnb.lottie.LottieCompositionFactory
import com.soltetix.messenger.App
import emoji.EmojiHelper
import java.io.File
import java.util.Locale

/**
 * Background thread that finds the available animated emojis and loads their animations.
 */
class EmojiLoaderThread(val emojiHelper: EmojiHelper) : HandlerThread("Anim emoji loader", Process.THREAD_PRIORITY_BACKGROUND) {

    override fun onLooperPrepared() {
        // The handler is bound to this thread's looper, so every message it receives is handled
        // here, off the main thread.
        emojiHelper.handler = LoaderHandler(emojiHelper, looper)
        // Start by scanning which animated emojis are available (message 1)
        val handler = emojiHelper.handler
        handler?.sendMessage(handler.obtainMessage(1))
    }


    /**
     * Message 1 collects the emojis whose animation files exist,
     * message 2 loads the animations for the requested emojis.
     */
    class LoaderHandler(val emojiHelper: EmojiHelper, looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                1->{
                    val tempEmojiList= mutableListOf<String>()
                    val tempCaptureList= mutableListOf<Int>()

                    for(group in arrayOf(EmojiHelper.smileys, EmojiHelper.animals, EmojiHelper.food, EmojiHelper.activities,
                        EmojiHelper.travel, EmojiHelper.objects, EmojiHelper.symbols, EmojiHelper.flags)) {
                        for(emoji in group) {
                            // Only the first code point names the file: an emoji starting with
                            // U+1F600 maps to animated/1F600.json. Once one emoji is accepted,
                            // later emojis sharing that code point are skipped.
                            val capture = emoji.codePointAt(0)
                            val f = File(emojiHelper.context.filesDir, "animated/${capture.toString(16).uppercase(Locale.ROOT)}.json")
                            if(capture !in tempCaptureList) {
                                val exists = f.exists()
                                if(exists) {
                                    tempEmojiList.add(emoji)
                                    tempCaptureList += capture
                                }
                            }
                        }
                    }

                    // The list is filled only after the whole scan and replaces any earlier result
                    // rather than appending to it.
                    emojiHelper.animatedEmoji.clear()
                    emojiHelper.animatedEmoji.addAll(tempEmojiList)

                    LocalBroadcastManager.getInstance(emojiHelper.context).sendBroadcast(Intent("com.soltetix.messenger.ResourceDownloadService.ACTION_DOWNLOAD_PROGRESS")
                        .putExtra("com.soltetix.messenger.EXTRA_RES", "animated.zip")
                        .putExtra("com.soltetix.messenger.EXTRA_PROGRESS", 100))
                }
                2 -> {
                    // The callback first runs here on the loader thread with true. If it returns
                    // false, the request is dropped without loading anything or calling back.
                    val callback = msg.obj as (Boolean) -> Boolean
                    // Called with justChecking = true to ask whether the animations are still wanted
                    if(callback(true)) {
                        val list = msg.data.getSerializable("emojis") as ArrayList<EmojiHelper.Candidate>
                        for(anim in list) {
                            try {
                                // Each animation is parsed synchronously and cached under the
                                // candidate's code. A failure is logged and leaves that
                                // candidate's emoji unchanged, and the loop goes on.
                                anim.emoji = LottieCompositionFactory.fromJsonInputStreamSync(emojiHelper.context.contentResolver.openInputStream(Uri.fromFile(File(emojiHelper.context.filesDir,"animated/${anim.code}.json"))), anim.code).value
                            }
                            catch(ex: Exception) {
                                App.logError("EmojiHelper.handleMessage", ex)
                            }
                        }
                        // The second call, with false, is posted to the main handler, so the
                        // caller receives the loaded compositions on the main thread.
                        emojiHelper.mainHandler.post { callback(false) }
                    }
                }
            }

        }
    }
}
