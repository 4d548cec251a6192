package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.soltetix.messenger.sticker.StickerSetActivity;

/**
 * The copyright line of StickerSetActivity (kind 3): opens the sticker set's copyright URL.
 */
public final class CopyrightLinkClickListener implements View.OnClickListener {
    public final StickerSetActivity activity;
    public final int kind;

    public CopyrightLinkClickListener(StickerSetActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Uri.parse does not check the string, and startActivity throws ActivityNotFoundException
        // if no installed app handles the URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.stickerSet.getCopyrightUrl())));
    }
}
