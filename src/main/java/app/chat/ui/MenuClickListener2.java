/*
 * Click handler with two actions chosen by kind. Kind 0 closes the chat menu and starts a support
 * action mode on the hosting activity, with the ChatMenuFragment as its callback, then paints the
 * action-mode bar in the chat's tint color. Any other kind selects a ringtone in
 * SettingsRingtoneActivity, refreshes the ringtone list and previews the sound through the
 * activity's MediaPlayer. Owner and extra are cast by kind, so they must match that case.
 */
package app.chat.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.R;
import com.soltetix.messenger.Ringtone;
import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMenuFragment;
import com.soltetix.messenger.main.SettingsRingtoneActivity;

import app.ui3.BaseAdActivity;
import app.ui.RingtoneSettingsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class MenuClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public MenuClickListener2(Object owner, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        // Used only by kind 0, where it stays null unless the fragment's context is a
        // BaseAdActivity.
        BaseAdActivity baseAdActivity = null;
        if (i != 0) {
            RingtoneSettingsFragment fragment = (RingtoneSettingsFragment) this.owner;
            Ringtone ringtone = (Ringtone) this.extra;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            Intrinsics.checkNotNullParameter(ringtone, "$ringtone");
            FragmentActivity activity = fragment.getActivity();
            SettingsRingtoneActivity settingsRingtoneActivity = null;
            if (activity instanceof SettingsRingtoneActivity) {
                settingsRingtoneActivity = (SettingsRingtoneActivity) activity;
            }
            if (settingsRingtoneActivity != null) {
                // The selection is set before the adapter is notified, so rows bind against the
                // new selected URI.
                settingsRingtoneActivity.setSelectedRingtone(ringtone.getUri());
            }
            // getView() is dereferenced directly, so the fragment's view must exist; a null
            // adapter is skipped.
            RecyclerView.Adapter adapter = ((RecyclerView) fragment.getView().findViewById(messenger.messenger.messenger.messenger.R.id.recyclerView)).getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            FragmentActivity activity2 = fragment.getActivity();
            SettingsRingtoneActivity settingsRingtoneActivity2 = null;
            if (activity2 instanceof SettingsRingtoneActivity) {
                settingsRingtoneActivity2 = (SettingsRingtoneActivity) activity2;
            }
            if (settingsRingtoneActivity2 != null) {
                // Ringtones without a notification URI still get selected but play no preview.
                Uri notificationUri = ringtone.getNotificationUri();
                if (notificationUri != null) {
                    // Each step re-reads the player field. A null player throws
                    // UninitializedPropertyAccessException, which the catch below also absorbs, as
                    // it does any playback error, so a missing player just means no preview.
                    try {
                        MediaPlayer mediaPlayer = settingsRingtoneActivity2.mediaPlayer;
                        if (mediaPlayer != null) {
                            // reset() returns the player to its idle state, so setDataSource is
                            // accepted even mid-preview. prepare() is synchronous and blocks the
                            // click thread until the source is ready.
                            mediaPlayer.reset();
                            MediaPlayer mediaPlayer2 = settingsRingtoneActivity2.mediaPlayer;
                            if (mediaPlayer2 != null) {
                                mediaPlayer2.setDataSource(settingsRingtoneActivity2, notificationUri);
                                MediaPlayer mediaPlayer3 = settingsRingtoneActivity2.mediaPlayer;
                                if (mediaPlayer3 != null) {
                                    mediaPlayer3.prepare();
                                    MediaPlayer mediaPlayer4 = settingsRingtoneActivity2.mediaPlayer;
                                    if (mediaPlayer4 != null) {
                                        mediaPlayer4.start();
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("mediaPlayer");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("mediaPlayer");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("mediaPlayer");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("mediaPlayer");
                            throw null;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            ChatActivity chatActivity = (ChatActivity) this.owner;
            ChatMenuFragment menuFragment = (ChatMenuFragment) this.extra;
            Intrinsics.checkNotNullParameter(chatActivity, "$chatActivity");
            Intrinsics.checkNotNullParameter(menuFragment, "this$0");
            if (chatActivity.isMenuOpen()) chatActivity.toggleMenu();
            // getContext() is null once the fragment is detached; the instanceof check then fails
            // and no action mode starts.
            Context context = menuFragment.getContext();
            if (context instanceof BaseAdActivity) {
                baseAdActivity = (BaseAdActivity) context;
            }
            if (baseAdActivity != null) {
                baseAdActivity.startSupportActionMode(menuFragment);
                Window window = baseAdActivity.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        // action_mode_bar is the AppCompat id of the bar that
                        // startSupportActionMode creates, so it is looked up only after that call.
                        // A missing window, decor view or bar just skips the tint.
                        View actionModeBar = decorView.findViewById(R.id.action_mode_bar);
                        if (actionModeBar != null) {
                            actionModeBar.setBackgroundColor(chatActivity.getTintColor());
                        }
                    }
                }
            }
        }
    }
}
