package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Lets the window draw under the system bars, in the way the API level allows.
 */
public interface EdgeToEdgeImpl {
    void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark);
}
