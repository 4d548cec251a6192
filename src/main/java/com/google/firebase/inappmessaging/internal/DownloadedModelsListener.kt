package com.google.firebase.inappmessaging.internal

import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.soltetix.messenger.translate.SettingsTranslationActivity

/**
 * The translation models on the device: their language codes go to the activity's
 * downloadedCodes and every row is rebound with its trash or download icon.
 */
class DownloadedModelsListener(private val activity: SettingsTranslationActivity, private val adapter: RecyclerView.Adapter<*>) :
    OnSuccessListener<Set<TranslateRemoteModel>> {

    override fun onSuccess(models: Set<TranslateRemoteModel>) {
        if (activity.isFinishing) return
        activity.downloadedCodes.clear()
        activity.downloadedCodes.addAll(models.map { it.language })
        adapter.notifyDataSetChanged()
    }
}
