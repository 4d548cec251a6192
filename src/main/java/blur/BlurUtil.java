/*
 * blur draws the window background and then the view into a scaled-down bitmap, and boxBlur runs
 * twice, along rows into a scratch array and along columns back, which together average a square
 * of side 2r+1.
 */
package blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Blurred snapshot of a view over its window's background: the view is drawn scaled down by scale,
 * then box-blurred with the given radius (in pixels of the scaled bitmap).
 */
public final class BlurUtil {
    private BlurUtil() {
    }

    public static Bitmap blur(View view, float scale, float radius) {
        // At least 1 px, since createBitmap rejects a zero size; a 1080 px view at scale 0.1 gives
        // 108.
        int width = Math.max(1, Math.round(view.getWidth() * scale));
        int height = Math.max(1, Math.round(view.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        Drawable windowBackground = view.getRootView().getBackground();
        if (windowBackground != null) windowBackground.draw(canvas);
        view.draw(canvas);

        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] tmp = new int[pixels.length];
        boxBlur(pixels, tmp, width, height, r, true);
        boxBlur(tmp, pixels, width, height, r, false);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is cut at the edges and n counts the pixels taken: with r = 2, i = 0
                // averages 3.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = horizontal ? in[line * width + k] : in[k * width + line];
                    // >>> keeps the alpha byte from sign-extending.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                // Each average is at most 255, so the channels pack back without overlap.
                out[index] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
