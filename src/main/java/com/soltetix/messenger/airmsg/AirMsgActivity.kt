/*
 * Screen that drives getApp().airMsg through search and pairing, and rebuilds itself from
 * airMsg.status. updateUi turns the current status into views, a looping sonar sound, the ad
 * container and the keep-screen-on flag. It runs in onStart and whenever the local
 * ACTION_STATUS_CHANGED broadcast arrives; on status 3 it closes this screen and opens
 * AirMsgChatActivity instead. startSearch checks Wi‑Fi, location permission, the GPS provider and
 * a profile name in that order, and only then starts airMsg's search. The permission result comes
 * back through onRequestPermissionsResult into onLocationPermissionGranted. A contacts
 * CursorLoader swaps the two idle-state placeholder avatars for random contact photos.
 */
package com.soltetix.messenger.airmsg

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.location.LocationManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.res.ResourcesCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.soltetix.messenger.App
import com.soltetix.messenger.main.ProfileActivity
import messenger.messenger.messenger.messenger.R
import app.ui3.BaseAdActivity
import app.ui3.setBackgroundTint
import app.ui3.setBackgroundTintRes
import app.wifidirect.ActionClickListener
import app.wifidirect.ButtonClickListener
import app.wifidirect.ConnectOrInviteClickListener
import app.wifidirect.LocationSettingsClickListener
import app.wifidirect.MultiActionClickListener
import app.wifidirect.ShowKeyboardRunnable
import app.wifidirect.ViewClickListener
import app.wifidirect.WifiSettingsClickListener
import app.wifidirect.CoinsPurchaseCallbacks
import app.ui2.ContactCursorHelper
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.airbnb.lottie.model.KeyPath

class AirMsgActivity: BaseAdActivity(), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Registered only between onStart and onStop, so status changes while stopped are picked up by
     * the updateUi call in onStart.
     */
    private val statusReceiver = StatusReceiver()
    /**
     * Created on first need in updateUi and reused after pauses; onDestroy releases it and sets it
     * back to null.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_airmsg)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }

        // KeyPath("**") matches every layer, so the whole icon animation is drawn in white.
        findViewById<LottieAnimationView>(R.id.lottie_icon).addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
            PorterDuffColorFilter(ResourcesCompat.getColor(resources, R.color.white, null), PorterDuff.Mode.SRC_ATOP)
        }
        findViewById<LottieAnimationView>(R.id.lottie_icon).setOnClickListener(ActionClickListener(this, 0))
        findViewById<LottieAnimationView>(R.id.lottie).addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER, CoinsPurchaseCallbacks(this))
        // The adapter keeps no copy of its own; it reads airMsg.devices on every count and bind,
        // so updateUi's notifyDataSetChanged is what brings the list up to date.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return CircularItemHolder(layoutInflater.inflate(R.layout.listitem_airmsg_user, parent, false))
            }

            override fun getItemCount(): Int {
                return getApp().airMsg.devices.count()
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val device = getApp().airMsg.devices[position]

                // Holders are recycled, so the listener is cleared first; otherwise a view bound
                // while searching would stay clickable during pairing.
                holder.itemView.setOnClickListener(null)

                // While searching every device is shown, while pairing only the invited one
                if((getApp().airMsg.status == 1) || ((getApp().airMsg.status == 2) && (device.address == getApp().airMsg.connectedDevice?.address))) {
                    // The avatar index is the list position plus one, e.g. position 0 loads index
                    // 1.
                    ProfileActivity.loadAvatar(holder.itemView.findViewById<ImageView>(R.id.imageView), position + 1)

                    holder.itemView.visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.textView_title).text = device.name
                    if (getApp().airMsg.status == 1) {
                        // Items are clickable only while searching; during pairing the one visible
                        // item keeps the null listener set above.
                        holder.itemView.setOnClickListener(ConnectOrInviteClickListener(this@AirMsgActivity, device, 0))
                    }
                } else {
                    holder.itemView.visibility = View.GONE
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = CircularLayoutManager()

        findViewById<ImageView>(R.id.imageView_avatar).setBackgroundTintRes(R.color.white)

        findViewById<ImageView>(R.id.imageView_avatarLeft).setImageDrawable(ContactCursorHelper.createAvatarDrawable(this, "left", "left", null))
        findViewById<ImageView>(R.id.imageView_avatarRight).setImageDrawable(ContactCursorHelper.createAvatarDrawable(this, "right", "right", null))

        findViewById<Button>(R.id.button).setBackgroundTintRes(R.color.airmsg)
        findViewById<Button>(R.id.button).setOnClickListener(ButtonClickListener(this, 0))
        findViewById<ImageButton>(R.id.button_cancel).setOnClickListener(ViewClickListener(this, 0))

        // Without the required permissions no loader starts, and the generated "left"/"right"
        // avatars stay.
        if(getApp().hasRequiredPermissions()) {
            LoaderManager.getInstance(this).initLoader(1, null, this)
        }

        // The extra starts a search only from idle, so opening the screen again during a search or
        // pairing does not restart it.
        if(intent.getBooleanExtra(EXTRA_TURNON, false) && (getApp().airMsg.status == 0)) {
            startSearch()
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Only contacts with a thumbnail are returned, and the "random()" sort order gives a
        // different pair on each load.
        return CursorLoader(this, ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI + " IS NOT NULL", null, "random()")
    }

    override fun onDestroy() {
        super.onDestroy()

        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        cursor?.let {
            // Rewinds first, because a loader can deliver the same cursor again after it has
            // already been moved; the first row goes to the left avatar and the second to the
            // right. With no rows nothing changes, and with one row only the left avatar does.
            it.moveToPosition(-1)
            if(it.moveToNext()) {
                ContactCursorHelper.bindContact(null, findViewById(R.id.imageView_avatarLeft), "left", "left", ContactCursorHelper.getPhotoUri(it))
                if(it.moveToNext()) {
                    ContactCursorHelper.bindContact(null, findViewById(R.id.imageView_avatarRight), "right", "right", ContactCursorHelper.getPhotoUri(it))
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Looks at the current fine-location state rather than grantResults; if only coarse
        // location is granted, the result goes to super.
        if((requestCode == RC_PERMISSIONS) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            onLocationPermissionGranted()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()

        ProfileActivity.loadAvatar(findViewById(R.id.imageView_avatar), -1)
        // Only when loadAvatar leaves a colour filter on the view is it recoloured with the accent
        // and given a darker background. Otherwise the background is white.
        if(findViewById<ImageView>(R.id.imageView_avatar).colorFilter != null) {
            val accentColor = ResourcesCompat.getColor(resources, R.color.airmsg, null)
            findViewById<ImageView>(R.id.imageView_avatar).setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)

            val accentHsv = floatArrayOf(0.0f, 0.0f, 0.0f)
            Color.colorToHSV(accentColor, accentHsv)

            // Scales only the HSV value, e.g. a value of 1.0 becomes 0.8, with hue and saturation
            // unchanged.
            accentHsv[2] *= 0.8f
            val darkerAccentColor = Color.HSVToColor(accentHsv)
            findViewById<ImageView>(R.id.imageView_avatar).setBackgroundTint(darkerAccentColor)
        } else {
            findViewById<ImageView>(R.id.imageView_avatar).setBackgroundTintRes(R.color.white)
        }
    }

    override fun onStart() {
        super.onStart()

        updateUi()

        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, IntentFilter("com.soltetix.messenger.airmsg.ACTION_STATUS_CHANGED"))
    }

    override fun onStop() {
        super.onStop()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver)

        mediaPlayer?.pause()
    }

    /**
     * Status 0 starts the search, 2 or 3 stop airMsg, and 1 does nothing.
     */
    fun onLocationPermissionGranted() {
        when(getApp().airMsg.status) {
            0 -> startSearch()

            2,
            3 -> getApp().airMsg.stop()
        }
    }

    // Status values: 0 idle, 1 searching, 2 pairing, 3 connected
    fun updateUi() {
        // Broadcasts or delayed calls can still arrive after finish(), for instance after the
        // status 3 branch below, and must not touch views.
        if(isFinishing) {
            return
        }

        when(getApp().airMsg.status) {
            3 -> {
                // The return skips every view update, since this screen is closing.
                finish()
                startActivity(Intent(this, AirMsgChatActivity::class.java).setData(Uri.parse("smsto:" + getApp().airMsg.connectedDevice)))
                return
            }
        }

        findViewById<LottieAnimationView>(R.id.lottie_icon).visibility = if(getApp().airMsg.status == 0) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.imageView_avatarLeft).visibility = if(getApp().airMsg.status == 0) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.imageView_avatarRight).visibility = if(getApp().airMsg.status == 0) View.VISIBLE else View.GONE

        if((getApp().airMsg.status == 1) || (getApp().airMsg.status == 2)) {
            findViewById<LottieAnimationView>(R.id.lottie).playAnimation()

            // Starts sound only if it is not already playing and in-app sounds are on; a paused
            // player is resumed, not rebuilt.
            if((mediaPlayer?.isPlaying != true) && getApp().prefs.isInappSounds) {
                if(mediaPlayer == null) {
                    // From API 21 the player gets game/sonification attributes and a fresh audio
                    // session; older versions use the plain factory.
                    mediaPlayer = if(Build.VERSION.SDK_INT >= 21) {
                        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        MediaPlayer.create(this, R.raw.sonar, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build(), audioManager.generateAudioSessionId())
                    } else {
                        MediaPlayer.create(this, R.raw.sonar)
                    }
                    // Looping keeps the sonar repeating until updateUi or onStop pauses it.
                    mediaPlayer!!.isLooping = true
                }
                mediaPlayer?.start()
            }
        } else {
            // Jumps to the first frame before cancelling, so the idle view does not freeze
            // mid-animation.
            findViewById<LottieAnimationView>(R.id.lottie).setFrame(0)
            findViewById<LottieAnimationView>(R.id.lottie).cancelAnimation()

            mediaPlayer?.pause()
        }

        findViewById<ImageButton>(R.id.button_cancel).isVisible = (getApp().airMsg.status == 1) || (getApp().airMsg.status == 2)

        // Status 3 never reaches this point because of the early return, so the empty strings
        // cover only other values.
        findViewById<TextView>(R.id.textView_title).text = when(getApp().airMsg.status) {
            2 -> getString(R.string.airmsg_pairingTitle, getApp().airMsg.connectedDevice?.name ?: "")
            1 -> getString(R.string.airmsg_searchingTitle)
            0 -> getString(R.string.airmsg_title)
            else -> ""
        }
        findViewById<TextView>(R.id.textView_text).text = when(getApp().airMsg.status) {
            2 -> getString(R.string.airmsg_pairingText)
            1 -> getString(R.string.airmsg_searchingText)
            0 -> getString(R.string.airmsg_text)
            else -> ""
        }

        findViewById<RecyclerView>(R.id.recyclerView).visibility = if((getApp().airMsg.status == 1) || (getApp().airMsg.status == 2)) View.VISIBLE else View.GONE
        // Rebinding every item re-applies the status-based visibility in onBindViewHolder after
        // each status change.
        findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()

        if((getApp().airMsg.status == 1) || (getApp().airMsg.status == 2)) {
            findViewById<Button>(R.id.button).visibility = View.GONE

            // The childCount check attaches the ad only once, even though every status broadcast
            // runs this branch again.
            if(findViewById<FrameLayout>(R.id.adViewContainer).childCount == 0) {
                attachAdContainer(findViewById(R.id.adViewContainer))
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            findViewById<Button>(R.id.button).visibility = View.VISIBLE
            // In this branch status is not 1, 2 or 3, so any value other than 0 shows the turn-off
            // label.
            findViewById<Button>(R.id.button).text = getString(if(getApp().airMsg.status == 0) R.string.airmsg_findFriends else R.string.airmsg_turnOff)

            findViewById<FrameLayout>(R.id.adViewContainer).removeAllViews()
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Each failed check shows a prompt and returns, so a later call has to retry. Only the pre-29
     * Wi‑Fi path retries by itself.
     */
    fun startSearch() {
        if(!(applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled) {
            // From API 29 apps can no longer switch Wi‑Fi on, so the user is sent to settings
            // instead.
            if(Build.VERSION.SDK_INT >= 29) {
                AlertDialog.Builder(this)
                        .setTitle(R.string.airmsg_turnOn)
                        .setMessage(R.string.airmsg_turnOn_wifi)
                        .setPositiveButton(R.string.app_ok, WifiSettingsClickListener(this))
                        .setNegativeButton(R.string.app_cancel, null)
                        .show()
            } else {
                (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = true
                // Checks again after 1000 ms, and keeps doing so every second while Wi‑Fi is still
                // off.
                findViewById<TextView>(R.id.textView_title).postDelayed({ startSearch() }, 1000)
            }
        } else if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The result arrives in onRequestPermissionsResult with RC_PERMISSIONS.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), com.soltetix.messenger.airmsg.AirMsgActivity.Companion.RC_PERMISSIONS)
        } else {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // GPS is checked only on devices that have a GPS provider at all.
            if(locationManager.allProviders.contains(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AlertDialog.Builder(this)
                        .setTitle(R.string.airmsg_turnOn)
                        .setMessage(R.string.airmsg_turnOn_location)
                        .setPositiveButton(R.string.app_ok, LocationSettingsClickListener(this))
                        .setNegativeButton(R.string.app_cancel, null)
                        .show()
            } else if(getApp().prefs.profileName == null) {
                // The themed wrapper makes the inflated views use the AirMsg dialog style; no root
                // is passed because the dialog supplies the parent.
                val layout = LayoutInflater.from(ContextThemeWrapper(this, R.style.AppTheme_Dialog_AirMsg)).inflate(R.layout.dialog_profile_name, null)

                val editText = layout.findViewById<EditText>(R.id.editText_name).apply {
                    setText(getApp().prefs.profileName)
                }
                val dialog = AlertDialog.Builder(this, R.style.AppTheme_Dialog_AirMsg)
                        .setView(layout)
                        .show()

                dialog.window?.setBackgroundDrawableResource(R.drawable.bg_dialog)

                layout.findViewById<Button>(R.id.button_save).setBackgroundTintRes(R.color.airmsg)
                layout.findViewById<Button>(R.id.button_save).setOnClickListener(MultiActionClickListener(editText, this, dialog, 0))

                // Posted so it runs after the shown dialog's views are attached.
                editText.post(ShowKeyboardRunnable(editText, this))
            } else if(getApp().airMsg.status == 0) {
                App.logEvent(this, App.AnalyticsEvent.AirMsgSearch)
                getApp().airMsg.startSearch()
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
        const val EXTRA_TURNON = "com.soltetix.messenger.airmsg.EXTRA_TURNON"
        /**
         * Matched in onRequestPermissionsResult to find this screen's location request.
         */
        private const val RC_PERMISSIONS = 1
    }

    /**
     * An inner class, so it can call this activity's updateUi.
     */
    inner class StatusReceiver: BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action) {
                "com.soltetix.messenger.airmsg.ACTION_STATUS_CHANGED" -> updateUi()
            }
        }
    }
}
