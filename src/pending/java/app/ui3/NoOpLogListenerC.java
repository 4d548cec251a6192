/*
 * Provides a second shared instance for the f3.j_2 callback. Like NoOpLogListenerB, it only checks
 * that value is non-null and otherwise does nothing.
 */
package app.ui3;

import com.soltetix.messenger.App;

import kotlin.jvm.internal.Intrinsics;

public final class NoOpLogListenerC implements f3.j_2 {
    public static final NoOpLogListenerC instance = new NoOpLogListenerC();

    @Override
    public final void a(f3.h_2 response, String value) {
        App.Companion companion = App.companion;
        Intrinsics.checkNotNullParameter(value, "$noName_1");
    }

}
