/*
 * Loader callbacks for SignInHubActivity. The loader wraps every registered GoogleApiClient, and
 * on completion the activity sets its result and finishes, ignoring the loaded data.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import i1.a_2;

import j1.c_2;

final class zbw implements a_2.a_3 {
   public final SignInHubActivity zba;

   public zbw(SignInHubActivity activity, zbv accessMarker) {
      this.zba = activity;
   }

   @Override
   public final c_2 onCreateLoader(int id, Bundle args) {
      return new zbc(this.zba, GoogleApiClient.getAllClients());
   }

   @Override
   public final void onLoadFinished(c_2 loader, Object data) {
      SignInHubActivity activity = this.zba;
      // setResult must run before finish so that the caller receives the code and intent.
      activity.setResult(SignInHubActivity.zba(activity), SignInHubActivity.zbb(activity));
      this.zba.finish();
   }

   @Override
   public final void onLoaderReset(c_2 loader) {
   }
}
