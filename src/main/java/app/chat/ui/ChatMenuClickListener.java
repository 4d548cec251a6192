/*
 * Serves two callers, chosen by kind and holding three untyped references that are cast back on
 * every click. Kind 0 opens the wallpaper options sheet for the current chat. Any other kind
 * handles a tap on a chat message: it toggles selection while selection mode is active, and
 * otherwise runs the supplied callback. The constructor arguments must match the casts for that
 * kind, or onClick throws ClassCastException.
 */
package app.chat.ui;

import android.view.View;

import com.soltetix.messenger.App;
import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMenuFragment;

import app.messages.model.Message2;

import kotlin.jvm.functions.Function0;

public final class ChatMenuClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * kind comes last. For kind 0 the order is activity, App, menu fragment; otherwise it is
     * adapter, message, callback.
     */
    public ChatMenuClickListener(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ChatActivity chatActivity = (ChatActivity) this.first;
                App app = (App) this.second;
                ChatMenuFragment fragment = (ChatMenuFragment) this.third;
                // The flag tells the dialog whether a wallpaper is already stored for this
                // address. The handler receives the clicked view.
                WallpaperPickerDialog optionsDialog = new WallpaperPickerDialog(chatActivity, app.getPrefs().getWallpaper(chatActivity.address) != null, new WallpaperMenuHandler(chatActivity, fragment, app, v));
                optionsDialog.showBottomSheet(optionsDialog.view, false, null);
                return;
            }
            default: {
                ChatMessageAdapter adapter = (ChatMessageAdapter) this.first;
                Message2 msg = (Message2) this.second;
                Function0 onClicked = (Function0) this.third;
                // While any message is selected, a tap adds or removes this message instead of
                // running the normal action.
                if (adapter.getHasSelection()) {
                    adapter.toggleSelection(msg);
                } else {
                    onClicked.invoke();
                }
                return;
            }
        }
    }
}
