/*
 * Starts a drag on the store's sticker row as soon as a finger touches it, by calling the row
 * holder's onStartDrag callback, if one is set.
 */
package app.sticker;

import android.view.MotionEvent;
import android.view.View;

import com.soltetix.messenger.sticker.StickerStoreFragment;

public final class StickerTouchListener implements View.OnTouchListener {
    public final StickerStoreFragment.StickerViewHolder owner;

    public StickerTouchListener(StickerStoreFragment.StickerViewHolder owner) {this.owner = owner;}


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return StickerTouchListener.startDragOnDown(owner, view, motionEvent);
    }

    private static boolean startDragOnDown(StickerStoreFragment.StickerViewHolder owner, View view, MotionEvent event) {
        // Only ACTION_DOWN triggers the callback, so the drag starts once per gesture rather than
        // on every move event.
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
            kotlin.jvm.functions.Function1<StickerStoreFragment.StickerViewHolder, kotlin.Unit> onStartDrag = owner.getOnStartDrag();
            if (onStartDrag != null) {
                onStartDrag.invoke(owner);
            }
        }

        // Returning true for every event consumes the whole gesture, so the view's own touch
        // handling, including click listeners, never runs.
        return true;
    }
}
