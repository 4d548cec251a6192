package app.chat.ui;

import android.widget.Button;

import com.soltetix.messenger.App;
import com.soltetix.messenger.sticker.StickerSetActivity;

import messenger.messenger.messenger.messenger.R;

/**
 * Runs after coins were bought from StickerSetActivity (kind 2): the coin count in the menu is
 * rebuilt, and when the coins now cover the set the download is started again.
 */
public final class ResultRefreshRunnable implements Runnable {
    public final StickerSetActivity activity;
    public final int kind;

    public ResultRefreshRunnable(StickerSetActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) return;
        activity.invalidateOptionsMenu();
        if (App.getApp(activity).getPrefs().getCoins() >= activity.stickerSet.getPrice()) {
            ((Button) activity.findViewById(R.id.button_download)).performClick();
        }
    }
}
