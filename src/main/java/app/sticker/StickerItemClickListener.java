/*
 * Handles a tap on a sticker tile in one of two ways, chosen by showNextDialog. It either shows a
 * dark-styled message dialog picturing the sticker, or sends the sticker's large image URI through
 * the hosting chat activity and logs an analytics event. Each path does nothing when the tile's
 * context is null or unsuitable.
 */
package app.sticker;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.chat.ui.ChatBaseActivity;

import com.soltetix.messenger.App;
import com.soltetix.messenger.sticker.StickerSet;

import app.dialog.MessageDialog;

import messenger.messenger.messenger.messenger.R;

public final class StickerItemClickListener implements View.OnClickListener {

    public final boolean showNextDialog;
    public final ImageView imageView;
    public final StickerUris sticker;
    public final StickerSet stickerSet;
    public final int stickerIndex;

    public StickerItemClickListener(boolean showNextDialog, ImageView imageView, StickerUris sticker, StickerSet stickerSet, int stickerIndex) {
        this.showNextDialog = showNextDialog;
        this.imageView = imageView;
        this.sticker = sticker;
        this.stickerSet = stickerSet;
        this.stickerIndex = stickerIndex;
    }

    @Override
    public void onClick(View view) {
        StickerItemClickListener.showHintOrSend(showNextDialog, imageView, sticker, stickerSet, stickerIndex, view);
    }

    private static void showHintOrSend(boolean showNextDialog, ImageView imageView, StickerUris sticker, StickerSet stickerSet, int stickerIndex, View view) {
        if(showNextDialog) {
            Context context = imageView.getContext();
            if(context != null) {
                String lastPathSegment = sticker.largeImageUri.getLastPathSegment();
                // The last path segment of the large image URI is parsed as the integer passed to
                // MessageDialog as resId. A null segment gives 0, and a non-numeric segment makes
                // parseInt throw NumberFormatException.
                int resId = lastPathSegment == null ? 0 : Integer.parseInt(lastPathSegment);
                String title = context.getString(R.string.sticker_dialogTitleNextSticker);
                String description = context.getString(R.string.sticker_dialogDescNextSticker);
                MessageDialog messageDialog = new MessageDialog(context, resId, title, description);
                messageDialog.applyDarkStyle();
                ((ImageView)((View) messageDialog.getView()).findViewById(R.id.imageView)).setColorFilter(imageView.getColorFilter());
                String buttonText = context.getString(R.string.sticker_understand);
                messageDialog.setPositiveButton(buttonText, 0, null);
                messageDialog.show(null, null);
            }
        }
        else {
            Context context = imageView.getContext();
            // A context that is not a ChatBaseActivity becomes null. The cast below then cannot
            // throw, and nothing is sent.
            if(!(context instanceof ChatBaseActivity)){
                context = null;
            }
            ChatBaseActivity activity = (ChatBaseActivity)context;
            if(activity != null) {

                activity.sendMultimedia(sticker.largeImageUri);
                // The set id and the tile's index are logged as strings.
                App.logEvent(activity, App.AnalyticsEvent.StickerSent, "stickerSetId", String.valueOf(stickerSet.getId()), "stickerIndex", String.valueOf(stickerIndex));
            }
        }
    }

}
