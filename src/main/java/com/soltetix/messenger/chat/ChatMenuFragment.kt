/*
 * Drives the chat menu panel: it binds the menu buttons in the layout to click handlers, keeps the
 * block and mute buttons' label, icon and enabled state in line with the per-address preferences,
 * and updates the chat background after wallpaper and colour picker results. It is also the
 * ActionMode callback for in-chat search, wiring a custom search view that forwards each query to
 * the host's messages fragment and, on teardown, clears that query and resets the panel mode.
 * State lives in the host activity and its preferences, keyed by the chat address. The update
 * methods call requireView, so they need the view to exist. updateBlockButton always ends by
 * refreshing the mute button, so the two stay consistent.
 */
package com.soltetix.messenger.chat

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.chat.ui.ChatBaseActivity
import app.chat.ui.ChatActionClickListener2
import app.chat.ui.ChatBlockClickListener
import app.chat.ui.ChatMenuClickListener
import app.chat.ui.ChatMuteClickListener
import app.chat.ui.ItemActionClickListener
import app.chat.ui.LockClickListener
import app.chat.ui.MediaClickListener
import app.chat.ui.MenuClickListener2
import app.chat.ui.RingtoneClickListener
import app.dialog.MessageDialog
import app.ui3.ActionClickListener2
import app.ui3.ChatActionClickListener
import app.ui3.DualActionClickListener
import app.ui3.NavigationClickListener
import com.soltetix.messenger.App
import messenger.messenger.messenger.messenger.R

class ChatMenuFragment : Fragment(R.layout.fragment_chat_menu), ActionMode.Callback {

    /**
     * Sets the block button's label and top icon from the stored block state of the current
     * address, shows an alert when blocked, then refreshes the mute button because its enabled
     * state depends on blocking.
     */
    fun updateBlockButton(activity: ChatActivity) {
        val prefs = activity.getApp().prefs

        val isBlocked = prefs.isChatBlocked(activity.address)

        // Anything other than an explicit false counts as blocked, both here and in the alert
        // check below.
        if(isBlocked != false) {
            requireView().findViewById<Button>(R.id.button_block).text = getString(R.string.chat_blocked)

            requireView().findViewById<Button>(R.id.button_block).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_blocked, 0, 0)
        } else {
            requireView().findViewById<Button>(R.id.button_block).text = getString(R.string.chat_block)

            requireView().findViewById<Button>(R.id.button_block).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_block, 0, 0)
        }

        // Display alert
        if(isBlocked != false) {
            // This alert fires on every call while the chat is blocked, including the call made
            // when the menu is first set up.
            activity.showNotification(getString(R.string.chat_blockedUser), 5000L)
        }

        updateMuteButton(activity)
    }

    /**
     * Shows unmute or mute text and icon from the stored mute flag, and disables the button while
     * the chat is blocked so mute cannot be toggled on a blocked address.
     */
    fun updateMuteButton(activity: ChatActivity) {
        val prefs = activity.getApp().prefs

        val isMuted = prefs.isChatMuted(activity.address)
        val isBlocked = prefs.isChatBlocked(activity.address)

        if(isMuted != false) {
            requireView().findViewById<Button>(R.id.button_mute).text = getString(R.string.chat_unmute)

            requireView().findViewById<Button>(R.id.button_mute).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_muted, 0, 0)
        } else {
            requireView().findViewById<Button>(R.id.button_mute).text = getString(R.string.chat_mute)

            requireView().findViewById<Button>(R.id.button_mute).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_unmuted, 0, 0)
        }

        requireView().findViewById<Button>(R.id.button_mute).isEnabled = isBlocked == false

        // Display alert
        if(isMuted != false && isBlocked == false) {
            // The muted alert is skipped for blocked chats, so when updateBlockButton calls here
            // right after its own blocked alert, only one notice appears.
            activity.showNotification(getString(R.string.chat_muted), 5000L)
        }
    }


    /**
     * Starts a video call to the chat address through one specific calling app. It returns
     * silently when the host is not a ChatActivity and shows the no-internet dialog whenever the
     * network check is not true.
     */
    fun startVideoCall() {
        val activity = activity as? ChatActivity ?: return

        if(activity.getApp().isNetworkConnected() != true) {
            activity.showNoInternetDialog()
        } else {
            try {
                // setPackage limits the call to that one app, so if it is not installed this
                // throws ActivityNotFoundException and the download dialog is shown instead.
                // The call is logged only when the start succeeds.
                startActivity(Intent("${"com.google.android.apps.tachyon"}.action.CALL", Uri.parse("tel:${activity.address}")).setPackage("com.google.android.apps.tachyon"))

                App.logEvent("ChatMenuFragment.startVideoCall", "videoCall")
            } catch(ex: ActivityNotFoundException) {
                // Offers to install the calling app. The positive button first targets the store
                // app by package; if that app is absent, the inner catch opens the same listing as
                // a web link with any handler.
                MessageDialog(activity, R.drawable.videocall, getString(R.string.chat_videocall),
                        getString(R.string.chat_videocall_text)).apply {
                    setPositiveButton(getString(R.string.download_download)) {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${"com.google.android.apps.tachyon"}")).setPackage("com.android.vending"))
                        } catch(ex: ActivityNotFoundException) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${"com.google.android.apps.tachyon"}")))
                        }
                    }

                    show()
                }
            }
        }
    }

    /**
     * Requires the host to be ChatActivity, since the cast below throws otherwise. Binds handlers
     * to the menu buttons, hides the walking-mode and folder entries, and sets the initial state
     * of the block and mute buttons.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = this.activity as ChatActivity
        val app = activity.getApp()

        requireView().findViewById<Button>(R.id.button_call).setOnClickListener(ChatActionClickListener(activity, this, 1))
        requireView().findViewById<Button>(R.id.button_videoCall).setOnClickListener(ActionClickListener2(this, 1))
        requireView().findViewById<Button>(R.id.button_color).setOnClickListener(LockClickListener(activity, app, 0))
        requireView().findViewById<Button>(R.id.button_wallpaper).setOnClickListener(ChatMenuClickListener(activity, app, this, 0))

        requireView().findViewById<Button>(R.id.button_mute).setOnClickListener(ChatMuteClickListener(activity, app, this))

        requireView().findViewById<Button>(R.id.button_walkingMode).visibility = View.GONE

        requireView().findViewById<Button>(R.id.button_ringtone).setOnClickListener(RingtoneClickListener(activity, this))

        // Index 1 of compoundDrawablesRelative is the top drawable. It is tinted white with
        // SRC_ATOP, and the safe call skips tinting when the button has no top icon.
        requireView().findViewById<Button>(R.id.button_search).compoundDrawablesRelative[1]?.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.SRC_ATOP))
        requireView().findViewById<Button>(R.id.button_search).setOnClickListener(MenuClickListener2(activity, this, 0))
        requireView().findViewById<Button>(R.id.button_favourites).setOnClickListener(ItemActionClickListener(activity, this, 0))

        // Runs before the block listener is attached, so both the block and mute buttons show the
        // stored state from the start.
        updateBlockButton(activity)
        requireView().findViewById<Button>(R.id.button_block).setOnClickListener(ChatBlockClickListener(activity, app, this))

        requireView().findViewById<Button>(R.id.button_folder).visibility = View.GONE

        requireView().findViewById<Button>(R.id.button_shortcut).setOnClickListener(ChatActionClickListener2(activity, 1))
        requireView().findViewById<Button>(R.id.button_media).setOnClickListener(MediaClickListener(activity, this))
        requireView().findViewById<Button>(R.id.button_clearChat).compoundDrawablesRelative[1]?.setColorFilter(PorterDuffColorFilter(
                ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.SRC_ATOP))
        requireView().findViewById<Button>(R.id.button_clearChat).setOnClickListener(ClearChatClickListener(activity, this))
    }

    /**
     * Request codes 1 and 2 are wallpaper results, logged as image and video wallpaper
     * respectively; code 3 is a colour pick. Any other code, or any result that is not RESULT_OK,
     * goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val activity = this.activity as ChatActivity
        val app = activity.getApp()

        if(requestCode == 1 && resultCode == Activity.RESULT_OK || requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Display wallpaper
            activity.updateBackground()

            // This runs again after the wallpaper update, so walking mode is applied on top of the
            // newly loaded wallpaper. Only an explicit false skips it.
            if(app.prefs.isWalkingMode != false) {
                activity.updateBackground()
            }

            App.logEvent(activity, if(requestCode == 1) App.AnalyticsEvent.WallpaperSet else App.AnalyticsEvent.WallpaperVideoSet)
        } else if(requestCode == 3 && resultCode == Activity.RESULT_OK) {
            val prefs = app.prefs
            // Stores the picked colour as a hex string prefixed with 0x. For example, an extra of
            // 255 gives 0xff, and a missing extra falls back to 0, giving 0x0.
            prefs.setWallpaperFileName(activity.address, "0x${data?.getIntExtra("com.soltetix.messenger.chat.EXTRA_COLOUR", 0)?.toString(16)}")

            activity.updateBackground()

            if(app.prefs.isWalkingMode != false) {
                activity.updateBackground()
            }

            App.logEvent(activity, App.AnalyticsEvent.WallpaperColourSet)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /** Callback to determine if a mode item has been pressed. */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        // Returning false leaves every item click unhandled here; navigation runs through the
        // search view's own prev and next buttons.
        return false
    }

    /** Callback to create action mode when it is first summoned. */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Inflate the search menu for the action mode
        mode?.menuInflater?.inflate(R.menu.chat_search, menu)

        // The search item's action view holds the custom layout. If the menu or the view is
        // missing, nothing is wired, but the mode still starts because true is returned.
        menu?.findItem(R.id.action_search)?.actionView?.let { searchView ->
            // Custom search view
            val editTextSearch = searchView.findViewById<EditText>(R.id.editText_search)
            val textViewResults = searchView.findViewById<TextView>(R.id.textView_results)
            val buttonPrev = searchView.findViewById<ImageButton>(R.id.button_prev)
            val buttonNext = searchView.findViewById<ImageButton>(R.id.button_next)

            editTextSearch.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Each text change reruns the search on the host's messages fragment. An empty
                // query is sent as null, the same value onDestroyActionMode passes to clear the
                // search.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    (activity as? ChatBaseActivity)?.let { activity ->
                        activity.messagesFragment?.let { messagesFragment ->
                            val count = messagesFragment.searchMessages(s?.let { if(it.isNotEmpty() != false) s.toString() else null })

                            // The value returned by searchMessages is shown directly as the
                            // results text.
                            textViewResults.text = count

                            // Prev and next are disabled and dimmed to half opacity while
                            // matchCount is 0, so match navigation cannot run with no matches.
                            buttonPrev.isEnabled = messagesFragment.matchCount > 0
                            buttonPrev.alpha = if(messagesFragment.matchCount > 0) 1f else 0.5f
                            buttonNext.isEnabled = messagesFragment.matchCount > 0
                            buttonNext.alpha = if(messagesFragment.matchCount > 0) 1f else 0.5f
                        }
                    }
                }
            })
            buttonPrev.setOnClickListener(DualActionClickListener(textViewResults, this, 1))
            buttonNext.setOnClickListener(NavigationClickListener(textViewResults, this, 1))
        }

        return true
    }

    /** Callback to prepare action mode when it is first invalidated. */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Invalidation focuses the search field and switches the host panel to mode 1;
        // onDestroyActionMode later sets it back to mode 0.
        menu?.findItem(R.id.action_search)?.actionView?.let { searchView ->
            searchView.findViewById<View>(R.id.editText_search)?.let { editTextSearch ->
                editTextSearch.requestFocus()

                (activity as? ChatBaseActivity)?.setPanelMode(1)
            }
        }

        return true
    }

    /** Callback to detect when action mode has been dismissed. */
    override fun onDestroyActionMode(mode: ActionMode?) {
        (activity as? ChatBaseActivity)?.let { activity ->
            activity.messagesFragment?.let { messagesFragment ->
                messagesFragment.searchMessages(null)
            }
        }

        (activity as? ChatBaseActivity)?.setPanelMode(0)
    }

    companion object {
        const val NO_RESULT = 0
    }
}
