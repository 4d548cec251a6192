/*
 * Routes a click either to a FavouritesFragment or to an AudioFragment, depending on kind. Kind 0
 * clears the favourites search box. Every other kind drives the audio fragment through a four-way
 * record and playback decision.
 */
package app.chat.ui;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;

import messenger.messenger.messenger.messenger.R;

import kotlin.jvm.internal.Intrinsics;

public final class ClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ClickRouter(Fragment fragment, int i) {
        this.kind = i;
        this.owner = fragment;
    }

    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FavouritesFragment favouritesFragment = (FavouritesFragment) this.owner;
                Intrinsics.checkNotNullParameter(favouritesFragment, "this$0");
                // The fragment's view must exist, since getView() is dereferenced directly.
                EditText search = (EditText) favouritesFragment.getView().findViewById(R.id.editText_search);
                search.setText("");
                return;
            }
            default: {
                AudioFragment audioFragment = (AudioFragment) this.owner;
                LinkedHashMap<Integer, String> filters = AudioFragment.Companion.getVoiceFilters();
                Intrinsics.checkNotNullParameter(audioFragment, "this$0");
                // Decision order: with no pending recording and none in progress, recording
                // starts; with none pending but one in progress, it stops. Otherwise a recording
                // is pending and playback toggles: an existing player is stopped, and with none,
                // playback starts with PlayAudioAction as its callback.
                if (!audioFragment.hasPendingRecording() && !audioFragment.isRecording()) {
                    audioFragment.startRecording();
                } else if (!audioFragment.hasPendingRecording() && audioFragment.isRecording()) {
                    audioFragment.stopRecording();
                } else if (audioFragment.getPlayer() != null) {
                    audioFragment.stopPlayback();
                } else {
                    audioFragment.startPlayback(new PlayAudioAction(audioFragment));
                }
                return;
            }
        }
    }
}
