/*
 * A Runnable that, when run, calls selectStickerSet on the stored fragment with the stored time,
 * so the call can be handed to any Runnable executor.
 */
package app.sticker;

public final class DelayedTask implements Runnable {
    public final StickerFragment owner;
    public final long time;


    public DelayedTask(StickerFragment owner, long time) {
        this.owner = owner;
        this.time = time;
    }

    @Override
    public void run() {
        DelayedTask.selectStickerSet(owner, time);
    }

    private static void selectStickerSet(StickerFragment owner, long time) {
        owner.selectStickerSet(time);
    }

}
