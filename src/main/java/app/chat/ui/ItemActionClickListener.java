/*
 * Shared click handler whose kind picks one of three actions on an owner and an extra object, both
 * cast at click time. Kind 0 closes the chat menu and opens FavouritesActivity for the current
 * thread. Kind 1 toggles audio playback of a message in ChatMessageAdapter. Any other kind deletes
 * a ringtone through the content resolver, drops it from the saved music-ringtone list and reloads
 * the list. The casts throw ClassCastException if the constructor got objects that don't match the
 * kind; note that the constructor takes kind last.
 */
package app.chat.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.soltetix.messenger.Ringtone;
import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMenuFragment;
import com.soltetix.messenger.chat.FavouritesActivity;
import com.soltetix.messenger.main.SettingsRingtoneActivity;

import java.util.List;

import app.ui3.AppPreferences;
import app.messages.model.Message2;
import app.ui.RingtoneSettingsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ItemActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public ItemActionClickListener(Object obj, Object obj2, int i) {
        this.kind = i;
        this.owner = obj;
        this.extra = obj2;
    }

    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ChatActivity chatActivity = (ChatActivity) this.owner;
                ChatMenuFragment menuFragment = (ChatMenuFragment) this.extra;
                Intrinsics.checkNotNullParameter(chatActivity, "$chatActivity");
                Intrinsics.checkNotNullParameter(menuFragment, "this$0");
                if (chatActivity.isMenuOpen()) chatActivity.toggleMenu();
                menuFragment.startActivity(new Intent(view.getContext(), FavouritesActivity.class).putExtra("thread_id", chatActivity.threadId));
                return;
            case 1:
                ChatMessageAdapter adapter = (ChatMessageAdapter) this.owner;
                Message2 msg = (Message2) this.extra;
                Intrinsics.checkNotNullParameter(adapter, "$adapter");
                Intrinsics.checkNotNullParameter(msg, "$msg");
                // Three cases: if the tapped message is playing, it pauses. If its id equals
                // playingMessageId, the current player resumes. Otherwise the old player is
                // released, the id is reset to 0, and the message parts load asynchronously with
                // AudioPlaybackHandler taking over.
                if (adapter.isPlayingMessage(msg)) {
                    MediaPlayer mediaPlayer = adapter.mediaPlayer;
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    // A full refresh rebinds every row, including whichever row showed the old
                    // playback state.
                    adapter.notifyDataSetChanged();
                    return;
                } else if (adapter.playingMessageId == msg.getMessageId()) {
                    MediaPlayer mediaPlayer2 = adapter.mediaPlayer;
                    if (mediaPlayer2 != null) {
                        mediaPlayer2.start();
                    }
                    adapter.notifyDataSetChanged();
                    return;
                } else {
                    MediaPlayer mediaPlayer3 = adapter.mediaPlayer;
                    if (mediaPlayer3 != null) {
                        mediaPlayer3.release();
                    }
                    adapter.playingMessageId = 0;
                    msg.loadPartsAsync(adapter.context, new AudioPlaybackHandler(adapter));
                    return;
                }
            default:
                RingtoneSettingsFragment fragment = (RingtoneSettingsFragment) this.owner;
                Ringtone ringtone = (Ringtone) this.extra;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(ringtone, "$ringtone");
                FragmentActivity activity = fragment.getActivity();
                SettingsRingtoneActivity settingsRingtoneActivity = null;
                // If the fragment isn't attached to a SettingsRingtoneActivity, nothing is
                // deleted, but the list is still reloaded below.
                if (activity instanceof SettingsRingtoneActivity) {
                    settingsRingtoneActivity = (SettingsRingtoneActivity) activity;
                }
                if (settingsRingtoneActivity != null) {
                    ContentResolver contentResolver = settingsRingtoneActivity.getContentResolver();
                    Uri notificationUri = ringtone.getNotificationUri();
                    // A ringtone without a notification URI throws here before anything is
                    // deleted.
                    Intrinsics.checkNotNull(notificationUri);
                    contentResolver.delete(notificationUri, null, null);
                    AppPreferences prefs = settingsRingtoneActivity.getApp().getPrefs();
                    // Only ringtones with a URI and a non-empty name are looked up in the stored
                    // list. remove relies on Ringtone equality. The list is re-serialized with
                    // Gson under musicRingtones only when an entry was actually removed.
                    if (ringtone.getUri() != null) {
                        String name = ringtone.getName();
                        if (name != null && name.length() > 0) {
                            List<Ringtone> ringtoneList = prefs.getMusicRingtones();
                            if (ringtoneList.remove(ringtone)) {
                                prefs.prefs.edit().putString("musicRingtones", new Gson().toJson(ringtoneList)).apply();
                            }
                        }
                    }
                    // If the deleted ringtone was the selected one, the selection is cleared;
                    // areEqual also treats two nulls as equal.
                    if (Intrinsics.areEqual(settingsRingtoneActivity.getSelectedRingtone(), ringtone.getUri())) {
                        settingsRingtoneActivity.setSelectedRingtone(null);
                    }
                }
                fragment.loadRingtones();
                return;
        }
    }
}
