/*
 * Dispatches clicks by action code. Action 0 forwards a gallery request to the fragment's context
 * when that context implements AttachKeyboardFragment.AttachListener. Action 1 starts voice
 * sending through the AudioFragment found in the chat activity. Any other value treats the click
 * as a back press on an intruder-selfie dialog. Each branch casts the owner to its own type when
 * clicked.
 */
package app.chat.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.soltetix.messenger.App;
import com.soltetix.messenger.chat.ChatInputFragment;
import com.soltetix.messenger.lock.IntruderSelfieDialog;
import kotlin.jvm.internal.Intrinsics;

/** Click handler shared by several screens; {@code action} selects what a click does. */
public final class  FragmentClickListener implements View.OnClickListener {
    public final int action;
    public final Object owner;
    public FragmentClickListener(Object owner,int action){
        this.action = action;
        this.owner = owner;
    }
    @Override
    final public void onClick(View v){
        switch(action){
            case 0:
            {
                AttachKeyboardFragment  fragment = (AttachKeyboardFragment) owner;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Context context = fragment.getContext();

                // A context that does not implement AttachListener leaves att null, and the click
                // does nothing.
                AttachKeyboardFragment.AttachListener att = (context instanceof AttachKeyboardFragment.AttachListener ? (AttachKeyboardFragment.AttachListener) context : null);
                if (att != null) att.onGalleryClick();
            }
            break;
            case 1:
            {

                ChatInputFragment  fragment = (ChatInputFragment) owner;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentActivity activity = fragment.getActivity();
                ChatBaseActivity chatActivity = (activity instanceof ChatBaseActivity ? (ChatBaseActivity) activity : null);

                // Without a ChatBaseActivity host nothing happens. The try covers the fragment
                // lookup and the start, so a failure is logged under the onSendVoice tag instead
                // of propagating out of the click.
                if (chatActivity != null) try {
                    // Sending starts only when this keyboard fragment is an
                    // AudioFragment.
                    Fragment keyboard = chatActivity.findFragment(5);
                    AudioFragment voiceRec = keyboard instanceof AudioFragment?
                            (AudioFragment) keyboard:null;

                    if(voiceRec != null){
                        // The recording handler gets the chat activity and the clicked view.
                        voiceRec.startPlayback(new VoiceRecordingHandler(chatActivity, v));
                    }
                }catch(Exception e){
                    App.Companion.logException("ChatInputFragment.onSendVoice", e);
                }
            }
            break;
            default:
            {
                IntruderSelfieDialog dialog = (IntruderSelfieDialog) owner;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                // Going through onBackPressed makes this button behave the same as the system back
                // key for the dialog.
                dialog.onBackPressed();
            }
        }
    }
}
