/*
 * Holds a required Context and an optional overrides supplier, with value-based equals, hashCode
 * and toString. equals accepts any zzcy and reads it through zza() and zzb().
 */
package com.google.android.gms.internal.auth;

import android.content.Context;

import strings.BuilderAppender;

final class zzcd extends zzcy {
   private final Context zza;
   private final zzdg<zzde<zzco>> zzb;

   public zzcd(Context context, zzdg<zzde<zzco>> hermeticFileOverrides) {
      // A null context is rejected here, which lets equals and hashCode use it without null
      // checks.
      if (context != null) {
         this.zza = context;
         this.zzb = hermeticFileOverrides;
      } else {
         throw new NullPointerException("Null context");
      }
   }

   @Override
   public final boolean equals(Object other) {
      boolean result = true;
      if (other == this) {
         return true;
      } else {
         if (other instanceof zzcy) {
            zzcy that = (zzcy)other;
            if (this.zza.equals(that.zza())) {
               zzdg overrides = this.zzb;
               // Two null overrides count as equal, but a null on only one side does not.
               if (overrides == null) {
                  if (that.zzb() == null) {
                     return result;
                  }
               } else if (overrides.equals(that.zzb())) {
                  return result;
               }
            }
         }

         result = false;
         return result;
      }
   }

   @Override
   public final int hashCode() {
      int hash = this.zza.hashCode();
      int factor = 1000003;
      // Example: with null overrides the result is ((contextHash ^ 1000003) * 1000003) ^ 0.
      // Non-null overrides mix in their hashCode by XOR.
      hash = (hash ^ 1000003) * factor;
      zzdg overrides = this.zzb;
      if (overrides != null) {
         factor = overrides.hashCode();
      } else {
         factor = 0;
      }

      return hash ^ factor;
   }

   @Override
   public final String toString() {
      String contextText = String.valueOf(this.zza);
      String overridesText = String.valueOf(this.zzb);
      // 46 is the length of the three fixed pieces, 21 + 24 + 1 characters, so the builder does
      // not need to resize.
      StringBuilder builder = new StringBuilder(contextText.length() + 46 + overridesText.length());
      BuilderAppender.appendAll(builder, "FlagsContext{context=", contextText, ", hermeticFileOverrides=", overridesText);
      builder.append("}");
      return builder.toString();
   }

   @Override
   public final Context zza() {
      return this.zza;
   }

   @Override
   public final zzdg<zzde<zzco>> zzb() {
      return this.zzb;
   }
}
