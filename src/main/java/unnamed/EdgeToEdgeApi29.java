/*
 * Lets the window draw under fully transparent bars and ignores both styles' scrims. The system's
 * own contrast scrim is switched off for the status bar and kept on for the navigation bar, so
 * only the navigation bar gets a system-drawn backdrop.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * API 29 and later: transparent bars; the system keeps the navigation bar readable.
 */
public class EdgeToEdgeApi29 implements EdgeToEdgeImpl {
    @Override
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(true);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
        // The icon tone is the opposite of the bar's darkness, as in the API 26 path.
        controller.setAppearanceLightStatusBars(!statusBarIsDark);
        controller.setAppearanceLightNavigationBars(!navigationBarIsDark);
    }
}
