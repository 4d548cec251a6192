/*
 * Runs one of three unrelated click actions, chosen by the action code given at construction;
 * target holds the object that action works on. Code 0 sends a backspace to an emoji keyboard
 * fragment's input connection. Code 1 opens a chooser for a support email from a profile activity.
 * Any other code puts a sticker store fragment into browse mode and refreshes it. Each branch
 * casts target without checking its type, so the caller must pair each code with a target of the
 * matching type.
 */
package app.emoji;

import messenger.messenger.messenger.messenger.R;

public final class ActionClickListener implements android.view.View.OnClickListener {
    /**
     * Only 0 and 1 have their own branches; every other value, including negatives, takes the
     * default branch.
     */
    public final int action;
    /**
     * Each branch casts this and checks it for null, so a null target throws on click.
     */
    public final java.lang.Object target;
    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }
    @java.lang.Override
    public final void onClick(android.view.View view) {
        switch(action) {
            case 0: {
                android.view.inputmethod.BaseInputConnection inputConnection;
                app.emoji.EmojiKeyboardFragment fragment = (app.emoji.EmojiKeyboardFragment) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // With no input connection the click is ignored.
                if ((inputConnection = fragment.getInputConnection()) != null) {
                    // Key down of KEYCODE_DEL (67), i.e. a backspace
                    android.view.KeyEvent keyEvent = new android.view.KeyEvent(0,67);
                    inputConnection.sendKeyEvent(keyEvent);
                    return;
                }
                return;
            }

            case 1: {
                com.soltetix.messenger.main.ProfileActivity activity = (com.soltetix.messenger.main.ProfileActivity) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
                // SENDTO with a bare mailto: URI limits the chooser to mail apps; the subject and
                // the chooser title both use the support settings string.
                android.content.Intent intent = new android.content.Intent("android.intent.action.SENDTO");
                intent.setType("text/plain");
                intent.setData(android.net.Uri.parse("mailto:"));
                intent.putExtra("android.intent.extra.EMAIL", new java.lang.String[]{"support@mail.example"});
                intent.putExtra("android.intent.extra.SUBJECT",activity.getString(R.string.settings_support));
                StringBuilder text = new StringBuilder();
                // The body opens with two blank lines, then a one-line footer such as "Sent from
                // <app name> <build label> Android 13 API33 English (United States)"; no space
                // separates API from the SDK number.
                text.append("\r\n\r\n");
                text.append("Sent from ");
                text.append(activity.getString(R.string.app_name));
                text.append(" v3.20.3/139");
                text.append(" Android ");
                text.append(android.os.Build.VERSION.RELEASE);
                text.append(" API");
                text.append(android.os.Build.VERSION.SDK_INT);
                text.append(" ");
                text.append(java.util.Locale.getDefault().getDisplayName());
                intent.putExtra("android.intent.extra.TEXT",text.toString());
                activity.startActivity(android.content.Intent.createChooser(intent, activity.getString(R.string.settings_support)));
                return;
            }

            default: {
                com.soltetix.messenger.sticker.StickerStoreFragment fragment = (com.soltetix.messenger.sticker.StickerStoreFragment) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.browseMode = true;
                fragment.refresh();
                return;
            }
        }
    }
}
