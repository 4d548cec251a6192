/*
 * Records a voice clip with MediaRecorder, lets the user pick a voice effect from a horizontal
 * carousel that appears to loop forever, and renders the clip through FFmpeg with the chosen
 * effect before it is played. The single button moves through record, stop, play and
 * stop-playback, based on whether `recorder`, `audioFile` and `player` are null. `snapToVoice`
 * keeps the carousel centred on one effect and writes `selectedIndex`, which `startPlayback` then
 * uses to look up the FFmpeg arguments. `updateProgress` reschedules itself every 25 ms to refresh
 * the timer and progress bar, and it stops rescheduling once neither a recorder nor a player is
 * active.
 */
package app.chat.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui3.ChatHost
import app.ui3.setBackgroundTint
import com.soltetix.messenger.App
import com.soltetix.messenger.chat.ChatActivity
import java.io.File
import java.io.FileOutputStream
import com.arthenica.mobileffmpeg.FFmpeg
import com.arthenica.mobileffmpeg.FFprobe
import kotlin.math.abs
import messenger.messenger.messenger.messenger.R

/**
 * Hosts the voice keyboard panel inflated from `keyboard_voicerecord`; every view lookup goes
 * through `view`, so most methods need the view to exist.
 */
class AudioFragment : Fragment(R.layout.keyboard_voicerecord) {

    companion object {
        /**
         * Keys are drawables shown in the carousel and values are FFmpeg arguments placed between
         * the input and the output; iteration order matters because `selectedIndex` is a position
         * in this map. Entry 0 has no drawable and no filter, so it renders the clip unchanged.
         * `{rate}` and `{name.wav}` are placeholders that `startPlayback` fills in.
         */
        val voiceFilters = linkedMapOf<Int, String?>(
            0 to null,
            R.drawable.voice1 to "-filter:a \"atempo=1.67\"",
            R.drawable.voice2 to "-filter:a \"asetrate={rate}*.67,atempo=1/.67\"",
            R.drawable.voice3 to "-filter:a \"asetrate={rate}*2,atempo=1/2\"",
            R.drawable.voice4 to "-filter:a \"asetrate={rate}*.75,atempo=1.33/.75\"",
            R.drawable.voice5 to "-i {reverb.wav} -filter_complex '[0] [1] afir=dry=10:wet=10 [reverb]; [0] [reverb] amix=inputs=2:weights=2 1'",
            R.drawable.voice6 to "-filter:a \"asetrate={rate}*.75,atempo=.67/.75\"",
            R.drawable.voice7 to "-i {noise.wav} -i {keying.wav} -filter_complex amix=inputs=3:duration=first",
            R.drawable.voice8 to "-filter:a \"asetrate={rate}*3,atempo=1/2,atempo=2/3\""
        )
    }

    /**
     * Position in `voiceFilters`, 0 until `snapToVoice` runs.
     */
    var selectedIndex = 0
    /**
     * Display width in pixels; carousel centring and scaling compare item centres against half of
     * it.
     */
    var screenWidth = 0
    /**
     * Set when a recording starts; a non-null file with a null `recorder` is what
     * `hasPendingRecording` treats as a finished clip.
     */
    var audioFile: File? = null

    var recorder: MediaRecorder? = null
    /**
     * Wall-clock start of the current recording in ms, reset to 0 by `stopRecording`.
     */
    var recordStartTime = 0L

    /**
     * Checked by the button handler, `updateProgress` and `stopPlayback`; while it is non-null,
     * the timer shows its playback position.
     */
    var player: MediaPlayer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = view.context as Activity
        val size = Point().also { activity.windowManager.defaultDisplay.getSize(it) }
        screenWidth = size.x
        view.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        val avatarSize = this.resources.getDimension(R.dimen.avatarSize)
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // 200 copies of the filter list make the carousel look endless; with 9 filters that is
            // 1800 items, and every position maps back through `i % voiceFilters.size`.
            override fun getItemCount(): Int = voiceFilters.size * 200
            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
                val index = i % voiceFilters.size
                val imageView = viewHolder.itemView.findViewById<View>(R.id.imageView_avatar) as ImageView
                // Entry 0 has no drawable key, so it shows a badge tinted with the chat tint
                // instead.
                imageView.setImageResource(if (index == 0) R.drawable.bg_badge else voiceFilters.keys.toList()[index])
                imageView.colorFilter = if (index == 0 && activity is ChatActivity) PorterDuffColorFilter(activity.tintColor, PorterDuff.Mode.SRC_ATOP) else null
                // Posted so the size is reset to full after layout; `updateItemScale` shrinks
                // off-centre items on the next scroll.
                imageView.post { imageView.layoutParams.height = avatarSize.toInt(); imageView.layoutParams.width = avatarSize.toInt(); imageView.requestLayout() }
                imageView.setOnClickListener { snapToVoice(index) }
                viewHolder.itemView.findViewById<View>(R.id.view_shadow).setBackgroundTint(ContextCompat.getColor(activity, R.color.black_transparent))
            }
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = VoiceViewHolder(layoutInflater.inflate(R.layout.listitem_voice, parent, false))
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!this@AudioFragment.isAdded) return
                // On each scroll, every visible item is rescaled by its distance from the centre,
                // and any running playback stops because the selection may change.
                val firstInt = layoutManager.findFirstVisibleItemPosition(); val lastInt = layoutManager.findLastVisibleItemPosition()
                for (i in firstInt..lastInt) { val itemView = layoutManager.findViewByPosition(i) ?: continue; updateItemScale(itemView, avatarSize, i % voiceFilters.size) }
                this@AudioFragment.stopPlayback()
            }
            // State 0 is the idle state, so when a fling or drag ends, `-1` snaps to whichever
            // item is nearest the centre.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) { if (this@AudioFragment.isAdded && newState == 0) snapToVoice(-1) }
        })
        (view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(voiceFilters.size * 100, ((screenWidth - avatarSize) / 2).toInt())
        view.findViewById<TextView>(R.id.textView_name).text = getString(R.string.chat_voicerecord_voice0)
        view.findViewById<ImageButton>(R.id.button).setOnClickListener {
            // Order matters: no clip and no recorder starts recording, an active recorder is
            // stopped, an active player is stopped, and otherwise the pending clip is rendered and
            // played.
            when {
                !hasPendingRecording() && !isRecording() -> startRecording()
                !hasPendingRecording() -> stopRecording()
                player != null -> stopPlayback()
                else -> startPlayback(PlayAudioAction(this))
            }
        }
        view.findViewById<ProgressBar>(R.id.progressBar).progressDrawable.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.intruder), PorterDuff.Mode.SRC_ATOP))
        view.findViewById<ProgressBar>(R.id.progressBar_background).progressDrawable.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.separator), PorterDuff.Mode.SRC_ATOP))
    }

    fun startPlayback(callback: (File?) -> Unit) {
        val context = this.context ?: return
        // A null filter becomes empty text, so FFmpeg only converts the clip to the output file.
        val filterValue = voiceFilters.values.toList()[selectedIndex] ?: ""
        try {
            // {rate} is replaced by the sample rate of the recording's first stream
            var filterCmd = filterValue.replace("{rate}", FFprobe.getMediaInformation(audioFile!!.path).streams.first().allProperties.let { if (it != null && it.has("sample_rate")) it.optString("sample_rate") else null }.toString())
            // Output sits beside the recording, e.g. `voice.m4a.mp3`; `-y` below lets each render
            // overwrite the previous one.
            val outAudioFile = File(audioFile!!.path + ".mp3")
            // Group 1 captures a lowercase `.wav` name inside braces, such as `noise.wav` from
            // `{noise.wav}`.
            val resFiles = Regex("\\{([a-z]+\\.wav)\\}").findAll(filterCmd)
            for (matchResult in resFiles) {
                val resFileLocal = matchResult.groupValues[1]
                val localFile = File(context.cacheDir, resFileLocal)
                // Each asset is copied to the cache only once and reused afterwards; if the copy
                // fails, the error is logged and the path is still substituted.
                if (!localFile.exists())
                    try { context.assets.open(resFileLocal).use { input -> FileOutputStream(localFile).use { output -> input.copyTo(output) } } }
                    catch (e: Exception) { App.logException("VoiceRecordKeyboardFragment.startPlayback", e) }
                filterCmd = filterCmd.replace("{$resFileLocal}", localFile.path)
            }
            // Runs in the background; any exception before this point reports `null` to the
            // callback instead of a file.
            FFmpeg.executeAsync("-i ${audioFile!!.path} $filterCmd -y $outAudioFile", PlaybackCompleteListener(callback, outAudioFile))
        } catch (e: Exception) { App.logException("VoiceRecordKeyboardFragment.startPlayback", e); callback(null) }
    }

    fun snapToVoice(vh: Int) {
        val rv = view?.findViewById<RecyclerView>(R.id.recyclerView)
        val lm = rv?.layoutManager as LinearLayoutManager
        val itemSize = this.resources.getDimension(R.dimen.avatarSize)
        // `minDelta` starts at the screen width so any visible item is closer; it ends as the
        // signed pixel offset of the nearest item's centre.
        var minDelta = screenWidth; var minDeltaView: View? = null; var minDeltaIndex = -1
        val firstInt = lm.findFirstVisibleItemPosition(); val lastInt = lm.findLastVisibleItemPosition()
        for (i in firstInt..lastInt) { val view = lm.findViewByPosition(i) ?: continue; val delta = (view.left + itemSize / 2).toInt() - screenWidth / 2; if (abs(delta) < abs(minDelta)) { minDelta = delta; minDeltaIndex = i; minDeltaView = view } }
        // With `-1` the nearest item is the target; otherwise the target is the item with index
        // `vh` in the same block of `voiceFilters.size` positions.
        val deltaIndex0 = if (vh == -1) minDeltaIndex else (minDeltaIndex / voiceFilters.size) * voiceFilters.size + vh
        // Moves the target by one whole cycle when it is more than half a cycle away, so the
        // carousel takes the short way. Example with 9 filters: nearest 901 and `vh` 8 give 908,
        // which is 7 ahead, so the target becomes 899.
        val deltaIndex1 = deltaIndex0 + (deltaIndex0 - minDeltaIndex).let { if (it > voiceFilters.size / 2) -voiceFilters.size else if ((minDeltaIndex - deltaIndex0) > voiceFilters.size / 2) voiceFilters.size else 0 }
        selectedIndex = deltaIndex1 % voiceFilters.size
        // Adds `selectedIndex` to the first name's id, so the voice names must have consecutive
        // string ids in filter order.
        view!!.findViewById<TextView>(R.id.textView_name).text = getString(R.string.chat_voicerecord_voice0 + selectedIndex)
        // Scrolls by the nearest item's offset plus whole item widths; in the example, that is
        // `minDelta - 2 * itemSize`.
        if (minDeltaView != null) view!!.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollBy(minDelta + ((deltaIndex1 - minDeltaIndex) * itemSize).toInt(), 0)
    }

    /**
     * Minutes and seconds from milliseconds, e.g. 75000 gives "01:15".
     */
    fun formatDuration(ms: Long): String = "%02d:%02d".format(ms / 1000 / 60, ms / 1000 % 60)

    fun startRecording() {
        val context = this.context ?: return
        // Without the permission it only asks for it; `onRequestPermissionsResult` calls this
        // method again with request code 1.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 1); return
        }
        // Each recording overwrites the same cache file.
        audioFile = File(context.cacheDir, "voice.m4a")
        this.recorder = MediaRecorder().apply { setAudioSource(MediaRecorder.AudioSource.DEFAULT); setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); setAudioEncoder(MediaRecorder.AudioEncoder.AAC); setAudioSamplingRate(24000); if (Build.VERSION.SDK_INT >= 26) setOutputFile(audioFile!!) else setOutputFile(audioFile!!.path); prepare(); start() }
        this.recordStartTime = System.currentTimeMillis()
        view!!.findViewById<TextView>(R.id.textView_duration).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.textView_duration).setTextColor(ResourcesCompat.getColor(this.resources, R.color.intruder, null))
        view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
        view!!.findViewById<View>(R.id.view_background).visibility = View.VISIBLE
        view!!.findViewById<ProgressBar>(R.id.progressBar_background).visibility = View.VISIBLE
        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // 600 steps of 100 ms match the 60 s limit enforced in `updateProgress`.
        view!!.findViewById<ProgressBar>(R.id.progressBar).max = 600
        view!!.findViewById<ImageButton>(R.id.button).setImageResource(R.drawable.ic_stop)
        // Starts the 25 ms refresh loop, which keeps going while `recorder` is set.
        updateProgress()
        (activity as? ChatHost)?.updateAttachButton((activity as? ChatHost)!!.panelMode)
    }

    /**
     * The player is released even when the fragment is not resumed; only the view updates are
     * skipped in that case.
     */
    fun stopPlayback() { player?.apply { stop(); release() }; player = null; if (!isResumed()) return; view!!.findViewById<ProgressBar>(R.id.progressBar_background).visibility = View.GONE; view!!.findViewById<ProgressBar>(R.id.progressBar).progress = 0; view!!.findViewById<ImageButton>(R.id.button).setImageResource(R.drawable.ic_play) }

    fun stopRecording() {
        // MediaRecorder's `stop()` throws a RuntimeException when no valid audio was captured;
        // that is logged and the recorder is still released.
        recorder?.apply { try { stop() } catch (e: RuntimeException) { App.logException("VoiceRecordKeyboardFragment.stopRecording", e) }; release() }; recorder = null
        if (isResumed()) {
            view!!.findViewById<TextView>(R.id.textView_duration).setTextColor(ResourcesCompat.getColor(this.resources, R.color.textLight, null))
            view!!.findViewById<TextView>(R.id.textView_duration).text = formatDuration(System.currentTimeMillis() - recordStartTime)
            view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.view_background).visibility = View.GONE
            view!!.findViewById<ProgressBar>(R.id.progressBar_background).visibility = View.GONE
            view!!.findViewById<ProgressBar>(R.id.progressBar).progress = 0
            // The new maximum is the clip length in 100 ms steps (12.3 s gives 123), matching the
            // units `updateProgress` uses for playback position.
            view!!.findViewById<ProgressBar>(R.id.progressBar).max = ((System.currentTimeMillis() - recordStartTime).toInt() / 100)
            view!!.findViewById<ProgressBar>(R.id.progressBar).progressDrawable.setColorFilter(PorterDuffColorFilter((context as? ChatActivity)?.tintColor ?: ContextCompat.getColor(view!!.findViewById<ProgressBar>(R.id.progressBar).context, R.color.textLight), PorterDuff.Mode.SRC_ATOP))
            view!!.findViewById<ImageButton>(R.id.button).setImageResource(R.drawable.ic_play)
            (activity as? ChatHost)?.updateAttachButton((activity as? ChatHost)!!.panelMode)
        }
        recordStartTime = 0
    }

    fun updateProgress() {
        // Recording time comes from the wall clock and playback time from the player; with neither
        // active it returns, which ends the loop.
        val elapsedTime = if (recorder != null) System.currentTimeMillis() - recordStartTime else if (player != null) player!!.currentPosition.toLong() else return
        // Rescheduling is tied to the duration view, so the loop also stops once the view is gone.
        view?.findViewById<TextView>(R.id.textView_duration)?.also { it.text = formatDuration(elapsedTime); it.postDelayed({ updateProgress() }, 25) }
        view?.findViewById<ProgressBar>(R.id.progressBar)?.progress = (elapsedTime.toInt() / 100)
        // Caps a recording at 60 s.
        if (isRecording() && elapsedTime >= 60000) stopRecording()
    }

    fun isRecording(): Boolean = recorder != null
    fun hasPendingRecording(): Boolean = recorder == null && audioFile != null
    /**
     * `audioFile` is cleared first, so `hasPendingRecording` is false here; an active recording is
     * stopped, otherwise any playback is stopped.
     */
    override fun onDetach() { audioFile = null; if (!hasPendingRecording() && isRecording()) stopRecording() else if (player != null) stopPlayback(); super.onDetach() }
    /**
     * Posted so the host's keyboard frame is resized after attachment finishes.
     */
    override fun onAttach(context: Context) { super.onAttach(context); Handler().post { (activity as? ChatHost)?.keyboardFrame?.let { it.layoutParams.height = (activity as? ChatHost)!!.attachKeyboardHeight; it.requestLayout() } } }
    /**
     * Code 1 matches the request made in `startRecording`.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) { val context = this.context ?: return; if (requestCode == 1 && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) startRecording(); super.onRequestPermissionsResult(requestCode, permissions, grantResults) }

    fun updateItemScale(view: View, avatarFullSize: Float, i: Int) {
        val imageView = view.findViewById<View>(R.id.imageView_avatar)
        val shadowView = view.findViewById<View>(R.id.view_shadow)
        val viewLayoutParams = imageView.layoutParams
        // Pixel distance between the item's centre and the screen centre.
        val centerDelta = abs(screenWidth / 2 - (view.left + avatarFullSize / 2))
        // Items a full avatar width or more from the centre sit at 2/3 size without shadow; closer
        // ones grow linearly to full size. For a 120 px avatar 60 px off centre, that gives 100 px
        // and shadow alpha 0.5, and entry 0 never shows a shadow.
        if (centerDelta >= avatarFullSize) { viewLayoutParams.height = (avatarFullSize * 2 / 3).toInt(); viewLayoutParams.width = viewLayoutParams.height; shadowView.alpha = 0f }
        else { viewLayoutParams.height = (((avatarFullSize - centerDelta) / avatarFullSize + 2) * avatarFullSize / 3).toInt(); viewLayoutParams.width = viewLayoutParams.height; shadowView.alpha = if (i == 0) 0f else 1f - centerDelta / avatarFullSize }
        imageView.layoutParams = viewLayoutParams
    }
}
