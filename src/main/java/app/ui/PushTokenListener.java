package app.ui;

import android.content.Intent;

import app.auth.DeviceRegistrationHandler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.telegram.Telegram;

import kotlin.jvm.internal.Intrinsics;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * One class serves two roles, and target's type depends on which callback is wired. It must be a
 * Telegram client for onComplete and a ProfileActivity for onSuccess, or the cast throws
 * ClassCastException.
 */
public final class PushTokenListener implements OnSuccessListener, OnCompleteListener {
    public final Object target;

    public PushTokenListener(Object target) {
        this.target = target;
    }

    @Override
    public void onComplete(Task task) {
        Telegram authClient = (Telegram) this.target;
        Intrinsics.checkNotNullParameter(authClient, "this$0");
        Intrinsics.checkNotNullParameter(task, "task");
        // A failed token task registers nothing and reports nothing.
        if (task.isSuccessful()) {
            TdApi.DeviceToken deviceTokenFirebaseCloudMessaging = new TdApi.DeviceTokenFirebaseCloudMessaging((String) task.getResult(), true);
            // An empty array means the device is registered with no other user ids.
            authClient.send(new TdApi.RegisterDevice(deviceTokenFirebaseCloudMessaging, new long[0]), DeviceRegistrationHandler.handler);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // The success result must be an Intent, which is started as is.
        ProfileActivity profileActivity = (ProfileActivity) this.target;
        Intent intent = (Intent) obj;
        Intrinsics.checkNotNullParameter(profileActivity, "this$0");
        profileActivity.startActivity(intent);
    }
}
