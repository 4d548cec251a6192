/*
 * Handles clicks for three screens, selected by action code. Action 0 drops the message list's
 * remembered scroll position and runs its scroll-to-bottom task. Action 1 toggles video playback
 * on the MMS detail screen. Any other value opens a mail chooser prefilled with a wipe subject and
 * body. The owner is cast to the type for the chosen action at click time, so it must match the
 * code given at construction.
 */
package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.soltetix.messenger.chat.ChatMessagesFragment;
import com.soltetix.messenger.chat.MmsDetailActivity;
import com.soltetix.messenger.main.ProfileActivity;
import kotlin.jvm.internal.Intrinsics;
import messenger.messenger.messenger.messenger.R;

/** Click handler shared by several screens; {@code action} selects what a click does. */
public final class  ChatActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object owner;
    public ChatActionClickListener(Object owner,int action){
        this.action = action;
        this.owner = owner;
    }
    @Override
    final public void onClick(final View v){
        switch(action){
            case 0:
            {
                ChatMessagesFragment  fragment = (ChatMessagesFragment) owner;
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                // Setting -1 clears the remembered position. ChatLayoutChangeListener checks for
                // -1, so a later height change will not scroll back to the old spot.
                fragment.lastScrollPosition = -1;
                fragment.getScrollToBottomTask().run();
            }
            break;
            case 1:
            {
                MmsDetailActivity  activity = (MmsDetailActivity) owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The video view is looked up on each use: a playing video pauses, otherwise it
                // starts, so repeated clicks alternate.
                if (((VideoView)activity.findViewById(R.id.videoView)).isPlaying())
                    ((VideoView)activity.findViewById(R.id.videoView)).pause();
                else
                    ((VideoView)activity.findViewById(R.id.videoView)).start();
                // Runs after either branch so the progress display follows the new playback state.
                activity.updatePlaybackProgress();
            }
            break;
            default:
            {

                ProfileActivity activity = (ProfileActivity) owner;
                Intrinsics.checkNotNullParameter(activity,"this$0");
                // SENDTO with a bare mailto URI targets mail handlers; recipient, subject and body
                // travel as extras.
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setType("text/plain");
                String uri = "mailto:";
                intent.setData(Uri.parse(uri));
                String[] email = new String[]
                        {
                                "support@mail.example"
                        }
                        ;
                intent.putExtra("android.intent.extra.EMAIL", email);
                intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.settings_wipe));
                intent.putExtra("android.intent.extra.TEXT",
                        activity.getString(R.string.settings_wipe_text));
                // The chooser is titled with the same wipe string used as the subject.
                activity.startActivity(Intent.createChooser(intent,
                        activity.getString(R.string.settings_wipe)));
            }
        }
    }
}
