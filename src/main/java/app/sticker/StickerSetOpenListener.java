/*
 * Opens a sticker set screen from the stored context when clicked. The screen is told to finish
 * after sending.
 */
package app.sticker;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.soltetix.messenger.sticker.StickerSet;
import com.soltetix.messenger.sticker.StickerSetActivity;

public final class StickerSetOpenListener implements View.OnClickListener {
    public final StickerSetFragment owner;
    public final Context context;
    public final StickerSet stickerSet;


    public StickerSetOpenListener(StickerSetFragment owner, Context context, StickerSet stickerSet) {
        this.owner = owner;
        this.context = context;
        this.stickerSet = stickerSet;
    }

    @Override
    public void onClick(View view) {
        StickerSetOpenListener.openStickerSet(owner, context, stickerSet, view);
    }

    private static void openStickerSet(StickerSetFragment owner, Context context, StickerSet stickerSet, View view) {
        // The send-finishes flag is always true here, unlike the store launcher, which copies it.
        // Because startActivity is used, no result comes back to the fragment.
        owner.startActivity(new Intent(context, StickerSetActivity.class)
                .putExtra("StickerSetActivity.EXTRA_STICKER_SET_ID", stickerSet.getId())
                .putExtra("StickerSetActivity.EXTRA_SEND_FINISHES", true));
    }
}
