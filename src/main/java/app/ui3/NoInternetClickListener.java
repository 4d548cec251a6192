/*
 * Handles two clicks chosen by kind. From a chat head, it opens a chat in a fresh task with the
 * main screen under it. From the no-internet view, it logs the event, opens the mobile network
 * operator settings and then notifies the view. source and target hold different types in each
 * case.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.messages.model.Message2;

import com.soltetix.messenger.App;
import com.soltetix.messenger.ChatHeadService;
import com.soltetix.messenger.main.MainActivity;
import com.soltetix.messenger.utils.NoInternetView;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class NoInternetClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object source;
    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ChatHeadService owner = (ChatHeadService) source;
                Message2 message = (Message2) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // The back stack is built as main screen, then chat, so back from the chat returns
                // to MainActivity.
                ArrayList intents = new ArrayList();
                intents.add(new Intent(owner, MainActivity.class));
                intents.add(ViewHelpersKt.createChatIntent(owner, message));
                if (intents.isEmpty()) {
                    throw (new IllegalStateException("No intents added to TaskStackBuilder; cannot startActivities"));
                }
                Intent[] intentArray = (Intent[]) intents.toArray(new Intent[intents.size()]);
                // Only a copy of the first intent gets the task flags. NEW_TASK is needed because
                // a service starts it, CLEAR_TASK empties the existing task, and TASK_ON_HOME
                // makes back from the root return to the home screen.
                intentArray[0] = new Intent(intentArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                androidx.core.content.ContextCompat.startActivities(owner, intentArray, null);
                return;
            }

            default: {
                View view = (View)source;
                NoInternetView owner = (NoInternetView) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                App.companion.logEvent(context, App.AnalyticsEvent.NoInternetMobile);
                // NEW_TASK lets the view's context start the settings screen even when that
                // context is not an activity.
                view.getContext().startActivity((new Intent("android.settings.NETWORK_OPERATOR_SETTINGS")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // This runs only if the view has a callback set, and only after the settings
                // screen has been launched.
                Function0 onClickedAway = owner.getOnClickedAway();
                if (onClickedAway != null) {
                    onClickedAway.invoke();
                }

            }
        }

    }

    /**
     * The arguments come in the order source, target, kind, and the types each must have depend on
     * kind.
     */
    public NoInternetClickListener(Object source, Object target, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
    }
}
