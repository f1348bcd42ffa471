package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.fitness.SessionsApi;
import com.google.android.gms.fitness.result.SessionReadResult;
import com.google.android.gms.fitness.result.SessionStopResult;

public class zzpz
  implements SessionsApi
{
  static class zza
    extends zzpn.zza
  {
    private final zzlx.zzb<SessionReadResult> a;
    
    zza(zzlx.zzb<SessionReadResult> paramCallback)
    {
      this.a = paramCallback;
    }
    
    @Override
    public void a(SessionReadResult paramSessionReadResult)
      throws RemoteException
    {
      this.a.a(paramSessionReadResult);
    }
  }
  
  static class zzb
    extends zzpo.zza
  {
    private final zzlx.zzb<SessionStopResult> a;
    
    zzb(zzlx.zzb<SessionStopResult> paramCallback)
    {
      this.a = paramCallback;
    }
    
    @Override
    public void a(SessionStopResult paramSessionStopResult)
    {
      this.a.a(paramSessionStopResult);
    }
  }
}
