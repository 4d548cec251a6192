/*
 * Shows the translation settings screen: a switch whose first state mirrors the saved translate
 * preference, and a list with one row per entry of TranslationHelper.LANGUAGES that offers a
 * download or a trash action for that language's model. Each row picks its icon by checking the
 * language code against downloadedCodes. That list starts empty, so every row first draws as not
 * downloaded. At the end of onCreate, the ML Kit model manager is asked for the downloaded
 * translation models, and its success result goes to a DownloadedModelsListener that is given this
 * activity and the adapter.
 */
package com.soltetix.messenger.translate

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui3.BaseAdActivity
import app.chat.ui.MenuClickListener
import settings.translation.ModelActionClickListener
import settings.translation.TranslationHelper
import com.google.firebase.inappmessaging.internal.DownloadedModelsListener
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import messenger.messenger.messenger.messenger.R

class SettingsTranslationActivity : BaseAdActivity() {

    companion object {
        const val NO_FLAGS = 0
    }

    /**
     * Holds the language codes of models on the device. It is exposed as a plain field and read on
     * every bind, so rows only show changes to it after the adapter rebinds them.
     */
    @JvmField
    val downloadedCodes: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings_translation)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<SwitchCompat>(R.id.switch_translate).isChecked = getApp().prefs.isTranslate
        findViewById<SwitchCompat>(R.id.switch_translate).setOnClickListener(MenuClickListener(this, 6))

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val layoutInflater = layoutInflater
                val view = layoutInflater.inflate(R.layout.listitem_sticker_sortable, parent, false)
                return TranslationItemViewHolder(view)
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The shared row layout has an avatar and a reorder handle, and this list hides
                // both on every bind.
                holder.itemView.findViewById<View>(R.id.imageView_avatar).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.imageView_reorder).visibility = View.GONE

                holder.itemView.findViewById<TextView>(R.id.textView_title).text = TranslationHelper.LANGUAGES[position].second

                val imageView_delete = holder.itemView.findViewById<View>(R.id.imageView_delete) as ImageView
                // Each LANGUAGES entry is a pair: first is the code matched against
                // downloadedCodes, and second is the title shown above.
                val downloaded = downloadedCodes.contains(TranslationHelper.LANGUAGES[position].first)
                imageView_delete.setImageResource(if (downloaded) R.drawable.ic_trash_gray else R.drawable.ic_download)
                imageView_delete.colorFilter = PorterDuffColorFilter(ResourcesCompat.getColor(imageView_delete.resources, if (downloaded) R.color.textLighter else R.color.primary, null), PorterDuff.Mode.SRC_ATOP)
                // The listener gets the downloaded state at bind time and the row position, so it
                // matches the icon just drawn until the row is bound again.
                imageView_delete.setOnClickListener(ModelActionClickListener(downloaded, this@SettingsTranslationActivity, position))
            }

            override fun getItemCount(): Int {
                return TranslationHelper.LANGUAGES.size
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        val adViewContainer = findViewById<FrameLayout>(R.id.adViewContainer)
        attachAdContainer(adViewContainer)

        // This query is asynchronous, and the adapter is already attached above, so the list
        // renders before the result arrives.
        RemoteModelManager.getInstance().getDownloadedModels(TranslateRemoteModel::class.java).addOnSuccessListener(DownloadedModelsListener(this, adapter))
    }
}
