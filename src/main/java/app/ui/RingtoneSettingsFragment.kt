/*
 * Shows a selectable list of notification sounds of one kind, chosen by the "type" argument. Type
 * 0 lists the system notification tones with a system-default entry first, 1 lists ringtones
 * stored in app files and described by ringtones.json, and any other value lists music the user
 * imported. loadRingtones builds the list and binds a new RingtoneAdapter; it runs on view
 * creation, after an import and after a download finishes. Importing copies a picked audio file
 * into private storage, saves it in prefs, marks it selected on the hosting
 * SettingsRingtoneActivity and reloads. When the custom or music list is empty, a download or
 * browse card replaces the list's import button.
 */
package app.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.ui.ItemActionClickListener
import app.chat.ui.MenuClickListener2
import app.ui2.DownloadItemHolder
import app.ui3.ActionClickListener3
import com.google.gson.Gson
import com.soltetix.messenger.App
import com.soltetix.messenger.RingtoneListTypeToken
import com.soltetix.messenger.Ringtone
import com.soltetix.messenger.main.SettingsRingtoneActivity
import java.io.File
import java.util.ArrayList
import java.util.UUID
import messenger.messenger.messenger.messenger.R

class RingtoneSettingsFragment: Fragment(R.layout.fragment_settings_ringtone) {

    companion object {
        /**
         * This is used when there is no arguments bundle; Bundle.getInt also returns 0 for a
         * missing key, so both cases land on the system list.
         */
        const val defaultType = 0
    }

    /**
     * This is created only for type 1 when that list is empty. onStart and onStop register and
     * unregister it, and the non-empty branch of loadRingtones unregisters it and drops it.
     */
    var downloadCard: DownloadItemHolder? = null
    /**
     * This holds the source of an import that failed with SecurityException until the permission
     * result arrives.
     */
    var pendingUri: Uri? = null

    /**
     * Returns without doing anything when detached, when the provider gives no cursor or when the
     * cursor has no row, so no file is written in those cases.
     */
    fun importRingtone(source: Uri) {
        val context = context ?: return
        try {
            val cursor = context.contentResolver.query(source, arrayOf(MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE), null, null, null)
                    ?: return
            cursor.use {
                if(!cursor.moveToNext())
                    return

                // A random UUID name keeps repeated imports of the same track from overwriting
                // each other, and mkdirs creates the ringtones folder on first use.
                val targetFile = File(context.filesDir, "ringtones/${UUID.randomUUID()}.mp3")
                targetFile.parentFile?.mkdirs()
                context.contentResolver.openAssetFileDescriptor(source, "r")?.use { assetFile ->
                    targetFile.outputStream().use { stream ->
                        assetFile.createInputStream().copyTo(stream)
                    }
                }

                // Exposes the private copy through the app's FileProvider authority. The "music:"
                // prefix tags the entry the way "system:" and "custom:" tag the other lists.
                val uri = FileProvider.getUriForFile(context, "messenger.messenger.messenger.messenger.fileprovider", targetFile)
                // Column 1 is TITLE and column 0 is ARTIST per the projection, so a track titled
                // Rain by Echo is named "Rain (Echo)".
                val ringtone = Ringtone("music:$uri", cursor.getString(1) + " (${cursor.getString(0)})")
                App.getApp(context).prefs.addMusicRingtone(ringtone)
                (activity as? SettingsRingtoneActivity)?.selectedRingtone = ringtone.uri
                loadRingtones()
            }
        } catch(_: SecurityException) {
            // Remember the file and retry once the storage permission is granted
            pendingUri = source
            // Request code 2 is the one onRequestPermissionsResult checks for before retrying.
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 2)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // Only request code 1 with RESULT_OK and a data URI starts an import; a cancelled pick is
        // ignored.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK && uri != null)
            importRingtone(uri)

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val uri = pendingUri
        // The stored import is retried only for request code 2 with a granted first result; on
        // denial pendingUri stays set.
        if(requestCode == 2 && grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED && uri != null) {
            pendingUri = null
            importRingtone(uri)
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Resetting the adapter refreshes each radio's checked state, which is read from the
        // activity's selectedRingtone at bind time.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        // The download card listens only while the fragment is started.
        downloadCard?.register()
    }

    override fun onStop() {
        super.onStop()
        downloadCard?.unregister()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(view.context)
        loadRingtones()
    }

    fun loadRingtones() {
        val context = context ?: return
        val type = arguments?.getInt("type") ?: defaultType
        val ringtones = when(type) {
            0 -> {
                val list = ArrayList<Ringtone>()
                val manager = RingtoneManager(context)
                manager.setType(RingtoneManager.TYPE_NOTIFICATION)
                // The default entry has a null uri, so its radio is checked while the activity's
                // selectedRingtone is null.
                list += Ringtone(null, context.getString(R.string.settings_ringtone_system_default))
                manager.cursor.use { cursor ->
                    while(cursor.moveToNext())
                        // getRingtoneUri takes the cursor position, so it must be called while the
                        // cursor is on that row; column 1 of this cursor is the tone's title.
                        list += Ringtone("system:${manager.getRingtoneUri(cursor.position)}", cursor.getString(1))
                }
                list
            }
            1 -> {
                val list = ArrayList<Ringtone>()
                val file = File(context.filesDir, "ringtones/ringtones.json")
                if(file.exists()) {
                    // Each entry names a file "ringtones/<filename>.mp3" next to this JSON. A
                    // missing JSON file leaves the list empty, which shows the download card.
                    val customs = Gson().fromJson<List<Ringtone.Companion.Custom>>(file.readText(),
                            RingtoneListTypeToken().type)
                    for(custom in customs) {
                        val uri = FileProvider.getUriForFile(context, "messenger.messenger.messenger.messenger.fileprovider",
                                File(context.filesDir, "ringtones/${custom.filename}.mp3"))
                        list += Ringtone("custom:$uri", custom.getName())
                    }
                }
                list
            }
            else -> App.getApp(context).prefs.getMusicRingtones()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = RingtoneAdapter(ringtones, this, type)

        // Type 0 never takes this branch, because its list always holds the default entry.
        if(ringtones.isEmpty() && (type == 1 || type == 2)) {
            requireView().findViewById<LinearLayout>(R.id.layout_download).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.button_import).visibility = View.GONE
            when(type) {
                1 -> {
                    // The card is created once, and later empty reloads reuse the same card and
                    // callback.
                    if(downloadCard == null) {
                        downloadCard = DownloadItemHolder(
                                requireView().findViewById(R.id.layout_download),
                                "ringtones.zip",
                                ResourcesCompat.getDrawable(resources, R.drawable.settings_ringtone_download, null)!!,
                                getString(R.string.settings_ringtone_ringtones_title),
                                R.string.settings_ringtone_ringtones_desc)
                        // If the reload after a download finds entries, it takes the non-empty
                        // branch, which disposes of the card.
                        downloadCard?.onDownloaded = {
                            loadRingtones()
                        }
                    }
                }
                // For music, the same card layout is reused as a browse prompt with its own texts
                // and button handler.
                2 -> {
                    requireView().findViewById<ImageView>(R.id.imageView_preview)
                            .setImageResource(R.drawable.settings_ringtone_music)
                    requireView().findViewById<TextView>(R.id.textView_title).text =
                            getString(R.string.settings_ringtone_music)
                    requireView().findViewById<TextView>(R.id.textView_desc).text =
                            getString(R.string.settings_ringtone_music_desc)
                    requireView().findViewById<Button>(R.id.button_download).text =
                            getString(R.string.settings_ringtone_music_browse)
                    requireView().findViewById<Button>(R.id.button_download).setOnClickListener(
                            ActionClickListener3(this, 2))
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_download).visibility = View.GONE
            downloadCard?.unregister()
            downloadCard = null
            // The import button shows only for the music list.
            requireView().findViewById<Button>(R.id.button_import).visibility =
                    if(type == 2) View.VISIBLE else View.GONE
            requireView().findViewById<Button>(R.id.button_import).setOnClickListener(SettingsClickListener(this, 1))
        }
    }

    class RingtoneAdapter(private val items: List<Ringtone>,
                          private val owner: RingtoneSettingsFragment,
                          private val mode: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val root = owner.layoutInflater.inflate(R.layout.listitem_radio, parent, false)
            return RingtoneViewHolder(root)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val ringtone = items[position]
            val radio = holder.itemView.findViewById<RadioButton>(R.id.button_radio)
            radio.text = ringtone.name
            // Compares the entry's uri with the activity's selection. Outside a
            // SettingsRingtoneActivity the selection is null, so only an entry with a null uri is
            // checked.
            radio.isChecked = (owner.activity as? SettingsRingtoneActivity)?.selectedRingtone == ringtone.uri
            radio.setOnClickListener(MenuClickListener2(owner, ringtone, 1))

            val deleteButton = holder.itemView.findViewById<View>(R.id.button_delete)
            if(mode == 2) {
                // Only music entries can be deleted. 48 dp is turned into pixels by the screen
                // density, so a density of 2.0 gives 96 px of compound drawable padding.
                radio.compoundDrawablePadding = (owner.resources.displayMetrics.density * 48).toInt()
                deleteButton.visibility = View.VISIBLE
                deleteButton.setOnClickListener(ItemActionClickListener(owner, ringtone, 2))
            } else {
                // Holders are recycled, so the delete button is hidden explicitly in the other
                // modes.
                deleteButton.visibility = View.GONE
            }
        }

        class RingtoneViewHolder(view: View): RecyclerView.ViewHolder(view)
    }

}
