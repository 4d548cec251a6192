/*
 * Singleton extractor factory, plus small helpers: a name lookup for gzip inflating states and two
 * StringBuilder concatenation shortcuts.
 */
package com.google.android.exoplayer2.extractor;

import android.net.Uri;

import java.util.Map;

import enums.EnumValues;

public final class b_2 implements ExtractorsFactory {

  public static final b_2 a = new b_2();

  @Override
  public Extractor[] createExtractors() {
    return c_2.b();
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
    return c_2.a(this, uri, responseHeaders);
  }

  /** Returns the name of a gzip inflating state, or "null" for an unknown value. */
  public static String d(int state) {
    // Maps 1 to 10 in order. Any other value, including 0, returns the four-character string
    // "null", not a null reference. For example, d(7) gives INITIALIZE_INFLATER.
    if (state == 1) {
      return "HEADER";
    } else if (state == 2) {
      return "HEADER_EXTRA_LEN";
    } else if (state == 3) {
      return "HEADER_EXTRA";
    } else if (state == 4) {
      return "HEADER_NAME";
    } else if (state == 5) {
      return "HEADER_COMMENT";
    } else if (state == 6) {
      return "HEADER_CRC";
    } else if (state == 7) {
      return "INITIALIZE_INFLATER";
    } else if (state == 8) {
      return "INFLATING";
    } else if (state == 9) {
      return "INFLATER_NEEDS_INPUT";
    } else if (state == 10) {
      return "TRAILER";
    } else {
      return "null";
    }
  }

  public static int[] a() {
    return EnumValues.values(3);
  }

  public static String b(int capacity, String first, String second, String third) {
    // capacity only presizes the builder, so b(0, "a", "b", "c") still returns "abc".
    return new StringBuilder(capacity).append(first).append(second).append(third).toString();
  }

  public static String c(StringBuilder builder, int value, String string) {
    // Changes the caller's builder and returns its whole contents, not just the appended part.
    return builder.append(value).append(string).toString();
  }

}
