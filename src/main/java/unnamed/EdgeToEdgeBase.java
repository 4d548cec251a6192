package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Before API 26 the window keeps fitting inside the system bars.
 */
public class EdgeToEdgeBase implements EdgeToEdgeImpl {
    @Override
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
    }
}
