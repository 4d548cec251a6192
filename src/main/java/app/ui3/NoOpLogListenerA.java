/*
 * Provides one shared, stateless consume callback for the billing library. It checks that the
 * purchase token string is non-null and otherwise ignores both the token and the BillingResult, so
 * consume outcomes are not acted on.
 */
package app.ui3;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.soltetix.messenger.App;

import kotlin.jvm.internal.Intrinsics;

public final class NoOpLogListenerA implements ConsumeResponseListener {
    public static final NoOpLogListenerA instance = new NoOpLogListenerA();

    @Override
    public final void onConsumeResponse(BillingResult response, String value) {
        App.Companion companion = App.companion;
        Intrinsics.checkNotNullParameter(value, "$noName_1");
    }

}
