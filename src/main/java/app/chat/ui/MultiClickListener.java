/*
 * Dispatches clicks by action code across six behaviours. They are: opening the gallery from the
 * attach dialog, cycling the SIM subscription in chat input, reporting choice 2 from the voice
 * picker, marking the background-activity feature seen, starting a premium purchase, and starting
 * a resource download. The owner is cast per action when the click happens. The download branch
 * only starts the service when a network connection exists; otherwise it asks a hosting
 * BaseAdActivity, if there is one, to show its no-internet dialog.
 */
package app.chat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionInfo;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.ui2.DownloadItemHolder;
import app.ui3.BaseAdActivity;
import com.soltetix.messenger.App;
import com.soltetix.messenger.ResourceDownloadService;
import com.soltetix.messenger.chat.ChatInputFragment;
import com.soltetix.messenger.main.MainActivity;
import com.soltetix.messenger.premium.PremiumActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/** Click handler shared by several screens; {@code action} selects what a click does. */
public final class  MultiClickListener implements View.OnClickListener {
    public final int action;
    public final Object owner;
    public MultiClickListener(Object owner,int action){
        this.action = action;
        this.owner = owner;
    }
    @Override
    final public void onClick(View v){
        switch(action){
            case 0:
            {
                AttachDialog attachDialog = (AttachDialog) owner;
                Intrinsics.checkNotNullParameter(attachDialog, "this$0");
                // The dialog is dismissed before the gallery callback runs; a null dialog only
                // skips the dismissal.
                Dialog dialog = attachDialog.dialog;
                if (dialog != null) dialog.dismiss();
                attachDialog.onGalleryClick.invoke();
            }
            break;
            case 1:
            {
                ChatInputFragment  fragment = (ChatInputFragment) owner;
                Intrinsics.checkNotNullParameter(fragment,"this$0");
                List<? extends SubscriptionInfo> infos = fragment.subscriptionInfos;
                // An unset list throws the uninitialized-property exception, so no selection is
                // attempted.
                if (infos == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("subscriptionInfos");
                    throw null;
                }
                int lastIndex = infos.size() - 1;
                // Switches to the subscription after the current one, wrapping around
                if(0<=lastIndex){
                    int index = 0;
                    while(true){
                        int next = index+1;
                        // Linear search for the entry whose id matches the current subscription.
                        // With three entries and a match at index 2, next is 3 and 3 % 3 selects
                        // index 0.
                        if(infos.get(index).getSubscriptionId() == fragment.getCurrentSubscriptionId()){
                            int size = infos.size();
                            fragment.selectSubscription(infos.get(next % size),true);
                            break;
                        }
                        // When no entry matches the current id, the loop stops here after the last
                        // index and nothing is selected.
                        if (index == lastIndex) {
                            break;
                        }
                        index = next;

                    }
                }
            }
            break;
            case 2:
            {
                VoicePickerDialog dialog = (VoicePickerDialog) owner;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                dialog.dismiss();
                // Dismisses first, then reports choice 2 through the onSelected callback.
                dialog.onSelected.invoke(Integer.valueOf(2));
            }
            break;
            case 3:
            {
                MainActivity  activity = (MainActivity) owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The feature is recorded as seen before updateBanner, so the refreshed banner
                // reflects it.
                activity.getApp().getPrefs().setFeatureSeen("allowBackgroundActivity");
                activity.updateBanner();

            }
            break;
            case 4:
            {
                PremiumActivity activity = (PremiumActivity) owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullExpressionValue(v, "it");
                // The clicked view is passed to startPurchase.
                activity.startPurchase(v);
            }
            break;
            default:
            {

                DownloadItemHolder holder = (DownloadItemHolder) owner;
                Intrinsics.checkNotNullParameter(holder,"this$0");
                Context viewContext = holder.view.getContext();
                Intrinsics.checkNotNullExpressionValue(viewContext, "view.context");
                if (App.Companion.getApp(viewContext).isNetworkConnected()) {
                    // Starts ResourceDownloadService in the foreground with the holder's resource
                    // name as an extra. Then updateState refreshes the holder's view.
                    ContextCompat.startForegroundService(holder.view.getContext(), new Intent(holder.view.getContext(),  ResourceDownloadService.class)
                            .putExtra("com.soltetix.messenger.EXTRA_RES", holder.resName));
                    holder.updateState();
                } else {
                    Object context = holder.view.getContext();
                    // A context that is not a BaseAdActivity gets no feedback when offline.
                    if (!(context instanceof BaseAdActivity)) {
                        context = null;
                    }
                    BaseAdActivity activity = (BaseAdActivity) context;
                    if (activity != null)
                        activity.showNoInternetDialog();
                }
            }
        }
    }
}
