/*
 * Opens a store entry's sticker set screen for a result, identifying the set by its id. It also
 * forwards the hosting activity's send-finishes extra, so the set screen behaves the same way its
 * launcher was asked to.
 */
package app.sticker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soltetix.messenger.sticker.StickerSet;
import com.soltetix.messenger.sticker.StickerSetActivity;
import com.soltetix.messenger.sticker.StickerStoreFragment;

public final class StickerSetLaunchListener implements View.OnClickListener {
    public final StickerStoreFragment storeFragment;
    public final StickerSet stickerSet;


    public StickerSetLaunchListener(StickerStoreFragment storeFragment, StickerSet stickerSet) {
        this.storeFragment = storeFragment;
        this.stickerSet = stickerSet;
    }

    @Override
    public void onClick(View v) {
        StickerSetLaunchListener.openStickerSet(storeFragment, stickerSet, v);
    }

    private static void openStickerSet(StickerStoreFragment storeFragment, StickerSet stickerSet, View view) {
        Intent intent = new Intent(view.getContext(), StickerSetActivity.class)
                .putExtra("StickerSetActivity.EXTRA_STICKER_SET_ID"
                        , stickerSet.getId());
        // Pass on the hosting activity's "send finishes" flag
        Activity activity = storeFragment.getActivity();
        // This defaults to false when the fragment is detached (no activity) or the activity has
        // no intent. It also stays false when the intent lacks the extra.
        boolean sendFinishes = false;
        if (activity != null) {
            Intent activityIntent = activity.getIntent();
            if (activityIntent != null) {
                sendFinishes = activityIntent.getBooleanExtra("StickerSetActivity.EXTRA_SEND_FINISHES", false);
            }
        }
        // Request code 1 is how the result comes back to this store fragment when the set screen
        // finishes.
        storeFragment.startActivityForResult(intent.putExtra("StickerSetActivity.EXTRA_SEND_FINISHES", sendFinishes), 1);
    }

}
