/*
 * Stateless adapter for several callback interfaces that forwards each call to a static method of
 * another class, and also holds small string and field-descriptor helpers. The four static
 * instances behave identically and differ only by identity, so callers can use any of them. Each
 * interface method casts its untyped argument to the type its target expects, so a wrong type
 * fails with ClassCastException.
 */
package com.google.android.ads.mediationtestsuite.dataobjects;

import android.net.Uri;

import com.google.android.datatransport.Transformer;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.c_2;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.util.MutableFlags;
import com.google.android.gms.internal.mlkit_language_id.zzam;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager;

import java.util.Map;

import r7.b_2;

/**
 * Stateless implementation of several unrelated callback interfaces, plus small string helpers.
 */
public final class a_2 implements ListenerSet.IterationFinishedEvent, ExtractorsFactory, Transformer, b_2 {

  public static final a_2 a = new a_2();

  public static final a_2 b = new a_2();

  public static final a_2 c = new a_2();

  public static final a_2 d = new a_2();

  @Override
  public void invoke(Object listener, MutableFlags flags) {
    // The MutableFlags argument is cast to AnalyticsListener.Events, so only that subtype may be
    // passed.
    AnalyticsCollector.k((AnalyticsListener) listener, (AnalyticsListener.Events) flags);
  }

  @Override
  public Extractor[] createExtractors() {
    return FragmentedMp4Extractor.a();
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
    return c_2.a(this, uri, responseHeaders);
  }

  @Override
  public void accept(Object status) {
    InAppMessageStreamManager.y((Boolean) status);
  }

  @Override
  public Object apply(Object report) {
    return DataTransportCrashlyticsReportSender.a((CrashlyticsReport) report);
  }

  public static int a(String s, int k) {
    // String.valueOf turns null into "null", so a(null, 2) returns 6 and a("abc", 5) returns 8.
    String valueOf = String.valueOf(s);
    return valueOf.length() + k;
  }

  public static FieldDescriptor b(int k, FieldDescriptor.Builder builder) {
    // Stores k in a fresh zzam and attaches its zzb() result as the only property of the built
    // descriptor.
    zzam encodingAdapter = new zzam();
    encodingAdapter.zza(k);
    return builder.withProperty(encodingAdapter.zzb()).build();
  }

  public static String c(int i, String s) {
    return i + s;
  }

  /**
   * Example: d("a", '/', "b") returns "a/b".
   */
  public static String d(String s, char c, String s1) {
    return s + c + s1;
  }
}
