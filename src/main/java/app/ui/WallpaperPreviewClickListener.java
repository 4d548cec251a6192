/*
 * Opens WallpaperPreviewActivity for the wallpaper index fixed at construction, with the result
 * returning to the SettingsWallpaperActivity under request code 1.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.soltetix.messenger.chat.WallpaperPreviewActivity;
import com.soltetix.messenger.main.SettingsWallpaperActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WallpaperPreviewClickListener implements View.OnClickListener {
    public final SettingsWallpaperActivity activity;
    public final int wallpaperIndex;

    public WallpaperPreviewClickListener(SettingsWallpaperActivity settingsWallpaperActivity, int i) {
        this.activity = settingsWallpaperActivity;
        this.wallpaperIndex = i;
    }

    @Override
    public final void onClick(View view) {
        SettingsWallpaperActivity settingsWallpaperActivity = this.activity;
        int i = this.wallpaperIndex;
        Intrinsics.checkNotNullParameter(settingsWallpaperActivity, "this$0");
        // The phone-number extra is always sent as an empty string from here, and the index
        // travels under EXTRA_WALLPAPER_INDEX.
        settingsWallpaperActivity.startActivityForResult(new Intent(settingsWallpaperActivity, WallpaperPreviewActivity.class).putExtra("com.soltetix.messenger.chat.EXTRA_PHONE_NUMBER", "").putExtra("com.soltetix.messenger.chat.EXTRA_WALLPAPER_INDEX", i), 1);
    }
}
