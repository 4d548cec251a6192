/*
 * Global-layout listener that, on every layout pass, replaces the overlay's background with a
 * blurred bitmap of the given view, passing 0.2f and 16.0f to BlurUtil.blur.
 */
package app.ui2;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

import blur.BlurUtil;

public final class BlurLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final DefaultSmsOverlay target;
    public final View view;

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        DefaultSmsOverlay target = this.target;
        View view = this.view;
        // A new bitmap and drawable are built on each pass; the view's resources give the drawable
        // its density.
        target.setBackground(new BitmapDrawable(view.getResources(), BlurUtil.blur(view, 0.2f, 16.0f)));
    }

    public BlurLayoutListener(DefaultSmsOverlay defaultSmsOverlay, View view) {
        this.target = defaultSmsOverlay;
        this.view = view;
    }
}
