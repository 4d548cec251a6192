/*
 * Byte-array flag: zza Base64-decodes the string and passes the bytes to zzhi.zzl. It logs and
 * returns null when decoding or that call fails.
 */
package com.google.android.gms.internal.auth;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;

import text.MessageBuilder;

final class zzcw extends zzcz {
   public final zzhl zza;

   public zzcw(zzcx factory, String name, Object defaultValue, boolean unused, zzhl converter, byte[] unusedBytes) {
      // The name argument is ignored, and the flag always registers under this fixed name.
      super(factory, "getTokenRefactor__blocked_packages", defaultValue, true, null);
      this.zza = converter;
   }

   @Override
   public final Object zza(Object value) {
      Object parsed;
      try {
         parsed = zzhi.zzl(Base64.decode((String)value, 3));
      } catch (IOException | IllegalArgumentException e) {
         String flagName = super.zzc();
         String text = (String)value;
         Log.e("PhenotypeFlag", MessageBuilder.build(new StringBuilder(String.valueOf(flagName).length() + 27 + text.length()), "Invalid byte[] value for ", flagName, ": ", text));
         parsed = null;
      }

      return parsed;
   }
}
