/*
 * Removes a sticker set from the user's collection when clicked. It clears the set's unlocked
 * preference, drops its id from the saved set order and deletes its files in the background. It
 * then refreshes the store fragment.
 */
package app.sticker;

import android.os.AsyncTask;
import android.view.View;

import com.soltetix.messenger.App;
import com.soltetix.messenger.sticker.StickerSet;
import com.soltetix.messenger.sticker.StickerStoreFragment;

import java.util.List;

public final class StickerUnlockListener implements View.OnClickListener {
    public final StickerStoreFragment.StickerSortAdapter owner;
    public final StickerSet stickerSet;
    public final StickerStoreFragment storeFragment;

    public StickerUnlockListener(StickerStoreFragment.StickerSortAdapter owner, StickerSet
            stickerSet, StickerStoreFragment storeFragment) {
        this.owner = owner;
        this.stickerSet = stickerSet;
        this.storeFragment = storeFragment;
    }


    @Override
    public void onClick(View view) {
        StickerUnlockListener.removeStickerSet(owner, stickerSet, storeFragment, view);
    }

    private static void removeStickerSet(StickerStoreFragment.StickerSortAdapter owner, StickerSet stickerSet, StickerStoreFragment storeFragment, View view) {

        StickerManager stickerManager = App.getApp(view.getContext()).getStickerManager();
        // Drop the unlocked flag of this set
        stickerManager.prefs.edit().remove("setUnlocked" + stickerSet.getId()).apply();

        // The order is copied into a mutable list before editing, so the manager's own list is not
        // changed directly.
        List<Long> ids = kotlin.collections.CollectionsKt.toMutableList(stickerManager.getStickerSetsOrder());
        Long id = stickerSet.getId();
        // Passing a boxed Long selects remove(Object), which removes the id by value. A primitive
        // long argument would be treated as an index instead.
        ids.remove(id);
        stickerManager.saveStickerSetsOrder(ids);

        // The file deletion runs on the shared thread pool. The refresh below can therefore run
        // before the files are gone.
        new StickerFileDeleteTask(stickerSet, stickerManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new kotlin.Unit[0]);

        storeFragment.refresh();
    }
}
