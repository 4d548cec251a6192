/*
 * Click handler for a SayHelloView sticker: it stores 3 under the sticker manager's
 * suggestDialogDaysShown preference, then passes the sticker set and index held in Kotlin Ref
 * boxes to the view's onSticker callback if one is set.
 */
package app.ui2;

import android.content.Context;
import android.view.View;

import com.soltetix.messenger.App;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

public final class StickerClickListener implements View.OnClickListener {
    public final SayHelloView dialog;
    public final Ref.ObjectRef stickerSet;
    public final Ref.IntRef stickerIndex;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SayHelloView sayHelloView = this.dialog;
        Ref.ObjectRef stickerSet = this.stickerSet;
        Ref.IntRef stickerIndex = this.stickerIndex;

        Context context = sayHelloView.getContext();
        // apply() writes asynchronously, so the preference update does not block the click.
        App.companion.getApp(context).getStickerManager().prefs.edit().putInt("suggestDialogDaysShown", 3).apply();
        Function2 onSticker = sayHelloView.getOnSticker();
        if (onSticker != null) {
            // The Ref boxes are read at click time, so values written into them after construction
            // are the ones passed.
            Object obj = stickerSet.element;
            onSticker.invoke(obj, stickerIndex.element);
        }
    }

    public StickerClickListener(SayHelloView sayHelloView, Ref.ObjectRef stickerSet, Ref.IntRef stickerIndex) {
        this.dialog = sayHelloView;
        this.stickerSet = stickerSet;
        this.stickerIndex = stickerIndex;
    }
}
