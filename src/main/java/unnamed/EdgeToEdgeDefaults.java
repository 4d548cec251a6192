package unnamed;

import android.graphics.Color;

/**
 * Navigation bar scrims where the system draws no contrast scrim itself.
 */
public final class EdgeToEdgeDefaults {
    public static final int lightScrim = Color.argb(0xe6, 0xFF, 0xFF, 0xFF);
    public static final int darkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
}
