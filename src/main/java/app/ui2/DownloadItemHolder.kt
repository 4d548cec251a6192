/*
 * Binds one list row to a downloadable resource named by resName and keeps the row in step with
 * ResourceDownloadService. updateState reads the service's downloaded check, current resource and
 * pending list to choose which controls show, and the receiver calls it again on start and finish
 * messages. register and unregister must be called in pairs, because LocalBroadcastManager holds
 * the receiver until it is unregistered.
 */
package app.ui2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chat.ui.MultiClickListener
import com.soltetix.messenger.ResourceDownloadService
import messenger.messenger.messenger.messenger.R

class DownloadItemHolder(@JvmField val view: View, @JvmField val resName: String, drawable: Drawable?, title: String?, descResId: Int) {

    private val previewView: ImageView?
    private val titleView: TextView?
    private val descView: TextView?
    private val downloadButton: Button?
    private val freeLabel: TextView?
    private val progressBar: ProgressBar?
    private val descResId: Int
    /**
     * Every holder hears progress messages for every resource, so it acts only when the extra
     * names its own resName.
     */
    private val receiver: BroadcastReceiver

    init {
        previewView = view.findViewById(R.id.imageView_preview)
        titleView = view.findViewById(R.id.textView_title)
        descView = view.findViewById(R.id.textView_desc)
        downloadButton = view.findViewById(R.id.button_download)
        freeLabel = view.findViewById(R.id.textView_free)
        progressBar = view.findViewById(R.id.progressBar_download)
        this.descResId = descResId
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent != null && "com.soltetix.messenger.ResourceDownloadService.ACTION_DOWNLOAD_PROGRESS" == intent.getAction() && resName == intent.getStringExtra("com.soltetix.messenger.EXTRA_RES")) {
                    val progress = intent.getIntExtra("com.soltetix.messenger.EXTRA_PROGRESS", 0)
                    // 0 and 100 mark start and end, so the row is rebuilt from the service state.
                    // Any value in between just moves a determinate bar, e.g. 42 sets it to 42
                    // percent. On 100 the refresh runs before onDownloaded, so the row may already
                    // be hidden when that callback fires.
                    if (progress == 0 || progress == 100) {
                        updateState()
                        if (progress == 100) {
                            onDownloaded?.invoke()
                        }
                    } else {
                        progressBar?.setIndeterminate(false)
                        progressBar?.setProgress(progress)
                    }
                }
            }
        }
        previewView?.setImageDrawable(drawable)
        // Making the ImageView the Lottie drawable's callback lets its animation frames invalidate
        // that view.
        if (previewView != null && drawable is com.airbnb.lottie.LottieDrawable) {
            drawable.setCallback(previewView)
        }
        titleView?.setText(title)
        downloadButton?.setOnClickListener(MultiClickListener(this, 5))
        updateState()
    }

    fun register() {
        LocalBroadcastManager.getInstance(view.getContext()).registerReceiver(receiver, IntentFilter("com.soltetix.messenger.ResourceDownloadService.ACTION_DOWNLOAD_PROGRESS"))
    }

    fun unregister() {
        LocalBroadcastManager.getInstance(view.getContext()).unregisterReceiver(receiver)
    }

    var onDownloaded: (() -> Unit)? = null

    fun updateState() {
        // With an empty resource name, the row keeps whatever the layout and constructor set.
        if (resName == "") {
            return
        }

        val downloaded = ResourceDownloadService.isDownloaded(view.getContext(), resName)
        // A downloaded resource hides the whole row, so the controls below are set only for rows
        // that still offer a download.
        view.setVisibility(if (downloaded) { View.GONE } else { View.VISIBLE })
        if (!downloaded) {
            val downloading = resName == ResourceDownloadService.currentResource
            val pending = ResourceDownloadService.pendingResources.contains(resName)
            // While a download is running or queued, the button turns INVISIBLE, keeping its
            // layout space, and the free label is removed. The bar is indeterminate only while
            // queued. The description shows the please-wait text only for the active download;
            // otherwise it shows the descResId string, or empty text when descResId is 0.
            downloadButton?.setVisibility(if (downloaded || downloading || pending) { View.INVISIBLE } else { View.VISIBLE })
            freeLabel?.setVisibility(if (downloaded || downloading || pending) { View.GONE } else { View.VISIBLE })
            progressBar?.setVisibility(if (downloading || pending) { View.VISIBLE } else { View.GONE })
            descView?.setText(if (downloading) { view.getContext().getString(R.string.download_pleaseWait) } else { if (descResId != 0) { view.getContext().getString(descResId) } else { "" } })
            progressBar?.setIndeterminate(pending)
        }
    }

}
