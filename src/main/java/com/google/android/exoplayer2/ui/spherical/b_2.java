/*
 * Runs one deferred UI action chosen by the integer a, applied to the object b captured at
 * construction. The constructor takes the target first and the case number second. b must have the
 * type that the chosen case casts to, or run throws ClassCastException. Each non-empty case checks
 * b for null through Kotlin Intrinsics before using it.
 */
package com.google.android.exoplayer2.ui.spherical;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMessagesFragment;
import com.soltetix.messenger.telegram.PhoneInputActivity;

import messenger.messenger.messenger.messenger.R;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import app.ui3.ChatHost;

/**
 * A {@link Runnable} that performs one of several deferred actions, chosen by {@link #a}.
 */
public final class b_2 implements Runnable {

  /**
   * Selects the action to run.
   */
  public final int a;

  public final Object b;

  public b_2(Object target, int taskType) {
    this.a = taskType;
    this.b = target;
  }

  @Override
  public final void run() {
    ChatActivity chatActivity;
    switch (this.a) {
      // Case 0 does nothing, and any value outside 0 to 3, including negatives, falls to default.
      case 0:
        break;
      case 1:
        Function2 progressCallback = (Function2) this.b;
        Intrinsics.checkNotNullParameter(progressCallback, "$progressCallback");
        progressCallback.invoke(100, null);
        break;
      case 2:
        chatActivity = (ChatActivity) this.b;
        Intrinsics.checkNotNullParameter(chatActivity, "this$0");
        chatActivity.setPanelMode(3);
        break;
      case 3:
        ChatMessagesFragment fragment = (ChatMessagesFragment) this.b;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // getActivity returns null when the fragment is detached, and null fails instanceof, so
        // the panel call is skipped instead of throwing.
        FragmentActivity hostActivity = fragment.getActivity();
        ChatHost chatHost;
        if (hostActivity instanceof ChatHost) {
            chatHost = (ChatHost) hostActivity;
        } else {
            chatHost = null;
        }

        if (chatHost != null) {
        chatHost.setPanelMode(1);
        }
        break;
      default:
        // Every a outside 0..3 lands here, so b must then be a PhoneInputActivity.
        AppCompatActivity activity = (PhoneInputActivity) this.b;
        Intrinsics.checkNotNullParameter(activity, "this$0");
      EditText numberInput = activity.findViewById(R.id.editText_number);
      numberInput.requestFocus();
    }

  }
}
