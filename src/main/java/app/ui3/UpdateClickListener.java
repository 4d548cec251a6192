/*
 * Handles three clicks chosen by kind: open a chat from the chat head with the main screen beneath
 * it, start an in-app update from the main screen's banner, or send the user from the no-internet
 * view to Wi-Fi settings. source and target hold different types in each case. The update case
 * hides the banner, registers an install-state listener and then starts the update flow, in that
 * order.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.messages.model.Message2;
import app.ui.InstallStateListener;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.soltetix.messenger.App;
import com.soltetix.messenger.ChatHeadService;
import com.soltetix.messenger.main.MainActivity;
import com.soltetix.messenger.utils.NoInternetView;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import messenger.messenger.messenger.messenger.R;

public final class UpdateClickListener implements View.OnClickListener {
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
                // The back stack is built as main screen, then chat, so back from the chat lands
                // on MainActivity.
                ArrayList intents = new ArrayList();
                intents.add(new Intent(owner, MainActivity.class));
                intents.add(ViewHelpersKt.createChatIntent(owner, message));
                if (intents.isEmpty()) {
                    throw (new IllegalStateException("No intents added to TaskStackBuilder; cannot startActivities"));
                }
                Intent[] intentArray = (Intent[]) intents.toArray(new Intent[intents.size()]);
                // Only a copy of the first intent gets the task flags. NEW_TASK is needed because
                // a service starts it, CLEAR_TASK empties the existing task, and TASK_ON_HOME
                // makes leaving the root go home.
                intentArray[0] = new Intent(intentArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                ContextCompat.startActivities(owner, intentArray, null);
                break;
            }

            case 1: {
                MainActivity activity = (MainActivity) source;
                AppUpdateInfo updateInfo = (AppUpdateInfo) target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                App.companion.logEvent(activity, App.AnalyticsEvent.UpdateNewVersion);
                ConstraintLayout banner = (ConstraintLayout) activity.findViewById(R.id.layout_banner);
                // The banner is hidden before the update flow starts, so it is already gone while
                // the flow runs.
                banner.setVisibility(View.GONE);
                AppUpdateManager appUpdateManager = activity.appUpdateManager;
                // If this is reached before appUpdateManager has been set, it throws
                // UninitializedPropertyAccessException instead of a NullPointerException.
                if (appUpdateManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
                }

                // Registering the listener before the flow starts lets it receive the install
                // states reported by this update.
                appUpdateManager.registerListener(new InstallStateListener(activity));
                appUpdateManager = activity.appUpdateManager;
                if (appUpdateManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
                }

                byte updateType;
                // In Play Core, type 0 is a flexible update and type 1 an immediate one. Flexible
                // is preferred, and immediate is used only when flexible is not allowed.
                if (!updateInfo.isUpdateTypeAllowed(0)) {
                    updateType = 1;
                } else {
                    updateType = 0;
                }

                try {
                    // Request code 0 identifies the update flow's result in MainActivity's
                    // onActivityResult.
                    appUpdateManager.startUpdateFlowForResult(updateInfo, updateType, activity, 0);
                } catch (Throwable thrown) {
                    // Any failure propagates out of onClick unchanged; by then the banner is
                    // already hidden and the listener registered.
                    throw rethrow(thrown);
                }
                break;
            }

            default: {
                View view = (View) source;
                NoInternetView owner = (NoInternetView) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                App.companion.logEvent(context, App.AnalyticsEvent.NoInternetWifi);
                // NEW_TASK lets the view's context start the Wi-Fi settings screen even when it is
                // not an activity.
                view.getContext().startActivity((new Intent("android.settings.WIFI_SETTINGS")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // This runs only if the view has a callback set, and only after the Wi-Fi settings
                // screen has been launched.
                Function0 listener = owner.getOnClickedAway();
                if (listener != null) {
                    listener.invoke();
                }

            }
        }
    }
    public UpdateClickListener(Object source, Object target, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
