/*
 * Runs one of three click actions, chosen by the action code; each casts target to the type that
 * action needs. Code 0 starts the emoji font download from an emoji keyboard fragment when a
 * network is present; otherwise it asks the hosting ad activity for a no-internet dialog. Code 1
 * shares an invitation text from a profile activity. Any other code takes a sticker store fragment
 * out of browse mode and refreshes it, the reverse of ActionClickListener's default branch.
 */
package app.emoji;

import messenger.messenger.messenger.messenger.R;

public final class InviteClickListener implements android.view.View.OnClickListener {
    public final int action;

    public final java.lang.Object target;
    public InviteClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }
    @java.lang.Override
    public final void onClick(android.view.View view) {
        switch(this.action) {
            case 0: {
                app.emoji.EmojiKeyboardFragment fragment = (app.emoji.EmojiKeyboardFragment) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                android.content.Context context = view.getContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "it.context");
                com.soltetix.messenger.App application = com.soltetix.messenger.App.Companion.getApp(context);
                androidx.fragment.app.FragmentActivity fragmentActivity;
                if (application.isNetworkConnected()) {
                    // The font file name goes in the EXTRA_RES extra. SwitchRunnable with code 2
                    // is then posted to the download button, so it runs on the UI thread after
                    // this click handler returns.
                    androidx.core.content.ContextCompat.startForegroundService(view.getContext(),new android.content.Intent(fragment.getContext(), com.soltetix.messenger.ResourceDownloadService.class).putExtra("com.soltetix.messenger.EXTRA_RES", "emojione_android.ttf"));
                    android.view.View rootView = fragment.getView();
                    ((android.widget.Button) (rootView != null ? rootView.findViewById(R.id.button_download) : null)).post(new app.ui3.SwitchRunnable(fragment, 2));
                    return;
                } else if ((fragmentActivity = fragment.getActivity()) instanceof app.ui3.BaseAdActivity) {
                    app.ui3.BaseAdActivity baseAdActivity = (app.ui3.BaseAdActivity) fragmentActivity;
                    if (baseAdActivity != null) {
                        baseAdActivity.showNoInternetDialog();
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }

            case 1: {
                com.soltetix.messenger.main.ProfileActivity activity = (com.soltetix.messenger.main.ProfileActivity) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
                android.content.Intent intent = new android.content.Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                // The app URL string fills the invitation message's format argument; the chooser
                // title uses the invite settings string.
                intent.putExtra("android.intent.extra.TEXT",activity.getString(R.string.chat_invitation_message, activity.getString(R.string.app_url)));
                activity.startActivity(android.content.Intent.createChooser(intent, activity.getString(R.string.settings_invite)));
                return;
            }

            default: {
                com.soltetix.messenger.sticker.StickerStoreFragment fragment = (com.soltetix.messenger.sticker.StickerStoreFragment) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.browseMode = false;
                fragment.refresh();
                return;
            }

        }
    }
}
