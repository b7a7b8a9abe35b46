/*
 * A sign-in call bound to a client, a context and sign-in options. A failure status becomes a
 * GoogleSignInResult with a null account. Execution passes the options to the client's zzv service
 * along with a zzh callback built on this call.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzg
  extends zzm
{
  final Context zza;
  final GoogleSignInOptions zzb;
  
  zzg(GoogleApiClient paramGoogleApiClient, Context paramContext, GoogleSignInOptions paramGoogleSignInOptions)
  {
    super(paramGoogleApiClient);
    this.zza = paramContext;
    this.zzb = paramGoogleSignInOptions;
  }
  
  public final Result zza(Status paramStatus)
  {
    return new GoogleSignInResult(null, paramStatus);
  }
  
  /**
   * Any client that is not a zze throws ClassCastException here.
   */
  public final void zza(Api.zzb paramClient)
    throws RemoteException
  {
    ((zzv)((zze)paramClient).zzaf()).zza(new zzh(this), this.zzb);
  }
}
