/*
 * Records once, when the class loads, whether the device runs API level 21 or later.
 */
package app.ui3;

import android.os.Build;

public final class ApiLevel {
    public final static boolean isApi21OrLater = Build.VERSION.SDK_INT >= 21;
}
