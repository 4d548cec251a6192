package com.google.android.exoplayer2.ui.spherical;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMessagesFragment;
import com.soltetix.messenger.telegram.PhoneInputActivity;

import messenger.messenger.messenger.messenger.R;

import u8.p_2;

import v8.k_2;

import host.ChatHost;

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
    int initValue;
    // Cases 0 to 3 are explicit; every other value runs the PhoneInputActivity branch. The target
    // must match the case's type, or the cast throws ClassCastException.
    switch (this.a) {
      case 0:
        SphericalGLSurfaceView.a((SphericalGLSurfaceView) this.b);
        break;
      case 1:
        p_2 progressCallback = (p_2) this.b;
        k_2.e(progressCallback, "$progressCallback");
        // Reports completion as 100, with null for the second argument.
        progressCallback.invoke(100, null);
        break;
      case 2:
        chatActivity = (ChatActivity) this.b;
        initValue = ChatActivity.NO_INDEX;
        k_2.e(chatActivity, "this$0");
        chatActivity.performAction(3);
        break;
      case 3:
        ChatMessagesFragment fragment = (ChatMessagesFragment) this.b;
        initValue = ChatMessagesFragment.loaderId;
        k_2.e(fragment, "this$0");
        FragmentActivity hostActivity = fragment.getActivity();
        ChatHost chatHost;
        // A fragment whose activity is null or is not a ChatHost skips the action instead of
        // failing.
        if (hostActivity instanceof ChatHost) {
            chatHost = (ChatHost) hostActivity;
        } else {
            chatHost = null;
        }

        if (chatHost != null) {
        chatHost.performAction(1);
        }
        break;
      default:
        // This branch is reached for any value other than 0 to 3.
        AppCompatActivity activity = (PhoneInputActivity) this.b;
        initValue = PhoneInputActivity.defaultRegionIndex;
        k_2.e(activity, "this$0");
      EditText numberInput = (EditText) activity.findViewById(R.id.editText_number);
      numberInput.requestFocus();
    }

  }
}
