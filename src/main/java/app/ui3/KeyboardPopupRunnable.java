/*
 * Posted work that shows the chat host's keyboard popup, throwing Kotlin's uninitialized-property
 * exception if the host has not yet set the popup.
 */
package app.ui3;

import android.graphics.drawable.ColorDrawable;

import kotlin.jvm.internal.Intrinsics;

public final class KeyboardPopupRunnable implements Runnable {
    public final ChatHost host;

    public KeyboardPopupRunnable(ChatHost chatHost) {
        this.host = chatHost;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ChatHost host = this.host;
        KeyboardPopup provider = host.keyboardHeightProvider;
        if (provider == null) {
            Intrinsics.throwUninitializedPropertyAccessException("keyboardHeightProvider");
            throw null;
        }
        // show the invisible measuring popup once its parent is attached
        if (!provider.isShowing() && provider.parentView.getWindowToken() != null) {
            // The popup is shown with a transparent background at offset 0, 0 over its parent
            // view; the isShowing check stops repeated runs from showing it twice.
            provider.setBackgroundDrawable(new ColorDrawable(0));
            provider.showAtLocation(provider.parentView, 0, 0, 0);
        }
    }
}
