/*
 * Shared click handler whose captured int picks the action. Value 0 closes the dialog and then
 * invokes the video-call callback. Any other value fetches the Firebase Messaging token and, on
 * success, hands it to a GameLaunchListener built from the captured item and view holder.
 */
package app.chat.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.games.GameLaunchListener;

import com.google.firebase.messaging.FirebaseMessaging;

import kotlin.jvm.functions.Function0;

public final class VideoCallClickListener implements View.OnClickListener {
    public final int f$0;
    public final Object f$1;
    public final Object f$2;

    public VideoCallClickListener(Object obj, Object obj2, int i) {
        this.f$0 = i;
        this.f$1 = obj;
        this.f$2 = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.f$0) {
            case 0: {
                AlertDialog dialog = (AlertDialog) this.f$1;
                Function0 onVideoCall = (Function0) this.f$2;
                dialog.dismiss();
                // Dismissal comes first, so the dialog is gone before the callback runs.
                onVideoCall.invoke();
                return;
            }
            default: {
                Object item = this.f$1;
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) this.f$2;
                // The fetch is asynchronous, and only a success listener is attached, so a failed
                // fetch triggers nothing.
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new GameLaunchListener(item, holder));
                return;
            }
        }
    }
}
