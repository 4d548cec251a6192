/*
 * Handles four click actions chosen by the int given at construction, casting the single stored
 * target to the screen each action belongs to. Action 0 forwards to the activity's default-SMS-app
 * check, action 1 applies the previewed wallpaper, action 2 flips the persistent-notification
 * setting, and every other value hands a sticker set on. Wallpaper handling splits by index:
 * positive indices save the preview image under a numbered file name, and negative indices either
 * start a video task or save a per-conversation image. The file work runs in AsyncTasks on the
 * thread pool.
 */
package app.ui3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import app.chat.ui.VideoWallpaperTask;
import app.chat.ui.WallpaperSaveTask;
import app.chat.ui.WallpaperSaveTask2;

import com.soltetix.messenger.App;
import com.soltetix.messenger.DefaultSmsAppActivity;
import com.soltetix.messenger.chat.RecipientInputActivity;
import com.soltetix.messenger.chat.WallpaperPreviewActivity;
import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.sticker.StickerSet;
import com.soltetix.messenger.sticker.StickerSetActivity;

import java.util.Arrays;

import messenger.messenger.messenger.messenger.R;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ToolbarClickListener(Object clickTarget, int i) {
        this.action = i;
        this.target = clickTarget;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Shared across the branches; only the positive-index wallpaper branch assigns it.
        Bitmap bitmap = null;
        switch (this.action) {
            case 0: {
                DefaultSmsAppActivity activity = (DefaultSmsAppActivity) this.target;
                // The activity's own method decides what happens; this listener only forwards the
                // click.
                activity.ensureDefaultSmsApp();
                return;
            }
            case 1: {
                WallpaperPreviewActivity activity = (WallpaperPreviewActivity) this.target;
                int wallpaperIndex = activity.getWallpaperIndex();
                if (wallpaperIndex == 0) {
                    // Index 0 is stored directly and the screen closes, so no file is written.
                    activity.getApp().getPrefs().prefs.edit().putInt("wallpaperIndex", 0).apply();
                    activity.setResult(Activity.RESULT_OK);
                    activity.runAfterAd(null);
                } else if (wallpaperIndex > 0) {
                    // built-in wallpaper
                    Drawable drawable = ((ImageView) activity.findViewById(R.id.imageView_preview)).getDrawable();
                    BitmapDrawable bitmapDrawable;
                    if (drawable instanceof BitmapDrawable) {
                        bitmapDrawable = (BitmapDrawable) drawable;
                    } else {
                        bitmapDrawable = null;
                    }
                    if (bitmapDrawable != null) {
                        bitmap = bitmapDrawable.getBitmap();
                    }
                    if (bitmap == null) {
                        activity.finish();
                    } else {
                        // The index is zero-padded to two digits: 3 gives wallpaper03.png, 12
                        // gives wallpaper12.png, and 123 gives wallpaper123.png.
                        String fileName = String.format("wallpaper%02d.png",
                                Arrays.copyOf(new Object[]{Integer.valueOf(activity.getWallpaperIndex())}, 1));
                        new WallpaperSaveTask2(activity, bitmap, fileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Unit[0]);
                    }
                } else if (activity.getIntent().getBooleanExtra("com.soltetix.messenger.chat.EXTRA_VIDEO", false)) {
                    // This branch runs for negative indices when the intent's video extra is true;
                    // if no video URI is available, the task is created but never run and the
                    // screen stays open.
                    AsyncTask<Uri, Unit, Unit> task = new VideoWallpaperTask(activity);
                    Uri videoUri = activity.getVideoUri();
                    if (videoUri != null) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Uri[]{videoUri});
                    }
                } else {
                    // wallpaper for a single conversation
                    Drawable drawable = ((ImageView) activity.findViewById(R.id.imageView_preview)).getDrawable();
                    BitmapDrawable bitmapDrawable;
                    if (drawable instanceof BitmapDrawable) {
                        bitmapDrawable = (BitmapDrawable) drawable;
                    } else {
                        bitmapDrawable = null;
                    }
                    Bitmap previewBitmap;
                    if (bitmapDrawable == null) {
                        previewBitmap = null;
                    } else {
                        previewBitmap = bitmapDrawable.getBitmap();
                    }
                    if (previewBitmap == null) {
                        activity.finish();
                    } else {
                        // The phone number is passed to the save task with the bitmap; a null
                        // number throws Kotlin's uninitialized-property exception instead of
                        // saving.
                        String number = activity.getPhoneNumber();
                        if (number == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("number");
                            throw null;
                        }
                        new WallpaperSaveTask(activity, previewBitmap, number).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Unit[0]);
                    }
                }
                return;
            }
            case 2: {
                ProfileActivity activity = (ProfileActivity) this.target;
                AppPreferences prefs = activity.getApp().getPrefs();
                // The new value is the negation of the stored one, so the setting flips regardless
                // of the switch's own state; the switch is then set from the re-read preference.
                boolean enabled = !activity.getApp().getPrefs().isPersistentNotification();
                // apply updates the in-memory preferences at once, so the re-reads below already
                // see the new value.
                prefs.prefs.edit().putBoolean("persistentNotification", enabled).apply();
                ((Switch) activity.findViewById(R.id.switch_persistentNotification)).setChecked(activity.getApp().getPrefs().isPersistentNotification());
                // The notification is updated after the preference is written, and the disable
                // event is logged only when the setting ends up off.
                activity.getApp().updatePersistentNotification();
                if (!activity.getApp().getPrefs().isPersistentNotification()) {
                    App.Companion.logEvent(activity, App.Event.PersistentNotificationDisable);
                }
                return;
            }
            default: {
                StickerSetActivity activity = (StickerSetActivity) this.target;
                // With the send-finishes extra, the set id goes back to the caller as the result;
                // otherwise a send-action recipient screen opens with the set id and a keyboard
                // extra of 3.
                if (activity.getIntent().getBooleanExtra("StickerSetActivity.EXTRA_SEND_FINISHES", false)) {
                    Intent intent = new Intent();
                    StickerSet stickerSet = activity.stickerSet;
                    // If stickerSet was never assigned, Kotlin's uninitialized-property exception
                    // is thrown before any result is set.
                    if (stickerSet == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("stickerSet");
                        throw null;
                    }
                    activity.setResult(Activity.RESULT_OK, intent.putExtra("StickerSetActivity.EXTRA_STICKER_SET_ID", stickerSet.getId()));
                } else {
                    Intent intent = new Intent(activity, RecipientInputActivity.class)
                            .setAction("android.intent.action.SEND");
                    StickerSet stickerSet = activity.stickerSet;
                    if (stickerSet == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("stickerSet");
                        throw null;
                    }
                    activity.startActivity(intent.putExtra("com.soltetix.messenger.chat.EXTRA_STICKER_SET_ID", stickerSet.getId())
                            .putExtra("com.soltetix.messenger.chat.EXTRA_OPEN_KEYBOARD", 3));
                }
                // Both branches close the sticker screen afterwards.
                activity.finish();
                return;
            }
        }
    }
}
