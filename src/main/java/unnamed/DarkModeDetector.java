package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Tells from the resources' configuration whether night mode is on.
 */
public final class DarkModeDetector {
    public static final DarkModeDetector INSTANCE = new DarkModeDetector();

    public Boolean invoke(Resources resources) {
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
