/*
 * Long flag: zza parses a string, and for a malformed one logs under PhenotypeFlag and returns
 * null.
 */
package com.google.android.gms.internal.auth;

import android.util.Log;

import text.MessageBuilder;

final class zzct extends zzcz {
   public zzct(zzcx factory, String name, Long defaultValue, boolean unused) {
      // The boolean argument is ignored, and true and null are always passed up.
      super(factory, name, defaultValue, true, null);
   }

   @Override
   public final Object zza(Object value) {
      Long parsed;
      try {
         parsed = Long.parseLong((String)value);
      } catch (NumberFormatException e) {
         String flagName = super.zzc();
         String text = (String)value;
         // 25 is the length of "Invalid long value for " plus ": ".
         Log.e("PhenotypeFlag", MessageBuilder.build(new StringBuilder(String.valueOf(flagName).length() + 25 + text.length()), "Invalid long value for ", flagName, ": ", text));
         parsed = null;
      }

      return parsed;
   }
}
