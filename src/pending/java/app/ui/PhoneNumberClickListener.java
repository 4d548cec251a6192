/*
 * Forwards the phone number bound at construction to its view holder's callback when the row is
 * clicked.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class PhoneNumberClickListener implements View.OnClickListener {
    public final PhoneNumberViewHolder holder;
    public final String phoneNumber;

    public PhoneNumberClickListener(PhoneNumberViewHolder phoneNumberViewHolder, String str) {
        this.holder = phoneNumberViewHolder;
        this.phoneNumber = str;
    }

    @Override
    public final void onClick(View view) {
        PhoneNumberViewHolder phoneNumberViewHolder = this.holder;
        String str = this.phoneNumber;
        Intrinsics.checkNotNullParameter(phoneNumberViewHolder, "this$0");
        Intrinsics.checkNotNullParameter(str, "$phoneNumber");
        // The number is fixed when the listener is built, so a rebound holder needs a new listener
        // to report a different number.
        phoneNumberViewHolder.callback.invoke(str);
    }
}
