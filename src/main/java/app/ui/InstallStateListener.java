/*
 * Listens to in-app update install progress. Once the status reports a finished download, it tells
 * the MainActivity's update manager to complete the install; it ignores every other status.
 */
package app.ui;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.soltetix.messenger.main.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class InstallStateListener implements InstallStateUpdatedListener {
    public final MainActivity activity;

    public InstallStateListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onStateUpdate(InstallState installState) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(installState, "it");
        // 11: update downloaded, ready to install
        if (installState.installStatus() == 11) {
            AppUpdateManager appUpdateManager = mainActivity.appUpdateManager;
            // appUpdateManager is a late-initialised property, so reaching this point before it is
            // assigned throws UninitializedPropertyAccessException; the throw null after that call
            // is never reached.
            if (appUpdateManager != null) {
                appUpdateManager.completeUpdate();
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
                throw null;
            }
        }
    }
}
