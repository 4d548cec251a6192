/*
 * Double flag: zza parses with Double.parseDouble, and on NumberFormatException logs under
 * PhenotypeFlag and returns null instead of throwing.
 */
package com.google.android.gms.internal.auth;

import android.util.Log;

import text.MessageBuilder;

final class zzcv extends zzcz {
   public zzcv(zzcx factory, String name, Double defaultValue, boolean unused) {
      super(factory, name, defaultValue, true, null);
   }

   @Override
   public final Object zza(Object value) {
      Double parsed;
      try {
         parsed = Double.parseDouble((String)value);
      } catch (NumberFormatException e) {
         String flagName = super.zzc();
         String text = (String)value;
         // 27 is the length of "Invalid double value for " (25) plus ": ".
         Log.e("PhenotypeFlag", MessageBuilder.build(new StringBuilder(String.valueOf(flagName).length() + 27 + text.length()), "Invalid double value for ", flagName, ": ", text));
         parsed = null;
      }

      return parsed;
   }
}
