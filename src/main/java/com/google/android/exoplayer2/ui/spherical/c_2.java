/*
 * Runs one deferred action chosen by a, using two captured objects: b is the receiver and c is its
 * argument. Case 0 does nothing. Case 1 refreshes a thread notification in a NotificationService
 * for a Message2. Any other value starts ChatActivity from MainActivity using the data and extras
 * of a received Intent.
 */
package com.google.android.exoplayer2.ui.spherical;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;

import app.messages.model.Message2;

import com.soltetix.messenger.NotificationService;
import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.main.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * A {@link Runnable} that performs one of several deferred actions with two captured values,
 * chosen by {@link #a}.
 */
public final class c_2 implements Runnable {

  /**
   * Selects the action to run.
   */
  public final int a;

  public final Object b;
  public final Object c;

  public c_2(Object target, Object argument, int taskType) {
    this.a = taskType;
    this.b = target;
    this.c = argument;
  }

  @Override
  public final void run() {
    Intent sourceIntent;
    MainActivity activity;
    NotificationService service;
    switch (this.a) {
      case 0:
        break;
      case 1:
      service = (NotificationService)this.b;
      Message2 message = (Message2)this.c;
      Intrinsics.checkNotNullParameter(service, "this$0");
      Intrinsics.checkNotNullParameter(message, "$msg");
      service.updateThreadNotification(message, null);
      break;
      default:
        activity = (MainActivity)this.b;
      sourceIntent = (Intent)this.c;
      Intrinsics.checkNotNullParameter(activity, "this$0");
      Intrinsics.checkNotNullParameter(sourceIntent, "$intent");
      // Only the data URI and the extras are copied, so the action and flags of the source intent
      // are not carried over.
      Intent chatIntent = (new Intent(activity, ChatActivity.class)).setData(sourceIntent.getData());
      Bundle extras = sourceIntent.getExtras();
      Bundle bundle;
      // getExtras returns null when the source carries no extras, so an empty Bundle is used for
      // putExtras instead.
      if (extras == null) {
        bundle = new Bundle();
      } else {
        bundle = extras;
      }

      activity.startActivity(chatIntent.putExtras(bundle));
    }

  }
}
