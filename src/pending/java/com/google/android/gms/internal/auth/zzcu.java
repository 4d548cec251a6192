/*
 * Boolean flag: zza returns TRUE or FALSE when the whole string matches the zzcb.zzc or zzcb.zzd
 * pattern, checked in that order. Otherwise it logs and returns null.
 */
package com.google.android.gms.internal.auth;

import android.util.Log;

import text.MessageBuilder;

final class zzcu extends zzcz {
   public zzcu(zzcx factory, String name, Boolean defaultValue, boolean unused) {
      super(factory, name, defaultValue, true, null);
   }

   @Override
   public final Object zza(Object value) {
      Boolean parsed;
      if (zzcb.zzc.matcher((CharSequence)value).matches()) {
         parsed = Boolean.TRUE;
      } else if (zzcb.zzd.matcher((CharSequence)value).matches()) {
         parsed = Boolean.FALSE;
      } else {
         String flagName = super.zzc();
         String text = (String)value;
         // 28 covers "Invalid boolean value for " (26) and ": " (2).
         Log.e("PhenotypeFlag", MessageBuilder.build(new StringBuilder(String.valueOf(flagName).length() + 28 + text.length()), "Invalid boolean value for ", flagName, ": ", text));
         parsed = null;
      }

      return parsed;
   }
}
