/*
 * A Parcelable creator that rebuilds zzo from tagged fields up to the end offset given by
 * zzbgm.zza. Each header's low 16 bits give the field id: 1 and 2 are read into ints, 3 into a
 * Bundle, and unknown ids are skipped. A field that is absent keeps 0 or null, and zzo receives
 * field 1, then field 2, then the Bundle.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.internal.zzbgm;

@Hide
public final class zzn
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    int i = zzbgm.zza(paramParcel);
    int j = 0;
    Bundle localBundle = null;
    int k = 0;
    while (paramParcel.dataPosition() < i)
    {
      int m = paramParcel.readInt();
      switch (65535 & m)
      {
      default: 
        zzbgm.zzb(paramParcel, m);
        break;
      case 1: 
        k = zzbgm.zzg(paramParcel, m);
        break;
      case 2: 
        j = zzbgm.zzg(paramParcel, m);
        break;
      case 3: 
        localBundle = zzbgm.zzs(paramParcel, m);
      }
    }
    zzbgm.zzaf(paramParcel, i);
    return new zzo(k, j, localBundle);
  }
  
  public final Object[] newArray(int paramInt)
  {
    return new zzo[paramInt];
  }
}
