/*
 * A pending call whose result is the bare status. On execution it calls zzb on the client's zzv
 * service, passing a zzj callback and the client's m_() value.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzi
  extends zzm
{
  zzi(GoogleApiClient paramGoogleApiClient)
  {
    super(paramGoogleApiClient);
  }
  
  public final Result zza(Status paramStatus)
  {
    return paramStatus;
  }
  
  public final void zza(Api.zzb paramClient)
    throws RemoteException
  {
    zze localClient = (zze)paramClient;
    ((zzv)localClient.zzaf()).zzb(new zzj(this), localClient.m_());
  }
}
